/*
 * Runs a floating menu overlay for a service, made of a draggable button window and a full-screen
 * background window, both added to and removed from the WindowManager. Touches on the button are
 * buffered: short gestures fall through to the click listener, and longer ones drag the window.
 * The click listener, drag code, Handler and animators all share float_view_menu_state and
 * MenuParams, moving between hidden, shown and moving states. The main-looper Handler drives the
 * timed steps: collapsing the item row 5 s after the last use, sliding the window back to x = 0,
 * and refreshing the button icon when the connection flag changes.
 */
package com.pelriren.ralrevan.FloatView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.Interface.IFloatViewMenuEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.prirario.utils.BitmapUtils;
import com.prirario.utils.VariableData;

import java.util.Vector;

public class FloatViewMenuManager {
    /**
     * Static exit flag set through setExit; once true, showRootMenu and the delayed re-add in
     * VisibleRlMenu do nothing.
     */
    public static boolean mExit = false;
    private RalreVan ralreVan;

    /**
     * Message codes handled by mHandler; each timer is cancelled and re-sent by code, so at most
     * one of each kind is pending.
     */
    private final int MSG_MENU_MOVE_TO_LEFT_HIDE = 0;
    private final int BLUETOOTH_STATE_CHANGE = 1;
    private final int MSG_HIDE_MEMU = 2;

    /**
     * Menu states: MENU_HIDE means collapsed and docked, MENU_SHOW means the item row is expanded,
     * and MENU_MOVE means the button is being or has just been dragged.
     */
    private final int MENU_HIDE = 0;
    private final int MENU_SHOW = 1;
    private final int MENU_MOVE = 2;
    private int float_view_menu_state = MENU_HIDE;

    private WindowManager mWm;
    /**
     * Layout of the button window; dragging and the slide animation change its x and y, and
     * showMenu and hideMenu switch its width between an expanded pixel width and WRAP_CONTENT.
     */
    private WindowManager.LayoutParams MenuParams;
    private WindowManager.LayoutParams backgroundParams;

    private RelativeLayout mRl_float_view_menu;
    private RelativeLayout mRl_change_config;
    private RelativeLayout mRl_select_config;
    private RelativeLayout mRl_test_view;
    private RelativeLayout mRl_show_config;
    private ImageView mIv_show_config;
    private RelativeLayout mRl_exit_app;
    private TextView mTv_show_config;
    private LinearLayout mll_float_view_menu;
    private ImageView mIv_float_menu;
    /**
     * Pixel widths of the two item background bitmaps, read once in initData and used by showMenu
     * for the window width and the slide-in offsets.
     */
    private int firstTypeItemWidth = 0;
    private int secondTypeItemWidth = 0;
    private IFloatViewMenuEvent iMenuEvent = null;
    private boolean gameing = false;
    /**
     * True while the keyboard is shown, so the next tap on the show-config item hides it.
     */
    private boolean show_or_hide = true;
    /**
     * Connection flag that picks the coloured or the gray icon variants; setNotify also triggers
     * an icon refresh.
     */
    public boolean mNotify = false;
    private View mFloatview_menu_background;

    /**
     * Order matters: initData reads the context of the view that initMenu inflates, and initEvent
     * attaches listeners to those views. No window is added here.
     */
    public FloatViewMenuManager(Service context) {
        ralreVan = (RalreVan) context.getApplication();
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initMenu(context);
        initData();
        initEvent();
    }

    private void initMenu(Context context) {
        // Both layouts are inflated without a parent, so their window layout comes only from the
        // LayoutParams passed to addView.
        mFloatview_menu_background = LayoutInflater.from(context).inflate(R.layout.floatview_menu_background, null);
        mRl_float_view_menu = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.float_view_menu, null);
        mRl_change_config = (RelativeLayout) mRl_float_view_menu.findViewById(R.id.rl_change_config);
        mRl_select_config = (RelativeLayout) mRl_float_view_menu.findViewById(R.id.rl_select_config);
        mRl_test_view =(RelativeLayout) mRl_float_view_menu.findViewById(R.id.rl_test_view);
        mRl_show_config = (RelativeLayout) mRl_float_view_menu.findViewById(R.id.rl_show_config);
        mRl_exit_app = (RelativeLayout) mRl_float_view_menu.findViewById(R.id.rl_exit_app);
        mIv_show_config = (ImageView) mRl_float_view_menu.findViewById(R.id.iv_show_config);
        mTv_show_config = (TextView) mRl_float_view_menu.findViewById(R.id.tv_show_config);
        mll_float_view_menu = (LinearLayout) mRl_float_view_menu.findViewById(R.id.ll_float_view_menu);
        mIv_float_menu = (ImageView) mRl_float_view_menu.findViewById(R.id.iv_float_menu);

