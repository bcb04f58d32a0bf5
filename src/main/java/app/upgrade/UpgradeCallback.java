/*
 * Handles the HTTP reply of an update check. It parses the JSON into UpgradeResp, decides whether
 * the offered build is newer than the installed one, and drops an optional update the user already
 * skipped. When an update remains, UpgradeDialogTask is handed to AppUtils.run and either builds
 * the update dialog or broadcasts the download path within this app's package.
 * UpgradeChecker.dialogShowing makes sure only one dialog is built at a time. Toasts about failure
 * or being up to date appear only when showToast is set.
 */
package app.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.library.upgrade.entity.UpgradeResp;

import app.common.AppInfo;
import app.common.AppLogger;
import app.common.DebugToast;
import app.common.JsonUtils;
import app.common.PrefsHolder;
import app.util.AppUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UpgradeCallback implements Callback {
    /**
     * When false, failures and the up-to-date case stay silent, and only an actual update produces
     * anything visible.
     */
    public final boolean showToast;
    public final Activity activity;
    /**
     * DIALOG builds an UpdateDialog; any other value sends a broadcast instead.
     */
    public final ResponseMode responseMode;


    @Override
    public void onFailure(Call call, IOException e) {
        // The toast is given an empty message, so no detail from the exception is shown.
        if (this.showToast) {
            AppUtils.run(new DebugToast(this.activity, ""));
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        UpgradeResp upgradeResp;
        if (response.code() != 200) {
            // The response is closed before message() is read; the message comes from the status
            // line, not the body, so it is still available.
            response.close();
            if (this.showToast) {
                String message = response.message();
                AppUtils.run(new DebugToast(this.activity, message));
            }

        } else {
            ResponseBody body = response.body();
            // string() reads the whole body and closes it, so the body can be consumed only once.
            String bodyStr = body != null ? body.string() : null;
            if (bodyStr == null) {
                return;
            }

            Type type = (new UpgradeRespTypeToken()).getType();

            upgradeResp = JsonUtils.fromJson(bodyStr, type);
            // A null parse result ends here with no toast, while a response code other than 200
            // falls through to the up-to-date toast.
            if (upgradeResp != null) {
                int code = upgradeResp.getCode();
                if (code == 200) {
                    String localVersionCode = String.valueOf(AppInfo.getVersionCode(this.activity));
                    String localVersionName = AppInfo.getVersionName(this.activity);
                    String respShortVersion = upgradeResp.getData().getShortVersion();
                    String respVersion = upgradeResp.getData().getVersion();
                    // If any of the four values is empty, isUpdate stays false and control goes
                    // straight to the up-to-date message.
                    boolean isUpdate = !TextUtils.isEmpty(respShortVersion)
                    		 &&  !TextUtils.isEmpty(respVersion)
                             &&  !TextUtils.isEmpty(localVersionCode)
                             &&  !TextUtils.isEmpty(localVersionName);

                    // a higher short version is always an update; otherwise the version names decide
                    if (isUpdate) {
                        // Example: with local code 41, a short version of 42 is an update at once;
                        // with 41 or lower, respVersion 2.1.0 against a local 2.0.9 still counts
                        // as newer through compareVersions. A non-numeric short version throws
                        // NumberFormatException here.
                        int intShortVersion = Integer.parseInt(respShortVersion);
                        if (intShortVersion <= Integer.parseInt(localVersionCode)) {
                            isUpdate = compareVersions(respVersion, localVersionName);
                        }
                    }

                    if (isUpdate) {
                        // an optional update that the user skipped before is not offered again
                        if (!Boolean.TRUE.equals(upgradeResp.getData().getForceUpdate())) {
                            // The offer is dropped only when both new values and both stored
                            // values are non-empty and match pair by pair; a check with toasts
                            // clears the stored pair, so the dialog can appear again.
                            String newShortVersion = upgradeResp.getData().getShortVersion();
                            if (newShortVersion == null) {
                                newShortVersion = "";
                            }

                            String newVersion = upgradeResp.getData().getVersion();
                            if (newVersion == null) {
                                newVersion = "";
                            }

                            SharedPreferences prefs = PrefsHolder.sharedPreferences;
                            String cancelShortVersion = prefs.getString("key_cancel_short_version", "");

                            String cancelVersion = prefs.getString("key_cancel_long_version", "");

                            if (!TextUtils.isEmpty(newShortVersion)
                                    && !TextUtils.isEmpty(newVersion)
                                    && !TextUtils.isEmpty(cancelShortVersion)
                                    && !TextUtils.isEmpty(cancelVersion)
                                    && TextUtils.equals(newShortVersion, cancelShortVersion)
                                    && TextUtils.equals(newVersion, cancelVersion)) {
                                return;
                            }
                        }

                        // Building the dialog or broadcast is deferred to UpgradeDialogTask and
                        // handed to AppUtils.run.
                        AppUtils.run(new UpgradeCallback.UpgradeDialogTask(upgradeResp));
                        return;
                    }
                }

                if (this.showToast) {
                    AppUtils.run(new DebugToast(this.activity, "当前已是最新版本"));
                }
            }
        }
    }


    // Compares up to three dot-separated numeric parts; true when version is higher than localVersion
    private final boolean compareVersions(String version, String localVersion) {
        // Missing parts count as 0, so 2.1 equals 2.1.0, and parts beyond the third are ignored;
        // non-numeric parts throw. Example: 1.10.0 against 1.9.5 compares 10 > 9 numerically and
        // returns true.
        List<String> localList = StringsKt.split(localVersion, new char[]{'.'}, false, 0);
        int localMajor;
        if (!localList.isEmpty()) {
            localMajor = Integer.parseInt(localList.get(0));
        } else {
            localMajor = 0;
        }

        int localMinor;
        if (localList.size() >= 2) {
            localMinor = Integer.parseInt(localList.get(1));
        } else {
            localMinor = 0;
        }

        int localPatch;
        if (localList.size() >= 3) {
            localPatch = Integer.parseInt(localList.get(2));
        } else {
            localPatch = 0;
        }

        List<String> versionList;
        // A null version becomes an empty list and compares as 0.0.0; localVersion needs no such
        // check because the caller has already ensured it is non-empty.
        if (version == null || (versionList = StringsKt.split(version, new char[]{'.'}, false, 0)) == null) {
            versionList = CollectionsKt.emptyList();
        }

        int major;
        if (!versionList.isEmpty()) {
            major = Integer.parseInt(versionList.get(0));
        } else {
            major = 0;
        }

        int minor;
        if (versionList.size() >= 2) {
            minor = Integer.parseInt(versionList.get(1));
        } else {
            minor = 0;
        }

        int patch;
        if (versionList.size() >= 3) {
            patch = Integer.parseInt(versionList.get(2));
        } else {
            patch = 0;
        }

        // The major part decides first, minor counts only when the majors are equal, and patch
        // counts only when both match; equal versions return false.
        return major > localMajor
                || (major == localMajor && (minor > localMinor || (minor == localMinor && patch > localPatch)));
    }

    public UpgradeCallback(boolean showToast, Activity activity, ResponseMode responseMode) {
        this.showToast = showToast;
        this.activity = activity;
        this.responseMode = responseMode;
    }

    /**
     * Deferred step that announces a found update in the outer callback's response mode, using its
     * activity and the response it was created with.
     */
    final class UpgradeDialogTask extends Lambda implements Function0 {
        final UpgradeResp response;

        @Override
        public Object invoke() {
            ResponseMode mode = responseMode;
            AppLogger.info(AppLogger.tag(UpgradeCallback.this) + " 发现新版本，当前通知模式为" + mode.name(), null, false);
            if (mode == ResponseMode.DIALOG) {
                final Activity activity = UpgradeCallback.this.activity;
                final UpgradeResp resp = response;
                // The flag is static and shared through UpgradeChecker; it is set before the
                // dialog is built, so a second response arriving meanwhile creates no dialog.
                if (!UpgradeChecker.dialogShowing) {
                    UpgradeChecker.dialogShowing = true;
                    UpdateDialog updateDialog = new UpdateDialog(activity);

                    String changeLog = resp.getData().getChangeLog();
                    if (changeLog == null) {
                        changeLog = "";
                    }

                    Boolean forceUpdate = resp.getData().getForceUpdate();
                    boolean isForceUpdate = false;
                    if (forceUpdate != null) {
                        isForceUpdate = forceUpdate;
                    }

                    // A forced update hides the cancel button and leaves only the update choice; a
                    // null forceUpdate counts as optional.
                    updateDialog.cancelButton.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
                    final Function1 skipAction = new SkipVersionAction(resp);
                    // Cancel runs SkipVersionAction, which stores this response's versions so
                    // later checks stay silent until the offered versions change.
                    updateDialog.cancelButton.setOnClickListener(it -> UpdateDialog.onCancelClick(skipAction, updateDialog, it));
                    final Function1 updateAction = new UpdateAction(resp, activity);
                    updateDialog.updateButton.setOnClickListener(it -> UpdateDialog.onUpdateClick(updateAction, updateDialog, it));
                    final Function1 dismissAction = DialogDismissAction.INSTANCE;
                    updateDialog.dialog.setOnDismissListener(it -> UpdateDialog.onDismiss(dismissAction, updateDialog, it));
                    if (TextUtils.isEmpty(changeLog)) {
                    	updateDialog.contentText.setVisibility(View.GONE);
                    } else {
                    	updateDialog.contentText.setVisibility(View.VISIBLE);
                    	updateDialog.contentText.setText(changeLog);
                    }

                    // Touching outside does not close the dialog, so the user must pick a button.
                    updateDialog.dialog.setCanceledOnTouchOutside(false);

                    if (!updateDialog.dialog.isShowing()) {
                        AppUtils.run(new ShowDialogTask(updateDialog));
                    }
                }

            } else {
                final Activity activity = UpgradeCallback.this.activity;
                final UpgradeResp resp = response;
                // setPackage limits the broadcast to this app's own receivers, and the download
                // path travels in the path extra.
                Intent intent = (new Intent()).setAction("com.ixmeto.action.broadcast.newAppPath").putExtra("path", resp.getData().getDownloadPath()).setPackage(activity.getPackageName());
                activity.sendBroadcast(intent);
                AppLogger.info(AppLogger.tag(UpgradeCallback.this) + " 发现新版本，广播" + intent.getAction() + "", null, false);
            }
            return Unit.INSTANCE;
        }

        UpgradeDialogTask(UpgradeResp response) {
            super(0);
            this.response = response;
        }
    }
}
