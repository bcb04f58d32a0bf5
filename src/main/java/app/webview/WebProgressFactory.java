/*
 * Lazy initializer that builds the thin WebProgress bar from the captured context; LoadingPage
 * wraps it in LazyKt.lazy, so there it runs once per page.
 */
package app.webview;

import android.content.Context;

import com.ixmeto.library.view.WebProgress;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file WebProgressFactory
 * <b>功能</b>：WebView页面初始化相关的代理和函数
 */
public final class WebProgressFactory extends Lambda<WebProgress> implements Function0<WebProgress> {

    public final Context context;

    public WebProgressFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public WebProgress invoke() {
        return new WebProgress(context);
    }
}
