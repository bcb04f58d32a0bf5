/*
 * Dialog that shows a loading percentage. Its show and dismiss are posted to the main looper, so
 * both can be called from any thread. The text view is looked up in onCreate, which runs on the
 * first show, and updateProgress writes "加载中: N%" into it.
 */
package f.j.e.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixlelin.stockManager.android.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * loading 窗
 */
public final class ProgressDialog extends Dialog {
    public TextView progressText;

    public ProgressDialog(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Calls the base dismiss directly; calling the overridden dismiss here would only post again
     * instead of dismissing.
     */
    private final void runDismiss() {
        super.dismiss();
    }

    public static final void dismissNow(ProgressDialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.runDismiss();
    }

    /**
     * Sets the text directly, so it must run on the main thread after onCreate. Before onCreate,
     * progressText is null and this throws UninitializedPropertyAccessException. Progress 30 gives
     * "加载中: 30%".
     */
    public static final void updateProgress(ProgressDialog dialog, int progress) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        TextView textView = dialog.progressText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mText");
        }

        StringBuilder builder = new StringBuilder();
        textView.setText(builder.append("加载中: ").append(progress).append('%').toString());
    }

    public static final void showNow(ProgressDialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.runShow();
    }

    private final void runShow() {
        super.show();
    }

    @Override
    public void dismiss() {
        (new Handler(Looper.getMainLooper())).post(() -> dismissNow(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        TextView textView = this.findViewById(R.id.tv_text);
        Intrinsics.checkNotNullExpressionValue(textView, "findViewById(R.id.tv_text)");
        this.progressText = textView;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        (new Handler(Looper.getMainLooper())).post(() -> showNow(this));
    }
}