        // TOP|LEFT gravity makes x and y plain offsets from the screen's top-left corner, and the
        // button starts at (0, 130). NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches
        // outside the button reach the app underneath.
        MenuParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(MenuParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MenuParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases fall back to the
        // legacy system window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            MenuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        MenuParams.format = PixelFormat.RGBA_8888;
        MenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams
                .FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams
                .FLAG_LAYOUT_IN_SCREEN;
        MenuParams.gravity = Gravity.TOP | Gravity.LEFT;
        MenuParams.x = 0;
        MenuParams.y = 130;
        MenuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        MenuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The background window covers the whole screen so that a tap anywhere outside the menu
        // reaches its click listener, which collapses the menu.
        backgroundParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(backgroundParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            backgroundParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            backgroundParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            backgroundParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        backgroundParams.format = PixelFormat.RGBA_8888;
        backgroundParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams
                .FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams
                .FLAG_LAYOUT_IN_SCREEN;
        backgroundParams.gravity = Gravity.TOP | Gravity.LEFT;
        backgroundParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        backgroundParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initData() {
        Context context = mRl_float_view_menu.getContext();
        Context application = context.getApplicationContext();
        Resources resources = ((RalreVan) application).getResources();
        // Bitmaps are decoded only to read their widths, which are scaled for the device density
        // by decodeResource.
        firstTypeItemWidth = BitmapFactory.decodeResource(resources, R.mipmap.ic_float_bg_first).getWidth();
        secondTypeItemWidth = BitmapFactory.decodeResource(resources, R.mipmap.ic_float_bg_second).getWidth();

        // Starts from the global BLE or USB connection flags so the first icon matches the current
        // link state.
        mNotify = VariableData.Ble_connected || VariableData.USB_Connect;

        if (mNotify) {
            mIv_float_menu.setImageResource(R.mipmap.ic_float_dismiss);
        }


    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // On DOWN the listener stores the finger's offset from the window origin, so a later drag
        // moves the window without jumping. It returns false there so the view can still register
        // a click.
        mIv_float_menu.setOnTouchListener(new View.OnTouchListener() {
            float touch_margin_x = 0;
            float touch_margin_y = 0;
            private Vector<MotionEvent> MotionEvents = new Vector<>();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mHandler.removeMessages(MSG_MENU_MOVE_TO_LEFT_HIDE);
                    touch_margin_x = event.getRawX() - MenuParams.x;
                    touch_margin_y = event.getRawY() - MenuParams.y;
                } else {
                    // The event is copied with obtain because the framework may recycle the
                    // original after dispatch, and the buffer keeps it across later calls.
                    MotionEvents.add(MotionEvent.obtain(event));
                    return processMenuTouch(touch_margin_x, touch_margin_y, MotionEvents);
                }
                return false;
            }
        });

        mRl_test_view.setOnClickListener(v -> {
            if (iMenuEvent != null) {
                iMenuEvent.onClickTestViewButton();
            }
        });

        // Click state machine: a hidden menu expands, a shown menu collapses and slides home after
        // 300 ms, and a click that follows a drag only restarts the slide timer at 1 s.
        mIv_float_menu.setOnClickListener(v -> {
            switch (float_view_menu_state) {
                case MENU_HIDE:
                    showMenu(300);
                    break;
                case MENU_SHOW:
                    hideBackground();
                    hideMenu(true);
                    resetMenuMoveToLeftHideDelay(300);
                    break;
                case MENU_MOVE:
                    resetMenuMoveToLeftHideDelay(1000);
                    break;
            }
        });

        mRl_exit_app.setOnClickListener(v -> {
            // Each item tap restarts the 5 s auto-collapse timer before it forwards the event.
            mHandler.removeMessages(MSG_HIDE_MEMU);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_MEMU, 5000);
            if (iMenuEvent != null) {
                iMenuEvent.onClickExitAppclication();
            }
        });

