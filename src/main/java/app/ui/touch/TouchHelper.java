/*
 * Turns a touch that a listener consumes into a click on the view.
 */
package app.ui.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling shared by listeners that swallow touches: the touch still reports a click on the
 * view, so accessibility and click listeners see it.
 */
public final class TouchHelper {

    private TouchHelper() {
    }

    public static boolean handleTouch(View view, MotionEvent event) {
        // Every event, whether down, move or up, calls performClick, and returning true consumes
        // it.
        view.performClick();
        return true;
    }
}
