/*
 * Deferred step that applies one showLoading request to a LoadingPage, choosing between finishing,
 * the overlay and the thin progress bar.
 */
package app.webview;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file ShowLoadingTask
 * <b>描述</b>：显示加载状态View任务
 */
public final class ShowLoadingTask extends Lambda<Unit> implements Function0<Unit> {

    public final LoadingPage page;
    public final boolean showFull;
    public final int progress;
    public final String msg;

    public ShowLoadingTask(LoadingPage page, boolean showFull, int progress, String msg) {
        super(0);
        this.page = page;
        this.showFull = showFull;
        this.progress = progress;
        this.msg = msg;
    }

    @Override
    public Unit invoke() {
        // The request finishes loading when no display flag and no showFull is set, when
        // initLoading is false without showFull, or when progress is over 99. Example:
        // showProgress true, initLoading true and progress 40 set the bar to 40, while progress
        // 100 finishes.
        if (page.getShowFullLoading() || page.getShowProgress() || showFull) {
            if (page.initLoading || showFull) {
                if (progress > 99) {
                    page.finishLoading();
                } else {
                    // The overlay wins when showFullLoading is on, or when showFull alone brought
                    // control here with showProgress off.
                    if (page.getShowFullLoading() || !page.getShowProgress()) {
                        page.getLoadLayout().showProgress(progress, msg);
                    } else {
                        page.getWebProgress().setWebProgress(progress);
                    }
                }
            } else {
                page.finishLoading();
            }
        } else {
            page.finishLoading();
        }
        return Unit.INSTANCE;
    }
}
