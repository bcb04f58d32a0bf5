/*
 * Base for plugins bound to a web view and its activity. attach must run first: it stores the
 * host's web view and activity, then registers the plugin in the web view's components under
 * getPluginName. The application context and the main and IO coroutine scopes are built lazily on
 * first access, each once per plugin. All lifecycle callbacks are empty by default and
 * onActivityResult returns false.
 */
package app.plugin;

import android.content.Context;
import android.content.Intent;

import app.webview.XsWebView;

import com.ixmeto.library.container.DSWebView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

/**
 * 具备访问 Webview和activity及applicationContext的任务
 */
public abstract class BasePlugin implements PluginLifecycle {

    /**
     * Resolved through getActivity on first access, so reading it before attach throws; after that
     * the cached context is returned.
     */
    public final Lazy applicationContext = LazyKt.lazy(
            new Function0<Object>() {
                @Override
                public final Object invoke()
                {
                    return getActivity().getApplicationContext();
                }
            }
    );
    /**
     * Each plugin gets its own scopes because the lazies are instance fields; the shared providers
     * only build a new scope when a lazy first asks.
     */
    public final Lazy mainScopeLazy = LazyKt.lazy(MainDispatcherProvider.INSTANCE);
    public final Lazy ioScopeLazy = LazyKt.lazy(IoDispatcherProvider.INSTANCE);

    /**
     * WebView
     */
    public XsWebView mWebView;

    /**
     * Activity
     */
    public AppCompatActivity mActivity;

    @Override
    public void attach(PluginHost host) {


        mWebView = host.getWebView();

        mActivity = host.getActivity();

        // A null web view from the host makes getWebView throw here, before the plugin is
        // registered. With a null name, the plugin is stored under the empty key.
        DSWebView view = getWebView();
        String name = getPluginName();
        // plugins without a name are registered under the empty key
        view.components.put(name == null ? "" : name, this);
    }

    /**
     * Plugin init
     */
    @Override
    public void onInit(PluginHost host){

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReady(PluginHost host) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final Context getApplicationContext() {
        return (Context)applicationContext.getValue();
    }

    /**
     * Throws UninitializedPropertyAccessException naming "mActivity" if attach has not stored an
     * activity.
     */
    public final AppCompatActivity getActivity() {
        AppCompatActivity activity = this.mActivity;
        if (activity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mActivity");
        }

        return activity;
    }

    public final XsWebView getWebView() {
        XsWebView webView = this.mWebView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mWebView");
        }

        return webView;
    }

    /**
     * The application context, as getApplicationContext.
     */
    public final Context getContext() {
        return getApplicationContext();
    }

    /**
     * The hosting activity, as getActivity.
     */
    public final AppCompatActivity getHostActivity() {
        return getActivity();
    }

    /**
     * Scope on the main thread (the mainScopeLazy scope).
     */
    public final CoroutineScope getMainScope() {
        // The cast holds because MainDispatcherProvider returns a CoroutineScope.
        return (CoroutineScope) mainScopeLazy.getValue();
    }

    /**
     * Scope on the IO dispatcher (the ioScopeLazy scope).
     */
    public final CoroutineScope getIoScope() {
        return (CoroutineScope) ioScopeLazy.getValue();
    }

    /**
     * The plugin's default scope: the main-thread scope.
     */
    public final CoroutineScope getScope() {
        return getMainScope();
    }

}
