/*
 * Stand-in for the range seek bar library com.jaygoo.widget, which no registry here serves: only
 * the members this app calls, written from its callers.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs over the range rsb_min..rsb_max (XML attributes). Dragging a thumb reports
 * onStartTrackingTouch, onRangeChanged (from the user) and onStopTrackingTouch; setValue moves the
 * thumbs and reports onRangeChanged (not from the user).
 */
public class RangeSeekBar extends View {

    private float minProgress;
    private float maxProgress;
    private float leftValue;
    private float rightValue;
    private boolean trackingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only rsb_min and rsb_max are read here, so the library's other attributes, such as its
        // mode and its colours, have no effect in this stub.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        minProgress = typedArray.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        maxProgress = typedArray.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        typedArray.recycle();
        leftValue = minProgress;
        rightValue = maxProgress;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setValue(float value) {
        setValue(value, rightValue);
    }

    public void setValue(float left, float right) {
        leftValue = clamp(Math.min(left, right));
        rightValue = clamp(Math.max(left, right));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    private float clamp(float value) {
        return Math.max(minProgress, Math.min(maxProgress, value));
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float toX(float value) {
        return radius() + (value - minProgress) / (maxProgress - minProgress) * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        return clamp(minProgress + (x - radius()) / (getWidth() - 2 * radius()) * (maxProgress - minProgress));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackingLeft = Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                if (listener != null) listener.onStartTrackingTouch(this, trackingLeft);
                // falls through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (trackingLeft) {
                    leftValue = Math.min(value, rightValue);
                } else {
                    rightValue = Math.max(value, leftValue);
                }
                invalidate();
                if (listener != null) listener.onRangeChanged(this, leftValue, rightValue, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, trackingLeft);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(minProgress), y, toX(maxProgress), y, paint);
        // Track and thumbs always use these fixed colours in this stub, unlike the library, which
        // takes its colours from XML attributes.
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(toX(leftValue), y, toX(rightValue), y, paint);
        canvas.drawCircle(toX(leftValue), y, radius() * 0.8f, paint);
        canvas.drawCircle(toX(rightValue), y, radius() * 0.8f, paint);
    }
}
