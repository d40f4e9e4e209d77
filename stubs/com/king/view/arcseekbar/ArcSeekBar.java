// Working replacement for ArcSeekBar (com.king.view.arcseekbar), which the registry does not serve: a seek bar drawn
// as a 270-degree arc whose progress follows a touch dragged along it, and tells its change listener.
package com.king.view.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Maps a touch to progress by its angle around the view's centre, measured clockwise from 135
 * degrees (lower left) because screen y grows downward: a touch right of centre gives (0 - 135 +
 * 720) % 360 = 225 degrees, so Math.round(225 / 270 * 100) = 83 of a max of 100; setProgress then
 * clamps, redraws and notifies.
 */
public class ArcSeekBar extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int max = 100;
    private int progress;
    private boolean enabledDrag = true;
    private OnChangeListener listener;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress, kept between 0 and max; the listener hears of a change. */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(max, progress));
        if (value == this.progress) return;
        this.progress = value;
        invalidate();
        if (listener != null) listener.onProgressChanged(value);
    }

    public void setEnabledDrag(boolean enabledDrag) {
        this.enabledDrag = enabledDrag;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !enabledDrag) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            float along = (float) ((degrees - START_ANGLE + 720) % 360);
            // The gap below the arc snaps to its nearer end.
            if (along > SWEEP) along = along > (SWEEP + 360) / 2 ? 0 : SWEEP;
            setProgress(Math.round(along / SWEEP * max));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) return;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arc.set(left, top, left + size, top + size);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, paint);
        paint.setColor(isEnabled() ? Color.rgb(33, 150, 243) : Color.GRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP * progress / max, false, paint);
    }

    public interface OnChangeListener {
        void onProgressChanged(float progress);
    }
}
