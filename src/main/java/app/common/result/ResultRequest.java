/*
 * Starts the activity only when something subscribes to the result stream, so the stream is
 * already waiting before the result can arrive.
 */
package app.common.result;

import android.content.Intent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Starts the intent from the fragment when the result stream is subscribed to; use it as the
 * stream's {@link Observable#doOnSubscribe} action.
 */
public final class ResultRequest implements Consumer<Disposable> {
    private final ResultHostFragment fragment;
    private final Intent intent;
    private final int requestCode;

    public ResultRequest(ResultHostFragment fragment, Intent intent, int requestCode) {
        this.fragment = fragment;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public void accept(Disposable disposable) {
        // Every subscription starts the intent again, so each stream is meant to be subscribed
        // once.
        fragment.startActivityForResult(intent, requestCode);
    }
}
