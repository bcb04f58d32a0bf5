/*
 * Page web view that adds a white toolbar, padded for the status bar, with back and refresh
 * handlers. The toolbar is lazy, but the constructor reads it at once, so it exists after
 * construction. showToolbar is consulted only by updateToolbarVisibility, which can show the
 * toolbar but never hides it.
 */
package app.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixmeto.library.view.XsToolBar;

import app.activity2.ActivityComponent;
import app.jslog.JsLogger;

import com.gyf.immersionbar.ImmersionBar;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public class ToolbarPage extends PageWebView {

    public boolean showToolbar;
    public final Lazy xsToolbarLazy;

    public final XsToolBar getXsToolbar() {
        return (XsToolBar) xsToolbarLazy.getValue();
    }

    public final void updateToolbarVisibility() {
        // When showToolbar is false the current visibility is left as it is.
        if (!showToolbar) {
            return;
        }

        getXsToolbar().setVisibility(View.VISIBLE);
    }

    public final void setToolbarTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        getXsToolbar().setTitle(title);
    }

    public final boolean getShowToolbar() {
        return showToolbar;
    }

    public final void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    // mask 第 2 位使 attrs 取 null，第 3 位使 showToolbar 取 false
    public ToolbarPage(Context context, AttributeSet attrs, boolean showToolbar, int mask) {
        // Example: LoadingPage passes mask 4, so attrs is kept and showToolbar is forced to false;
        // mask 6 would also drop attrs.
        super(context, (mask & 2) != 0 ? null : attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.showToolbar = (mask & 4) != 0 ? false : showToolbar;
        xsToolbarLazy = LazyKt.lazy(new ToolbarFactory(context));
        XsToolBar xsToolbar = getXsToolbar();
        // 获得status bar height
        int statusBarHeight = ImmersionBar.getStatusBarHeight(getContext());
        xsToolbar.setPadding(0, statusBarHeight, 0, 0);
        xsToolbar.setToolbarColor("#FFFFFF");
        // The refresh and right text buttons start hidden; the refresh listener below is attached
        // anyway.
        xsToolbar.setRefreshButtonVisibility(View.GONE);
        xsToolbar.setRightTextButtonVisibility(View.GONE);
        xsToolbar.setOnClickBackListener(v -> onBackClick(this, v));
        xsToolbar.setOnClickRefreshListener(v -> onRefreshClick(this, v));
    }

    public static final void onBackClick(ToolbarPage page, View v) {
        Intrinsics.checkNotNullParameter(page, "this$0");
        ActivityComponent activityComponent = page.getPageController();
        // Without a page controller the back click does nothing.
        if (activityComponent != null) {
            activityComponent.activity.onBackPressed();
        }
    }

    public static final void onRefreshClick(ToolbarPage page, View v) {
        Intrinsics.checkNotNullParameter(page, "this$0");
        // The refresh goes through the page's JS bridge rather than reloading the WebView, and
        // JsLogger.logRefresh receives the script's result.
        page.evaluateJavascript("window.flutterBridge.reloadPage();", JsLogger::logRefresh);
    }
}
