/*
 * Moves a view by the finger's offset from the touch-down point. Each axis is applied only while
 * the new position stays inside the given screen width and height. The down point and the view's
 * start position are kept in static fields, so only one drag is tracked at a time across all
 * views.
 */
package com.pelriren.ralrevan.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * @类名: ViewDragTouchHelper
 * @包名: com.pelriren.ralrevan.utils
 * @简述: view拖动的触摸事件辅助类
 */
public class ViewDragTouchHelper {
    private static float downRawX;
    private static float downRawY;
    private static float originViewX;
    private static float originViewY;

    /**
     * @param view 被拖动的view
     * @param event view对应的事件行为
     * @param sWidth 屏幕宽度
     * @param sHeight 屏幕高度
     */
    public static Boolean onDragTouch(View view, MotionEvent event, int sWidth, int sHeight) {
        // Events are consumed even when nothing can be done.
        if (view == null || event == null)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start position and the raw screen touch point are recorded so each move is
                // measured from the original down, not from the previous move.
                originViewX = view.getX();
                originViewY = view.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a view at x 100 pressed at rawX 200 and moved to 250 is tried at x 150.
                // This is applied only if 150 plus the view width is less than sWidth; otherwise x
                // stays where the last accepted move left it.
                if (event.getRawX() > downRawX) {
                    if (originViewX + (event.getRawX() - downRawX) + view.getWidth() < sWidth) {
                        view.setX(originViewX + (event.getRawX() - downRawX));
                    }
                } else {
                    if (originViewX - (downRawX - event.getRawX()) > 0) {
                        view.setX(originViewX - (downRawX - event.getRawX()));
                    }
                }
                if (event.getRawY() > downRawY) {
                    if (originViewY + (event.getRawY() - downRawY) + view.getHeight() < sHeight) {
                        view.setY(originViewY + (event.getRawY() - downRawY));
                    }
                } else {
                    if (originViewY - (downRawY - event.getRawY()) > 0) {
                        view.setY(originViewY - (downRawY - event.getRawY()));
                    }
                }
                // 移动后同样保证不越过左上边界
            case MotionEvent.ACTION_UP:
                // Any position at or past the top or left edge is pushed to 1 pixel inside.
                if (view.getX() <= 0) {
                    view.setX(1);
                }
                if (view.getY() <= 0) {
                    view.setY(1);
                }
                break;
        }
        // Returning true consumes the whole gesture, so the view keeps getting move and up events.
        return true;
    }
}
