/*
 * Checks whether the app may post notifications and, when it may not, shows a dialog whose confirm
 * can open the app's notification settings. Unlike the other handlers it skips the
 * PermissionHandler default request: it never asks the system, never reads its own permission
 * list, and answers the listener at once on the calling thread. Both the settings screen and the
 * state check branch on platform level.
 */
package app.permission.impl;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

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
        // Holds one entry, the text Notification, which is not a manifest permission;
        // requestPermission here does not read this list.
        return new ArrayList<>(Arrays.asList("Notification"));
    }
    @Override
    public void openSettings(Context context) {
        final Intent settingsIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        // Older levels get the same action, but the package name and uid travel in app_package and
        // app_uid extras.
        final boolean legacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
        if (legacy) {
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            settingsIntent.putExtra("app_package", context.getPackageName());
            settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // FLAG_ACTIVITY_NEW_TASK is required when the context passed in is
        // not an Activity.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingsIntent);
    }
    @Override
    public void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener) {
        NotificationManagerCompat helper = NotificationManagerCompat.from(activity);
        boolean notificationsEnabled = true;
        // From Android 7 (N) the compat helper reports the state directly; below that it is read
        // from app ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationsEnabled = helper.areNotificationsEnabled();
        } else {
            final AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            final ApplicationInfo applicationInfo = activity.getApplicationInfo();
            final String packageName = activity.getApplicationContext().getPackageName();
            final int uid = applicationInfo.uid;
            // Before API 24 the notification op is only reachable through hidden AppOpsManager members
            try {
                final Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                // Reads the op number from the static OP_POST_NOTIFICATION field, then calls
                // checkOpNoThrow with it, the uid and the package. Only MODE_ALLOWED counts as
                // enabled, so an ignored or default mode yields false.
                final int mode = (int)appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class).invoke(appOpsManager, ((Integer)appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue(), uid, packageName);
                notificationsEnabled = (mode == AppOpsManager.MODE_ALLOWED);
            }
            catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException ex) {
                // Any reflection failure assumes notifications are on, so the listener gets true
                // and no dialog appears.
                notificationsEnabled = true;
            }
        }
        // The listener hears the result before the dialog shows. The dialog appears whenever
        // notifications are off; openSettingsOnConfirm only decides whether confirming opens
        // settings.
        listener.invoke(notificationsEnabled);
        if (!notificationsEnabled) {

            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            builder.setTitle("授权提示");
            builder.setContent( "获取通知权限需要您的准许");
            builder.setOnConfirmListener(dialog -> {
                dialog.dismiss();
                if (openSettingsOnConfirm) openSettings(activity);
                return Unit.INSTANCE;
            });
            builder.show();
        }
    }
}
