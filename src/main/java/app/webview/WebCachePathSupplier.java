/*
 * Lazy supplier of the web cache path: the web view context's internal files directory with
 * /webcache appended. It only builds the string and does not create the directory.
 */
package app.webview;

import com.ixmeto.library.container.DSWebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file WebCachePathSupplier
 * <b>功能</b>：WebView页面初始化相关的代理和函数
 */
public final class WebCachePathSupplier extends Lambda<String> implements Function0<String> {

    public final DSWebView dsWebView;

    public WebCachePathSupplier(DSWebView dsWebView) {
        super(0);
        this.dsWebView = dsWebView;
    }

    @Override
    public String invoke() {
        return dsWebView.getContext().getFilesDir().getAbsolutePath() + "/webcache";
    }
}
