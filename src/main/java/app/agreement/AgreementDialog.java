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

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.PrefsHolder;

import com.ixlelin.stockManager.android.R;

import e.b.k.d_2;
import e.z.t;

import i.Unit;
import i.u.a.Function0;
import i.u.b.Intrinsics;
import i.z.g_2;

/**
 * 申明提示
 */
public final class AgreementDialog {
    public Function0<Unit> onAgree;
    public final Activity activity;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public AppCompatTextView cancelButton;
    public AppCompatTextView confirmButton;
    public AppCompatTextView detailView;

    public d_2 dialog;

    /**
     * Builds the view and dialog but does not show them. Set onAgree before confirm can be
     * pressed.
     */
    public AgreementDialog(Activity context) {
        Intrinsics.c(context, "context");
        this.activity = context;
        View view = LayoutInflater.from(activity).inflate(
                R.layout.layout_xs_agreement_dialog, null, false);
        View child = view.findViewById(R.id.dialog_agreement_title);
        Intrinsics.b(child, "view.findViewById(R.id.dialog_agreement_title)");
        this.titleView = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_content);
        Intrinsics.b(child, "view.findViewById(R.id.dialog_agreement_content)");
        this.contentView = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_cancel);
        Intrinsics.b(child, "view.findViewById(R.id.dialog_agreement_cancel)");
        this.cancelButton = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_confirm);
        Intrinsics.b(child, "view.findViewById(R.id.dialog_agreement_confirm)");
        this.confirmButton = (AppCompatTextView) child;
        child = view.findViewById(R.id.dialog_agreement_detail);
        Intrinsics.b(child, "view.findViewById(R.id.dialog_agreement_detail)");
        this.detailView = (AppCompatTextView) child;
        d_2.a builder = new d_2.a(this.activity,
                com.ixmeto.offlinemodule.R.style.Theme_AppCompat_Dialog);
        d_2 created = builder.a();
        Intrinsics.b(created, "builder.create()");
        this.dialog = created;
        // Neither back nor a touch outside closes the dialog, so the two buttons are the only ways
        // out.
        this.dialog.setCancelable(false);
        d_2 alertDialog = this.dialog;
        AlertController controller = alertDialog.h;
        controller.h = view;
        controller.i = 0;
        controller.n = false;
        this.dialog.setCanceledOnTouchOutside(false);
        this.cancelButton.setOnClickListener(new cancelAction(this));
        this.confirmButton.setOnClickListener(new confirmAction(this));
        String appName = t.c();
        Intrinsics.b(appName, "getAppName()");
        // Title and content are resource strings formatted with t.c() and parsed as HTML.
        this.titleView.setText(Html.fromHtml(this.activity.getResources().getString(R.string.agreement_title, appName)));
        appName = t.c();
        Intrinsics.b(appName, "getAppName()");
        this.contentView.setText(Html.fromHtml(this.activity.getResources().getString(R.string.agreement_content, appName)));
        // The span ranges are the positions of the two labels inside fullText. With a 4-character
        // app name, the labels span 13 to 25 and 26 to 36, end exclusive.
        String userAgreement = "《" + t.c() + "用户服务协议》";
        String privacyPolicy = "《" + t.c() + "隐私政策》";
        String fullText = "点击同意即表示已阅读并接受" + userAgreement + "和" + privacyPolicy;
        int userStart = g_2.a(fullText, userAgreement, 0, false, 6);
        int userStartSpan = g_2.a(fullText, userAgreement, 0, false, 6);
        int userEnd = userAgreement.length() + userStartSpan;
        int privateStart = g_2.a(fullText, privacyPolicy, 0, false, 6);
        int privateStartSpan = g_2.a(fullText, privacyPolicy, 0, false, 6);
        int privateEnd = privacyPolicy.length() + privateStartSpan;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(fullText);
        // With exclusive-exclusive spans, text inserted at either edge does not join the link.
        spannableStringBuilder.setSpan(new LinkSpan(new ServiceAgreementOpener(this)), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new LinkSpan(new PrivacyAgreementOpener(this)), privateStart, privateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans only receive clicks with LinkMovementMethod. A highlight color of 0 stops a
        // tapped link from being tinted.
        this.detailView.setMovementMethod(LinkMovementMethod.getInstance());
        this.detailView.setHighlightColor(0);
        this.detailView.setText(spannableStringBuilder);
    }

    private static final class cancelAction implements View.OnClickListener {
        private final AgreementDialog agreement;

        public cancelAction(AgreementDialog agreement) {
            this.agreement = agreement;
        }

        public final void onClick(View view) {
            AgreementDialog.onCancelClick(this.agreement, view);
        }
    }

    /**
     * Cancel dismisses and calls t.a(); key_agreement is not written.
     */
    public static final void onCancelClick(AgreementDialog agreement, View view) {
        Intrinsics.c(agreement, "this$0");
        agreement.dialog.dismiss();
        t.a();
    }

    private static final class confirmAction implements View.OnClickListener {
        private final AgreementDialog agreement;

        public confirmAction(AgreementDialog agreement) {
            this.agreement = agreement;
        }

        public final void onClick(View view) {
            AgreementDialog.onConfirmClick(this.agreement, view);
        }
    }

    public static final void onConfirmClick(AgreementDialog agreement, View view) {
        Intrinsics.c(agreement, "this$0");
        // Dismissal happens first. The flag is then written with commit(), which is synchronous,
        // so onAgree already sees key_agreement as true.
        agreement.dialog.dismiss();
        Intrinsics.c("key_agreement", "key");
        SharedPreferences.Editor editor = PrefsHolder.editor;
        // PrefsHolder.editor must be set before confirm is pressed; when it is null this path
        // throws.
        if (editor == null) {
            Intrinsics.b("editor");
            throw null;
        }
        editor.putBoolean("key_agreement", true).commit();
        Function0<Unit> callback = agreement.onAgree;
        // onAgree is optional. Without it, confirm only saves and closes.
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Link text is drawn in #FF1870F7 with no underline.
     */
    public static final class LinkSpan extends ClickableSpan {
        //最终会被调用onLinkClick函数
        public final Function0<Unit> listener;

        public LinkSpan(Function0<Unit> listener) {
            Intrinsics.c(listener, "listener");
            this.listener = listener;
        }

        public static final void onLinkClick(LinkSpan span, View view) {
            Intrinsics.c(span, "this$0");
            span.listener.invoke();
        }

        @Override
        public void onClick(View widget) {
            Intrinsics.c(widget, "widget");
            widget.setOnClickListener(view -> onLinkClick(this, view));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Intrinsics.c(ds, "ds");
            ds.setColor(Color.parseColor("#FF1870F7"));
            ds.setUnderlineText(false);
        }
    }
}
