/*
 * Shows a full-screen overlay from a fixed layout, with a close icon that removes it. The
 * constructor inflates the layout, tints the close icon with a fixed colour and builds the window
 * parameters before it attaches the click handler. show() adds the view to the WindowManager and
 * dismiss() removes it. Exceptions from either call are only printed, so showing twice or
 * dismissing an overlay that is not shown just logs.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;

public class FloatViewActivingManager {
    private WindowManager.LayoutParams rootlp;
    private WindowManager mWm;
    private View mActive_dialog;
    private ImageView mIv_close;

    public FloatViewActivingManager(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mActive_dialog = View.inflate(context, R.layout.activing_rotateseekbar, null);
        mIv_close = mActive_dialog.findViewById(R.id.iv_close);
        mIv_close.setColorFilter(Color.parseColor("#ff4444"));
        initLayout();
        initEvent();
    }

    private void initEvent() {
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through dismiss(), so if the overlay was already removed the same
                // caught-exception path applies.
                dismiss();
            }
        });
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(rootlp);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Android 8.0 and later need the application overlay type for windows drawn over other
        // apps; earlier versions fall back to the system error type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input stays with the app below and touches
        // outside the view's bounds reach other windows.
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void show() {
        try {
            mWm.addView(mActive_dialog, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            mWm.removeView(mActive_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
