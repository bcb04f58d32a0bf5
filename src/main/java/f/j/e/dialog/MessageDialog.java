/*
 * Custom alert dialog with a title, content text, cancel and confirm buttons, and an input field
 * with a hint. The constructor inflates the layout, keeps the child views and builds an
 * AlertDialog that the back key cannot cancel; the cancel button dismisses it. Builder holds the
 * title and content and wires the confirm button to a callback that receives the MessageDialog.
 * Its show() applies the texts, then hands display to AppUtils.run through ShowDialogAction. Both
 * show and dismiss skip the call when the dialog is already in the target state.
 */
package f.j.e.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixlelin.stockManager.android.R;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 弹窗
 */
public final class MessageDialog {
    public final Activity activity;
    /**
     * Views and dialog are created in the constructor; Builder.show and ShowDialogAction read them
     * directly.
     */
    public AlertDialog dialog;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public AppCompatTextView cancelView;
    public AppCompatTextView confirmView;
    public AppCompatEditText editText;

    public MessageDialog(Activity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_xs_dialog, null, false);
        View title = view.findViewById(R.id.dialog_title);
        Intrinsics.checkNotNullExpressionValue(title, "view.findViewById(R.id.dialog_title)");
        this.titleView = (AppCompatTextView) title;
        View content = view.findViewById(R.id.dialog_content);
        Intrinsics.checkNotNullExpressionValue(content, "view.findViewById(R.id.dialog_content)");
        this.contentView = (AppCompatTextView) content;
        View cancel = view.findViewById(R.id.dialog_cancel);
        Intrinsics.checkNotNullExpressionValue(cancel, "view.findViewById(R.id.dialog_cancel)");
        this.cancelView = (AppCompatTextView) cancel;
        this.cancelView.setText("取消");
        View confirm = view.findViewById(R.id.dialog_confirm);
        Intrinsics.checkNotNullExpressionValue(confirm, "view.findViewById(R.id.dialog_confirm)");
        this.confirmView = (AppCompatTextView) confirm;
        this.confirmView.setText("确定");
        View edit = view.findViewById(R.id.dialog_edit);
        Intrinsics.checkNotNullExpressionValue(edit, "view.findViewById(R.id.dialog_edit)");
        this.editText = (AppCompatEditText) edit;
        this.editText.setHint("请输入");
        View progress = view.findViewById(R.id.dialog_progress);
        Intrinsics.checkNotNullExpressionValue(progress, "view.findViewById(R.id.dialog_progress)");
        ProgressBar progressBar = (ProgressBar) progress;
        // The dialog is created without being shown, so the view can be attached before it is
        // first displayed.
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity, R.style.Theme_AppCompat_Dialog).create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "builder.create()");
        this.dialog = alertDialog;
        alertDialog.setCancelable(false);
        // Attach the inflated layout as the dialog's custom view without spacing
        alertDialog.setView(view);

        // Only the cancel button dismisses by default; the confirm button does nothing until
        // Builder.setOnConfirmListener sets a listener.
        this.cancelView.setOnClickListener(v -> onCancelClick(this, v));
    }

    public static final void onCancelClick(MessageDialog dialog, View it) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismiss();
    }

    /**
     * Does nothing when the dialog is not showing. The showing check runs on the calling thread,
     * while the dismissal itself is handed to AppUtils.run.
     */
    public final void dismiss() {
        if (this.dialog.isShowing()) {
            final class DismissAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    MessageDialog.this.dialog.dismiss();
                    return Unit.INSTANCE;
                }

                public DismissAction() {
                    super(0);
                }
            }

            AppUtils.run(new DismissAction());
        }
    }

    /**
     * Each Builder creates its own MessageDialog, so the views exist before any setter runs. Title
     * and content start empty and cancelable starts true.
     */
    public static final class Builder {
        public MessageDialog dialog;
        public String title;
        public String content;
        public boolean cancelable;

        public Builder(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "context");
            this.dialog = new MessageDialog(activity);
            this.title = "";
            this.content = "";
            this.cancelable = true;
        }

        public final Builder setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "title");
            this.title = title;
            return this;
        }

        public final Builder setContent(String content) {
            Intrinsics.checkNotNullParameter(content, "content");
            this.content = content;
            return this;
        }


        /**
         * The callback gets the MessageDialog itself. Confirming does not dismiss the dialog, so
         * the callback must call dismiss to close it. A later call replaces the earlier listener.
         */
        public final Builder setOnConfirmListener(Function1<? super MessageDialog, Unit> listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            final MessageDialog dialog = this.dialog;

            final class InvokeConfirmListenerClickListener implements View.OnClickListener {
                @Override
                public final void onClick(View v) {
                    invokeConfirmListener(listener, dialog, v);
                }

                public InvokeConfirmListenerClickListener() {
                    super();
                }
            }

            dialog.confirmView.setOnClickListener(new InvokeConfirmListenerClickListener());
            return this;
        }

        /**
         * Texts are applied on the calling thread; only the show itself goes through AppUtils.run.
         */
        public final void show() {
            dialog.titleView.setText(this.title);
            // Null or empty content hides the content view entirely, so a title-only dialog keeps
            // no empty text area.
            if (TextUtils.isEmpty(this.content)) {
                dialog.contentView.setVisibility(View.GONE);
            } else {
                dialog.contentView.setVisibility(View.VISIBLE);
                dialog.contentView.setText(this.content);
            }
            dialog.dialog.setCanceledOnTouchOutside(cancelable);
            // Skipping when already showing avoids queuing a second ShowDialogAction, while the
            // texts set above still update a dialog that is already visible.
            if (!dialog.dialog.isShowing()) {
                AppUtils.run(new ShowDialogAction(dialog));
            }
        }

    }


    /**
     * Behaves the same as invokeConfirmListener: it passes the dialog to the listener and discards
     * the returned Unit.
     */
    public static final void invokeListener(Function1 listener, MessageDialog dialog, View it) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        listener.invoke(dialog);
    }

    public static final void invokeConfirmListener(Function1 listener, MessageDialog dialog, View it) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        listener.invoke(dialog);
    }
}
