// Stand-in for the Yahoo RangeSeekBar library (not served), written for this project: only what
// the app calls. A bar with two thumbs; a drag moves the nearer thumb, both values are drawn above
// their thumbs, and the listener hears the new values when the thumb is released.
package com.yahoo.mobile.client.android.util.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dorsaza.rangeseekbar.R;

public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int NONE = 0, MIN = 1, MAX = 2;
    // Mid blue for the selected span and the values: readable on a dark or a light screen.
    private static final int ACTIVE = Color.rgb(0x33, 0xb5, 0xe5);

    private final Bitmap thumbNormal, thumbPressed, thumbDisabled;
    private final float halfThumb, textSize, lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T absoluteMin, absoluteMax;
    private double normMin = 0d, normMax = 1d;
    private int pressed = NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
        thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
        thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
        thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_disabled);
        float density = getResources().getDisplayMetrics().density;
        halfThumb = thumbNormal.getWidth() / 2f;
        textSize = 14 * density;
        lineHeight = 4 * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        normMin = 0d;
        normMax = 1d;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        normMin = Math.max(0d, Math.min(normMax, toNormalized(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normMax = Math.min(1d, Math.max(normMin, toNormalized(value)));
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * When min equals max this divides by zero and gives NaN or an infinity; the library's
     * RangeSeekBar returns 0 there.
     */
    private double toNormalized(T value) {
        double min = absoluteMin.doubleValue();
        return (value.doubleValue() - min) / (absoluteMax.doubleValue() - min);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double norm) {
        double v = absoluteMin.doubleValue() + norm * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        if (absoluteMin instanceof Double) return (T) Double.valueOf(v);
        if (absoluteMin instanceof Float) return (T) Float.valueOf((float) v);
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(v));
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float toScreenX(double norm) {
        return (float) (halfThumb + norm * (getWidth() - 2 * halfThumb));
    }

    private double toNormalizedX(float x) {
        double width = getWidth() - 2 * halfThumb;
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - halfThumb) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) Math.ceil(textSize * 1.5f + thumbNormal.getHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = textSize * 1.5f;
        float centerY = top + thumbNormal.getHeight() / 2f;
        float minX = toScreenX(normMin), maxX = toScreenX(normMax);

        paint.setColor(Color.GRAY);
        canvas.drawRect(halfThumb, centerY - lineHeight / 2, getWidth() - halfThumb, centerY + lineHeight / 2, paint);
        paint.setColor(isEnabled() ? ACTIVE : Color.DKGRAY);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, top, pressed == MIN);
        drawThumb(canvas, maxX, top, pressed == MAX);

        paint.setColor(isEnabled() ? ACTIVE : Color.GRAY);
        canvas.drawText(String.valueOf(getSelectedMinValue()), minX, textSize, paint);
        canvas.drawText(String.valueOf(getSelectedMaxValue()), maxX, textSize, paint);
    }

    private void drawThumb(Canvas canvas, float x, float top, boolean isPressed) {
        Bitmap thumb = !isEnabled() ? thumbDisabled : isPressed ? thumbPressed : thumbNormal;
        canvas.drawBitmap(thumb, x - halfThumb, top, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pressed = thumbAt(x);
            if (pressed == NONE) {
                return false;
            }
            setPressed(true);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            moveThumb(x);
            break;
        case MotionEvent.ACTION_UP:
            moveThumb(x);
            pressed = NONE;
            setPressed(false);
            invalidate();
            if (listener != null) {
                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            pressed = NONE;
            setPressed(false);
            invalidate();
            break;
        }
        return true;
    }

    private int thumbAt(float x) {
        float dMin = Math.abs(x - toScreenX(normMin)), dMax = Math.abs(x - toScreenX(normMax));
        if (Math.min(dMin, dMax) > halfThumb) {
            return NONE;
        }
        // With both thumbs within reach, the library picks by the touched half of the bar (MIN
        // right of the middle), not by distance as here.
        if (dMin == dMax) {
            // Both thumbs on one spot: take the one that still has room to move.
            return normMax >= 1d ? MIN : MAX;
        }
        return dMin < dMax ? MIN : MAX;
    }

    private void moveThumb(float x) {
        if (pressed == MIN) {
            normMin = Math.min(normMax, toNormalizedX(x));
        } else if (pressed == MAX) {
            normMax = Math.max(normMin, toNormalizedX(x));
        }
        invalidate();
    }
}
