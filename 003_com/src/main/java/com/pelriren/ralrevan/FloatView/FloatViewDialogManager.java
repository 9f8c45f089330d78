/*
 * Builds a dialog with a title and two buttons and shows it as a centred overlay window. The
 * constructor inflates the layout and wires touch listeners that swap the button backgrounds; the
 * chained setters fill in text and click callbacks and return the same instance. show() builds
 * fresh window parameters on each call and adds the view, and dismiss() removes it. A button click
 * only runs the caller's callback, so that callback has to call dismiss() if the dialog should
 * close. Exceptions from adding or removing the view reach the caller.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.ralrevan.Interface.IFloatDialogClickEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;

public class FloatViewDialogManager {
    private TextView mTv_dialog_title;
    private TextView mTv_dialog_negative;
    private TextView mTv_dialog_positive;

    private View dialogroot;
    private WindowManager mWm;
    public FloatViewDialogManager(Context context){
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initDialogUI(context);
        initEvent();
    }

    private void initEvent() {
        mTv_dialog_negative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shows the clicked shape and release restores the normal one; other actions
                // leave the background as it is.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTv_dialog_negative.setBackgroundResource(R.drawable.float_dialog_bt_clicked_shape);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTv_dialog_negative.setBackgroundResource(R.drawable.float_dialog_bt_click_shape_normal);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and the click listener set by the button setters fires.
                return false;
            }
        });

        mTv_dialog_positive.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTv_dialog_positive.setBackgroundResource(R.drawable.float_dialog_bt_clicked_shape);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTv_dialog_positive.setBackgroundResource(R.drawable.float_dialog_bt_click_shape_normal);
                        break;
                }
                return false;
            }
        });
    }

    private void initDialogUI(Context context) {
        dialogroot = LayoutInflater.from(context).inflate(R.layout.floatview_dialog_layout, null);
        mTv_dialog_title = (TextView) dialogroot.findViewById(R.id.tv_dialog_title);
        mTv_dialog_negative = (TextView) dialogroot.findViewById(R.id.tv_dialog_negative);
        mTv_dialog_positive = (TextView) dialogroot.findViewById(R.id.tv_dialog_positive);
    }


    /**
     * id is a string resource id, not literal text; the same holds for both button setters.
     */
    public FloatViewDialogManager setTitle(int id){
        mTv_dialog_title.setText(id);
        return this;
    }

    /**
     * Each call replaces the previous click listener; the callback runs on every click until it is
     * replaced.
     */
    public FloatViewDialogManager setPositiveButton(int id, IFloatDialogClickEvent event){
        mTv_dialog_positive.setText(id);
        mTv_dialog_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.DialogItemClick();
            }
        });
        return this;
    }

    public FloatViewDialogManager setNegativeButton(int id, IFloatDialogClickEvent event){
        mTv_dialog_negative.setText(id);
        mTv_dialog_negative.setOnClickListener(v -> event.DialogItemClick());
        return this;
    }

    public void show(){
        // Parameters are created fresh here, so each show() uses these fixed settings and nothing
        // from earlier calls.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        //为了适配华为全面屏手机,使应用窗口在小范围内延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(layoutParams);
        }
        //为了适配刘海屏手机,使应用窗口在横屏下延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The overlay type is chosen by API level: application overlay from O on, system error
        // type before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // Width is a fixed 600 pixels whatever the screen density; height follows the content.
        layoutParams.width = 600;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // No try/catch wraps this, so adding an already attached view or lacking overlay
        // permission throws to the caller.
        mWm.addView(dialogroot, layoutParams);
    }

    public void dismiss(){
        // Throws if the view is not currently attached, for example when dismiss() runs twice.
        mWm.removeView(dialogroot);
    }

}
