/*
 * Click action for an UpdateDialog's update button, holding the release reply and the activity
 * that starts the download.
 */
package app.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixmeto.library.upgrade.entity.UpgradeResp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The dialog's update button: hands the release's downloadPath to the system (ACTION_VIEW), which
 * starts the download; an optional update closes the dialog, a forced one keeps it up.
 */
public final class UpdateAction extends Lambda implements Function1 {
    public final UpgradeResp response;
    public final Activity activity;

    @Override
    public Object invoke(Object o) {
        // The argument is the dialog passed by UpdateDialog.onUpdateClick.
        UpdateDialog dialog = (UpdateDialog) o;
        String downloadPath = response.getData().getDownloadPath();
        if (downloadPath == null) {
            // Uri.parse does not accept null, so a missing path becomes an empty string.
            downloadPath = "";
        }

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath)));

        // A null forceUpdate counts as optional, so the dialog closes; only an explicit true keeps
        // it open.
        if (!Boolean.TRUE.equals(response.getData().getForceUpdate())) {
            dialog.dismiss();
        }
        return Unit.INSTANCE;
    }

    public UpdateAction(UpgradeResp response, Activity activity) {
        super(1);
        this.response = response;
        this.activity = activity;
    }
}
