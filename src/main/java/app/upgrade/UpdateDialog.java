/*
 * Wraps an inflated layout in an AlertDialog and exposes its text view and buttons for the caller
 * to fill and wire. The static handlers adapt view clicks and the dismiss event to Kotlin actions,
 * such as UpdateAction and DialogDismissAction, which receive the whole UpdateDialog.
 */
package app.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlelin.stockManager.android.R;

import kotlin.jvm.functions.Function1;

/**
 * The new-version dialog: a title, the change log, a skip button and an update button. The
 * caller fills the texts and sets the actions; each action gets this UpdateDialog.
 */
public final class UpdateDialog {
    public final AlertDialog dialog;
    public final TextView contentText;
    public final Button cancelButton;
    public final Button updateButton;

    public UpdateDialog(Activity activity) {
        // The layout is inflated without a parent; the AlertDialog becomes its container through
        // setView.
        View view = LayoutInflater.from(activity).inflate(R.layout.upgrade_dialog_update, null);
        this.contentText = view.findViewById(R.id.upgrade_content_text);
        // A scrolling movement method lets a long change log scroll inside the text view.
        this.contentText.setMovementMethod(new ScrollingMovementMethod());
        this.cancelButton = view.findViewById(R.id.upgrade_cancel_button);
        this.updateButton = view.findViewById(R.id.upgrade_update_button);
        this.dialog = new AlertDialog.Builder(activity).setView(view).create();
    }

    public final void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * The clicked view is ignored; the action gets the dialog so that it can dismiss it.
     */
    public static void onCancelClick(Function1 action, UpdateDialog updateDialog, View view) {
        action.invoke(updateDialog);
    }

    public static void onUpdateClick(Function1 action, UpdateDialog updateDialog, View view) {
        action.invoke(updateDialog);
    }

    public static void onDismiss(Function1 action, UpdateDialog updateDialog, DialogInterface dialogInterface) {
        action.invoke(updateDialog);
    }
}
