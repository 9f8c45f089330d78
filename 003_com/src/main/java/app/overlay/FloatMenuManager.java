/*
 * Runs a floating overlay menu: a small icon window that the user can drag, tap to slide open a
 * row of action buttons, and that slides back to the left edge after use. The constructor inflates
 * the menu and full-screen background views, measures two background images and binds click and
 * touch listeners. Timed work goes through a main-looper handler, whose delayed messages drive
 * edge snapping, icon refresh, auto-collapse and re-adding the root menu. menuState moves between
 * collapsed, expanded and hidden, and notifyEnabled picks coloured or gray icons throughout. Edit,
 * select, show-config and exit taps each re-arm a five-second auto-hide, and all but show-config
 * forward straight to the IFloatViewMenuEvent listener.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.Interface.ICloseAI;
import com.pelriren.ralrevan.Interface.IFloatViewMenuEvent;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.gameconfig.AppState;
import app.gameconfig.BitmapLoader;
import app.util.Logger;

import java.util.Vector;

public class FloatMenuManager {

    private static final String TAG = "FVMManager";

    /**
     * Values held in menuState. Collapsed shows only the icon, expanded shows the button row, and
     * hidden marks an icon that is being dragged or waiting to snap back.
     */
    private final int STATE_COLLAPSED = 0;

    private final int STATE_EXPANDED  = 1;

    private final int STATE_HIDDEN = 2;

    /**
     * Message codes for the handler below. Most delayed sends clear pending messages of the same
     * code first, so a new delay replaces the old one.
     */
    private final int MSG_SLIDE_IN      = 0;

    private final int MSG_UPDATE_ICON    = 1;

    private final int MSG_HIDE_MENU     = 2;

    private final int MSG_ROOT_MENU_SHOW = 3;

    private final int MSG_RESERVED_4  = 4;

    private final int MSG_RESERVED_5  = 5;

    private final int MSG_RESERVED_6  = 6;

    private WindowManager windowManager;

    private WindowManager.LayoutParams menuParams;

    private WindowManager.LayoutParams backgroundParams;

    private RelativeLayout menuView;

    private View backgroundView;

    private RelativeLayout changeConfigView;

    private RelativeLayout selectConfigView;

    private RelativeLayout testViewButton;

    private RelativeLayout exitAppView;

    private RelativeLayout showConfigView;

    private ImageView showConfigIcon;

    private TextView showConfigText;

    private LinearLayout menuLayout;

    /**
     * Starts collapsed, matching the menu window's initial wrap-content width.
     */
    private int menuState = STATE_COLLAPSED;

    /**
     * Pixel widths of the two menu background bitmaps, read in loadDimensions. They stay zero
     * until then, and showMenu uses them for the window width and the slide offsets.
     */
    private int bgFirstWidth = 0;

    private int bgSecondWidth = 0;

    private IFloatViewMenuEvent eventListener = null;

    private ImageView floatMenuIcon;

    private RelativeLayout intelligentGunView;

    private TextView recordingText;

    private ImageView robotIcon;

    private RalreVan app;

    private ICloseAI closeAIListener;

    /**
     * While false, showMenu refuses to open and shows a toast instead; only setGameReady changes
     * it.
     */
    private boolean gameReady = false;

    /**
     * Records which label the show/hide config button shows. toggleKeyboardButton flips it after
     * notifying the listener.
     */
    private boolean keyboardVisible = true;

    /**
     * When true, coloured icons are used and showMenu may expand the button row; when false, gray
     * icons are used. loadDimensions sets it first from the connection flags.
     */
    public boolean notifyEnabled = false;

    /**
     * Static, so it applies to every instance; while true, showRootMenuDelayed schedules nothing.
     */
    public static boolean suppressed = false;

    /**
     * Bound to the main looper, so view and window updates from delayed messages run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SLIDE_IN:
                    snapToEdge();
                    break;
                // A collapsed menu shows the dismiss icon and any other state shows the show icon,
                // each in colour or gray depending on notifyEnabled.
                case MSG_UPDATE_ICON:
                    if (notifyEnabled) {
                        if (menuState == STATE_COLLAPSED) {
                            floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss);
                        } else {
                            floatMenuIcon.setImageResource(R.mipmap.ic_float_show);
                        }
                    } else {
                        if (menuState == STATE_COLLAPSED) {
                            floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss_gray);
                        } else {
                            floatMenuIcon.setImageResource(R.mipmap.ic_float_show_gray);
                        }
                    }
                    break;
                // Auto-hide acts only while still expanded, so a drag or tap that already changed
                // the state is not undone; it then snaps back with no delay.
                case MSG_HIDE_MENU:
                    if (menuState == STATE_EXPANDED) {
                        Logger.debug(TAG, "MSG_HIDE_MEMU: Enter.");
                        collapseMenu(true);
                        scheduleEdgeSnap(0);
                        Logger.debug(TAG, "MSG_HIDE_MEMU: Exit.");
                    }
                    break;
                // Resets to a collapsed icon at x 0 and re-adds the menu window; x is not pushed
                // with updateViewLayout here, because the re-add applies the new params.
                case MSG_ROOT_MENU_SHOW:
                    Logger.debug(TAG, "ROOT_MENU_SHOW: Enter.");
                    menuLayout.setVisibility(View.GONE);
                    menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    menuState = STATE_COLLAPSED;
                    menuParams.x = 0;
                    removeBackground();
                    if (notifyEnabled) {
                        floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss);
                    } else {
                        floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss_gray);
                    }
                    // An exception from either call, for example removing a view that is not
                    // attached, is printed and the next step still runs.
                    try {
                        windowManager.removeView(menuView);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        windowManager.addView(menuView, menuParams);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.debug(TAG, "ROOT_MENU_SHOW: Exit.");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: loadDimensions reads menuView's context and sets floatMenuIcon, and
     * bindListeners attaches to the inflated views, so both need initViews first. The service's
     * application must be a RalreVan, or the cast throws.
     */
    public FloatMenuManager(Service service) {
        app = (RalreVan) service.getApplication();
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

        initViews(service);
        loadDimensions();
        bindListeners();
    }

    /**
     * Adds the full-screen background before the menu, so the menu window lies above it and taps
     * outside the menu reach onBackgroundClick. The menu is removed first so that it can be added
     * again.
     */
    private void refreshViews() {
        try {
            windowManager.removeView(menuView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            windowManager.addView(backgroundView, backgroundParams);
            windowManager.addView(menuView, menuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both windows. With resetToHidden true the state becomes collapsed; with false
     * menuState keeps its value, and the next icon tap acts on that value.
     */
    private void dismissMenu(boolean resetToHidden) {
        removeBackground();
        collapseMenu(resetToHidden);
        try {
            windowManager.removeView(menuView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If AppState.loaded is set, it resets the button to idle, calls closeAI and, for models
     * accepted by isInAppListE, clears trainingDone and sends AI gun settings with false and 0.
     * Otherwise, on API levels above 30, it shows only a toast. If not paused, it broadcasts the
     * status-bar action and collapses after 200 ms; if paused, it starts AI through the float view
     * service and collapses after 2 s.
     */
    private void onGunButtonClick(View v) {
        if (AppState.loaded) {
            showIdleState();
            if (closeAIListener != null) {
                closeAIListener.closeAI();
            }
            if (BaseTools.isInAppListE(AppState.modelName)) {
                AppState.trainingDone = false;
                BaseTools.sendAIGunSettings(intelligentGunView.getContext(), false, 0, false);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT > 30) {
                FloatToast.makeToast(app, "Android12适配中", 0).show();
                return;
            }
            if (!AppState.paused) {
                Intent intent = new Intent("galbemex.ralrevan.action.AIGun.statusBar");
                app.sendBroadcast(intent);
                handler.removeMessages(MSG_HIDE_MENU);
                handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 200);
            } else {
                app.getFloatViewService().startAi();
                handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 2000);
                if (BaseTools.isInAppListE(AppState.modelName)) {
                    AppState.trainingDone = true;
                }
            }
        }
    }

    private void onTestViewClick(View v) {
        if (eventListener != null) {
            eventListener.onClickTestViewButton();
        }
    }

    /**
     * On API 23 and above, without usage-stats permission, a tap only shows a hint. Otherwise a
     * collapsed icon opens with a 300 ms slide, an expanded one closes and snaps after 300 ms, and
     * a hidden (dragged) one snaps after 1 s.
     */
    private void onFloatIconClick(View v) {
        Logger.debug(TAG, "Float menu clicked.");
        if (Build.VERSION.SDK_INT >= 23 && !BaseTools.hasUsageStatsPermission(app)) {
            FloatToast.makeText(app, R.string.checkusagehint, Toast.LENGTH_SHORT).show();
        } else {
            Logger.debug(TAG, "Float menu onClikListener, float menu state is " + menuState);
            if (menuState == STATE_COLLAPSED) {
                showMenu(300);
            } else if (menuState == STATE_EXPANDED) {
                removeBackground();
                collapseMenu(true);
                scheduleEdgeSnap(300);
            } else if (menuState == STATE_HIDDEN) {
                scheduleEdgeSnap(1000);
            }
            Logger.debug(TAG, "Float menu handle exit.");
        }
    }

    /**
     * Re-arms the five-second auto-hide before forwarding, so the menu stays open a full five
     * seconds after each button tap.
     */
    private void onExitAppClick(View v) {
        Logger.debug(TAG, "Back to APP.");
        handler.removeMessages(MSG_HIDE_MENU);
        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        if (eventListener != null) {
            eventListener.onClickExitAppclication();
        }
    }

    private void onEditConfigClick(View v) {
        handler.removeMessages(MSG_HIDE_MENU);
        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        if (eventListener != null) {
            eventListener.onClickEditCfgBtn();
        }
    }

    private void onSelectConfigClick(View v) {
        handler.removeMessages(MSG_HIDE_MENU);
        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        if (eventListener != null) {
            eventListener.onClickSelectConfigButton();
        }
    }

    /**
     * Goes through toggleKeyboardButton instead of calling the listener here; the toggle picks
     * which listener method to call from keyboardVisible.
     */
    private void onShowConfigClick(View v) {
        handler.removeMessages(MSG_HIDE_MENU);
        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        toggleKeyboardButton();
    }

    /**
     * A tap outside the button row lands on the full-screen background window and closes the menu
     * the same way a second icon tap does.
     */
    private void onBackgroundClick(View v) {
        removeBackground();
        collapseMenu(true);
        scheduleEdgeSnap(300);
    }

    private void showDisconnectToast() {
        FloatToast.makeText(app, R.string.device_disconnect, Toast.LENGTH_SHORT).show();
    }

    /**
     * Truncates coordinates to whole pixels. A layout failure, for example on a detached view, is
     * printed and ignored.
     */
    private void moveView(float x, float y, WindowManager.LayoutParams params, View view) {
        params.x = (int) x;
        params.y = (int) y;
        try {
            windowManager.updateViewLayout(view, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true to consume the touch, so the icon's click listener does not fire during a drag,
     * and false to let a short touch through as a click. downX and downY are the finger's offset
     * inside the window. For example, a down at raw x 200 with the window at x 50 gives downX 150,
     * and a move to raw x 400 places the window at 250.
     */
    private boolean handleDrag(float downX, float downY, Vector<MotionEvent> events) {
        // Fewer than 10 collected events is treated as a tap, not a drag
        if (events.size() < 10) {
            // A short touch clears the list at ACTION_UP, so the next gesture starts counting from
            // zero.
            if (events.get(events.size() - 1).getAction() == MotionEvent.ACTION_UP) {
                events.clear();
            }
            return false;
        }
        // Each call moves the window for the newest event when it is a MOVE and drops the oldest
        // event, so the collected count stays at the drag threshold.
        MotionEvent event = events.get(events.size() - 1);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first move of a drag from collapsed switches to the show icon and marks the
            // state hidden, so the move branch below accepts it.
            if (menuState == STATE_COLLAPSED) {
                if (notifyEnabled) {
                    floatMenuIcon.setImageResource(R.mipmap.ic_float_show);
                } else {
                    floatMenuIcon.setImageResource(R.mipmap.ic_float_show_gray);
                }
                menuState = STATE_HIDDEN;
            }
            // Cancels any pending snap so the icon does not slide away while it is being held.
            handler.removeMessages(MSG_SLIDE_IN);
            // Passing false hides the button row but keeps the state just set.
            collapseMenu(false);
            if (menuState == STATE_EXPANDED || menuState == STATE_HIDDEN) {
                menuState = STATE_HIDDEN;
                moveView(event.getRawX() - downX, event.getRawY() - downY, menuParams, menuView);
                events.remove(0);
                return true;
            }
        }
        // When the newest event is not a MOVE, the window snaps back after a delay that grows with
        // distance. For example, x = 600 gives 600 / 6 + 300 = 400 ms.
        scheduleEdgeSnap(menuParams.x / 6 + 300);
        events.clear();
        return true;
    }

    /**
     * Replaces any pending snap, so only the latest delay counts.
     */
    private void scheduleEdgeSnap(long delay) {
        handler.removeMessages(MSG_SLIDE_IN);
        handler.sendEmptyMessageDelayed(MSG_SLIDE_IN, delay);
    }

    public static void setSuppressed(boolean s) {
        suppressed = s;
    }

    private void snapToEdge() {
        // Slides x to 0 at constant speed, with duration = |x| × 500 / AppState.screenHeight. For
        // example, x = 540 with screenHeight 1080 lasts 250 ms. screenHeight must be non-zero, or the float
        // division yields infinity or NaN.
        ValueAnimator animator = ValueAnimator.ofInt(menuParams.x, 0);
        animator.setDuration((long)(Math.abs(menuParams.x) * 500.0F / AppState.screenHeight));
        animator.addUpdateListener(FloatMenuManager.this::onSnapAnimationUpdate);
        // When the animation ends, the background is removed and the state returns to collapsed,
        // whatever it was when the animation started.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeBackground();
                if (notifyEnabled) {
                    floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss);
                } else {
                    floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss_gray);
                }
                menuState = STATE_COLLAPSED;
            }
        });
        animator.start();
    }

    /**
     * Runs on each animation frame and writes the animated x back into menuParams, so a later drag
     * starts from the current position.
     */
    private void onSnapAnimationUpdate(ValueAnimator animation) {
        menuParams.x = (int) animation.getAnimatedValue();
        try {
            windowManager.updateViewLayout(menuView, menuParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delayMs is the slide-in animation duration, not a wait. It returns early with a toast in MT
     * mode when the Bluetooth service's adbNetworkPortOpen flag is off.
     */
    private void showMenu(long delayMs) {
        Bitmap fullIcon;
        if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE && !app.getBlueToothService().adbNetworkPortOpen) {
            FloatToast.makeText(app, R.string.please_reactivate, Toast.LENGTH_SHORT).show();
            return;
        }
        // When connected or overridden, the background and menu windows are attached again before
        // the menu expands.
        if (AppState.bleConnected || AppState.notifyOverride) {
            refreshViews();
        }
        handler.removeMessages(MSG_HIDE_MENU);
        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        menuState = STATE_EXPANDED;
        Logger.debug(TAG, "showMenu: mNotify-> " + this.notifyEnabled + ", modelName-> " + AppState.modelName + ", curGamePkgName-> " + AppState.packageRoot);
        if (notifyEnabled) {
            fullIcon = BitmapLoader.decodeBitmap(floatMenuIcon.getContext(), R.mipmap.ic_float_show);
            // On API 23 and above, for device types 1 or 3 or models accepted by isInAppListE, the
            // gun button is shown only when BaseTools.isPubgPackage accepts the current package
            // root.
            if (Build.VERSION.SDK_INT > 22) {
                if (AppState.deviceType == 1 || AppState.deviceType == 3 || BaseTools.isInAppListE(AppState.modelName)) {
                    if (BaseTools.isPubgPackage(AppState.packageRoot)) {
                        intelligentGunView.setVisibility(View.VISIBLE);
                    } else {
                        intelligentGunView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            fullIcon = BitmapLoader.decodeBitmap(floatMenuIcon.getContext(), R.mipmap.ic_float_show_gray);
            // Posted to the handler, so the toast is shown after this method returns.
            handler.post(this::showDisconnectToast);
        }
        floatMenuIcon.setImageBitmap(fullIcon);
        // Without a ready game, the menu is collapsed and snapped back after 1 s instead of
        // opening.
        if (!gameReady) {
            FloatToast.makeText(floatMenuIcon.getContext(), R.string.Open_the_game_please, 0).show();
            collapseMenu(true);
            scheduleEdgeSnap(1000);
            return;
        }
        // When disconnected, the gray icon is shown but the row stays closed. The state remains
        // expanded, so the auto-hide or the next tap closes it.
        if (!notifyEnabled) {
            return;
        }
        // Widen the window so the menu can slide out beside the icon
        final int slideOffset = bgFirstWidth + bgSecondWidth * 6;
        // For example, with an icon width of 100, bgFirstWidth 40 and bgSecondWidth 50, the window
        // becomes 100 + 300 = 400 wide and slideOffset is 40 + 300 = 340.
        menuParams.width = fullIcon.getWidth() + bgSecondWidth * 6;
        try {
            windowManager.updateViewLayout(menuView, menuParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuLayout.setVisibility(View.VISIBLE);
        // The row's translation moves from the icon width minus slideOffset to the icon width
        // minus bgFirstWidth. With the numbers above, that is −240 to 60, a slide of bgSecondWidth
        // × 6 = 300.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(menuLayout, "TranslationX", fullIcon.getWidth() - slideOffset, fullIcon.getWidth() - bgFirstWidth);
        slideAnimator.setDuration(delayMs);
        slideAnimator.start();
    }

    /**
     * Called on many paths whether or not the background is attached. The exception from removing
     * a detached view is printed and ignored.
     */
    private void removeBackground() {
        try {
            windowManager.removeView(backgroundView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes both background bitmaps only to read their widths, and requires the application
     * context to be a RalreVan. The coloured dismiss icon is set here only when notifyEnabled is
     * true.
     */
    private void loadDimensions() {
        Context appContext = menuView.getContext().getApplicationContext();
        Resources res = ((RalreVan) appContext).getResources();
        bgFirstWidth = BitmapFactory.decodeResource(res, R.mipmap.ic_float_bg_first).getWidth();
        bgSecondWidth = BitmapFactory.decodeResource(res, R.mipmap.ic_float_bg_second).getWidth();
        notifyEnabled = AppState.bleConnected || AppState.notifyOverride;
        if (notifyEnabled) {
            floatMenuIcon.setImageResource(R.mipmap.ic_float_dismiss);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        intelligentGunView.setOnClickListener(this::onGunButtonClick);
        // Touch and click listeners share floatMenuIcon. The touch handler decides through
        // handleDrag's return value whether the click handler still sees the gesture.
        floatMenuIcon.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0.0f;
            float downY = 0.0f;

            private Vector<MotionEvent> touchEvents = new Vector<>();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN returns false so the tap can still become a click. It cancels any
                // pending snap and records the finger's offset from the window origin.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeMessages(MSG_SLIDE_IN);
                    downX = event.getRawX() - menuParams.x;
                    downY = event.getRawY() - menuParams.y;
                    return false;
                } else {
                    // Each later event is copied, because the platform reuses MotionEvent objects
                    // after dispatch.
                    touchEvents.add(MotionEvent.obtain(event));
                    return handleDrag(downX, downY, touchEvents);
                }
            }
        });
        testViewButton.setOnClickListener(this::onTestViewClick);
        floatMenuIcon.setOnClickListener(this::onFloatIconClick);
        exitAppView.setOnClickListener(this::onExitAppClick);
        changeConfigView.setOnClickListener(this::onEditConfigClick);
        selectConfigView.setOnClickListener(this::onSelectConfigClick);
        showConfigView.setOnClickListener(this::onShowConfigClick);
        backgroundView.setOnClickListener(this::onBackgroundClick);
    }

    /**
     * Both windows use the overlay type on API 26 and above and the older system type below that.
     * They are not focusable, and touches outside them pass to windows behind.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        backgroundView = inflater.inflate(R.layout.floatview_menu_background, null);

        menuView = (RelativeLayout) inflater.inflate(R.layout.float_view_menu, null);
        changeConfigView = (RelativeLayout) menuView.findViewById(R.id.rl_change_config);
        selectConfigView = (RelativeLayout) menuView.findViewById(R.id.rl_select_config);
        testViewButton = (RelativeLayout) menuView.findViewById(R.id.rl_test_view);
        showConfigView = (RelativeLayout) menuView.findViewById(R.id.rl_show_config);
        exitAppView = (RelativeLayout) menuView.findViewById(R.id.rl_exit_app);

        showConfigIcon = (ImageView) menuView.findViewById(R.id.iv_show_config);
        showConfigText = (TextView) menuView.findViewById(R.id.tv_show_config);

        menuLayout = menuView.findViewById(R.id.ll_float_view_menu);

        floatMenuIcon = (ImageView) menuView.findViewById(R.id.iv_float_menu);

        intelligentGunView = (RelativeLayout) menuView.findViewById(R.id.rl_intelligent_press_gun);
        robotIcon = (ImageView) intelligentGunView.findViewById(R.id.iv_robot);
        recordingText = (TextView) intelligentGunView.findViewById(R.id.tv_recording_screen);

        // The menu window is anchored top-left at y 130 and sized to its content, so only the icon
        // covers the screen until showMenu widens it.
        WindowManager.LayoutParams params = menuParams = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(params);
        }
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            menuParams.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            menuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            menuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        menuParams.format = PixelFormat.RGBA_8888;
        menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        menuParams.gravity = Gravity.LEFT | Gravity.TOP;
        menuParams.x = 0;
        menuParams.y = 130;
        menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The background fills the screen to catch taps outside the menu, and is only attached
        // while the menu is open.
        WindowManager.LayoutParams bgParams = backgroundParams = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(bgParams);
        }
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            backgroundParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            backgroundParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            backgroundParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        backgroundParams.format = PixelFormat.RGBA_8888;
        backgroundParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        backgroundParams.gravity = Gravity.LEFT | Gravity.TOP;
        backgroundParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        backgroundParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void setCloseAIListener(ICloseAI ic) {
        closeAIListener = ic;
    }

    /**
     * Red text and a red icon tint mark the running state; showIdleState reverses this with white
     * text and no filter.
     */
    public void showRunningState() {
        recordingText.setText(R.string.running);
        recordingText.setTextColor(0xffff0000);
        robotIcon.setColorFilter(0xffff0000);
    }

    public void setGameReady(boolean b) {
        gameReady = b;
    }

    public void setMenuEventListener(IFloatViewMenuEvent event) {
        eventListener = event;
    }

    /**
     * Does nothing while suppressed; otherwise the menu is reset to a collapsed icon and re-added
     * after delayMs.
     */
    public void showRootMenuDelayed(int delayMs) {
        if (suppressed) return;
        handler.sendEmptyMessageDelayed(MSG_ROOT_MENU_SHOW, delayMs);
    }

    /**
     * The flag is set at once, and the icon refresh runs later on the main thread through the
     * handler.
     */
    public void setNotifyEnabled(boolean b) {
        notifyEnabled = b;
        handler.obtainMessage(MSG_UPDATE_ICON).sendToTarget();
    }

    /**
     * Switches the label to show config without calling the listener, so the next toggle reports a
     * show.
     */
    public void setKeyboardHidden() {
        showConfigIcon.setImageResource(R.mipmap.ic_yincang);
        showConfigText.setText(R.string.show_config);
        keyboardVisible = false;
    }

    public void showIdleState() {
        recordingText.setText(R.string.intelligent_press_gun);
        recordingText.setTextColor(0xffffffff);
        robotIcon.setColorFilter(0);
    }

    /**
     * With resetState false, the row is hidden but menuState is kept, which handleDrag relies on
     * during a drag.
     */
    public void collapseMenu(boolean resetState) {
        if (resetState) menuState = STATE_COLLAPSED;
        menuLayout.setVisibility(View.GONE);
        menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            windowManager.updateViewLayout(menuView, menuParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to a new main-looper handler, so the dismiss runs after the current message, and
     * removeMessages on the class handler cannot cancel it.
     */
    public void hideMenuLater(boolean resetState) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> dismissMenu(resetState));
    }

    /**
     * The label shows the action the next tap will take. While visible, a tap tells the listener
     * to hide, and the label switches to show config.
     */
    public void toggleKeyboardButton() {
        Logger.debug(TAG, "hideShowKeyboardBtn: ");
        if (keyboardVisible) {
            showConfigIcon.setImageResource(R.mipmap.ic_yincang);
            showConfigText.setText(R.string.show_config);
            if (eventListener != null) {
                eventListener.onClickHideKeyboardButton();
            }
        } else {
            showConfigIcon.setImageResource(R.mipmap.ic_xianshi);
            showConfigText.setText(R.string.hide_config);
            if (eventListener != null) {
                eventListener.onClickShowKeyboardButton();
            }
        }
        keyboardVisible = !keyboardVisible;
    }

    public boolean isGameReady() {
        return gameReady;
    }

    /**
     * True only while menuView is attached and it and its ancestors are visible, following
     * View.isShown.
     */
    public boolean isMenuShown() {
        return menuView.isShown();
    }
}
