package app.upgrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import e.z.t;

import f.d.e.r;
import app.common.PrefsHolder;

import app.common.HttpHelper;

import org.json.JSONObject;

public final class UpgradeChecker {
    public static boolean dialogShowing;
    public static final UpgradeChecker INSTANCE = new UpgradeChecker();

    public final void saveCancelVersions(String cancelShortVersion, String cancelVersion) {
    	SharedPreferences.Editor editor = PrefsHolder.editor;
    	editor.putString("key_cancel_short_version", cancelShortVersion).commit();
    	editor.putString("key_cancel_long_version", cancelVersion).commit();
    }

    // Bits 8, 16 and 32 of defaultMask replace needToast, channelType and responseMode with their defaults
    public static void checkUpgrade(UpgradeChecker checker, Activity mActivity, String appId, r grayParams, boolean needToast, ChannelType channelType, ResponseMode responseMode, int defaultMask) {
        try {
            if ((defaultMask & 8) != 0) {
                needToast = true;
            }

            if ((defaultMask & 16) != 0) {
                channelType = ChannelType.MELONS;
            }

            if ((defaultMask & 32) != 0) {
                responseMode = ResponseMode.DIALOG;
            }

            String s_qtServerUrl = "";
            if (needToast) {
                checker.saveCancelVersions("", "");
            }

            r tempJson = new r();
            String tag;
            if (channelType == ChannelType.MELONS) {
                tag = "";
            } else {
                SharedPreferences sp = PrefsHolder.sharedPreferences;
                Object qtServerUrl = sp.getAll().get("grape_setting.qt_server_url");

                if (qtServerUrl != null) {
                    String serverUrl = qtServerUrl.toString();
                    if (serverUrl != null) {
                        s_qtServerUrl = serverUrl;
                    }
                }
                tag = (TextUtils.isEmpty(s_qtServerUrl) ? "https://updates.example/" : s_qtServerUrl)
                        + "application/app/getReleasesAppVersion";
                tempJson.a.put("grayPayload", grayParams);

                grayParams = tempJson;
            }

            grayParams.a("appId", appId);
            grayParams.a("appVersion", t.d());
            HttpHelper.postJson(
                    i.p.h_2.f,
                    new JSONObject(grayParams.toString()),
                    tag + "?appId=" + appId,
                    new UpgradeCallback(needToast, mActivity, responseMode)
            );
        } catch (Throwable thrown) {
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
