/*
 * Web page view that lays a loading overlay and a thin progress bar over the toolbar page and
 * moves them between loading, finished and error states. All three helper views are built lazily.
 * The constructor puts the action layout into the overlay and requests an initial loading state.
 * Each UI change is wrapped in a Lambda and handed to AppUtils.run. ShowLoadingTask picks the
 * overlay or the bar. finishLoading hides both and clears initLoading, after which showLoading
 * calls without showFull go straight to finishing. The destroyed flag, set by destroy, changes how
 * showError attaches the error view.
 */
package app.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixmeto.library.view.WebProgress;

import app.activity2.ActivityComponent;
import app.common.AppLogger;
import app.util.AppUtils;
import f.j.e.dialog.LoadingStateView;
import f.j.e.dialog.TopActionLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * @file LoadingPage
 * <b>描述</b>：加载页
 */
public class LoadingPage extends ToolbarPage {

    /**
     * showFullLoading selects the overlay, and showProgress alone selects the thin bar; when
     * neither is set and showFull is false, every showLoading request ends in finishLoading.
     */
    public boolean showFullLoading;
    public boolean showProgress;

    /**
     * Stays true until finishLoading first runs; while it is true, showLoading updates the overlay
     * or the bar instead of finishing.
     */
    public boolean initLoading = true;

    /**
     * Written only through setDestroy, which destroy calls; showError reads it when its task runs.
     */
    public boolean destroyed;

    /**
     * Each Lazy is filled in the constructor from a factory, and the getters cast its value, so
     * every call returns the same view instance.
     */
    public final Lazy webProgressLazy;

    public final Lazy loadLayoutLazy;

    public final WebProgress getWebProgress() {
        return (WebProgress) webProgressLazy.getValue();
    }

    public final LoadingStateView getLoadLayout() {
        return (LoadingStateView) loadLayoutLazy.getValue();
    }

    /**
     * 带默认参数的 showLoading：mask 第 1 位使 progress 取 0，第 2 位使 msg 取“加载中”，第 3 位使 showFull 取 false
     */
    public static void showLoading(LoadingPage page, int progress, String msg, boolean showFull, int mask,
            Object marker) {
        // A non-null marker is refused with an exception; the callers shown pass null.
        if (marker != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: showLoading");
        }
        if ((mask & 1) != 0) {
            progress = 0;
        }
        if ((mask & 2) != 0) {
            msg = "加载中";
        }
        if ((mask & 4) != 0) {
            showFull = false;
        }
        // The null check runs after the defaults are applied, so a null msg is accepted only when
        // mask bit 2 is set. Example: mask 7 gives progress 0, msg 加载中 and showFull false.
        Intrinsics.checkNotNullParameter(msg, "msg");
        AppUtils.run(new ShowLoadingTask(page, showFull, progress, msg));
    }

    public final Lazy actionLayoutLazy;

    private final TopActionLayout getActionLayout() {
        return (TopActionLayout) actionLayoutLazy.getValue();
    }

    /**
     * Static accessor that lets the constructor's local Lambda reach the private getter.
     */
    public static final TopActionLayout actionLayoutOf(LoadingPage page) {
        return page.getActionLayout();
    }

