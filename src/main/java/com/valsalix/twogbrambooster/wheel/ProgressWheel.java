/*
 * The setters only store state and call invalidate, and onDraw reads that state on the next frame.
 * The drawing bounds are recomputed on every draw from the current size and padding, so a size
 * change needs no extra call. Spinning drives itself: each spinning draw advances the angle and
 * schedules the next frame. Clearing the flag ends the loop, because the next draw takes the
 * progress branch and schedules nothing.
 */
package com.valsalix.twogbrambooster.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel that draws its progress as an arc over a plain rim, with a text in its centre. The
 * progress is in degrees, where 361 is a full circle. While spinning, a short arc turns round by
 * itself instead.
 */
public class ProgressWheel extends View {
    /**
     * The spinning arc is 90 degrees long and moves 8 degrees every 20 ms, so one turn takes 360 /
     * 8 = 45 frames, about 0.9 s plus drawing time.
     */
    private static final int SPIN_ARC = 90;
    private static final int SPIN_STEP = 8;
    private static final int SPIN_DELAY = 20;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int progress = 0;
    private String text = "";
    private boolean isSpinning = false;
    private int spinAngle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted with the density, so at density 2 the 16 dp stroke
        // is 32 px wide.
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(16 * density);
        rimPaint.setColor(Color.parseColor("#4A4E4E"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(16 * density);
        barPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void spin() {
        isSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        isSpinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is pulled in by half the stroke width; with
        // a 32 px stroke the inset is 16 px, and without it the outer half of the ring would be
        // clipped.
        float inset = rimPaint.getStrokeWidth() / 2;
        // The bounds take the whole padded area, so a view that is not square draws an oval rather
        // than a circle.
        circleBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        if (isSpinning) {
            // Canvas angles start at 3 o'clock and run clockwise, so subtracting 90 makes angle 0
            // point at 12 o'clock.
            canvas.drawArc(circleBounds, spinAngle - 90, SPIN_ARC, false, barPaint);
            // The modulo keeps the angle between 0 and 352, so it cannot grow without bound.
            spinAngle = (spinAngle + SPIN_STEP) % 360;
            postInvalidateDelayed(SPIN_DELAY);
        } else {
            // The sweep starts at 12 o'clock and runs clockwise; a progress of 180 fills the right
            // half down to 6 o'clock.
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
            // Ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs vertically; with an ascent of -30 and a descent of 8 the baseline sits 11 px
            // below the centre.
            float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
        }
    }
}
