/*
 * Builds and shows a draggable floating window that lists numbered steps for turning on developer
 * options and debugging on the device it runs on. The constructor has to run its steps in order:
 * the view is inflated first, the window parameters are set next, and only then is the text built,
 * because measuring the text needs the window width. Touches on the window move it, held on screen
 * by its measured size, and the close control removes it. show adds the window only on versions
 * above Android Q.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import app.gameconfig.AppState;

/**
 * 开发者指引悬浮窗
 */
public class DeveloperGuideOverlay {
    /**
     * Window parameters are reused for every move. Gravity is LEFT|TOP, so x and y hold the
     * window's top-left corner on screen.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View guideView;
    /**
     * Measured size of the guide. moveGuide uses it as the bound for dragging.
     */
    private int guideWidth, guideHeight;
    private TextView guideText;
    private ImageView iconView;

    public DeveloperGuideOverlay(Context context) {
        inflateGuide(context);
        initLayoutParams(context);
        buildGuideText(context);
        bindListeners();
    }

    /**
     * Receives each touch event after ACTION_DOWN. xPoint and yPoint are the finger's offset from
     * the window corner, so the raw position minus that offset gives the new corner. It always
     * returns true, so the guide view consumes every event it receives.
     */
    private boolean onDrag(float xPoint, float yPoint, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveGuide(event.getRawX() - xPoint, event.getRawY() - yPoint);
        }
        return true;
    }

    private void buildGuideText(Context context) {
        // One counter numbers the steps from 1, so the items added above Android Q carry on after
        // the manufacturer's steps.
        StringBuilder builder = new StringBuilder(context.getString(R.string.option_guide));
        int step = 1;
        String manufacturer = Build.MANUFACTURER;
        // Manufacturer names are matched exactly, case included. Xiaomi, blackshark, vivo and
        // HUAWEI each get a third, brand-specific step; any other value gets two. For example, a
        // Xiaomi device above Q shows steps 1 to 5, and another brand shows steps 1 to 4.
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("blackshark")) {
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_developer_option));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_usb_debugging));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_usb_debugging_secure));
        } else if (manufacturer.equals("vivo")) {
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_developer_option));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_usb_debugging));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.usb_simulation_click));
        } else if (manufacturer.equals("HUAWEI")) {
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_developer_option));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_usb_debugging));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.just_charge_mode_allow_adb));
        } else {
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_developer_option));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.mobile_usb_debugging));
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.wifi_connect_adb));
            builder.append("\n").append(step++).append("、").append(context.getString(R.string.allow_floatview_on_setting));
        }
        guideText.setText(builder.toString());
        // The width is measured exactly at the window width and the height is left unbounded, so
        // the text wraps as it will on screen and guideHeight covers all the wrapped steps.
        guideView.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        guideWidth = guideView.getMeasuredWidth();
        guideHeight = guideView.getMeasuredHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        guideView.findViewById(R.id.tv_developer_page_guide_close).setOnClickListener(this::onCloseClick);
        // ACTION_DOWN stores where the finger sits relative to the window corner and returns true,
        // so the later moves reach this listener.
        guideView.setOnTouchListener(new View.OnTouchListener() {
            private float xPoint = 0;
            private float yPoint = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    xPoint = motionEvent.getRawX() - layoutParams.x;
                    yPoint = motionEvent.getRawY() - layoutParams.y;
                    return true;
                }
                return onDrag(xPoint, yPoint, motionEvent);
            }
        });
    }

    private void initLayoutParams(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(layoutParams);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Android O and later need TYPE_APPLICATION_OVERLAY for a window drawn over other apps;
        // older versions get TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window is not focusable and not touch modal, so key input and touches outside the
        // guide go to the windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Two thirds of the screen width. Together with x = AppState.screenWidth/6 in show, this centres the
        // window: on a 1080 px screen it is 720 wide at x 180.
        layoutParams.width = AppState.screenWidth * 2 / 3;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void inflateGuide(Context context) {
        guideView = View.inflate(context, R.layout.developer_pager_guide, null);
        iconView = guideView.findViewById(R.id.iv_developer_guild);
        // Size measured with unspecified specs, and again at the window's width in buildGuideText
        // once the steps are set; moveGuide keeps the window on screen with this size.
        guideView.measure(0, 0);
        guideWidth = guideView.getMeasuredWidth();
        guideHeight = guideView.getMeasuredHeight();
        guideText = guideView.findViewById(R.id.tv_developer_guild);
    }

    private void onCloseClick(View v) {
        hide();
    }

    /**
     * Each axis is checked on its own. A coordinate outside 0 to (screen size minus guide size) is
     * dropped, and the window keeps its old value on that axis. With a 1080 px screen and a 720 px
     * guide, x is accepted from 0 to 359, so dragging past the right edge leaves the window at its
     * last accepted x.
     */
    private void moveGuide(float x, float y) {
        if (x < AppState.screenWidth - guideWidth && x >= 0) {
            layoutParams.x = (int) x;
        }
        if (y < AppState.screenHeight - guideHeight && y >= 0) {
            layoutParams.y = (int) y;
        }
        windowManager.updateViewLayout(guideView, layoutParams);
    }

    /**
     * 隐藏该悬浮窗
     */
    public void hide() {
        // removeView throws if the guide is not attached, for example when hide runs twice. The
        // exception is printed and ignored.
        try {
            windowManager.removeView(guideView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 显示该悬浮窗
     */
    public void show() {
        try {
            // On Android Q and earlier the guide is never added, so calling hide there only prints
            // the caught exception.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                return;
            }
            // The position is reset on every show, so the result of an earlier drag is not kept.
            layoutParams.x = AppState.screenWidth/6;
            layoutParams.y = 200;
            // An error from addView is printed and swallowed, such as when the view is already
            // attached.
            windowManager.addView(guideView, layoutParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
