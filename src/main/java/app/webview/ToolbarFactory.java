/*
 * Lazy initializer that creates the page's XsToolBar from the captured context, with null
 * attributes.
 */
package app.webview;

import android.content.Context;

import com.ixmeto.library.view.XsToolBar;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * @file ToolbarFactory
 * <b>功能</b>：WebView页面初始化相关的代理和函数
 */
public final class ToolbarFactory extends Lambda<XsToolBar> implements Function0<XsToolBar> {

    public final Context context;

    public ToolbarFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public XsToolBar invoke() {
        return new XsToolBar(context, null, 0, 6, null);
    }
}
