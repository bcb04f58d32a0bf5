/*
 * Link callback for the privacy-policy span in AgreementDialog. It reads a URL from the
 * application meta-data entry "privacyAgreement" and opens it in NativeWebActivity. If the entry
 * is missing or empty, it only shows a toast that names the key. Any throwable, including the
 * checked exception getApplicationInfo can raise, leaves through sneakyThrow unchanged.
 */
package app.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.common.DebugToast;
import app.common.result.ActivityResult;

import com.ixlelin.template.activity.NativeWebActivity;

import app.util.AppUtils;

import io.reactivex.rxjava3.core.Observable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PrivacyAgreementOpener extends Lambda implements Function0 {
    public final AgreementDialog dialog;

    @Override
    public Object invoke() {
        try {
            Context context = this.dialog.activity;
            String key = "privacyAgreement";
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(key, "key");
            // Meta-data is read from the app's own package entry, and a value of any type is
            // turned into text with toString.
            Object value = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
            String privacyAgreement;
            // An absent key becomes "", so an absent key and an empty value both take the toast
            // path below.
            if (value == null || (privacyAgreement = value.toString()) == null) {
                privacyAgreement = "";
            }

            if (TextUtils.isEmpty(privacyAgreement)) {
                Activity activity = this.dialog.activity;
                Intrinsics.checkNotNullParameter(activity, "context");
                // The key appears twice in the message, so the toast says which meta-data entry
                // has to be filled in.
                String msg = "获取" + key + "失败，请确认是否填写" + key;
                Intrinsics.checkNotNullParameter(msg, "msg");
                AppUtils.run(new DebugToast(activity, msg));
            } else {
                Observable<ActivityResult> result = NativeWebActivity.openWebPage(this.dialog.activity, privacyAgreement);
                // result.subscribe() runs only when openWebPage returned a non-null result.
                if (result != null) {
                    result.subscribe();
                }
            }

            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; its return type only lets this line be written
            // as a throw.
            throw sneakyThrow(thrown);
        }
    }

    public PrivacyAgreementOpener(AgreementDialog dialog) {
        super(0);
        this.dialog = dialog;
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
