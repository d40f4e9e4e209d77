// Working replacement for speedviewlib's Gauge (com.github.anastr:speedviewlib), which the registry does not serve:
// a view that holds a speed between 0 and 100 and draws it as a filled arc with its value.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public abstract class Gauge extends View {
    private static final float MAX_SPEED = 100f;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float speed;

    public Gauge(Context context) {
        this(context, null);
    }

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public float getSpeed() {
        return speed;
    }

    /** Moves the gauge to this speed, kept between 0 and 100. */
    public void speedTo(float speed) {
        // Sets the speed at once and redraws, unlike speedviewlib, whose speedTo animates the
        // gauge to the new speed over time.
        this.speed = Math.max(0f, Math.min(MAX_SPEED, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) return;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arc.set(left, top, left + size, top + size);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, arcPaint);
        arcPaint.setColor(Color.rgb(33, 150, 243));
        canvas.drawArc(arc, START_ANGLE, SWEEP * speed / MAX_SPEED, false, arcPaint);
        canvas.drawText(Math.round(speed) + "", arc.centerX(), arc.centerY() + textPaint.getTextSize() / 3f, textPaint);
    }
}
