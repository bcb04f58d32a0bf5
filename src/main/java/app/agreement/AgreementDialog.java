/*
 * Builds a consent dialog that the user cannot cancel. Its title and body come from HTML resource
 * strings formatted with the app name, and a line of text holds two clickable agreement links. The
 * constructor inflates the layout, wires both buttons and both links, and creates the AlertDialog
 * without showing it; ShowDialogAction shows it. Confirm dismisses the dialog, commits
 * key_agreement as true through PrefsHolder.editor and then runs the optional onAgree callback.
 * Each link is a LinkSpan whose callback opens the service agreement or the privacy policy page.
 */
package app.agreement;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.PrefsHolder;

import com.ixlelin.stockManager.android.R;

import com.blankj.utilcode.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 申明提示
 */
public final class AgreementDialog {
    /**
     * Optional callback run after consent has been stored. If it is left null, confirm only
     * dismisses and saves, so it must be set before the user can tap confirm.
     */
    public Function0<Unit> onAgree;
    /**
     * Host activity, also read by the two link openers for the meta-data lookup and for launching
     * the web page.
     */
    public final Activity activity;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public AppCompatTextView cancelButton;
    public AppCompatTextView confirmButton;
    public AppCompatTextView detailView;

    /**
     * Created once in the constructor and shared by the click handlers and ShowDialogAction, which
     * dismiss and show this same instance.
     */
    public AlertDialog dialog;

    public AgreementDialog(Activity context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.activity = context;
        // Inflated with a null parent because the view is attached later through dialog.setView.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.layout_xs_agreement_dialog, null, false);
        View child = view.findViewById(R.id.dialog_agreement_title);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.dialog_agreement_title)");
        this.titleView = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_content);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.dialog_agreement_content)");
        this.contentView = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_cancel);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.dialog_agreement_cancel)");
        this.cancelButton = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_confirm);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.dialog_agreement_confirm)");
        this.confirmButton = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_detail);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.dialog_agreement_detail)");
        this.detailView = (AppCompatTextView) child;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity,
                com.ixmeto.offlinemodule.R.style.Theme_AppCompat_Dialog);
        AlertDialog created = builder.create();
        Intrinsics.checkNotNullExpressionValue(created, "builder.create()");
        this.dialog = created;
        // With back-press cancel and outside-touch dismiss both off, the confirm and cancel
        // buttons are the only ways to close the dialog.
        this.dialog.setCancelable(false);
        this.dialog.setView(view);
        this.dialog.setCanceledOnTouchOutside(false);
        this.cancelButton.setOnClickListener(new CancelAction(this));
        this.confirmButton.setOnClickListener(new ConfirmAction(this));
        String appName = AppUtils.getAppName();
        Intrinsics.checkNotNullExpressionValue(appName, "getAppName()");
        // Title and content are resource strings formatted with the app name and parsed as HTML.
        this.titleView.setText(Html.fromHtml(this.activity.getResources().getString(R.string.agreement_title, appName)));
        appName = AppUtils.getAppName();
        Intrinsics.checkNotNullExpressionValue(appName, "getAppName()");
        this.contentView.setText(Html.fromHtml(this.activity.getResources().getString(R.string.agreement_content, appName)));
        // Both link labels are built from the app name so that their exact positions can be
        // searched for in fullText below.
        String userAgreement = "《" + AppUtils.getAppName() + "用户服务协议》";
        String privacyPolicy = "《" + AppUtils.getAppName() + "隐私政策》";
        String fullText = "点击同意即表示已阅读并接受" + userAgreement + "和" + privacyPolicy;
        // Span bounds come from searching fullText. The prefix before the first label is 13
        // characters, so with a 4-character app name userAgreement (n+8 = 12 chars) spans [13,25).
        // After the one-character separator, privacyPolicy (n+6 = 10 chars) spans [26,36).
        int userStart = StringsKt.indexOf(fullText, userAgreement, 0, false);
        int userEnd = userAgreement.length() + userStart;
        int privateStart = StringsKt.indexOf(fullText, privacyPolicy, 0, false);
        int privateEnd = privacyPolicy.length() + privateStart;
        SpannableStringBuilder detailText = new SpannableStringBuilder();
        detailText.append(fullText);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link; each span
        // runs its own opener when its range is tapped.
        detailText.setSpan(new LinkSpan(new ServiceAgreementOpener(this)), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailText.setSpan(new LinkSpan(new PrivacyAgreementOpener(this)), privateStart, privateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans only receive clicks with LinkMovementMethod. A transparent highlight stops a
        // tapped link from being tinted.
        this.detailView.setMovementMethod(LinkMovementMethod.getInstance());
        this.detailView.setHighlightColor(Color.TRANSPARENT);
        this.detailView.setText(detailText);
    }

    /**
     * Click listener that forwards to onCancelClick with the dialog it was built with.
     */
    private static final class CancelAction implements View.OnClickListener {
        private final AgreementDialog agreement;

        public CancelAction(AgreementDialog agreement) {
            this.agreement = agreement;
        }

        public final void onClick(View view) {
            AgreementDialog.onCancelClick(this.agreement, view);
        }
    }

    /**
     * Cancel dismisses and exits the app; key_agreement is not written.
     */
    public static final void onCancelClick(AgreementDialog agreement, View view) {
        Intrinsics.checkNotNullParameter(agreement, "this$0");
        // Dismissed before exitApp is called; no preference is written on this path.
        agreement.dialog.dismiss();
        AppUtils.exitApp();
    }

    /**
     * Click listener that forwards to onConfirmClick with the dialog it was built with.
     */
    private static final class ConfirmAction implements View.OnClickListener {
        private final AgreementDialog agreement;

        public ConfirmAction(AgreementDialog agreement) {
            this.agreement = agreement;
        }

        public final void onClick(View view) {
            AgreementDialog.onConfirmClick(this.agreement, view);
        }
    }

    /**
     * The order is dismiss, then a synchronous save, then the callback, so onAgree runs only after
     * key_agreement is already stored.
     */
    public static final void onConfirmClick(AgreementDialog agreement, View view) {
        Intrinsics.checkNotNullParameter(agreement, "this$0");
        agreement.dialog.dismiss();
        Intrinsics.checkNotNullParameter("key_agreement", "key");
        SharedPreferences.Editor editor = PrefsHolder.editor;
        // PrefsHolder.editor must be initialised before confirm is tapped. Otherwise an
        // uninitialised-property exception is thrown after the dialog has already been dismissed,
        // and nothing is saved.
        if (editor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editor");
            throw null;
        }
        // commit writes synchronously, so the flag is persisted before onAgree is invoked.
        editor.putBoolean("key_agreement", true).commit();
        Function0<Unit> callback = agreement.onAgree;
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * ClickableSpan that passes each tap to a no-argument callback and draws its text in a fixed
     * blue without an underline.
     */
    public static final class LinkSpan extends ClickableSpan {
        //最终会被调用onLinkClick函数
        public final Function0<Unit> listener;

        public LinkSpan(Function0<Unit> listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            this.listener = listener;
        }

        /**
         * Static bridge called by onClick with the span itself; the view argument is ignored.
         */
        public static final void onLinkClick(LinkSpan span, View view) {
            Intrinsics.checkNotNullParameter(span, "this$0");
            span.listener.invoke();
        }

        @Override
        public void onClick(View widget) {
            Intrinsics.checkNotNullParameter(widget, "widget");
            onLinkClick(this, widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Intrinsics.checkNotNullParameter(ds, "ds");
            ds.setColor(Color.parseColor("#FF1870F7"));
            ds.setUnderlineText(false);
        }
    }
}
