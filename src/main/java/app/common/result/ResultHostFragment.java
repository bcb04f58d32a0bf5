/*
 * Lets code without its own fragment receive activity results. of finds or adds one headless
 * fragment per activity. Callers register a subject or callback under a request code and start the
 * intent from the fragment, and onActivityResult routes the answer back.
 */
package app.common.result;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment (added under the tag "AvoidOnResults") that starts activities for a result
 * and hands each result to what was registered under its request code: a stream in subjects or a
 * callback in callbacks. An entry is used once and removed when its result arrives.
 */
public final class ResultHostFragment extends Fragment {
    public final Map<Integer, PublishSubject<ActivityResult>> subjects = new HashMap<>();
    public final Map<Integer, ResultCallback> callbacks = new HashMap<>();

    /** The activity's fragment under "AvoidOnResults", added when it has none yet. */
    public static ResultHostFragment of(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ResultHostFragment fragment = (ResultHostFragment) fragmentManager.findFragmentByTag("AvoidOnResults");
        if (fragment == null) {
            fragment = new ResultHostFragment();
            // commitAllowingStateLoss lets the add go through even after state is saved.
            // executePendingTransactions makes the add take effect at once, so a second call of of
            // finds the fragment by its tag.
            fragmentManager.beginTransaction().add(fragment, "AvoidOnResults").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // remove makes each entry single-use. A code with no entry is ignored, and a code found in
        // both maps reaches both.
        PublishSubject<ActivityResult> subject = subjects.remove(requestCode);
        if (subject != null) {
            subject.onNext(new ActivityResult(requestCode, resultCode, data));
            subject.onComplete();
        }
        ResultCallback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
