/*
 * Full-screen overlay view that switches between a loading state (spinner, percentage and hint
 * text) and an error state (error icon, message and an optional retry button). The constructor
 * inflates the layout, keeps references to its six child views and leaves the overlay hidden.
 * showProgress and showError post their work to the view's message queue. The static helpers
 * showProgressUpdate and showErrorState then set the visibility of every child, so whichever of
 * them ran last decides what is shown. LoadingTouchListener sends every touch to handleTouch,
 * which consumes it.
 */
package f.j.e.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.library.view.TinyAppLoading;

import com.ixlelin.stockManager.android.R;
import app.common.AppLogger;

import kotlin.jvm.internal.Intrinsics;

/**
 * loading 动画
 */
public final class LoadingStateView extends RelativeLayout {
    /**
     * Child views found once in the constructor. They are public and not final, so each helper
     * checks a field again before use and throws UninitializedPropertyAccessException with the
     * view's name if the field is null.
     */
    public TinyAppLoading loadingView;
    public TextView progressView;
    public TextView descView;
    public ImageView errorIcon;
    public TextView errorView;
    public Button retryButton;

    /**
     * Starts GONE with an opaque white background and a touch listener that
     * swallows every touch. Once shown, it covers the content beneath and blocks input to it.
     */
    public LoadingStateView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogger.log(AppLogger.tag(this) + " initView", null, false);
        this.setId(R.id.loadingLayout);
        // Inflating with this as root attaches the layout's views as children, which the lookups
        // below depend on.
        RelativeLayout.inflate(this.getContext(), R.layout.layout_tiny_app_loading, this);
        this.setBackgroundColor(Color.WHITE);
        this.setOnTouchListener(new LoadingTouchListener(this));
        // Hidden until showProgress or showError makes it visible.
        this.setVisibility(View.GONE);
        View view = this.findViewById(R.id.loading_view);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.loading_view)");
        loadingView = (TinyAppLoading) view;
        view = this.findViewById(R.id.tv_progress);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_progress)");
        progressView = (TextView) view;
        view = this.findViewById(R.id.tv_desc);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_desc)");
        descView = (TextView) view;
        view = this.findViewById(R.id.iv_error);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.iv_error)");
        errorIcon = (ImageView) view;
        view = this.findViewById(R.id.tv_error);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_error)");
        errorView = (TextView) view;
        view = this.findViewById(R.id.bt_retry);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.bt_retry)");
        retryButton = (Button) view;

        AppLogger.log(AppLogger.tag(this) + " initView End", null, false);
    }

    /**
     * Static entry point for the error state. When bit 2 of mask is set, any given listener is
     * replaced with null, so the retry button ends up hidden: mask 2 with a listener still hides
     * it, while mask 0 keeps it.
     */
    public static void showError(LoadingStateView loadingState, String msg, View.OnClickListener listener, int mask) {
        if ((mask & 2) != 0) {
            listener = null;
        }

        // A null view throws NullPointerException here, before msg is checked.
        if (loadingState == null) {
            throw null;
        }

        Intrinsics.checkNotNullParameter(msg, "msg");
        final View.OnClickListener retryListener = listener;
        // Posting defers the change to the UI thread, so this can be called from a worker thread;
        // the listener is copied to a final local so the lambda can capture it.
        loadingState.post(() -> showErrorState(loadingState, msg, retryListener));
    }

    /**
     * Always returns true, so every event that reaches the overlay is consumed. performClick runs
     * for each motion event delivered, not once per tap, so a tap made of a down and an up event
     * clicks twice.
     */
    public static boolean handleTouch(LoadingStateView loadingState, View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter(loadingState, "this$0");

        loadingState.performClick();
        return true;
    }

    /**
     * Hides only the overlay and leaves the children as they are; the next showProgress or
     * showError sets the visibility of each child itself.
     */
    public static void hideLoading(LoadingStateView loadingState) {
        Intrinsics.checkNotNullParameter(loadingState, "this$0");
        loadingState.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread via showProgress. For progress 45 and hint "Loading", the texts become
     * "45%" and "Loading". The spinner and both texts are shown, and the error icon, error text
     * and retry button are hidden.
     */
    public static void showProgressUpdate(LoadingStateView loadingState, int progress, String hint) {
        Intrinsics.checkNotNullParameter(loadingState, "this$0");
        Intrinsics.checkNotNullParameter(hint, "$hint");
        ViewGroup.LayoutParams layoutParams = loadingState.getLayoutParams();
        // Forces MATCH_PARENT in both directions, but only when layout params already exist.
        // Otherwise the size is left alone.
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        TextView textView = loadingState.progressView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
        }

        StringBuilder builder = new StringBuilder();
        textView.setText(builder.append(progress).append('%').toString());
        textView = loadingState.descView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
        }

        textView.setText(hint);
        loadingState.setVisibility(View.VISIBLE);
        TinyAppLoading loading = loadingState.loadingView;
        if (loading == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingView");
        }

        loading.setVisibility(View.VISIBLE);
        textView = loadingState.progressView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
        }

        // Zero makes the percentage invisible rather than gone, so its space stays reserved when
        // the first non-zero value arrives.
        textView.setVisibility(progress == 0 ? View.INVISIBLE : View.VISIBLE);
        textView = loadingState.descView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
        }

        textView.setVisibility(View.VISIBLE);
        Button retry = loadingState.retryButton;
        if (retry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btRetry");
        }

        // Error widgets are hidden so that an earlier error state does not remain on screen during
        // progress.
        retry.setVisibility(View.GONE);
        ImageView errorImage = loadingState.errorIcon;
        if (errorImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivError");
        }

        errorImage.setVisibility(View.GONE);
        textView = loadingState.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvError");
        }

        textView.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread via showError. Shows the overlay, hides the spinner, percentage and
     * hint, and shows the error icon and msg.
     */
    public static void showErrorState(LoadingStateView loadingState, String msg, View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(loadingState, "this$0");
        Intrinsics.checkNotNullParameter(msg, "$msg");
        loadingState.setVisibility(View.VISIBLE);
        TinyAppLoading loading = loadingState.loadingView;
        if (loading == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingView");
        }

        loading.setVisibility(View.GONE);
        TextView textView = loadingState.progressView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvProgress");
        }

        textView.setVisibility(View.GONE);
        textView = loadingState.descView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDesc");
        }

        textView.setVisibility(View.GONE);
        Button retry = loadingState.retryButton;
        if (retry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btRetry");
        }

        // The retry button is made visible here, but the listener check below decides whether it
        // stays visible.
        retry.setVisibility(View.VISIBLE);
        ImageView errorImage = loadingState.errorIcon;
        if (errorImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivError");
        }

        errorImage.setVisibility(View.VISIBLE);
        textView = loadingState.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvError");
        }

        textView.setVisibility(View.VISIBLE);
        textView = loadingState.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvError");
        }

        textView.setText(msg);
        // With a listener, the button stays visible and receives it. With null, the button is
        // hidden, and a listener set by an earlier call stays attached but cannot be reached.
        if (listener != null) {
            retry = loadingState.retryButton;
            if (retry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btRetry");
            }

            retry.setVisibility(View.VISIBLE);
            Button button = loadingState.retryButton;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btRetry");
            }

            button.setOnClickListener(listener);
        } else {
            retry = loadingState.retryButton;
            if (retry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btRetry");
            }

            retry.setVisibility(View.GONE);
        }
    }

    /**
     * Callable from any thread; the update is posted and applied later on the UI thread, not
     * before this method returns.
     */
    public final void showProgress(int progress, String hint) {
        Intrinsics.checkNotNullParameter(hint, "hint");
        this.post(() -> showProgressUpdate(this, progress, hint));
    }

    /**
     * Calls super so a registered click listener and accessibility events still fire, then always
     * reports the click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
