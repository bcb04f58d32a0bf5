package f.j.e.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.IdRes;
import app.res.LayoutRes;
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
        this.setId(IdRes.topActionLayout);
        RelativeLayout.inflate(this.getContext(), LayoutRes.layout_top_action, this);
        AppLogger.log(AppLogger.tag(this) + " initView End", null, false);
    }


    /**
     * Looks up the close icon on each call. A later call replaces the earlier listener.
     */
    public final void setOnCloseClickListener(final View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        ImageView ivClose = (ImageView) this.findViewById(IdRes.iv_close);
        ivClose.setOnClickListener(listener);
    }

    public final void setOnRefreshClickListener(final OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The timer starts at registration, so a click within 3 seconds of setting the listener is
        // also rejected with the toast.
        final LongRef mLastClickTime = new LongRef();
        mLastClickTime.element = System.currentTimeMillis();
        final ImageView ivRefresh = (ImageView) this.findViewById(IdRes.iv_refresh);
        ivRefresh.setOnClickListener(v-> onRefreshClick(mLastClickTime, listener, this, v));

    }

    public static final void onRefreshClick(LongRef $mLastClickTime, OnClickListener $listener, final TopActionLayout this$0, final View it) {
        Intrinsics.checkNotNullParameter($mLastClickTime, "$mLastClickTime");
        Intrinsics.checkNotNullParameter($listener, "$listener");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The gap must be strictly more than 3000 ms, so a click exactly 3000 ms after the last
        // accepted one is rejected. Only accepted clicks move the timestamp, so rapid repeated
        // clicks do not extend the wait.
        long now = System.currentTimeMillis();
        // Ignore refresh clicks that come within 3 seconds of the last one
        if (now - ((LongRef) $mLastClickTime).element > 3000L) {
            $listener.onClick(it);
            ((LongRef) $mLastClickTime).element = now;
        } else {
            Context context = this$0.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            Context cxt = context;
            // A rejected click shows a wait message instead of calling the listener.
            AppUtils.run(new DebugToast(cxt, "正在刷新,请稍候"));
        }
    }
}
