/*
 * Supplies the web view and activity that a plugin stores on attach.
 */
package app.plugin;

import app.webview.XsWebView;

import androidx.appcompat.app.AppCompatActivity;

public interface PluginHost {
    XsWebView getWebView();

    AppCompatActivity getActivity();
}
