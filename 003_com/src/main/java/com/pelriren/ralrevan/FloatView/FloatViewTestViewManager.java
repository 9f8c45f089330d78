/*
 * Shows and removes a full-screen, non-focusable overlay that holds a MultiPointView and a close
 * control. The constructor inflates the layout and builds its window parameters; show clears the
 * MultiPointView and adds the window, dismiss removes it, and the caller supplies the close
 * action.
 */
package com.pelriren.ralrevan.FloatView;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.widget.MultiPointView;

public class FloatViewTestViewManager {
    private View root;
    private MultiPointView multiPointView;
    private WindowManager.LayoutParams rootlp;
    private View mRl_close;

    private WindowManager mWm;

    /**
     * Only inflates the layout and prepares parameters; nothing appears until show is called.
     */
    public FloatViewTestViewManager(Service context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = LayoutInflater.from(context).inflate(R.layout.floatview_testview, null);
        multiPointView = (MultiPointView) root.findViewById(R.id.multipointview);
        mRl_close = root.findViewById(R.id.rl_close);
        initLayout();
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the app underneath. The window fills the screen, so
        // it receives the touches that fall inside it.
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams
                .FLAG_LAYOUT_IN_SCREEN;
        rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * The view is reset before being added, so each showing starts clean. Adding a view that is
     * already attached throws, and that exception is printed and ignored.
     */
    public void show() {
        multiPointView.reset();
        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing a view that is not attached throws; the exception is printed and ignored, so
     * dismiss can be called more than once.
     */
    public void dismiss() {
        try {
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setonClickCloseListener(View.OnClickListener listener) {
        if (listener == null)
            return;
        mRl_close.setOnClickListener(listener);
    }
}
