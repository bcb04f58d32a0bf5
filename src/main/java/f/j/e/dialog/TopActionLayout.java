/*
 * Top bar view with close and refresh buttons. The close listener is attached as given. Refresh
 * clicks pass through a 3-second throttle, and each rejected click hands a DebugToast to
 * AppUtils.run.
 */
package f.j.e.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlelin.stockManager.android.R;
import app.common.AppLogger;
import app.common.DebugToast;
import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;

public final class TopActionLayout extends RelativeLayout {
    public TopActionLayout(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogger.log(AppLogger.tag(this) + " initView", null, false);
        this.setId(R.id.topActionLayout);
        RelativeLayout.inflate(this.getContext(), R.layout.layout_top_action, this);
        AppLogger.log(AppLogger.tag(this) + " initView End", null, false);
    }


    public final void setOnCloseClickListener(final View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        ImageView ivClose = this.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(listener);
    }

    public final void setOnRefreshClickListener(final OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The timestamp starts at registration time, so a click within 3 seconds of this call is
        // also rejected. Each call creates a fresh timestamp for the new listener.
        final LongRef lastClickTime = new LongRef();
        lastClickTime.element = System.currentTimeMillis();
        final ImageView ivRefresh = this.findViewById(R.id.iv_refresh);
        ivRefresh.setOnClickListener(v-> onRefreshClick(lastClickTime, listener, this, v));

    }

    public static final void onRefreshClick(LongRef lastClickTime, OnClickListener listener, final TopActionLayout layout, final View view) {
        Intrinsics.checkNotNullParameter(lastClickTime, "$mLastClickTime");
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Intrinsics.checkNotNullParameter(layout, "this$0");
        long now = System.currentTimeMillis();
        // Ignore refresh clicks that come within 3 seconds of the last one
        if (now - lastClickTime.element > 3000L) {
            listener.onClick(view);
            lastClickTime.element = now;
        } else {
            Context context = layout.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            AppUtils.run(new DebugToast(context, "正在刷新,请稍候"));
        }
    }
}
