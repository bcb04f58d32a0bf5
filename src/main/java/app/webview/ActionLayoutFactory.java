/*
 * Lazy initializer that builds a TopActionLayout from the captured context each time invoke runs;
 * LoadingPage wraps it in LazyKt.lazy, so there the layout is built once per page.
 */
package app.webview;

import android.content.Context;

import f.j.e.dialog.TopActionLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file ActionLayoutFactory
 * <b>功能</b>：WebView页面初始化相关的代理和函数
 */
public final class ActionLayoutFactory extends Lambda<TopActionLayout> implements Function0<TopActionLayout> {

    public final Context context;

    public ActionLayoutFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public TopActionLayout invoke() {
        return new TopActionLayout(context);
    }
}
