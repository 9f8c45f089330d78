/*
 * Shows a floating overlay window holding a guide image chosen by device manufacturer and system
 * locale, which the user can drag and close. The constructor inflates and measures the layout
 * first, then builds the window parameters, picks the image and wires the listeners; the later
 * steps read the views and sizes that the first step fills in. show() places the window
 * horizontally centred 100 px from the top and adds it. Touches on the root record a finger offset
 * on press and then move the window by that offset, kept inside the screen, until the close view
 * calls dismiss().
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.drawable.ShadowDrawable;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.VariableData;

public class FloatViewDeveloperOption {
    private WindowManager mWm;
    private WindowManager.LayoutParams layoutParams;
    private ImageView mIv_developer_guild;
    private View fragment;
    /**
     * Natural size of the inflated layout in pixels, measured once in initView; it is used to
     * centre the window and to keep it inside the screen while dragging.
     */
    private int fragmentWidth;
    private int fragmentHeight;

    public FloatViewDeveloperOption(Context context){
        initView(context);
        initLayoutparams(context);
        initData(context);
        initEvent();
    }

    private void initData(Context context) {
        // The Chinese image is picked only when the country is exactly "CN" and the language
        // exactly "zh"; any other locale gets the English one. Three manufacturer checks get their
        // own image pair, and every other device falls through to the default pair.
        String countryString = LanguageEnvironment.getCountry();
        String languageString = LanguageEnvironment.getLanguage();
        if (Build.MANUFACTURER.equals("Xiaomi") || Build.MANUFACTURER.equals("blackshark")){
            if (countryString.equals("CN") && languageString.equals("zh"))
                mIv_developer_guild.setImageResource(R.mipmap.miui_developer_option_zh);
            else
                mIv_developer_guild.setImageResource(R.mipmap.miui_developer_option_en);
        } else if (Build.MANUFACTURER.equals("vivo")){
            if (countryString.equals("CN") && languageString.equals("zh"))
                mIv_developer_guild.setImageResource(R.mipmap.vivo_developer_option_zh);
            else
                mIv_developer_guild.setImageResource(R.mipmap.vivo_developer_option_en);
        } else if (Build.MANUFACTURER.equals("HUAWEI")){
            if (countryString.equals("CN") && languageString.equals("zh"))
                mIv_developer_guild.setImageResource(R.mipmap.huawei_developer_option_zh);
            else
                mIv_developer_guild.setImageResource(R.mipmap.huawei_developer_option_en);
        } else {
            if (countryString.equals("CN") && languageString.equals("zh"))
                mIv_developer_guild.setImageResource(R.mipmap.default_developer_option_zh);
            else
                mIv_developer_guild.setImageResource(R.mipmap.default_developer_option_en);
        }
    }

    private void initEvent() {
        // Closing only removes the window; the object keeps its views and params, so show() can
        // add it again.
        fragment.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        fragment.setOnTouchListener(new View.OnTouchListener() {
            // Offset between the finger's raw screen point and the window origin, kept in the
            // listener between the events of one gesture.
            float touch_margin_x = 0;
            float touch_margin_y = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on press claims the gesture, so the move events that follow reach
                // this listener. With the window at x 240 and the finger at raw x 300, the offset
                // is 60.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touch_margin_x = event.getRawX() - layoutParams.x;
                    touch_margin_y = event.getRawY() - layoutParams.y;
                    return true;
                }
                return ProcessMotionEvents(touch_margin_x, touch_margin_y, event);
            }
        });
    }

    //浮窗任意滑动
    private boolean ProcessMotionEvents(float touch_margin_x,float touch_margin_y,MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Continuing the press example, a finger at raw x 350 moves the window origin to 290;
            // keeping the offset stops the window jumping so that its corner lands under the
            // finger.
            float moveX = event.getRawX() - touch_margin_x;
            float moveY = event.getRawY() - touch_margin_y;
            moveWindowView(moveX, moveY);
        }
        return true;
    }
    /**
     * mWM窗口移动
     */
    private void moveWindowView(float moveX, float moveY) {
        // Each axis is taken only when the new origin lies from 0 up to screen size minus window
        // size; otherwise the old value stays, so the window stops at the edge. With screen 1080
        // and window 600, x from 0 to 479 is accepted, and a move to 500 keeps the last x. The
        // screen sizes come from shared VariableData and must be set before dragging.
        if (moveX < VariableData.screenWidth - fragmentWidth){
            if (moveX >= 0){
                layoutParams.x = (int) moveX;
            }
        }
        if (moveY < VariableData.screenHeight - fragmentHeight){
            if (moveY >= 0) {
                layoutParams.y = (int) moveY;
            }
        }
        // The layout is pushed even when neither axis changed, and this needs the view to be
        // attached.
        mWm.updateViewLayout(fragment, layoutParams);
    }


    private void initView(Context context) {
        fragment = View.inflate(context, R.layout.developer_pager_guide, null);
        ShadowDrawable.setShadowDrawable(fragment, Color.parseColor("#ffffff"), 0, Color.parseColor("#88000000"), ShadowDrawable.dpToPx(1), 0, 0);
        mIv_developer_guild = (ImageView) fragment.findViewById(R.id.iv_developer_guild);

        // Zero specs are MeasureSpec.UNSPECIFIED, so the layout reports its wrap-content size
        // before it is attached to any window.
        fragment.measure(0, 0);
        fragmentWidth = fragment.getMeasuredWidth();
        fragmentHeight = fragment.getMeasuredHeight();
    }


    private void initLayoutparams(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        //为了适配华为全面屏手机,使应用窗口在小范围内延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(layoutParams);
        }
        //为了适配刘海屏手机,使应用窗口在横屏下延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older versions use
            // the system error type instead.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch modal keep key input with other apps and let touches outside
        // this window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y offsets from the screen corner, which both the centring
        // in show() and the drag math assume.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void show(){
        try {
            // With screen 1080 and window 600, x is 240.
            layoutParams.x = (VariableData.screenWidth - fragmentWidth)/2;
            layoutParams.y = 100;
            mWm.addView(fragment, layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismiss(){
        try {
            mWm.removeView(fragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
