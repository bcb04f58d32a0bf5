/*
 * Panel action that starts LogActivity through the same headless-fragment result route as
 * InfoAction, but it needs no module data and ignores whatever result comes back. The fragment
 * tagged AvoidOnResults is reused when present. A PublishSubject is stored in it under code 999,
 * and subscribing triggers the ResultRequest through doOnSubscribe.
 */
package app.debug.panel2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.ixmeto.library.activity.LogActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import com.ixlelin.stockManager.android.R;
import app.common.result.ActivityResult;
import app.common.result.ResultHostFragment;
import app.common.result.ResultRequest;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class NativeLogAction implements PanelAction {

    @Override
    public int getOrder() {
        return 9;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_native_debug;
    }

    @Override
    public String name() {
        return "原生LOG";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context) {
        Intent intent = new Intent(context, LogActivity.class);
        // Reuse or attach the headless fragment that delivers activity results
        ResultHostFragment fragment = (ResultHostFragment) context.getFragmentManager().findFragmentByTag("AvoidOnResults");
        if (fragment == null) {
            fragment = new ResultHostFragment();
            FragmentManager fragmentManager = context.getFragmentManager();
            fragmentManager.beginTransaction().add(fragment, "AvoidOnResults").commitAllowingStateLoss();
            // The commit is forced to run now, so the fragment is attached before the subject is
            // stored in it and before the request uses it.
            fragmentManager.executePendingTransactions();
        }
        PublishSubject<ActivityResult> subject = PublishSubject.create();
        fragment.subjects.put(999, subject);
        ResultRequest request = new ResultRequest(fragment, intent, 999);
        Objects.requireNonNull(request, "onSubscribe is null");
        // The empty subscribe only starts the subscription, which is the moment doOnSubscribe runs
        // the request.
        subject.doOnSubscribe(request).subscribe();
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
