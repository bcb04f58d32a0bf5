/*
 * A shared, stateless touch listener that passes each event to TouchHelper.handleTouch and then
 * returns true, marking every event as consumed.
 */
package app.ui.touch;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    private ConsumeTouchListener() {}

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        TouchHelper.handleTouch(view, motionEvent);
        return true;
    }
}
