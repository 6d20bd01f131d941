/*
 * Paints a page load's progress as a bar that grows from the left edge. setProgress stores a value
 * and asks for a redraw only when the value differs. onDraw turns the stored value into a pixel
 * width on every pass.
 */
package com.google.android.apps.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal bar that shows the progress of a page load, from 0 to {@link #MAX}.
 */
public class ProgressView extends View {

    /** The progress of a finished load. */
    private static final int MAX = 10000;

    private final Paint mPaint = new Paint();

    private int mProgress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF3367D6);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Skipping an unchanged value saves a redraw when the same progress is reported again.
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Multiplies before dividing, and does it in long so the product cannot overflow int. A
        // width of 1080 at progress 2500 gives 2,700,000 / 10000 = 270 pixels, and progress 0
        // draws an empty rectangle.
        final int right = (int) ((long) getWidth() * mProgress / MAX);
        canvas.drawRect(0, 0, right, getHeight(), mPaint);
    }
}
