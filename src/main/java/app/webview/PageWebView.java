/*
 * A DSWebView that carries its page's ActivityComponent, so code holding only the web view can
 * reach the page controller; the field is public and also has a getter and setter.
 */
package app.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixmeto.library.container.DSWebView;

import app.activity2.ActivityComponent;

/**
 * @file PageWebView
 * <b>描述</b>：持有页面控制器（ActivityComponent）的 WebView；返回、关闭和重试都经由它找到宿主页面
 */
public class PageWebView extends DSWebView {

    /**
     * Set by XsWebContainer.initUi; null until then, and the toolbar and loading actions do
     * nothing while it is null.
     */
    public ActivityComponent pageController;

    /**
     * The two-argument form is the one that layout inflation uses.
     */
    public PageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final ActivityComponent getPageController() {
        return pageController;
    }

    public final void setPageController(ActivityComponent pageController) {
        this.pageController = pageController;
    }
}
