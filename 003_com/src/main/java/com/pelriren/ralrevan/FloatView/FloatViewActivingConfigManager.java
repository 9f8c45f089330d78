/*
 * Shows a full-screen overlay built from a fixed layout and removes it again. The constructor
 * prepares the view and window parameters once, so show() and dismiss() can be called repeatedly
 * on the same instance. Errors such as adding a view that is already shown are caught and only
 * printed.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;

public class FloatViewActivingConfigManager {
    private WindowManager.LayoutParams rootlp;
    private WindowManager mWm;
    private View mActive_config_dialog;

    public FloatViewActivingConfigManager(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mActive_config_dialog = View.inflate(context, R.layout.active_config_dialog, null);
        initLayout();
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(rootlp);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app windows drawn over other
        // apps; older versions use the system error type instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        rootlp.gravity = Gravity.CENTER;
        // Matching the parent in both directions makes the overlay fill the screen, so the centre
        // gravity does not change where it appears.
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void show() {
        try {
            mWm.addView(mActive_config_dialog, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            mWm.removeView(mActive_config_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
