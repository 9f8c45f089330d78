/*
 * Draws a white circle of radius 20 under each finger touching the view. onTouchEvent passes every
 * event to updatePointers, which keeps a 20-slot TouchPoint array in step with the event's pointer
 * indices. Down and move events copy every pointer's coordinates, an up clears the lifted slot and
 * shifts later slots forward, and cancel empties all slots. onDraw circles each non-null slot
 * whose action is a down or a move.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class MultiPointView extends View {
    private TouchPoint [] pointers = new TouchPoint[20]; // 最多记录20个触控点
    private Paint paint;

    public MultiPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /*
     * 记录各个触控点的位置和状态，用于多点显示 */
    private void updatePointers(MotionEvent event) {

        // Converting the action index to an id and back gives the same index. Slots are keyed by
        // pointer index, not by id.
        int pointId = event.getPointerId(event.getActionIndex());
        int pointIndex = event.findPointerIndex(pointId);
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            Arrays.fill(pointers, null);
        } else {
            TouchPoint tp = pointers[pointIndex];
            if (tp != null) {
                // The raw action is recorded on the acted-on slot. For down and move,
                // updateWhenDown then overwrites it; for an up, the slot is cleared.
                tp.action = action;
            }

            // Each event rewrites slots 0 to count-1. Down and move copy every pointer's position.
            // For an up, the lifted pointer's slot goes through updateWhenUp once, after the loop
            // has filled every slot.
            for (int i = 0; i < count; i++) {
                if (pointers[i] == null) {
                    pointers[i] = new TouchPoint();
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        updateWhenDown(event, i);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (i == count - 1) {
                            updateWhenUp(pointIndex, count);
                        }
                        break;
                }
            }
        }

        invalidate();
    }

    // 移除该位置的点，并把后面的点依次前移
    private void updateWhenUp(int pointIndex, int count) {
        pointers[pointIndex] = null;

        for (int i = pointIndex; i < count; i++) {
            // The length check keeps i + 1 inside the array when the last slot is reached.
            if (i < pointers.length - 1 && pointers[i + 1] != null) {
                pointers[i] = pointers[i + 1];
                pointers[i + 1] = null;
            }
        }
    }

    private void updateWhenDown(MotionEvent event, int pointIndex) {
        TouchPoint tp = pointers[pointIndex];
        // Always stored as ACTION_DOWN, so onDraw draws the slot whatever the event's real action
        // was.
        tp.action = MotionEvent.ACTION_DOWN;
        tp.x = event.getX(pointIndex);
        tp.y = event.getY(pointIndex);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
    }

    public void clearPoints() {
        // Lets a caller clear the circles without a touch event, for example after touch handling
        // is interrupted.
        Arrays.fill(pointers, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pointers.length; i++) {
            TouchPoint tp = pointers[i];

            if (tp != null) {
                switch (tp.action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        try {
                            canvas.drawCircle(tp.x, tp.y, 20, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        updatePointers(event);
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    static class TouchPoint {
        float x;
        float y;
        int action;

        @Override
        public String toString() {
            return "action:" + this.action + " x:" + this.x + " y:" + this.y;
        }
    }
}
