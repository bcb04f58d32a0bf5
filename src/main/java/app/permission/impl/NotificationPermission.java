package app.permission.impl;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import f.j.e.dialog.MessageDialog;
import app.permission.PermissionHandler;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Notifications are not requested through the shared default path. This class checks the current state
 * itself and offers to open the settings screen.
 */
public final class NotificationPermission implements PermissionHandler {
    @Override
    public ArrayList<String> getPermissions() {
        // This is not a Manifest permission string, so it must never reach a runtime permission
        // request.
        return new ArrayList<>(Arrays.asList("Notification"));
    }
    @Override
    public void openSettings(Context context) {
        final Intent goToSet = new Intent();
        // From API 26 the package is passed through the documented EXTRA_APP_PACKAGE key.
        if (Build.VERSION.SDK_INT >= 26) {
            goToSet.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            goToSet.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        }
        final boolean legacy = Build.VERSION.SDK_INT < 26;
        // Below API 26 the settings screen reads the package and uid from these extras instead.
        if (legacy) {
            goToSet.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            goToSet.putExtra("app_package", context.getPackageName());
            goToSet.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Equals Intent.FLAG_ACTIVITY_NEW_TASK, which is required when the context passed in is
        // not an Activity.
        goToSet.setFlags(268435456);
        context.startActivity(goToSet);
    }
    @Override
    public void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        NotificationManagerCompat helper = NotificationManagerCompat.from(activity);
        // Stays true unless a check proves notifications are off, so no dialog is shown by
        // default.
        boolean notificationsEnabled = true;
        if (Build.VERSION.SDK_INT >= 24) {
            notificationsEnabled = helper.areNotificationsEnabled();
        } else {
            final AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService("appops");
            final ApplicationInfo applicationInfo = activity.getApplicationInfo();
            final String packageName = activity.getApplicationContext().getPackageName();
            final int uid = applicationInfo.uid;
            // Before API 24 the notification op is only reachable through hidden AppOpsManager members
            try {
                final Class<?> forName = Class.forName(AppOpsManager.class.getName());
                final int intValue = (int)forName.getMethod("checkOpNoThrow", int.class, int.class, String.class).invoke(appOpsManager, ((Integer)forName.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue(), uid, packageName);
                notificationsEnabled = (intValue == AppOpsManager.MODE_ALLOWED);
            }
            catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException ex) {
                // If the reflective lookup fails, notifications are treated as enabled, which
                // skips the dialog.
                notificationsEnabled = true;
            }
        }
        // The listener gets the state before the dialog appears. Choosing to open settings
        // afterwards does not call it again.
        listener.invoke(notificationsEnabled);
        if (!notificationsEnabled) {

            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            builder.setTitle("授权提示");
            builder.setContent( "获取通知权限需要您的准许");
            builder.setOnConfirmListener(dialog -> {
                dialog.dismiss();
                // When openSettingsOnConfirm is false, confirming only dismisses the dialog.
                if (openSettingsOnConfirm) openSettings(activity);
                return Unit.INSTANCE;
            });
            builder.show();
        }
    }
}
