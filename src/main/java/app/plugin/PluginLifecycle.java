/*
 * Callbacks a host drives on a plugin; in BasePlugin, attach stores the host's views and registers
 * the plugin under getPluginName.
 */
package app.plugin;

import android.content.Intent;

public interface PluginLifecycle {

    void attach(PluginHost host);

    void onInit(PluginHost host);
    void onReady(PluginHost host);
    void onPause();

    void onDestroy();

    void onUrlChanged(String url);

    String getPluginName();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
