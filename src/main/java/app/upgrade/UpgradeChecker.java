/*
 * Starts an update check. It applies defaults chosen by a bit mask, builds a JSON payload with the
 * app id and the installed version name, and picks the endpoint by channel. It then posts the
 * payload through HttpHelper with an UpgradeCallback that handles the reply. It also holds the
 * static dialogShowing flag that keeps a single update dialog, and it writes the skipped-version
 * pair that the callback checks.
 */
package app.upgrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;

import com.google.gson.JsonObject;
import app.common.PrefsHolder;

import app.common.HttpHelper;

import kotlin.collections.MapsKt;

import org.json.JSONObject;

public final class UpgradeChecker {
    /**
     * Set by UpgradeDialogTask before it builds a dialog; while the flag is true, no further
     * dialog is built.
     */
    public static boolean dialogShowing;
    public static final UpgradeChecker INSTANCE = new UpgradeChecker();

    public final void saveCancelVersions(String cancelShortVersion, String cancelVersion) {
    	SharedPreferences.Editor editor = PrefsHolder.editor;
    	editor.putString("key_cancel_short_version", cancelShortVersion).commit();
    	editor.putString("key_cancel_long_version", cancelVersion).commit();
    }

    // Bits 8, 16 and 32 of defaultMask replace needToast, channelType and responseMode with their defaults
    public static void checkUpgrade(UpgradeChecker checker, Activity activity, String appId, JsonObject grayParams, boolean needToast, ChannelType channelType, ResponseMode responseMode, int defaultMask) {
        try {
            // Example: a mask of 40 (8 + 32) forces needToast true and responseMode DIALOG but
            // keeps the channelType that was passed in.
            if ((defaultMask & 8) != 0) {
                needToast = true;
            }

            if ((defaultMask & 16) != 0) {
                channelType = ChannelType.MELONS;
            }

            if ((defaultMask & 32) != 0) {
                responseMode = ResponseMode.DIALOG;
            }

            String storedServerUrl = "";
            if (needToast) {
                // A check with toasts clears the skipped versions, so an optional update that was
                // skipped before is offered again.
                checker.saveCancelVersions("", "");
            }

            JsonObject payload = new JsonObject();
            String url;
            if (channelType == ChannelType.MELONS) {
                url = "";
            } else {
                SharedPreferences prefs = PrefsHolder.sharedPreferences;
                // The value is read through getAll, so a stored value of any type is turned into
                // text; when it is missing or empty, the default host is used.
                Object qtServerUrl = prefs.getAll().get("grape_setting.qt_server_url");

                if (qtServerUrl != null) {
                    String serverUrl = qtServerUrl.toString();
                    if (serverUrl != null) {
                        storedServerUrl = serverUrl;
                    }
                }
                url = (TextUtils.isEmpty(storedServerUrl) ? "https://updates.example/" : storedServerUrl)
                        + "application/app/getReleasesAppVersion";
                // For GRAPE the gray parameters are nested under grayPayload in a new object,
                // which then receives appId and appVersion; for MELONS these properties are added
                // directly to the caller's grayParams object.
                payload.add("grayPayload", grayParams);

                grayParams = payload;
            }

            grayParams.addProperty("appId", appId);
            grayParams.addProperty("appVersion", AppUtils.getAppVersionName());
            // The Gson object is re-parsed as an org.json JSONObject for HttpHelper, and appId is
            // sent in both the body and the query string.
            HttpHelper.postJson(
                    MapsKt.<String, String>emptyMap(),
                    new JSONObject(grayParams.toString()),
                    url + "?appId=" + appId,
                    new UpgradeCallback(needToast, activity, responseMode)
            );
        } catch (Throwable thrown) {
            // Every failure, including the checked JSONException that the JSONObject constructor
            // can throw, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface UpgradeListener {
        void onFailure(String param1);

        void onSuccess(String param1);

        void onProgress(int param1);
    }
}
