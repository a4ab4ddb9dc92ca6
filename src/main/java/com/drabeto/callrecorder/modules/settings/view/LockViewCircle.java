package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of circles joined by touch. Point i (0-8) is the centre of column i % 3, row i / 3
 * of a square grid of side min(width, height) centred in the view; a touch within a third of a
 * cell of a centre selects that point. When the finger lifts, the touched indices in order are
 * passed to onPatternDone.
 */
public abstract class LockViewCircle extends View {

    public interface PatternCallback {
        void onFinish();

        void onFirstInput(String newPassword);

        void onConfirmResult(boolean flag, String value);

        void onTooShort();

        void onVerify(String value);

        void onVerifyError(String newPassword, long duration);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] pointX = new float[9];
    private final float[] pointY = new float[9];
    private float radius;
    private final StringBuilder value = new StringBuilder();

    public LockViewCircle(Context context) {
        super(context);
    }

    public LockViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cell = Math.min(w, h) / 3f;
        float left = (w - 3 * cell) / 2;
        float top = (h - 3 * cell) / 2;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3) + cell / 2;
            pointY[i] = top + cell * (i / 3) + cell / 2;
        }
        radius = cell / 3;
        paint.setStrokeWidth(cell / 20);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                value.setLength(0);
                select(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    select(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                select(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                onPatternDone(value.toString());
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void select(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - pointX[i], y - pointY[i]) <= radius
                    && value.indexOf(String.valueOf(i)) < 0) {
                value.append(i);
            }
        }
    }

    /**
     * Clears the drawn pattern.
     */
    public void reset() {
        value.setLength(0);
        invalidate();
    }

    /**
     * Called when the finger lifts, with the touched points' indices in order.
     */
    protected abstract void onPatternDone(String value);

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF2196F3);
        for (int k = 1; k < value.length(); k++) {
            int from = value.charAt(k - 1) - '0';
            int to = value.charAt(k) - '0';
            canvas.drawLine(pointX[from], pointY[from], pointX[to], pointY[to], paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = value.indexOf(String.valueOf(i)) >= 0;
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected ? 0xFF2196F3 : 0xFF999999);
            canvas.drawCircle(pointX[i], pointY[i], radius, paint);
        }
    }
}
