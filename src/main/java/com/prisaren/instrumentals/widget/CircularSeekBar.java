/*
 * Draws a grey full ring and, over it, an accent arc whose sweep is progress / max of the circle,
 * starting at the top. Touches become a progress through progressAt and are reported with fromUser
 * true, while setProgress reports with fromUser false. A gesture reports start, then changes, then
 * stop.
 */
package com.prisaren.instrumentals.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;

/**
 * A round seek bar: progress runs clockwise from the top of the circle.
 */
public class CircularSeekBar extends View {

    public interface OnSeekListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar circularSeekBar);

        void onStopTrackingTouch(CircularSeekBar circularSeekBar);
    }

    /**
     * One stroke paint serves both arcs, and onDraw switches its colour before drawing each.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int progressColour;
    private int max = 100;
    private int progress;
    private OnSeekListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Six density-independent pixels, which is 12 px at density 2.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // Falls back to blue when the theme defines no colorAccent.
        progressColour = a.getColor(0, Color.BLUE);
        a.recycle();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekListener listener) {
        this.listener = listener;
    }

    /** The progress at a point of the view: its clockwise angle from the top, as a share of max. */
    public int progressAt(float x, float y) {
        // atan2 gets the horizontal offset first and the upward offset second, so 0 points
        // straight up and angles grow clockwise. In a 200 x 200 view, (200, 100) gives 90, and (0,
        // 100) gives -90, which the next step turns into 270.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            angle += 360;
        }
        // The angle lies in [0, 360), so with max 100 the result runs from 0 to 99; 90 degrees
        // gives 25.
        return (int) (angle / 360 * max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width because the stroke is centred on the oval's edge and would
        // otherwise be cut off at the view bounds.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColour);
        // Canvas angles start at three o'clock, so -90 starts the arc at the top. A max of 0 draws
        // no arc instead of dividing by zero, and progress 30 of 120 sweeps 90 degrees.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag away while the ring is being
                // turned.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // the touch point seeks too
            case MotionEvent.ACTION_MOVE:
                progress = progressAt(event.getX(), event.getY());
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, progress, true);
                }
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
