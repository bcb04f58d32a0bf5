/*
 * Runs when the user skips an optional update. It records the offered short version and version in
 * shared preferences, then dismisses the dialog. UpgradeCallback later compares this stored pair
 * with each new response and stays silent when both values match.
 */
package app.upgrade;

import android.content.SharedPreferences;

import com.ixmeto.library.upgrade.entity.UpgradeResp;

import app.common.PrefsHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SkipVersionAction extends Lambda implements Function1 {
    public final UpgradeResp response;

    @Override
    public Object invoke(Object o) {
        UpdateDialog dialog = (UpdateDialog) o;
        String cancelShortVersion = response.getData().getShortVersion();
        // Null versions are stored as empty strings, and UpgradeCallback treats an empty stored
        // value as no recorded skip.
        if (cancelShortVersion == null) {
        	cancelShortVersion = "";
        }

        String cancelVersion = response.getData().getVersion();
        if (cancelVersion == null) {
        	cancelVersion = "";
        }

        SharedPreferences.Editor editor = PrefsHolder.editor;
        // commit writes synchronously, so both values are persisted before the dialog is
        // dismissed.
        editor.putString("key_cancel_short_version", cancelShortVersion).commit();
        editor.putString("key_cancel_long_version", cancelVersion).commit();

        dialog.dismiss();
        return Unit.INSTANCE;
    }

    public SkipVersionAction(UpgradeResp response) {
        super(1);
        this.response = response;
    }
}
