/*
 * Panel action that shows the current module's details by serializing ModuleInfo to JSON, logging
 * it and starting MiniProgramInfoActivity with the JSON as an extra. The result comes back through
 * a headless ResultHostFragment. A PublishSubject is stored in that fragment under code 999,
 * ResultRequest gets the same fragment, intent and code, and subscribing runs the request through
 * doOnSubscribe.
 */
package app.debug.panel2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.ixmeto.library.activity.MiniProgramInfoActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import com.ixlelin.stockManager.android.R;
import app.common.DebugToast;
import app.common.JsonUtils;
import app.common.AppLogger;
import app.common.result.ActivityResult;
import app.common.result.ResultHostFragment;
import app.common.result.ResultRequest;

import app.util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class InfoAction implements PanelAction {

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_info;
    }

    @Override
    public String name() {
        return "详情信息";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        // A null moduleInfo has nothing to serialize, so the else branch reports it with a toast
        // instead of opening the page.
        if (moduleInfo != null) {
            String infoJson = JsonUtils.toJson(moduleInfo);
            AppLogger.log("MiniProgramInfoActivity infoJson:" + infoJson);
            Intent intent = new Intent(activity, MiniProgramInfoActivity.class);
            intent.putExtra("key_mini_app_module_info", infoJson);
            // Reuse or attach the headless fragment that delivers activity results
            ResultHostFragment fragment = (ResultHostFragment) activity.getFragmentManager().findFragmentByTag("AvoidOnResults");
            if (fragment == null) {
                fragment = new ResultHostFragment();
                FragmentManager fragmentManager = activity.getFragmentManager();
                fragmentManager.beginTransaction().add(fragment, "AvoidOnResults").commitAllowingStateLoss();
                // executePendingTransactions runs the commit at once, so the new fragment is
                // already added before its subjects are used below.
                fragmentManager.executePendingTransactions();
            }
            PublishSubject<ActivityResult> subject = PublishSubject.create();
            // The same code 999 is passed to ResultRequest on the next line, which ties the result
            // for this intent to this subject.
            fragment.subjects.put(999, subject);
            ResultRequest request = new ResultRequest(fragment, intent, 999);
            // This check fails fast with the same message before the pieces are combined.
            Objects.requireNonNull(request, "onSubscribe is null");
            // doOnSubscribe runs the request while this subscribe call is made. Only result code
            // -999888 finishes the activity; any other result is dropped.
            subject.doOnSubscribe(request).subscribe((Consumer<ActivityResult>) (activityResult) -> {
                if (activityResult.resultCode == -999888) {
                    activity.finish();
                }
            });
        } else {
            AppUtils.run(new DebugToast(activity, "当前模块信息为空"));
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