    /**
     * Finishes loading. It shows the toolbar if showToolbar allows, sets the overlay to 100, and
     * queues the overlay's hiding. It then hides the thin bar with its fields reset to progress 0
     * and state 2, and clears initLoading.
     */
    public final void finishLoading() {
        final class CompleteLoadingAction extends Lambda<Unit> implements Function0<Unit> {

            CompleteLoadingAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                updateToolbarVisibility();
                getLoadLayout().showProgress(100, "加载完成");
                LoadingStateView loadLayout = getLoadLayout();
                // Hiding is posted rather than done inline, so it runs after this task returns,
                // once the 100 state above has been set.
                loadLayout.post(() -> LoadingStateView.hideLoading(loadLayout));
                WebProgress webProgress = getWebProgress();
                // The bar's fields are reset as well as its visibility, so the next bar update
                // starts again from 0.
                webProgress.showing = false;
                webProgress.state = 2;
                webProgress.setVisibility(View.GONE);
                webProgress.currentProgress = 0.0F;
                setInitLoading(false);
                return Unit.INSTANCE;
            }
        }
        AppUtils.run(new CompleteLoadingAction());
    }

    /**
     * Hides the toolbar and shows errMsg in the overlay; the retry listener reloads through the
     * page controller.
     */
    public final void showError(final String errMsg) {
        Intrinsics.checkNotNullParameter(errMsg, "errMsg");
        final class ErrorLoadingAction extends Lambda<Unit> implements Function0<Unit> {

            ErrorLoadingAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                AppLogger.debug(AppLogger.tag(LoadingPage.this) + " errorLoading", null, false);
                getXsToolbar().setVisibility(View.GONE);
                // destroyed is read inside the task, so its value when the task runs, not when
                // showError is called, picks the branch.
                boolean isDestroyed = destroyed;
                LoadingStateView loadLayout = getLoadLayout();
                if (!isDestroyed) {
                    View.OnClickListener listener = v -> onErrorRetryClick(LoadingPage.this, v);
                    Intrinsics.checkNotNullParameter(errMsg, "msg");
                    loadLayout.post(() -> LoadingStateView.showErrorState(loadLayout, errMsg, listener));
                } else {
                    // 已销毁时不再 post，也不设置重试监听
                    LoadingStateView.showErrorState(loadLayout, errMsg, null);
                }
                return Unit.INSTANCE;
            }
        }
        AppUtils.run(new ErrorLoadingAction());
    }

    public final boolean getShowFullLoading() {
        return showFullLoading;
    }

    public final void setShowFullLoading(boolean showFullLoading) {
        this.showFullLoading = showFullLoading;
    }

    public final boolean getShowProgress() {
        return showProgress;
    }

    public final void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public final boolean isInitLoading() {
        return initLoading;
    }

    public final void setInitLoading(boolean initLoading) {
        this.initLoading = initLoading;
    }

    public final void setDestroy(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        // Mask 4 sets only bit 3, so attrs is kept and ToolbarPage forces showToolbar to false;
        // the false given here is ignored.
        super(context, attrs, false, 4);
        Intrinsics.checkNotNullParameter(context, "context");
        // The factories only capture the context; each view is created on the first call to its
        // getter.
        webProgressLazy = LazyKt.lazy(new WebProgressFactory(context));
        loadLayoutLazy = LazyKt.lazy(new LoadLayoutFactory(context));
        actionLayoutLazy = LazyKt.lazy(new ActionLayoutFactory(context));
        final class LoadLayoutInit extends Lambda<Unit> implements Function0<Unit> {

            LoadLayoutInit() {
                super(0);
            }

            @Override
            public Unit invoke() {
                // The action layout goes inside the overlay, so its close button (which finishes
                // the activity) and refresh button (which reloads) appear together with the
                // loading or error view.
                getLoadLayout().addView(actionLayoutOf(LoadingPage.this));
                TopActionLayout closeLayout = actionLayoutOf(LoadingPage.this);
                closeLayout.setOnCloseClickListener(v -> onActionCloseClick(LoadingPage.this, v));
                TopActionLayout refreshLayout = actionLayoutOf(LoadingPage.this);
                refreshLayout.setOnRefreshClickListener(v -> onActionRefreshClick(LoadingPage.this, v));
                // Mask 7 applies all three defaults. Unless showFullLoading or showProgress is
                // true when the task runs, this request ends in finishLoading.
                showLoading(LoadingPage.this, 0, null, false, 7, null);
                return Unit.INSTANCE;
            }
        }
        AppUtils.run(new LoadLayoutInit());
    }

    private static void onActionCloseClick(LoadingPage page, View view) {
        Intrinsics.checkNotNullParameter(page, "this$0");
        ActivityComponent pageController = page.getPageController();
        // With no page controller the click does nothing; the same holds for both reload handlers
        // below.
        if (pageController != null) {
            pageController.activity.finish();
        }
    }

    private static void onActionRefreshClick(LoadingPage page, View view) {
        Intrinsics.checkNotNullParameter(page, "this$0");
        ActivityComponent pageController = page.getPageController();
        if (pageController != null) {
            pageController.reload();
        }
    }

    /**
     * Used as the error view's retry listener; it reloads the same way as the refresh button.
     */
    private static void onErrorRetryClick(LoadingPage page, View view) {
        Intrinsics.checkNotNullParameter(page, "this$0");
        ActivityComponent pageController = page.getPageController();
        if (pageController != null) {
            pageController.reload();
        }
    }

    @Override
    public void destroy() {
        // The flag is set before super.destroy, so error tasks that run afterwards take the branch
        // without a post and without a retry listener.
        setDestroy(true);
        super.destroy();
    }
}