        mRl_change_config.setOnClickListener(v -> {
            mHandler.removeMessages(MSG_HIDE_MEMU);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_MEMU, 5000);
            if (iMenuEvent != null) {
                iMenuEvent.onClickChangeConfigButton();
            }
        });

        mRl_select_config.setOnClickListener(v -> {
            mHandler.removeMessages(MSG_HIDE_MEMU);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_MEMU, 5000);
            if (iMenuEvent != null) {
                iMenuEvent.onClickSelectConfigButton();
            }
        });

        // The icon and text always show the action the next tap will take. show_or_hide is flipped
        // after the callback has run.
        mRl_show_config.setOnClickListener(v -> {
            mHandler.removeMessages(MSG_HIDE_MEMU);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_MEMU, 5000);
            if (show_or_hide) {
                mIv_show_config.setImageResource(R.mipmap.ic_yincang);
                mTv_show_config.setText(R.string.show_config);
                if (iMenuEvent != null) {
                    iMenuEvent.onClickHideKeyboardButton();
                }
            } else {
                mIv_show_config.setImageResource(R.mipmap.ic_xianshi);
                mTv_show_config.setText(R.string.hide_config);
                if (iMenuEvent != null) {
                    iMenuEvent.onClickShowKeyboardButton();
                }
            }
            show_or_hide = !show_or_hide;
        });
        // Tapping outside the menu does the same as tapping the button while the menu is shown.
        mFloatview_menu_background.setOnClickListener(v -> {
            hideBackground();
            hideMenu(true);
            resetMenuMoveToLeftHideDelay(300);
        });
    }

    /**
     * The menu window is removed and then added again after the background, so the menu sits above
     * the background. Exceptions from views that are not attached are printed and ignored.
     */
    private void showBackground() {
        try {
            mWm.removeView(mRl_float_view_menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mWm.addView(mFloatview_menu_background, backgroundParams);
            mWm.addView(mRl_float_view_menu, MenuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fewer than 10 buffered events, which excludes DOWN, counts as a tap: it returns false so the
     * click listener runs, and the buffer is cleared on UP. For example, 3 MOVEs and an UP leave 4
     * events, the buffer is cleared, and the click fires. Returning true keeps View.onTouchEvent
     * from running, so no click follows a drag.
     */
    private boolean processMenuTouch(float touch_margin_x, float touch_margin_y, Vector<MotionEvent>
            MotionEvents) {
        if (MotionEvents.size() < 10) {
            if (MotionEvents.get(MotionEvents.size() - 1).getAction() == MotionEvent.ACTION_UP) {
                MotionEvents.clear();
            }
            return false;
        }
        MotionEvent lastEvent = MotionEvents.get(MotionEvents.size() - 1);
        boolean gestureEnded = lastEvent.getAction() == MotionEvent.ACTION_UP
                || lastEvent.getAction() == MotionEvent.ACTION_CANCEL;
        // While the gesture is still going, the first buffered MOVE moves the window to that
        // event's position and is then removed. Later events keep the buffer near 10, so the
        // window follows the older buffered moves.
        for (MotionEvent motionEvent : MotionEvents) {
            if (!gestureEnded && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (float_view_menu_state == MENU_HIDE) {
                    if (mNotify) {
                        mIv_float_menu.setImageResource(R.mipmap.ic_float_show);
                    } else {
                        mIv_float_menu.setImageResource(R.mipmap.ic_float_show_gray);
                    }
                    float_view_menu_state = MENU_MOVE;
                }
                mHandler.removeMessages(MSG_MENU_MOVE_TO_LEFT_HIDE);
                // Passing false collapses the item row but keeps the state, so the state stays
                // MENU_MOVE during the drag.
                hideMenu(false);
                if (float_view_menu_state == MENU_SHOW || float_view_menu_state == MENU_MOVE) {
                    float_view_menu_state = MENU_MOVE;
                    moveWindowView(motionEvent.getRawX() - touch_margin_x, motionEvent.getRawY()
                            - touch_margin_y, MenuParams, mRl_float_view_menu);
                    MotionEvents.remove(motionEvent);
                    return true;
                }
            }
        }
        // When the gesture ends, the window jumps to the final touch position, because the loop
        // above skips moves once UP or CANCEL is buffered.
        if (float_view_menu_state == MENU_MOVE) {
            moveWindowView(lastEvent.getRawX() - touch_margin_x, lastEvent.getRawY()
                    - touch_margin_y, MenuParams, mRl_float_view_menu);
        }
        // The slide-home delay grows with the distance from the left edge: x = 1000 gives 1000 / 5
        // + 300 = 500 ms.
        resetMenuMoveToLeftHideDelay(MenuParams.x / 5 + 300);
        MotionEvents.clear();
        return true;
    }

    /**
     * With false the state is left unchanged, which lets a drag collapse the row while keeping
     * MENU_MOVE.
     */
    public void hideMenu(boolean isHideMenu) {
        if (isHideMenu) {
            float_view_menu_state = MENU_HIDE;
        }
        mll_float_view_menu.setVisibility(View.GONE);
        MenuParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        try {
            mWm.updateViewLayout(mRl_float_view_menu, MenuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early with a toast in mapping mode when the ADB network port is closed. In that case
     * the state and timers are left unchanged.
     */
    private void showMenu(long time) {
        if (VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE && !ralreVan.getBtmservice().adbNetworkPortOpen) {
            MyToast.makeText(ralreVan, R.string.please_reactivate, Toast.LENGTH_SHORT).show();
            return;
        }
        // The background window is added only while BLE or USB is connected, so tapping outside
        // collapses the menu only then.
        if (VariableData.Ble_connected || VariableData.USB_Connect) {
            showBackground();
        }
        mHandler.removeMessages(MSG_HIDE_MEMU);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_MEMU, 5000);


        // The state becomes MENU_SHOW before the checks below. When mNotify is false the method
        // returns with only the icon changed, and the 5 s timer then collapses it.
        float_view_menu_state = MENU_SHOW;
        Bitmap bitmap;
        if (mNotify) {
            bitmap = BitmapUtils.getBitmapbyID(mIv_float_menu.getContext(), R.mipmap.ic_float_show);
        } else {
            bitmap = BitmapUtils.getBitmapbyID(mIv_float_menu.getContext(), R.mipmap.ic_float_show_gray);
        }
        mIv_float_menu.setImageBitmap(bitmap);
        // With no game running, a toast is shown, the menu collapses at once, and the slide home
        // is scheduled after 1 s.
        if (!gameing) {
            MyToast.makeText(mIv_float_menu.getContext(), R.string.Open_the_game_please, Toast.LENGTH_SHORT).show();
            hideMenu(true);
            resetMenuMoveToLeftHideDelay(1000);
            return;
        }
        if (!mNotify) {
            return;
        }
        // The window is widened to hold 5 second-type items next to the button. For example, with
        // bitmap 100, first 80 and second 60, width = 100 + 300 = 400 and payout = 80 + 300 = 380.
        int payout = this.firstTypeItemWidth + this.secondTypeItemWidth * 5;
        MenuParams.width = bitmap.getWidth() + this.secondTypeItemWidth * 5;
        try {
            mWm.updateViewLayout(mRl_float_view_menu, MenuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mll_float_view_menu.setVisibility(View.VISIBLE);

        // The row slides from bitmap - payout to bitmap - first. With the numbers above it moves
        // along X from -280 to 20 over the given time.
        float delx = bitmap.getWidth() - payout;
        float delx2 = bitmap.getWidth() - this.firstTypeItemWidth;

        ObjectAnimator animator = ObjectAnimator.ofFloat(mll_float_view_menu, "TranslationX", delx,
                delx2);
        animator.setDuration(time);
        animator.start();
    }

    /**
     * Float coordinates are cut to int, and the change is applied to the attached view straight
     * away.
     */
    private void moveWindowView(float x, float y, WindowManager.LayoutParams layout_params, View
            layout) {
        layout_params.x = (int) x;
        layout_params.y = (int) y;
        try {

            mWm.updateViewLayout(layout, layout_params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending slides are removed first, so only the latest delay counts. A time of 0 slides on the
     * next loop pass.
     */
    private void resetMenuMoveToLeftHideDelay(long time) {
        mHandler.removeMessages(MSG_MENU_MOVE_TO_LEFT_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_MENU_MOVE_TO_LEFT_HIDE, time);
    }

    /**
     * Runs on the main looper, so every message handler touches the views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MENU_MOVE_TO_LEFT_HIDE:
                    Menu_move_to_left_hide();
                    break;
                // Chooses one of four icons from the connection flag and from whether the menu is
                // hidden.
                case BLUETOOTH_STATE_CHANGE:
                    if (mNotify) {
                        if (float_view_menu_state == MENU_HIDE) {
                            mIv_float_menu.setImageResource(R.mipmap.ic_float_dismiss);
                        } else {
                            mIv_float_menu.setImageResource(R.mipmap.ic_float_show);
                        }
                    } else {
                        if (float_view_menu_state == MENU_HIDE) {
                            mIv_float_menu.setImageResource(R.mipmap.ic_float_dismiss_gray);
                        } else {
                            mIv_float_menu.setImageResource(R.mipmap.ic_float_show_gray);
                        }
                    }
                    break;
                // Auto-collapse acts only if the menu is still expanded; a drag or a manual hide
                // in the meantime turns it into a no-op. After collapsing, it slides home at once.
                case MSG_HIDE_MEMU:
                    if (float_view_menu_state == MENU_SHOW) {
                        hideMenu(true);
                        resetMenuMoveToLeftHideDelay(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Animates MenuParams.x to 0 over a time that grows with the distance. For example, x = 540
     * and screenHeight = 1080 give 540 * 500 / 1080 = 250 ms, and x = 0 gives 0 ms.
     */
    private void Menu_move_to_left_hide() {
        ValueAnimator animator = ValueAnimator.ofInt(MenuParams.x, 0);
        animator.setDuration((long) (Math.abs(MenuParams.x) * 500.0f / VariableData.screenHeight));
        animator.addUpdateListener(animation -> {
            MenuParams.x = (int) animation.getAnimatedValue();
            try {
                mWm.updateViewLayout(mRl_float_view_menu, MenuParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // When the slide ends, the background is removed, the docked icon for the current
        // connection flag is shown, and the state is set to MENU_HIDE.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideBackground();
                if (mNotify) {
                    mIv_float_menu.setImageResource(R.mipmap.ic_float_dismiss);
                } else {
                    mIv_float_menu.setImageResource(R.mipmap.ic_float_dismiss_gray);
                }
                float_view_menu_state = MENU_HIDE;
            }
        });
        animator.start();
    }

    private void hideBackground() {
        try {
            mWm.removeView(mFloatview_menu_background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The work is posted to the main looper, so callers on any thread can use it. It removes the
     * background and then the button window, and failures on detached views are printed.
     */
    public void hideRootMenu(boolean isHideMenu) {
        new Handler(Looper.getMainLooper()).post(() -> {
            hideBackground();
            hideMenu(isHideMenu);
            try {
                mWm.removeView(mRl_float_view_menu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Does nothing after setExit(true); otherwise it expands the menu with a 300 ms slide.
     */
    public void showRootMenu() {
        if (mExit)
            return;
        showMenu(300);
    }

    /**
     * After 200 ms the button window is removed and added again with the current MenuParams.
     * Removing it first lets the add go through whether or not the view was attached.
     */
    public void VisibleRlMenu() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mExit)
                return;
            try {
                mWm.removeView(mRl_float_view_menu);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mWm.addView(mRl_float_view_menu, MenuParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 200);
    }


    public void setMenuEvent(IFloatViewMenuEvent event) {
        iMenuEvent = event;
    }

    public void setGameing(boolean is) {
        gameing = is;
    }

    public boolean isGameing() {
        return gameing;
    }

    /**
     * The icon refresh is sent through mHandler so the image change runs on the main thread.
     */
    public void setNotify(boolean mNotify) {
        this.mNotify = mNotify;
        mHandler.obtainMessage(BLUETOOTH_STATE_CHANGE).sendToTarget();

    }


    public static void setExit(boolean exit) {
        mExit = exit;
    }
}
