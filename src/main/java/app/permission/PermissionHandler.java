package app.permission;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * Each implementation names the runtime permissions it covers, opens its settings screen and
 * reports the request outcome to a Boolean listener.
 */
public interface PermissionHandler {

    ArrayList<String>getPermissions();

    void openSettings(Context context);

    void requestPermission(AppCompatActivity activity, boolean openSettingsOnConfirm, Function1<? super Boolean, Unit> listener);

}
