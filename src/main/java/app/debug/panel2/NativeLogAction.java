package app.debug.panel2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.ixmeto.library.activity.LogActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import app.res.DrawableIds;
import app.common.result.ResultHostFragment;
import app.common.result.ResultRequest;

import f.g.a.a.p1.b;

import g.a.a.g.a;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class NativeLogAction implements PanelAction {

    @Override
    public int getOrder() {
        return 9;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.ic_panel_native_debug;
    }

    @Override
    public String name() {
        return "原生LOG";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context) {
        // The log screen opens whatever the module arguments are, including null.
        Intent intent = new Intent(context, LogActivity.class);
        // Reuse or attach the headless fragment that delivers activity results
        ResultHostFragment fragment = (ResultHostFragment) context.getFragmentManager().findFragmentByTag("AvoidOnResults");
        if (fragment == null) {
            fragment = new ResultHostFragment();
            FragmentManager fragmentManager = context.getFragmentManager();
            fragmentManager.beginTransaction().add(fragment, "AvoidOnResults").commitAllowingStateLoss();
            // Runs the add immediately so the fragment is attached before the request is built.
            fragmentManager.executePendingTransactions();
        }
        a subject = new a<>();
        // Request code 999 is also what InfoAction registers on this fragment.
        fragment.subjects.put(999, subject);
        ResultRequest request = new ResultRequest(fragment, intent, 999);
        g.a.a.d.a emptyAction = g.a.a.e.b.a.b_4;
        Objects.requireNonNull(request, "onSubscribe is null");
        Objects.requireNonNull(emptyAction, "onDispose is null");
        // No result handler is attached, so whatever the log screen returns is not acted on.
        new g.a.a.e.e.a.d_2<>(subject, request, emptyAction).b();
    }

    @Override
    public int compareTo(PanelAction other) {
        return b.a(this, other);
    }

}
