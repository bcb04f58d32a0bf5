/*
 * Custom ImageView that turns a finished tap into coordinates in the drawable's own pixel space by
 * undoing padding and the image matrix, then hands them to a single OnPositionClickListener.
 */
package com.ixmeto.scan.api.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that reports where it was tapped in the pixels of the shown bitmap, so taps can be
 * tested against boxes found in that bitmap.
 */
public class PositionedImageView extends AppCompatImageView {

    public interface OnPositionClickListener {
        void onClick(Float x, Float y);
    }

    private OnPositionClickListener positionClickListener;

    public PositionedImageView(Context context) {
        super(context);
    }

    public PositionedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads View.setOnClickListener rather than overriding it; a null listener also makes the
     * view non-clickable, so touches fall back to the default handling.
     */
    public void setOnClickListener(OnPositionClickListener listener) {
        positionClickListener = listener;
        setClickable(listener != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (positionClickListener == null) {
            return super.onTouchEvent(event);
        }
        // Once a listener is set, every event is consumed, which keeps the gesture coming so that
        // ACTION_UP arrives; only UP reports a position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The drawable is drawn through the image matrix after the padding, so the inverse
            // matrix takes the touch point back into bitmap pixels.
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            Matrix inverse = new Matrix();
            // Example: padding 10, a matrix scaling by 2, touch at (110, 50) gives (100, 40), then
            // (50, 20) in bitmap pixels. When the matrix cannot be inverted, the point stays in
            // padding-adjusted view coordinates.
            if (getImageMatrix().invert(inverse)) {
                inverse.mapPoints(point);
            }
            performClick();
            positionClickListener.onClick(point[0], point[1]);
        }
        return true;
    }
}
