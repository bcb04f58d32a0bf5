/*
 * Lazy initializer that builds the LoadingStateView overlay from the captured context; LoadingPage
 * wraps it in LazyKt.lazy, so there it runs once per page.
 */
package app.webview;

import android.content.Context;

import f.j.e.dialog.LoadingStateView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file LoadLayoutFactory
 * <b>功能</b>：WebView页面初始化相关的代理和函数
 */
public final class LoadLayoutFactory extends Lambda<LoadingStateView> implements Function0<LoadingStateView> {

    public final Context context;

    public LoadLayoutFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public LoadingStateView invoke() {
        return new LoadingStateView(context);
    }
}
