package f.j.e.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StyleRes;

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
    public AlertDialog dialog;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public AppCompatTextView cancelView;
    public AppCompatTextView confirmView;
    public AppCompatEditText editText;

    /**
     * Inflates the layout and binds every view at once, so the fields can be used as soon as
     * construction returns. A missing view id fails here on its null check, not later. Cancel,
     * confirm and the input hint get fixed default texts.
     */
    public MessageDialog(Activity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = context;
        View view = LayoutInflater.from(context).inflate(LayoutRes.layout_xs_dialog, null, false);
        View findViewById = view.findViewById(IdRes.dialog_title);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.dialog_title)");
        this.titleView = (AppCompatTextView) findViewById;
        View findViewById2 = view.findViewById(IdRes.dialog_content);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.dialog_content)");
        this.contentView = (AppCompatTextView) findViewById2;
        View findViewById3 = view.findViewById(IdRes.dialog_cancel);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.dialog_cancel)");
        AppCompatTextView appCompatTextView = (AppCompatTextView) findViewById3;
        this.cancelView = appCompatTextView;
        appCompatTextView.setText("取消");
        View findViewById4 = view.findViewById(IdRes.dialog_confirm);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.dialog_confirm)");
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) findViewById4;
        this.confirmView = appCompatTextView2;
        appCompatTextView2.setText("确定");
        View findViewById5 = view.findViewById(IdRes.dialog_edit);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.dialog_edit)");
        AppCompatEditText appCompatEditText = (AppCompatEditText) findViewById5;
        this.editText = appCompatEditText;
        appCompatEditText.setHint("请输入");
        View findViewById6 = view.findViewById(IdRes.dialog_progress);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.dialog_progress)");
        ProgressBar progressBar = (ProgressBar) findViewById6;
        AlertDialog create = new AlertDialog.Builder(this.activity, StyleRes.Theme_AppCompat_Dialog).create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        this.dialog = create;
        // The back key cannot close the dialog. It ends only through dismiss(), for example from
        // the cancel button.
        create.setCancelable(false);
        // Attach the inflated layout as the dialog's custom view without spacing
        create.setView(view);

        final AppCompatTextView appCompatTextView3 = this.cancelView;
        // Cancel always dismisses. Confirm has no listener until the builder sets one, and it
        // never dismisses on its own.
        appCompatTextView3.setOnClickListener(v -> onCancelClick(this, v));
    }

    public static final void onCancelClick(MessageDialog this$0, View it) {
        Intrinsics.checkNotNullParameter((Object) this$0, "this$0");
        ((MessageDialog) this$0).dismiss();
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
     * Holds the title and content and applies them only in show(). The dialog and its views
     * already exist from the constructor. Title and content start empty.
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
         * Replaces any earlier confirm listener. The listener receives the dialog and must call
         * dismiss() itself if the dialog should close.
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

        public final void show() {
            MessageDialog dialog2 = dialog;
            String title2 = this.title;
            dialog2.titleView.setText(title2);
            MessageDialog dialog3 = dialog;
            String content2 = this.content;
            // Null or empty content makes the content view GONE, so no blank line takes space.
            // Otherwise the view is shown and filled.
            if (TextUtils.isEmpty(content2)) {
                dialog3.contentView.setVisibility(8);
            } else {
                dialog3.contentView.setVisibility(0);
                dialog3.contentView.setText(content2);
            }
            MessageDialog dialog4 = dialog;
            boolean cancelable2 = cancelable;
            // This covers only touches outside the window. The back key stays disabled by
            // setCancelable(false).
            dialog4.dialog.setCanceledOnTouchOutside(cancelable2);
            MessageDialog dialog5 = dialog;
            // A second show while the dialog is visible is skipped, though title, content and
            // outside-touch state above are still reapplied.
            if (!(dialog5.dialog.isShowing())) {
                AppUtils.run(new ShowDialogAction(dialog5));
            }
        }

    }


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
