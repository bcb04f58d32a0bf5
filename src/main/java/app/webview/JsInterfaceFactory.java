/*
 * Lazy initializer that creates a DSWebView.InnerJavascriptInterface tied to the captured web
 * view.
 */
package app.webview;

import com.ixmeto.library.container.DSWebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file JsInterfaceFactory
 * <b>功能</b>：WebView页面初始化相关的代理和函数
 */
public final class JsInterfaceFactory extends Lambda<DSWebView.InnerJavascriptInterface> implements Function0<DSWebView.InnerJavascriptInterface> {

    public final DSWebView dsWebView;

    public JsInterfaceFactory(DSWebView dsWebView) {
        super(0);
        this.dsWebView = dsWebView;
    }

    @Override
    public DSWebView.InnerJavascriptInterface invoke() {
        // InnerJavascriptInterface is an inner class, so it must be created through an enclosing
        // DSWebView instance.
        return dsWebView.new InnerJavascriptInterface();
    }
}
