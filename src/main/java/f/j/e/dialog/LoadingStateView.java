package f.j.e.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.library.view.TinyAppLoading;

import app.res.IdRes;
import app.res.LayoutRes;
import app.common.AppLogger;

import kotlin.jvm.internal.Intrinsics;

/**
 * loading 动画
 */
public final class LoadingStateView extends RelativeLayout {
    public TinyAppLoading loadingView;
    public TextView progressView;
    public TextView descView;
    public ImageView errorIcon;
    public TextView errorView;
    public Button retryButton;

    /**
     * Starts GONE with an opaque white background (-1 is 0xFFFFFFFF) and a touch listener that
     * swallows every touch. Once shown, it covers the content beneath and blocks input to it.
     */
    public LoadingStateView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogger.log(AppLogger.tag(this) + " initView", null, false);
        this.setId(IdRes.loadingLayout);
        RelativeLayout.inflate(this.getContext(), LayoutRes.layout_tiny_app_loading, this);
        this.setBackgroundColor(-1);
        this.setOnTouchListener(new LoadingTouchListener(this));
        this.setVisibility(8);
        View view = this.findViewById(IdRes.loading_view);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.loading_view)");
        loadingView = (TinyAppLoading) view;
        view = this.findViewById(IdRes.tv_progress);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_progress)");
        progressView = (TextView) view;
        view = this.findViewById(IdRes.tv_desc);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_desc)");
        descView = (TextView) view;
        view = this.findViewById(IdRes.iv_error);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.iv_error)");
        errorIcon = (ImageView) view;
        view = this.findViewById(IdRes.tv_error);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_error)");
        errorView = (TextView) view;
        view = this.findViewById(IdRes.bt_retry);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.bt_retry)");
        retryButton = (Button) view;

        StringBuilder msgBuilder = (new StringBuilder()).append(AppLogger.tag(this));
        msgBuilder.append(" initView End");
        AppLogger.log(msgBuilder.toString(), null, false);
    }

    public static void showError(LoadingStateView loadingState, String msg, View.OnClickListener listener, int mask) {
        // When bit 2 of mask is set, the listener argument is dropped and treated as absent, so no
        // retry button is shown.
        if ((mask & 2) != 0) {
            listener = null;
        }

        // A null view throws NullPointerException before msg is checked.
        if (loadingState == null) {
            throw null;
        }

        Intrinsics.checkNotNullParameter(msg, "msg");
        final View.OnClickListener retryListener = listener;
        final LoadingStateView loadingStateState = loadingState;
        // The state change is posted to the view, so it runs on the UI thread after this call
        // returns.
        loadingState.post(() -> showErrorState(loadingStateState, msg, retryListener));
    }

    /**
     * Calls performClick so touch handling still reports a click, and always reports the touch as
     * handled.
     */
    public static boolean handleTouch(LoadingStateView this$0, View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        this$0.performClick();
        return true;
    }

    public static void hideLoading(LoadingStateView this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.setVisibility(8);
    }

    /**
     * Switches to the loading state. The spinner, progress and hint become visible, while retry,
     * error icon and error text become GONE.
     */
    public static void showProgressUpdate(LoadingStateView this$0, int progress, String hint) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(hint, "$hint");
        ViewGroup.LayoutParams layoutParams = this$0.getLayoutParams();
        // Forces MATCH_PARENT (-1) in both directions, but only when layout params already exist.
        // Otherwise the size is left alone.
        if (layoutParams != null) {
            layoutParams.width = -1;
            layoutParams.height = -1;
        }

        TextView textView = this$0.progressView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
        }

        StringBuilder builder = new StringBuilder();
        // Example: progress 45 shows "45%". Values are not range-checked, so anything outside
        // 0..100 is shown as given.
        textView.setText(builder.append(progress).append('%').toString());
        textView = this$0.descView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
        }

        textView.setText(hint);
        this$0.setVisibility(View.VISIBLE);
        TinyAppLoading loading = this$0.loadingView;
        if (loading == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingView");
        }

        loading.setVisibility(View.VISIBLE);
        textView = this$0.progressView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
        }

        // At 0 the percentage is INVISIBLE rather than GONE, so it keeps its space in the layout.
        textView.setVisibility(progress == 0 ? View.INVISIBLE : View.VISIBLE);
        textView = this$0.descView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
        }

        textView.setVisibility(View.VISIBLE);
        Button retry = this$0.retryButton;
        if (retry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btRetry");
        }

        retry.setVisibility(View.GONE);
        ImageView errorImage = this$0.errorIcon;
        if (errorImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivError");
        }

        errorImage.setVisibility(View.GONE);
        textView = this$0.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvError");
        }

        textView.setVisibility(View.GONE);
    }

    /**
     * Switches to the error state, the opposite set of views from showProgressUpdate. The retry
     * button ends visible only when listener is non-null.
     */
    public static void showErrorState(LoadingStateView this$0, String msg, View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(msg, "$msg");
        this$0.setVisibility(View.VISIBLE);
        TinyAppLoading loading = this$0.loadingView;
        if (loading == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingView");
        }

        loading.setVisibility(View.GONE);
        TextView textView = this$0.progressView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
        }

        textView.setVisibility(View.GONE);
        textView = this$0.descView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
        }

        textView.setVisibility(View.GONE);
        Button retry = this$0.retryButton;
        if (retry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btRetry");
        }

        retry.setVisibility(View.VISIBLE);
        ImageView errorImage = this$0.errorIcon;
        if (errorImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivError");
        }

        errorImage.setVisibility(View.VISIBLE);
        textView = this$0.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvError");
        }

        textView.setVisibility(View.VISIBLE);
        textView = this$0.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvError");
        }

        textView.setText(msg);
        // Without a listener the button is hidden, so a handler left from an earlier call cannot
        // be reached.
        if (listener != null) {
            retry = this$0.retryButton;
            if (retry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btRetry");
            }

            retry.setVisibility(View.VISIBLE);
            Button button = this$0.retryButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btRetry");
            }

            button.setOnClickListener((View.OnClickListener) listener);
        } else {
            retry = this$0.retryButton;
            if (retry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btRetry");
            }

            retry.setVisibility(View.GONE);
        }
    }

    /**
     * Posted the same way as showError, so the update lands on the UI thread after this returns.
     */
    public final void showProgress(int progress, String hint) {
        Intrinsics.checkNotNullParameter(hint, "hint");
        final LoadingStateView loadingState = this;
        this.post(() -> showProgressUpdate(loadingState, progress, hint));
    }

    /**
     * Always reports the click as handled, whatever the base returns.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
