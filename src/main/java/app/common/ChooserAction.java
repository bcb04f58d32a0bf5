/*
 * Serves as the callback of a storage permission request. On refusal it answers the listener at
 * once with "". On grant it starts a content picker through ResultHostFragment and passes the
 * result on through ActivityResultDispatch.
 */
package app.common;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.common.result.ActivityResult;
import app.common.result.ResultHostFragment;
import app.common.result.ResultRequest;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs once the storage permission has been answered for a page's image (typeFlag 1) or video
 * (typeFlag 2) file input: opens the picker for that media type and hands the chosen Uri to the
 * listener, or "" when the permission was refused or nothing was chosen.
 */
public final class ChooserAction implements Function1<Boolean, Unit> {

    public final AppCompatActivity activity;
    public final int typeFlag;
    public final Function1<? super String, Unit> listener;

    public ChooserAction(AppCompatActivity activity, int typeFlag, Function1<? super String, Unit> listener) {
        this.activity = activity;
        this.typeFlag = typeFlag;
        this.listener = listener;
    }

    @Override
    public Unit invoke(Boolean granted) {
        // A null answer counts as a refusal.
        if (granted == null || !granted) {
            listener.invoke("");
            return Unit.INSTANCE;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Only typeFlag 2 picks videos; 1 and any other value pick images.
        intent.setType(typeFlag == 2 ? "video/*" : "image/*");
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ResultHostFragment fragment = ResultHostFragment.of(activity);
        PublishSubject<ActivityResult> subject = PublishSubject.create();
        // Same request code as the generic file chooser; only one chooser is open at a time.
        fragment.subjects.put(1001, subject);
        // The subject is registered before this subscribe because subscribing starts the picker
        // through ResultRequest, and the fragment looks the subject up when the result comes back.
        subject.doOnSubscribe(new ResultRequest(fragment, intent, 1001))
                .subscribe((Consumer<ActivityResult>) result -> ActivityResultDispatch.dispatch(listener, result));
        return Unit.INSTANCE;
    }
}
