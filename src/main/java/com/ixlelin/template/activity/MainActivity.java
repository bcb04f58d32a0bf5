/*
 * Prepares the mini-program host before its base class starts. Manifest meta-data sets the
 * status-bar flag and the offline load mode, and the intent gets the extras that
 * MiniProgramActivity reads. A link left under "key_uri" by BlankActivity is read once and
 * cleared, and its query becomes the start path. Loading is held back by delayLoad while a
 * full-screen AgreementView is shown; its callback calls resumeLoad and then the upgrade check.
 */
package com.ixlelin.template.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import app.agreement.AgreementView;
import app.common.AppLogger;
import app.common.PrefsHolder;
import app.connect.ConnectMode;
import app.settings.DisplayDefaults;
import app.upgrade.ChannelType;
import app.upgrade.UpgradeChecker;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.LoadMode;

import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivity extends MiniProgramActivity {

    /**
     * The only place in this code that clears delayLoad; the mini program is set up before its
     * view.
     */
    public static final void resumeLoad(MainActivity activity) {
        activity.delayLoad = false;
        activity.initMiniProgram();
        activity.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Context context = getApplicationContext();
            // A missing meta-data key turns into the string "null", so only an explicit "true"
            // enables it.
            String needStatusBar = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("needStatusBar") + "";
            if (needStatusBar.equals("true")) {
                DisplayDefaults.enabled = true;
            } else {
                DisplayDefaults.enabled = false;
            }

            LoadMode loadMode = LoadMode.REMOTE_FIRST;
            Context appContext = getApplicationContext();
            String offlineLoadType = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.get("offlineLoadType") + "";
            // Only "local" changes the mode; "remote", any other value, or a missing key ("null")
            // keeps REMOTE_FIRST.
            if (!offlineLoadType.equals("remote")) {
                if (offlineLoadType.equals("local")) {
                    loadMode = LoadMode.LOCAL_FIRST;
                }
            }

            // These extras go on this activity's own intent before super.onCreate, which is where
            // the base class can read them.
            getIntent().putExtra("key_mini_app_offline_load_type", loadMode);

            getIntent().putExtra("key_mini_app_module_id", "main");
            getIntent().putExtra("key_mini_app_offline_mode", ConnectMode.OFFLINE);

            getIntent().putExtra("key_mini_app_back_to_desk", true);
            getIntent().putExtra("key_mini_app_show_tool_bar", false);

            SharedPreferences prefs = PrefsHolder.sharedPreferences;
            String uriStr = prefs.getString("key_uri", "");
            if (uriStr == null) {
                uriStr = "";
            }
            AppLogger.debug("MainActivity getIntentData uriStr: " + uriStr, null, false);
            // Cleared right after reading so the link is used only once; a later plain launch then
            // finds "" and sets no path.
            PrefsHolder.editor.putString("key_uri", "").commit();

            if (uriStr.length() > 0) {
                try {
                    Uri uri = Uri.parse(uriStr);
                    if (uri != null) {
                        String query = uri.getQuery();
                        AppLogger.debug("MainActivity getIntentData query: " + query, null, false);
                        getIntent().putExtra("key_mini_app_path", query == null ? "" : "?" + query);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Set before super.onCreate; it stays true until resumeLoad runs from the agreement
            // callback.
            delayLoad = true;
            super.onCreate(savedInstanceState);
            // The agreement view fills the screen and its callback starts
            // loading, then the upgrade check.
            addContentView(new AgreementView(this, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Loading starts before the upgrade check, so the check runs only once the
                    // agreement callback has fired.
                    MainActivity.resumeLoad(MainActivity.this);
                    Activity activity = MainActivity.this;

                    UpgradeChecker.checkUpgrade(
                            UpgradeChecker.INSTANCE,
                            activity,
                            activity.getApplicationContext().getPackageName(),
                            new JsonObject(),
                            false, ChannelType.GRAPE, null, 32);
                    return Unit.INSTANCE;
                }

            }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Throwable throwable) {
            // Any failure here, checked ones included such as NameNotFoundException from
            // getApplicationInfo, leaves onCreate as it was thrown; sneakyThrow never returns, and
            // the throw keyword only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as NameNotFoundException) unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
