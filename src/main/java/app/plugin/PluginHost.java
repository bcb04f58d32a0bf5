package app.plugin;

import app.webview.XsWebView;

import e.b.k.g_2;

/**
 * Supplies the web view and activity that BasePlugin.attach stores.
 */
public interface PluginHost {
    XsWebView getWebView();

    g_2 getActivity();
}
