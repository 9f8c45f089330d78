/*
 * Draws a pointer image in an overlay window at given screen coordinates, adding the window on the
 * first move and removing it on hide. The window is not touchable, so touches pass through to what
 * lies below, and the ishow flag keeps addView and removeView paired.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;

public class FloatViewVirtualPointerManager {
    private ImageView mIv_pointer;
    private WindowManager.LayoutParams rootParams;

    /**
     * Tracks whether the pointer window is attached; moveWindowView and hidePointer use it to
     * choose between add, update and remove.
     */
    private boolean ishow = false;

    private WindowManager mWm;

    public FloatViewVirtualPointerManager(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initLayout(context);
    }

    private void initLayout(Context context) {
        mIv_pointer = new ImageView(context);
        mIv_pointer.setImageResource(R.mipmap.virtual_pointer);

        rootParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCHABLE lets every touch pass through the pointer. LAYOUT_NO_LIMITS allows
        // positions beyond the screen edges.
        rootParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                .LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams
                .FLAG_HARDWARE_ACCELERATED;
        // With TOP|LEFT gravity, x and y are pixel offsets of the image's top-left corner from the
        // screen's corner.
        rootParams.gravity = Gravity.TOP | Gravity.LEFT;
        rootParams.x = 0;
        rootParams.y = 0;
        rootParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rootParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The first call after creation or after hidePointer adds the window at the new position.
     * Later calls only move it.
     */
    public void moveWindowView(int x, int y) {
        rootParams.x = x;
        rootParams.y = y;
        if (!ishow) {
            show();
            ishow = true;
        } else {
            mWm.updateViewLayout(mIv_pointer, rootParams);
        }
    }

    private void show() {
        mWm.addView(mIv_pointer, rootParams);
    }

    /**
     * Does nothing when the pointer is not shown, so calling it twice in a row does not try to
     * remove a detached view.
     */
    public void hidePointer() {
        if (ishow) {
            mWm.removeView(mIv_pointer);
            ishow = false;
        }
    }
}
