/*
 * Shows a draggable floating card over other apps with a tip text chosen by device manufacturer
 * and a close button. The constructor inflates and measures the card, builds the window
 * parameters, sets the tip and wires the handlers, in that order, because the later steps use the
 * views and sizes the first step sets. show() adds the card near the top, centred horizontally,
 * and dismiss() removes it. Both print and swallow any exception, so calling either twice only
 * logs. Dragging edits the shared layoutParams and pushes them back through updateViewLayout.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.drawable.ShadowDrawable;
import com.prirario.utils.VariableData;

public class FloatViewAboutPhone {
    private WindowManager mWm;
    private WindowManager.LayoutParams layoutParams;
    private View fragment;
    private TextView mTv_tip;
    /**
     * Measured card size, filled in by initView and used both to centre the card in show() and to
     * keep it on screen while dragging.
     */
    private int fragmentWidth, fragmentHeight;

    public FloatViewAboutPhone(Context context) {
        initView(context);
        initLayoutparams(context);
        initData(context);
        initEvent();
    }

    private void initData(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Build.MANUFACTURER is compared with exact, case-sensitive equals, so any value that
        // differs from these strings gets the default tip; vivo and smartisan share one text.
        // Html.fromHtml renders markup in the string resource as styled text.
        if (manufacturer.equals("Xiaomi")) {
            mTv_tip.setText(Html.fromHtml(context.getString(R.string.miui_about_phone_open_developer)));
        } else if (manufacturer.equals("blackshark")) {
            mTv_tip.setText(Html.fromHtml(context.getString(R.string.blackshark_about_phone_open_developer)));
        } else if (manufacturer.equals("samsung")) {
            mTv_tip.setText(Html.fromHtml(context.getString(R.string.samsung_about_phone_open_developer)));
        } else if (manufacturer.equals("LGE")) {
            mTv_tip.setText(Html.fromHtml(context.getString(R.string.LG_about_phone_open_developer)));
        } else if (manufacturer.equals("vivo") || manufacturer.equals("smartisan")) {
            mTv_tip.setText(Html.fromHtml(context.getString(R.string.vivo_about_phone_open_developer)));
        } else {
            mTv_tip.setText(Html.fromHtml(context.getString(R.string.about_phone_open_developer)));
        }
    }

    private void initEvent() {
        fragment.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        fragment.setOnTouchListener(new View.OnTouchListener() {
            private float touch_margin_x = 0.0F;
            private float touch_margin_y = 0.0F;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press the offset between the finger and the window's top-left is stored, so
                // later moves keep the same grip point: a card at x=100 pressed at rawX=150 stores
                // 50, and a move to rawX=300 places it at x=250.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touch_margin_x = event.getRawX() - layoutParams.x;
                    touch_margin_y = event.getRawY() - layoutParams.y;
                    return true;
                }
                // ProcessMotionEvents returns true for every event, so this listener receives the
                // whole gesture and any part of the card works as a drag handle.
                return ProcessMotionEvents(touch_margin_x, touch_margin_y, event);
            }
        });
    }

    private boolean ProcessMotionEvents(float touchMarginx, float touchMarginy, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveWindowView((event.getRawX() - touchMarginx), (event.getRawY() - touchMarginy));
        }
        return true;
    }

    private void moveWindowView(float ex, float ey) {
        // Each axis is updated only if the new position lies in [0, screen size minus card size);
        // otherwise that axis keeps its old value, so the card stops at the edge instead of
        // leaving the screen.
        if (ex < (VariableData.screenWidth - fragmentWidth) && ex >= 0) {
            layoutParams.x = (int) ex;
        }
        if (ey < (VariableData.screenHeight - fragmentHeight) && ey >= 0) {
            layoutParams.y = (int) ey;
        }
        mWm.updateViewLayout(fragment, layoutParams);
    }

    private void initView(Context context) {
        fragment = LayoutInflater.from(context).inflate(R.layout.about_phone_pager_guide, null);
        ShadowDrawable.setShadowDrawable(fragment,
                Color.parseColor("#ffffff"), 0, Color.parseColor("#aa000000"),
                ShadowDrawable.dpToPx(1), 0, 0);
        mTv_tip = fragment.findViewById(R.id.tv_tip);
        // Measuring with 0 specs (unspecified) gives the wrap-content size while the view is still
        // unattached, so the size is known before show() positions it.
        fragment.measure(0, 0);
        fragmentWidth = fragment.getMeasuredWidth();
        fragmentHeight = fragment.getMeasuredHeight();
    }

    private void initLayoutparams(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(layoutParams);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input stays with the window beneath and
        // touches outside the card pass through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // and centring arithmetic assume.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void show() {
        try {
            // Centres horizontally: with a screen width of 1080 and a card width of 800, x becomes
            // 140, while y is fixed at 100.
            layoutParams.x = (VariableData.screenWidth - fragmentWidth) / 2;
            layoutParams.y = 100;
            mWm.addView(fragment, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            mWm.removeView(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
