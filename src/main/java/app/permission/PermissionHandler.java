package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import f.j.e.dialog.MessageDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * Each implementation names the runtime permissions it covers, opens its settings screen and
 * reports the request outcome to a Boolean listener.
 */
public interface PermissionHandler {

    ArrayList<String>getPermissions();

    /**
     * Opens the app's page in the system settings, where its permissions can be switched on.
     */
    default void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Answers true at once when every listed permission is held; otherwise asks for the missing ones
     * on the main thread and answers whether all were granted. On a refusal with
     * openSettingsOnConfirm a dialog offers the settings screen.
     */
    default void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        AppUtils.run(() -> {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : getPermissions()) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                listener.invoke(true);
                return Unit.INSTANCE;
            }
            PermissionRequestFragment.request(activity, missing, granted -> {
                listener.invoke(granted);
                if (!granted && openSettingsOnConfirm) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                    builder.setTitle("授权提示");
                    builder.setContent("获取权限需要您的准许");
                    builder.setOnConfirmListener(dialog -> {
                        dialog.dismiss();
                        openSettings(activity);
                        return Unit.INSTANCE;
                    });
                    builder.show();
                }
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

}
