package app.plugin;

import android.content.Context;
import android.content.Intent;

import app.webview.XsWebView;

import com.ixmeto.library.container.DSWebView;

import e.b.k.g_2;

import i.c_2;
import i.u.b.j_2;

/**
 * 具备访问 Webview和activity及applicationContext的任务
 */
public abstract class BasePlugin implements PluginLifecycle {

    /**
     * Computed from getActivity, so it is only usable once attach has set mActivity.
     */
    public final c_2 applicationContext = f.g.a.a.p1.b.a(
            new i.u.a.a<Object>() {
                @Override
                public final Object a()
                {
                    return getActivity().getApplicationContext();
                }
            }
    );
    public final c_2 mainDispatcher = f.g.a.a.p1.b.a(MainDispatcherProvider.INSTANCE);
    public final c_2 ioDispatcher = f.g.a.a.p1.b.a(IoDispatcherProvider.INSTANCE);

    /**
     * WebView
     */
    public XsWebView mWebView;

    /**
     * Activity
     */
    public g_2 mActivity;

    @Override
    public void attach(PluginHost api) {


        mWebView = api.getWebView();

        mActivity = api.getActivity();

        // Runs after both assignments because getWebView reads the mWebView set just above.
        DSWebView view = getWebView();
        String name = getPluginName();
        // plugins without a name are registered under the empty key
        view.pluginMap.put(name == null ? "" : name, this);
    }

    /**
     * Plugin init
     */
    @Override
    public void onInit(PluginHost api){

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReady(PluginHost api) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final Context getApplicationContext() {
        // The stored value is the activity's application context, cast back to Context here.
        return (Context)applicationContext.getValue();
    }

    /**
     * mActivity is null until attach runs; getWebView below has the same precondition.
     */
    public final g_2 getActivity() {
        g_2 activity = this.mActivity;
        if (activity == null) {
            j_2.b("mActivity");
        }

        return activity;
    }

    public final XsWebView getWebView() {
        XsWebView webView = this.mWebView;
        if (webView == null) {
            j_2.b("mWebView");
        }

        return webView;
    }

}
