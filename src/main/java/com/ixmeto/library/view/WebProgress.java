/*
 * Progress bar of fixed height whose filled width follows currentProgress. setWebProgress clamps
 * the value, shows the bar on its first call and redraws it.
 */
package com.ixmeto.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar above the page that fills with the load progress. It appears with the first
 * setWebProgress call; LoadingPage.finishLoading hides it and resets it.
 */
public final class WebProgress extends View {

    /**
     * True from the first progress update until the load finishes.
     */
    public boolean showing;

    /**
     * 0 before a load, 1 while loading, 2 when finished.
     */
    public int state;

    /**
     * 0 to 100.
     */
    public float currentProgress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2F80ED"));
        // 3 dp, rounded by adding half and truncating: density 2.75 gives 8.25 + 0.5, so 8 px.
        barHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        setVisibility(View.GONE);
    }

    public final void setWebProgress(int progress) {
        // Only the first call of a load shows the bar and sets state to 1; later calls just move
        // the fill.
        if (!showing) {
            showing = true;
            state = 1;
            setVisibility(View.VISIBLE);
        }
        // Example: 120 is stored as 100, and -5 as 0.
        currentProgress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always barHeight, whatever the parent offers, while the width takes the
        // spec's size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a width of 1080 at progress 40 fills 432 px from the left.
        canvas.drawRect(0, 0, getWidth() * currentProgress / 100f, getHeight(), paint);
    }
}
