/*
 * Draws a rotating arc whose angle comes from the uptime clock, and asks for a redraw every
 * animation frame while the view is visible.
 */
package com.ixmeto.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinner of the full-screen loading layout: an arc that turns while the view is shown.
 */
public final class TinyAppLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public TinyAppLoading(Context context) {
        this(context, null);
    }

    public TinyAppLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#2F80ED"));
        // The stroke is 3 dp, which is 6 px at density 2.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset on each side so that the stroke stays inside the view.
        float inset = paint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // One turn a second.
        float start = (SystemClock.uptimeMillis() % 1000L) * 360f / 1000f;
        // Example: an uptime of 12,345 ms gives 345 ms, a start of 124.2 degrees; the 270-degree
        // sweep leaves a 90-degree gap.
        canvas.drawArc(bounds, start, 270f, false, paint);
        // Only the view's own visibility is checked; the frame loop stops once it is set to
        // anything else.
        if (getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
