/*
 * Touch listener that forwards every event on the overlay to LoadingStateView.handleTouch and
 * always consumes it, so touches never reach the views underneath.
 */
package f.j.e.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class LoadingTouchListener implements View.OnTouchListener {
    private final LoadingStateView layout;

    public LoadingTouchListener(LoadingStateView layout) {
        this.layout = layout;
    }


    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        LoadingStateView.handleTouch(layout, view, event);
        return true;
    }
}
