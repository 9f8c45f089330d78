/*
 * Shows a full-screen overlay of key icons drawn over other apps, plus a draggable edit panel, so
 * SlotConfig keys can be placed, moved, converted and deleted. Keys live in two maps: keyViews
 * holds the loaded layout and markViews holds the temporary "ic_mark" key placed by long-pressing
 * the canvas. addKey and show post their work to the main thread; showOverlay attaches views from
 * both maps to canvasView and adds the windows. Taps, drags and the arrow buttons change the
 * selected key's X/Y center and go through moveSelectedKey to placeView. changeMark converts the
 * mark into a chosen key type, sometimes after a confirmation window, and hideViews removes every
 * window again.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.Interface.IKeyboardEvent;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.widget.MyCanvasView;
import com.pelriren.ralrevan.widget.MyKeyBoardView;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.gameconfig.AppState;
import app.gameconfig.SlotConfig;
import app.util.Logger;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class FloatKeyboardManager {

    /**
     * The Service passed to the constructor; it inflates every view and creates the toasts and the
     * key-select dialog.
     */
    private final Context context;

    private final RalreVan app;
    private final WindowManager windowManager;
    /**
     * Full-screen parameters shared by canvasView and keySwitchView; showOverlay rewrites the
     * flags each time it shows the overlay.
     */
    private LayoutParams mainLayoutParams;
    /**
     * Parameters for the edit panel window; the drag listener rewrites x and y while the panel is
     * moved.
     */
    private LayoutParams editLayoutParams;
    /**
     * Parent of every attached key icon; it covers the whole screen, so child margins are screen
     * coordinates.
     */
    private final MyCanvasView canvasView;
    /**
     * Confirmation window that changeMark adds and onConfirmClick or onCancelClick remove.
     */
    private final View keySwitchView;
    private final TextView titleText;
    private final ImageView firstIcon;
    private final ImageView secondIcon;

    private final View editKeyboardView;
    private final View cancelButton;
    private final View saveButton;
    private final View deleteButton;
    private final TextView xText;
    private final TextView yText;
    private final View upButton;
    private final View leftButton;
    private final View rightButton;
    private final View downButton;
    private final View positionPanel;
    private final View propertyButton;
    private final View keyEditButton;
    private final ImageView toggleButton;
    /**
     * Maps a keyNameIcon string to a drawable resource id; addKeyView and changeMarkKey look icons
     * up here.
     */
    private final HashMap<String, Integer> iconResIds = KeyIcons.getIconsByName();
    /**
     * Each loaded key config mapped to its icon view; entries with M 25, 26 or 27 map to null and
     * get no icon.
     */
    public HashMap<SlotConfig, View> keyViews = new HashMap<>();
    /**
     * Keys added during editing, mainly the "ic_mark" placeholder; mergeMarks moves them into
     * keyViews.
     */
    private final HashMap<SlotConfig, View> markViews = new HashMap<>();
    /**
     * Stored by setKeyName and returned by getKeyName; nothing else in this class reads it.
     */
    private String keyName = "";
    /**
     * While true, showOverlay returns without showing anything.
     */
    private boolean blocked = false;
    /**
     * WASD icon waiting for the user's choice in keySwitchView; while it is non-empty, changeMark
     * ignores every call.
     */
    private String pendingIcon = "";
    /**
     * 0 means the solid option (use pendingIcon as a single key), 1 means the hollow option (use
     * the direction pad); onConfirmClick reads it.
     */
    private int selectMode = 0;
    /**
     * Scale applied to the selected key's icon so it stands out; every other icon is kept at 1.
     */
    private final float selectedScale = 1.5f;
    /**
     * Milliseconds before the first repeat and between repeats while an arrow button is held.
     */
    private final int repeatInterval = 50;
    /**
     * Config being edited; null means nothing is selected, and the arrow, delete and property
     * buttons then only show a toast.
     */
    private SlotConfig selectedKey;
    /**
     * Set by setLocked and cleared by setKeyName; isLocked reports it.
     */
    private boolean locked = false;
    /**
     * While true, the passive (non-editing) show path in showOverlay returns early.
     */
    private boolean paused = false;
    /**
     * Set when the editing overlay is shown and cleared by hideViews and onEditClick; it stops
     * showOverlay from adding the windows twice.
     */
    private boolean visible = false;
    /**
     * Static, so one setSuspended call blocks showOverlay for every instance.
     */
    private static boolean suspended;
    /**
     * Icon view of selectedKey; set and cleared together with it, and nudgeSelected and placeView
     * read its measured size.
     */
    private MyKeyBoardView selectedView;
    /**
     * Copy of the last ACTION_DOWN on the canvas, so a long click knows where the finger went
     * down.
     */
    private MotionEvent lastTouchEvent;
    private IKeyboardEvent keyboardListener;
    /**
     * Created on first use in openEditor and reused afterwards.
     */
    private KeySelectDialog keySelectDialog = null;
    /**
     * Last "too many keys" toast, dismissed before a new one is shown so they do not pile up.
     */
    private FloatToast toast;
    /**
     * Key code and time of the last accepted changeMark call, used to drop quick repeats.
     */
    private int lastMarkCode = 0;
    private long lastMarkTime = 0;
    /**
     * Set when a real key (not the mark) is moved, removed or converted; isChanged reports it.
     */
    private boolean edited = false;


    /**
     * Inflates the canvas, the confirmation window and the edit panel with no parent, because each
     * is added straight to the WindowManager as its own window. The cast requires the service's
     * Application to be a RalreVan.
     */
    public FloatKeyboardManager(Service service) {
        context = service;
        app = (RalreVan) service.getApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        canvasView = (MyCanvasView) LayoutInflater.from(context).inflate(R.layout.floatview_changeconfig, null);

        // 添加键
        keySwitchView = LayoutInflater.from(context).inflate(R.layout.float_key_switch, null);
        titleText = keySwitchView.findViewById(R.id.tv_first);
        firstIcon = keySwitchView.findViewById(R.id.iv_first);  // 实心
        secondIcon = keySwitchView.findViewById(R.id.iv_second);  // 空心


        // 编辑键盘
        editKeyboardView = LayoutInflater.from(context).inflate(R.layout.edit_keyboard_manager_view, null);
        cancelButton = editKeyboardView.findViewById(R.id.rv_ad_cancel);
        saveButton = editKeyboardView.findViewById(R.id.rv_ad_save);
        deleteButton = editKeyboardView.findViewById(R.id.rv_ad_delete);
        xText = editKeyboardView.findViewById(R.id.tv_x);
        yText = editKeyboardView.findViewById(R.id.tv_y);
        upButton = editKeyboardView.findViewById(R.id.iv_edit_keyborad_up);
        leftButton = editKeyboardView.findViewById(R.id.iv_edit_keyborad_left);
        rightButton = editKeyboardView.findViewById(R.id.iv_edit_keyborad_right);
        downButton = editKeyboardView.findViewById(R.id.iv_edit_keyborad_down);
        positionPanel = editKeyboardView.findViewById(R.id.ll_key_position_ad);
        propertyButton = editKeyboardView.findViewById(R.id.rv_ad_property);
        keyEditButton = editKeyboardView.findViewById(R.id.rv_key_edit);
        toggleButton = editKeyboardView.findViewById(R.id.iv_edit_page_show_or_hide);

        // Builds both window parameter sets, then wires every listener to the views found above.
        initLayoutParams();
        bindListeners();
    }


    /**
     * Each arrow button gets a click listener for one step and a touch listener that repeats the
     * step while the button is held.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        canvasView.setOnTouchListener((v, event) -> onCanvasTouch(v, event));
        canvasView.setOnLongClickListener(v -> onCanvasLongClick(v));

        keySwitchView.findViewById(R.id.rl_first).setOnClickListener(v -> onSelectSolid(v));
        keySwitchView.findViewById(R.id.rl_second).setOnClickListener(v -> onSelectHollow(v));
        keySwitchView.findViewById(R.id.tv_dialog_positive).setOnClickListener(v -> onConfirmClick(v));
        keySwitchView.findViewById(R.id.tv_dialog_negative).setOnClickListener(v -> onCancelClick(v));

        propertyButton.setOnClickListener(v -> onEditClick(v));
        keyEditButton.setOnClickListener(v -> onAddClick(v));
        toggleButton.setOnClickListener(v -> toggleKeyPanel(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));

        upButton.setOnClickListener(v -> onMoveUpClick(v));
        // Returns false so the click still fires; a tap gives one step from onClick, and holding
        // about 500 ms gives roughly ten timer steps plus one click step on release.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            private Timer timer;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // A new Timer is made for each press; ACTION_UP or ACTION_CANCEL cancels
                        // it and stops its thread.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void moveUp() {
                                // Checked again on the main thread because the selection may be
                                // cleared between posting and running.
                                if (selectedKey == null) {
                                    return;
                                }
                                nudgeSelected(0, -1);
                            };

                            @Override
                            public void run() {
                                // 移动虚拟按键坐标框内按键
                                if (selectedKey == null) {
                                    return;
                                }
                                // TimerTask runs on the timer's own thread, so the move is posted
                                // to the main looper before views are touched.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> moveUp());
                            }
                        }, repeatInterval, repeatInterval);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });

        leftButton.setOnClickListener(v -> onMoveLeftClick(v));
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            private Timer timer;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Same repeat scheme as the up button, moving one pixel left per tick.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void moveLeft() {
                                if (selectedKey == null) {
                                    return;
                                }
                                nudgeSelected(-1, 0);
                            };

                            @Override
                            public void run() {
                                // 移动虚拟按键坐标框内按键
                                if (selectedKey == null) {
                                    return;
                                }
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> moveLeft());
                            }
                        }, repeatInterval, repeatInterval);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });

        downButton.setOnClickListener(v -> onMoveDownClick(v));
        downButton.setOnTouchListener(new View.OnTouchListener() {
            private Timer timer;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Same repeat scheme as the up button, moving one pixel down per tick.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void moveDown() {
                                if (selectedKey == null) {
                                    return;
                                }
                                nudgeSelected(0, 1);
                            };

                            @Override
                            public void run() {
                                // 移动虚拟按键坐标框内按键
                                if (selectedKey == null) {
                                    return;
                                }
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> moveDown());
                            }
                        }, repeatInterval, repeatInterval);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });

        rightButton.setOnClickListener(v -> onMoveRightClick(v));
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            private Timer timer;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Same repeat scheme as the up button, moving one pixel right per tick.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void moveRight() {
                                if (selectedKey == null) {
                                    return;
                                }
                                nudgeSelected(1, 0);
                            };

                            @Override
                            public void run() {
                                // 移动虚拟按键坐标框内按键
                                if (selectedKey == null) {
                                    return;
                                }
                                // 按键坐标不越过屏幕
                                if (selectedKey.X >= AppState.screenWidth) {
                                    cancel();
                                    return;
                                }
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> moveRight());
                            }
                        }, repeatInterval, repeatInterval);

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        timer.cancel();
                        break;
                }
                return false;
            }
        });

        // 编辑键盘拖动
        editKeyboardView.setOnTouchListener(new View.OnTouchListener() {
            // Offset between the finger and the window origin at ACTION_DOWN, kept so the panel
            // does not jump under the finger.
            private float twoX = 0.0f;
            private float twoY = 0.0f;
            private Vector<MotionEvent> motionEvents = new Vector();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.debug("KeyBoardM", "EditKeyboard onTouch: action = " + motionEvent.getAction());
                Logger.debug("KeyBoardM", "x = " + motionEvent.getRawX() + ", y = " + motionEvent.getRawY());

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // With gravity CENTER_HORIZONTAL, x is an offset from the horizontal center.
                    // For example, panel x 100 and rawX 300 give twoX 200; moving to rawX 350
                    // places the panel at x 150.
                    twoX = motionEvent.getRawX() - editLayoutParams.x;
                    twoY = motionEvent.getRawY() - editLayoutParams.y;
                    return true;
                } else {
                    // Later events are queued, and dragEditPanel applies the first ACTION_MOVE in
                    // the queue.
                    motionEvents.add(motionEvent);
                    return dragEditPanel(view, editLayoutParams, twoX, twoY, motionEvents);

                }
            }
        });

    }

    /**
     * Returns every key icon on the canvas to scale 1, so that only the icon scaled afterwards
     * appears enlarged.
     */
    private void resetScales() {
        for (int i = 0; i < canvasView.getChildCount(); i++) {
            View child = canvasView.getChildAt(i);
            if (child instanceof MyKeyBoardView) {
                child.setScaleX(1f);
                child.setScaleY(1f);
            }
        }
    }

    /**
     * Builds both parameter sets the same way except for flags, gravity and size.
     */
    private void initLayoutParams() {
        // mainLayoutParams初始化
        mainLayoutParams = new LayoutParams();
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= 19) {
            // The application helper adds its notch flag on API 19 and later.
            RalreVan.addHuaweiNotchFlag(mainLayoutParams);
        }
        if (apiVersion >= 28) {
            // Value 1 is the platform's short-edges cutout mode, so the full-screen canvas can
            // extend into a display cutout.
            mainLayoutParams.layoutInDisplayCutoutMode = 1;
        }
        if (apiVersion >= 26) /*android8*/ {
            // From Android 8, overlays drawn by apps must use TYPE_APPLICATION_OVERLAY; older
            // releases use TYPE_SYSTEM_ERROR.
            mainLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mainLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
        mainLayoutParams.format = PixelFormat.RGBA_8888;
        // Starts not touchable; showOverlay replaces these flags depending on whether editing is
        // on.
        mainLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                LayoutParams.FLAG_NOT_TOUCHABLE |
                LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        mainLayoutParams.gravity = Gravity.CENTER;
        // MATCH_PARENT makes the canvas cover the whole screen, so key margins match the X/Y
        // screen coordinates stored in SlotConfig.
        mainLayoutParams.width = LayoutParams.MATCH_PARENT;
        mainLayoutParams.height = LayoutParams.MATCH_PARENT;

        // 编辑键布局参数初始化
        editLayoutParams = new LayoutParams();
        if (apiVersion >= 19) {
            RalreVan.addHuaweiNotchFlag(editLayoutParams);
        }
        if (apiVersion >= 28) {
            editLayoutParams.layoutInDisplayCutoutMode = 1;
        }
        if (apiVersion >= 26) /*android8*/ {
            editLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            editLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
        editLayoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the small panel reach the canvas and windows below
        // it.
        editLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // The panel starts centered at the top and wraps its content.
        editLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        editLayoutParams.width = LayoutParams.WRAP_CONTENT;
        editLayoutParams.height = LayoutParams.WRAP_CONTENT;

    }

    /**
     * Dragging works only on the key that is already selected. A tap on any other key passes its
     * event on, so the click listener can select it.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void bindKeyTouch(SlotConfig mKbtn, MyKeyBoardView imgBtn) {
        Logger.debug("KeyBoardM", "initKeyboardViewEvent: " + mKbtn.keyNameIcon);

        // On DOWN the listener records the finger and the key center; on MOVE it sets the center
        // to the start plus the finger delta, for each axis separately.
        imgBtn.setOnTouchListener(new View.OnTouchListener() {
            private float rx1 = 0.0f;
            private float ry1 = 0.0f;
            private float x2 = 0.0f;
            private float y2 = 0.0f;
            private float x3 = 0.0f;
            private float y3 = 0.0f;
            private float x4 = 0.0f;
            private float y4 = 0.0f;
            private Vector<MotionEvent> motionEvents = new Vector();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (selectedKey == null) {
                    return false;
                }
                if (selectedKey != mKbtn) {
                    return false;
                }

                // The queue is cleared on DOWN, so its size counts only the events of the current
                // gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) motionEvents.clear();
                motionEvents.add(motionEvent);

                int width = selectedView.getMeasuredWidth();
                int height = selectedView.getMeasuredHeight();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rx1 = motionEvent.getRawX();
                    ry1 = motionEvent.getRawY();
                    x2 = selectedKey.X;
                    y2 = selectedKey.Y;
                    x3 = x2;
                    y3 = y2;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                    // 越过屏幕，按键不移动
                    if (motionEvent.getRawX() > rx1) {
                        // Accepted only while the right edge stays inside the screen. For example,
                        // width 80, screenWidth 1920 and start X 1800 with a +100 drag give 1940,
                        // which is rejected, so x3 keeps its last accepted value.
                        if ((x2 + (motionEvent.getRawX() - rx1) + width / 2.0f) < AppState.screenWidth) {
                            x3 = x2 + (motionEvent.getRawX() - rx1);
                        }
                    } else {
                        // Accepted only while the center stays more than half a width from the
                        // left, so the left edge stays right of 0.
                        if (x2 - (rx1 - motionEvent.getRawX()) > width / 2.0f) {
                            x3 = x2 - (rx1 - motionEvent.getRawX());
                        }
                    }

                    if (motionEvent.getRawY() > ry1) {
                        if ((y2 + (motionEvent.getRawY() - ry1) + height / 2.0f) < AppState.screenHeight) {
                            y3 = y2 + (motionEvent.getRawY() - ry1);
                        }
                    } else {
                        if (y2 - (ry1 - motionEvent.getRawY()) > height / 2.0f) {
                            y3 = y2 - (ry1 - motionEvent.getRawY());
                        }
                    }

                    // The truncated center is written into the config before placement, so
                    // placeView shows the new coordinates.
                    selectedKey.X = (int)x3;
                    selectedKey.Y = (int)y3;

                    // Center converted to a top-left margin, the same way addKeyView converts it.
                    int cx = (int) x3 - width / 2;
                    int cy = (int) y3 - height /2;

                    moveSelectedKey(cx, cy);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // 拖动过的按键不触发点击
                    if (motionEvents.size() > 10) {
                        motionEvents.clear();
                        return true;
                    }
                    motionEvents.clear();

                }

                return false;
            }
        });

        // A tap selects this key, or deselects it if it is already selected.
        imgBtn.setOnClickListener(v -> toggleSelect(mKbtn, imgBtn, v));
    }

    /**
     * Runs on the main thread (posted by addKey), builds the icon view for one config and files it
     * under keyViews or markViews.
     */
    private void addKeyView(SlotConfig mKbtn, boolean isMark) {
        int mask = mKbtn.M;
        // Configs with M 25, 26 or 27 are kept with a null view; applyKeyViews skips nulls, so
        // they never get an icon.
        if (mask == 25 || mask == 26 || mask == 27) {
            keyViews.put(mKbtn, null);
        } else {
            boolean isSpecialKey = TextUtils.equals(mKbtn.keyNameIcon, "ic_mark");

            final MyKeyBoardView imgBtn = new MyKeyBoardView(app);
            imgBtn.setImageResource(iconResIds.get(mKbtn.keyNameIcon));
            // measure(0, 0) uses an unspecified spec, so the measured size is the icon's natural
            // size.
            imgBtn.measure(0, 0);
            int viewWidth = imgBtn.getMeasuredWidth();
            int viewHeight = imgBtn.getMeasuredHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            Logger.debug("KeyBoardM", "MeasuredWidth = " + imgBtn.getMeasuredWidth() + ", MeasuredHeight = " + imgBtn.getMeasuredHeight());
            Logger.debug("KeyBoardM", "width = " + imgBtn.getKBVWidth() + ", height = " + imgBtn.getKBVHeight());

            // X,Y to leftMargin, topMargin
            int centerX = mKbtn.X;
            int centerY = mKbtn.Y;
            // Converts the stored center into margins. For example, X 500 with width 80 gives
            // leftMargin 460.
            params.leftMargin = centerX - viewWidth / 2;
            params.topMargin = centerY - viewHeight / 2;

            int width = AppState.screenWidth;
            int height = AppState.screenHeight;
            // Clamps the view inside [0, screenWidth - width] by [0, screenHeight - height] and rewrites
            // X and Y to the clamped center. For example, with width 80 and X=10, leftMargin is
            // -30, which becomes 0, and X becomes 40.
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
                mKbtn.X = viewWidth / 2;
            }
            // For example, width 80, screenWidth 1920 and X 1900 give leftMargin 1860, which is
            // above 1840, so it becomes 1840 and X becomes 1880.
            if (params.leftMargin > width - viewWidth) {
                params.leftMargin = width - viewWidth;
                mKbtn.X = width - viewWidth / 2;
            }

            if (params.topMargin < 0) {
                params.topMargin = 0;
                mKbtn.Y = viewHeight / 2;
            }
            if (params.topMargin > height - viewHeight) {
                params.topMargin = height - viewHeight;
                mKbtn.Y = height - viewHeight / 2;
            }

            Logger.debug("KeyBoardM", "key-> " + mKbtn.keyNameIcon + ", leftMargin = " + params.leftMargin + ", topMargin = " + params.topMargin);
            imgBtn.setLayoutParams(params);

            // A new mark is enlarged and selected at once, and its center is shown in the
            // coordinate labels.
            if (isSpecialKey) {
                imgBtn.setScaleX(selectedScale);
                imgBtn.setScaleY(selectedScale);
                selectedKey = mKbtn;
                selectedView = imgBtn;
                xText.setText(""+mKbtn.X);
                yText.setText(""+mKbtn.Y);
            }

            // Mark icons go onto the canvas right away because the editing overlay is already
            // showing; keyViews icons are attached later by applyKeyViews.
            if (isMark) {
                markViews.put(mKbtn, imgBtn);
                canvasView.addView(imgBtn);
            } else {
                keyViews.put(mKbtn, imgBtn);
            }
            bindKeyTouch(mKbtn, imgBtn);

        }
    }
    /**
     * MotionEvent objects are reused after dispatch, so obtain keeps a copy. Returning false lets
     * the canvas still detect the long click.
     */
    private boolean onCanvasTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchEvent = MotionEvent.obtain(motionEvent);
        }
        return false;
    }

    /**
     * Puts the mark where the finger first went down; getX/getY are canvas coordinates, which
     * equal screen coordinates for the full-screen canvas.
     */
    private boolean onCanvasLongClick(View v) {
        if (lastTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            addMarkKey(lastTouchEvent.getX(), lastTouchEvent.getY());
        }
        return false;
    }
    /**
     * At most one "ic_mark" is kept, so the old one is removed first. Coordinates are truncated to
     * short, and the new view appears only after the posted addKeyView runs.
     */
    private void addMarkKey(float x,float y) {
        removeMarkKey();

        SlotConfig Mbtn = new SlotConfig();
        Mbtn.keyNameIcon = "ic_mark";
        Mbtn.X = (short)x;
        Mbtn.Y = (short)y;
        addKey(Mbtn, true);
    }

    /**
     * One step up for a plain tap; the held-button repeat goes through the touch listener instead.
     */
    private void onMoveUpClick(View v) {
        // 移动虚拟按键坐标框内按键
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        nudgeSelected(0, -1);
    }

    private void onMoveLeftClick(View v) {
        // 移动虚拟按键坐标框内按键
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        // 左侧按键坐标不越过左侧边界
        if (selectedKey.X == 0) {
            return;
        }

        nudgeSelected(-1, 0);
    }

    private void onMoveDownClick(View v) {
        // 移动虚拟按键坐标框内按键
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        nudgeSelected(0, 1);
    }

    private void onMoveRightClick(View v) {
        // 移动虚拟按键坐标框内按键
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }

        nudgeSelected(1, 0);
    }

    /**
     * Moves the window to the first ACTION_MOVE in the queue, minus the grab offset, and takes
     * that event out of the queue. It returns at once after the removal, so the loop never
     * continues after the list changes. With no MOVE queued, as on ACTION_UP, the queue is emptied
     * and false is returned.
     */
    private boolean dragEditPanel(View view, LayoutParams layoutParams, float twoX, float twoY, Vector<MotionEvent> motionEvents) {
        for (MotionEvent event : motionEvents) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                layoutParams.x = (int) (event.getRawX() - twoX);
                layoutParams.y = (int) (event.getRawY() - twoY);
                this.windowManager.updateViewLayout(view, layoutParams);
                motionEvents.remove(event);
                return true;
            }
        }
        motionEvents.clear();

        return false;
    }

    /**
     * isShown is false when the panel or any parent is hidden or detached; the arrow panel and the
     * button icon are switched together.
     */
    private void toggleKeyPanel(View v) {
        if (positionPanel.isShown()) {
            positionPanel.setVisibility(View.GONE);
            toggleButton.setImageResource(R.mipmap.floatview_show);
        } else {
            positionPanel.setVisibility(View.VISIBLE);
            toggleButton.setImageResource(R.mipmap.floatview_hide);
        }

    }

    /**
     * Acts only when switching away from solid; swaps the two icons so the second option shows as
     * chosen.
     */
    private void onSelectHollow(View v) {
        if (selectMode == 0) {
            firstIcon.setImageResource(R.mipmap.ic_kongxin);
            secondIcon.setImageResource(R.mipmap.ic_shixin);
            selectMode = 1;
        }
    }

    /**
     * Acts only when switching back from hollow to solid.
     */
    private void onSelectSolid(View v) {
        if (selectMode == 1) {
            firstIcon.setImageResource(R.mipmap.ic_shixin);
            secondIcon.setImageResource(R.mipmap.ic_kongxin);
            selectMode = 0;
        }
    }

    /**
     * Clearing pendingIcon lets changeMark accept input again. removeView throws if the window was
     * not added.
     */
    private void onCancelClick(View v) {
        pendingIcon = "";
        windowManager.removeView(keySwitchView);

    }

    private void onConfirmClick(View v) {
        // Passing null makes changeMarkKey use the first "ic_mark" in markViews. Mode 0 converts
        // it to the pending WASD key, and mode 1 converts it to the direction pad.
        switch (selectMode) {
            case 0:
                changeMarkKey(pendingIcon, null);
                break;
            case 1:
                changeMarkKey("ic_fangxiangjian",null);
                break;
            default:
        }
        pendingIcon = "";
        windowManager.removeView(keySwitchView);

    }

    /**
     * Removes the selected key from whichever map holds it, then clears the selection and resets
     * the coordinate labels to 0.
     */
    private void onDeleteClick(View v) {
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }

        removeKey(selectedKey);
        selectedKey = null;
        selectedView = null;
        resetCoords();
    }

    /**
     * Tapping the selected key again deselects it and resets the labels. Otherwise every icon is
     * reset first, so the new one is the only enlarged key.
     */
    private void toggleSelect(SlotConfig mKbtn, MyKeyBoardView myKeyBoardView, View v) {

        if (selectedKey == mKbtn) {
            // 点击选中按键，再次点击，取消选中
            // 取消大图标，退出坐标编辑
            myKeyBoardView.setScaleX(1f);
            myKeyBoardView.setScaleY(1f);
            selectedKey = null;
            selectedView = null;
            xText.setText("0");
            yText.setText("0");
            return;
        }

        // 1、重置大小
        resetScales();

        // 2、选中按键放大
        myKeyBoardView.setScaleX(selectedScale);
        myKeyBoardView.setScaleY(selectedScale);

        // 3、保存选中按键，用于按键坐标编辑
        selectedKey = mKbtn;
        selectedView = myKeyBoardView;
        xText.setText(""+mKbtn.X);
        yText.setText(""+mKbtn.Y);
        Logger.debug("KeyBoardM", "select btn name " + selectedKey.keyNameIcon);

    }

    /**
     * Category 1 with no config opens the dialog for adding a key.
     */
    private void onAddClick(View v) {
       openEditor(1,null);
    }

    /**
     * The placeholder cannot be edited. The built-in simple editor is used only for the
     * levelJ0/package/deviceType combination below, and other cases go to keyboardListener, which
     * must be set beforehand.
     */
    private void onEditClick(View v) {
        if (selectedKey == null) {
            Logger.debug("KeyBoardM", "No key selected !!!");
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.debug("KeyBoardM", "Edit P clicked. keyName-> " + selectedKey.keyNameIcon);
        // The mark placeholder has no properties to edit, so only a toast is shown.
        if (!TextUtils.equals(selectedKey.keyNameIcon, "ic_mark")) {
            if (AppState.levelJ0 == 0 &&
                    BaseTools.isPubgPackage(AppState.packageRoot) &&
                    AppState.deviceType == 0) {
                openEditor(0, selectedKey);
            } else {
                // The external editor takes over, and visible is cleared so a later show call can
                // rebuild the overlay.
                visible = false;
                keyboardListener.propertyEdit(selectedKey);
            }
        } else {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Attaches every non-null icon in one map to the canvas; all are shown, and they are enabled
     * (clickable) only in editing mode.
     */
    private void applyKeyViews(HashMap<SlotConfig, View> views, boolean visible, boolean showMoveIcons) {
        // 0x66 alpha is about 40 percent black, dimming the game behind the keys while editing;
        // otherwise the canvas is transparent.
        int backgroundColor = visible ? 0x66000000 : 0x00000000;
        canvasView.setBackgroundColor(backgroundColor);
        for (SlotConfig mKbtn : views.keySet()) {
            // When showMoveIcons is false, the four movement-type icons are left off the canvas.
            if (!showMoveIcons) {
                if (TextUtils.equals(mKbtn.keyNameIcon, "ic_fangxiangjian")
                        || TextUtils.equals(mKbtn.keyNameIcon, "ic_mouse")
                        || TextUtils.equals(mKbtn.keyNameIcon, "ic_rocker_l")
                        || TextUtils.equals(mKbtn.keyNameIcon, "ic_rocker_r")) {
                    continue;
                }
            }

            View view = views.get(mKbtn);
            if (view == null) {
                continue;
            }
            MyKeyBoardView imgBtn = (MyKeyBoardView) view;
            // Gun-related modes are tinted red and M 31 green; a fully transparent filter leaves
            // other icons unchanged.
            if (mKbtn.M == ConfigJNIParser.MGUN1()
                    || mKbtn.M == ConfigJNIParser.MGUN2()
                    || mKbtn.M == ConfigJNIParser.MGUNON()
                    || mKbtn.M == ConfigJNIParser.MGUNOFF()
                    || mKbtn.M == ConfigJNIParser.MGUNSHOT()) {
                imgBtn.setColorFilter(Color.parseColor("#ffff4040"));
            } else if (mKbtn.M == 31) {
                imgBtn.setColorFilter(Color.parseColor("#ff67e667"));
            } else {
                imgBtn.setColorFilter(Color.parseColor("#00000000"));
            }
            imgBtn.setEnabled(visible);
            imgBtn.setVisibility(View.VISIBLE);
            // A view can have only one parent, so this depends on hideViews having called
            // removeAllViews since the last show.
            canvasView.addView(imgBtn);
        }


    }

	/**
	 * Requires selectedKey and selectedView to be set. Moving the mark does not count as an edit
	 * of the layout.
	 */
	private void moveSelectedKey(int _left, int _top) {

        if (!TextUtils.equals(selectedKey.keyNameIcon, "ic_mark")) {
            setEdited(true);
        }
        placeView(_left, _top, (RelativeLayout.LayoutParams) selectedView.getLayoutParams(), selectedView);
    }

    /**
     * Shows a toast for each group the icon belongs to and returns false if it is in either group.
     * The two icon lists do not overlap, so at most one toast appears.
     */
    private boolean isSimpleEditSupported(SlotConfig _Mkbtn) {

        Logger.debug("KeyBoardM", "isSupportSimpleEdit: Name-> " + _Mkbtn.keyNameIcon +  ", P = " + _Mkbtn.P + ", M = " + _Mkbtn.M + ", R = " + _Mkbtn.R + ", D = " + _Mkbtn.D);
        Logger.debug("KeyBoardM", "isSupportSimpleEdit: " + _Mkbtn.toString());

        boolean isAllSupported = true;
        boolean isCommonSupported = true;
        // 检查单击转向，双击转向
        if (TextUtils.equals(_Mkbtn.keyNameIcon, "ic_roller")
                || TextUtils.equals(_Mkbtn.keyNameIcon, "ic_rocker_l")
                || TextUtils.equals(_Mkbtn.keyNameIcon, "ic_rocker_r")
                || TextUtils.equals(_Mkbtn.keyNameIcon, "ic_one")
                || TextUtils.equals(_Mkbtn.keyNameIcon, "ic_two")) {
            FloatToast.makeText(context, R.string.simple_edit_no_support_tips, Toast.LENGTH_SHORT).show();
            isAllSupported = false;
        }

        // 检查方向盘和鼠标
        if (TextUtils.equals(_Mkbtn.keyNameIcon, "ic_fangxiangjian")
                || TextUtils.equals(_Mkbtn.keyNameIcon, "ic_mouse")) {
            FloatToast.makeText(context, R.string.simple_edit_common_support_tips, Toast.LENGTH_SHORT).show();
            isCommonSupported = false;
        }

        return isAllSupported && isCommonSupported;
    }

    /**
     * The count is ignored; the overlay is rebuilt in editing mode with movement icons. hideViews
     * runs now, and show is posted, so the removal always comes first.
     */
    public void onKeyCountChanged(int i) {
        hideViews();
        show(true, true);
    }

    public String getKeyName() {
        return keyName;
    }


    /**
     * Applies each margin only if the whole view stays on screen. For example, width 80 and
     * screenWidth 1920 accept left 1839 and reject 1840, and a rejected axis keeps its previous
     * margin.
     */
    @SuppressLint("SetTextI18n")
    private void placeView(float _left, float _top, RelativeLayout.LayoutParams _params, View _view) {

    	float left = _left;
    	float top = _top;
    	int width = _view.getMeasuredWidth();
    	int height = _view.getMeasuredHeight();
    	// 按键不越过上下左右边界
    	if (left < AppState.screenWidth - width && left >= 0) {
    		_params.leftMargin = (int) left;
    	}
    	if (top < AppState.screenHeight - height && top >= 0) {
    		_params.topMargin = (int) top;
    	}
        _view.setLayoutParams(_params);

        // 更新坐标显示
        xText.setText(""+selectedKey.X);
        yText.setText(""+selectedKey.Y);
    }

    /**
     * Hides everything and makes later passive show calls return early until resumeOverlay.
     */
    public void pauseOverlay() {
        paused = true;
        hideViews();
    }

    /**
     * Shows the passive overlay without the edit panel.
     */
    public void resumeOverlay() {
        paused = false;
        show(false, false);
    }

    /**
     * Converts a placeholder key into the given icon type, or rejects it when that type is already
     * used too often.
     */
    private void changeMarkKey(String keyNameIcon, SlotConfig mKbtn) {
        Logger.debug("KeyBoardM", "changeMarkBtn: keyNameIcon-> " + keyNameIcon);

        // With no config given, the first "ic_mark" in markViews is the target; with none found,
        // nothing happens.
        if (mKbtn == null) {
            for (SlotConfig config : markViews.keySet()) {
                if (TextUtils.equals(config.keyNameIcon, "ic_mark")) {
                    mKbtn = config;
                    break;
                }
            }
        }

        if (mKbtn == null) {
            return;
        }

        boolean isLimited = false;
        // Counts across both maps. The five single-instance icons are allowed once and any other
        // icon twice; for example, a third copy of an icon already used twice is rejected with a
        // toast.
        int sameCount = countKeys(keyViews, markViews, keyNameIcon);
        if (TextUtils.equals(keyNameIcon, "ic_fangxiangjian")
                || TextUtils.equals(keyNameIcon, "ic_mouse")
                || TextUtils.equals(keyNameIcon, "ic_roller")
                || TextUtils.equals(keyNameIcon, "ic_rocker_l")
                || TextUtils.equals(keyNameIcon, "ic_rocker_r")) {
            if (sameCount >= 1) {
                isLimited = true;
            }
        } else {
            if (sameCount >= 2) {
                isLimited = true;
            }
        }

        if (isLimited) {
            if (toast != null) {
                toast.dismiss();
            }
            toast = FloatToast.makeToast(app, app.getString(R.string.keycount_max), 0);
            toast.show();
            return;
        }

        MyKeyBoardView imgBtn = (MyKeyBoardView) markViews.get(mKbtn);
        // Mode fields are set only for the direction pad, mouse and sticks; other icons keep the
        // config's existing M and R.
        mKbtn.keyNameIcon = keyNameIcon;
        if (TextUtils.equals(keyNameIcon, "ic_fangxiangjian")) {
            mKbtn.M = ConfigJNIParser.MWASD();
            mKbtn.R = 62;
        } else if (TextUtils.equals(keyNameIcon, "ic_mouse")) {
            mKbtn.M = 51;
            mKbtn.R = 0xFF;
            mKbtn.D = 8;
            // A mouse also gets a child config for its middle-button icon, set up with the
            // parser's values.
            SlotConfig Mbtn = new SlotConfig();
            Mbtn.P = ConfigJNIParser.ATTUP();
            Mbtn.keyNameIcon = "ic_mouse_zhong";
            Mbtn.M = ConfigJNIParser.MLKMOUSE();
            mKbtn.childKbtns.add(Mbtn);
        } else if (TextUtils.equals(keyNameIcon, "ic_rocker_l") || TextUtils.equals(keyNameIcon, "ic_rocker_r")) {
            mKbtn.M = ConfigJNIParser.MROCKER();
            mKbtn.R = 10;
        }

        // The existing view keeps its position and only its image changes.
        imgBtn.setImageResource(iconResIds.get(keyNameIcon));
        setEdited(true);
    }

    /**
     * Posts to the main looper so it can be called from any thread; the view does not exist yet
     * when this returns.
     */
    @SuppressLint("SetTextI18n")
    public void addKey(SlotConfig mKbtn, boolean isMark) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> addKeyView(mKbtn, isMark));
    }

    /**
     * Posted like addKey, so calls made after hideViews take effect in order.
     */
    public void show(boolean showMoveOption, boolean isSetting) {
        new Handler(Looper.getMainLooper()).post(() -> showOverlay(showMoveOption, isSetting));
    }

    /**
     * Keeps the marks as regular keys; their views stay on the canvas.
     */
    public void mergeMarks() {
        keyViews.putAll(markViews);
        markViews.clear();
    }

    /**
     * Each removeView throws when the view is not attached, so the edit panel has its own try
     * block and a failure there does not stop the canvas removal. removeAllViews detaches the key
     * icons so applyKeyViews can add them again later.
     */
    public void hideViews() {

        visible = false;

        try {
            windowManager.removeView(editKeyboardView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvasView.removeAllViews();
            windowManager.removeView(canvasView);
            windowManager.removeView(keySwitchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isChanged() {
        return edited;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Drops only the map entries; any mark views stay on the canvas until hideViews removes them.
     */
    public void clearMarks() {
        markViews.clear();
    }

    /**
     * Static, so it affects every manager instance.
     */
    public static void setSuspended(boolean _suspended) {
        suspended = _suspended;
    }

    public void setKeyboardListener(IKeyboardEvent keyboardEventListener) {
        keyboardListener = keyboardEventListener;
    }

    public void setBlocked(boolean _blocked) {
        blocked = _blocked;
    }

    public void setEdited(boolean _edited) {
        edited = _edited;
    }

    /**
     * Converts the mark (or the mark entry with the selected key's icon) into the key for the
     * given icon, possibly by asking first.
     */
    public void changeMark(int keyCode, String str) {
        Logger.debug("KeyBoardM", "changeMark: icon-> " + str + ", keyCode = " + keyCode);
        if (!TextUtils.equals(pendingIcon, "")) {
            Logger.debug("KeyBoardM", "mKeyNameIcon is not null !!!");
            return;
        }

        SlotConfig mKbtn = null;
        // The "ic_mark" placeholder is preferred; failing that, a mark entry with the same icon as
        // the selected key is used.
        for (SlotConfig config : markViews.keySet()) {
            if (TextUtils.equals(config.keyNameIcon, "ic_mark")) {
                mKbtn = config;
                break;
            }
        }

        if (mKbtn == null) {
        	if (selectedKey != null) {
                for (SlotConfig config : markViews.keySet()) {
                    if (TextUtils.equals(config.keyNameIcon, selectedKey.keyNameIcon)) {
                    	mKbtn = config;
                        break;
                    }
                }
                Logger.debug("KeyBoardM", "changeMarkBtn: Change selected btn " + selectedKey.keyNameIcon);
			}
            if (mKbtn == null) {
                Logger.debug("KeyBoardM", "changeMark: No mark key.");
                return;
            } else {
                Logger.debug("KeyBoardM", "changeMarkBtn: Change selected btn " + mKbtn.keyNameIcon);
            }
        }

        // 短时间内重复的按键不处理
        if (lastMarkCode > 128 && lastMarkCode < 224) {
            if (System.currentTimeMillis() - lastMarkTime < 800) {
                return;
            }
        }
        lastMarkCode = keyCode;
        lastMarkTime = System.currentTimeMillis();



        // For deviceType 0, a WASD key is refused if a direction pad exists, and the first one
        // triggers the choice window.
        if (AppState.deviceType == 0) {
            if (TextUtils.equals(str, "ic_w")
                    || TextUtils.equals(str, "ic_a")
                    || TextUtils.equals(str, "ic_s")
                    || TextUtils.equals(str, "ic_d")) {

                // 检测是否有方向键
                boolean hasFANGXIANGJIAN = false;
                int count = 0;
                HashMap<SlotConfig, View> mySlotsMap = new HashMap();
                mySlotsMap.putAll(keyViews);
                mySlotsMap.putAll(markViews);

                // The merged copy lets both maps be checked in one loop.
                for (SlotConfig config : mySlotsMap.keySet()) {
                    if (TextUtils.equals(config.keyNameIcon, "ic_fangxiangjian")) {
                        hasFANGXIANGJIAN = true;
                    }
                }

                if (hasFANGXIANGJIAN) {
                    if (toast != null) {
                        toast.dismiss();
                    }
                    toast = FloatToast.makeToast(app, app.getString(R.string.keycount_max), 0);
                    toast.show();
                    return;
                }

                // 检测是否有wasd键
                for (SlotConfig config : mySlotsMap.keySet()) {
                    switch (config.keyNameIcon) {
                        case "ic_a":
                        case "ic_s":
                        case "ic_d":
                        case "ic_w":
                            count++;
                            break;
                        default:
                            break;
                    }
                }

                // No WASD key yet, so the user picks a single key or a direction pad; pendingIcon
                // holds the choice until confirm or cancel.
                if (count == 0) {
                    pendingIcon = str;

                    titleText.setText(R.string.add_as);
                    titleText.append(" ");

                    switch (str) {
                        case "ic_a":
                            titleText.append("A");
                            break;
                        case "ic_d":
                            titleText.append("D");
                            break;
                        case "ic_s":
                            titleText.append("S");
                            break;
                        case "ic_w":
                            titleText.append("W");
                            break;
                        default:
                            break;
                    }
                    // Uses the full-screen parameters with whatever flags showOverlay last set,
                    // and always opens on the solid option.
                    windowManager.addView(keySwitchView, mainLayoutParams);
                    selectMode = 0;
                    firstIcon.setImageResource(R.mipmap.ic_shixin);
                    secondIcon.setImageResource(R.mipmap.ic_kongxin);

                    return;

                }
            }
        }

        // Any other case converts directly, subject to changeMarkKey's count limits.
        changeMarkKey(str, mKbtn);

    }

    /**
     * Clears the map only; views already on the canvas stay until hideViews.
     */
    public void clearKeys() {
        keyViews.clear();
    }

    /**
     * Only the config is cleared; selectedView and its enlarged scale are left as they are.
     */
    public void clearSelection() {
        selectedKey = null;
    }

    /**
     * Null or empty maps add nothing. For example, one match in keyViews and one in markViews give
     * 2.
     */
    private int countKeys(HashMap<SlotConfig, View> views1, HashMap<SlotConfig, View> views2, String str) {
        int count = 0;
        if (views1 != null && views1.size() > 0) {
            for (SlotConfig keyConfig : views1.keySet()) {
                if (TextUtils.equals(str, keyConfig.keyNameIcon)) {
                    count++;
                }
            }
        }

        if (views2 != null && views2.size() > 0) {
            for (SlotConfig keyConfig : views2.keySet()) {
                if (TextUtils.equals(str, keyConfig.keyNameIcon)) {
                    count++;
                }
            }
        }

        return count;
    }

    private void openEditor(int category, SlotConfig keyConfig) {
        // Category 0 with a config is the simple property editor, which first checks that the icon
        // supports it.
        if (category == 0 && keyConfig != null) {
            if (!isSimpleEditSupported(keyConfig)) {
                return;
            }
        }

        if (keySelectDialog == null) {
            keySelectDialog = new KeySelectDialog(context);
        }

        // The overlay windows are removed before the dialog opens. A dialog that is already
        // showing is left untouched.
        if (!keySelectDialog.isShowing()) {
            hideViews();
            keySelectDialog.setup(this, category, keyConfig);
            keySelectDialog.show();
        }
    }

    /**
     * Dismisses the dialog if one was ever created.
     */
    public void cancelPending() {
        if (keySelectDialog != null) {
            keySelectDialog.dismiss();
        }
    }

    /**
     * Looks the config up in both maps using equals, and removes it from the map and the canvas.
     * The loop breaks right after the removal, so iteration never goes on after the map changes.
     */
    private void removeKey(SlotConfig mKbtn) {
        if (mKbtn == null) return;

        Set<SlotConfig> disSet = keyViews.keySet();
        for (SlotConfig config : disSet) {
            if (mKbtn.equals(config)) {
                View view = keyViews.get(config);
                keyViews.remove(config);
                canvasView.removeView(view);
                if (!TextUtils.equals(mKbtn.keyNameIcon, "ic_mark")) {
                    setEdited(true);
                }
                break;
            }
        }

        disSet = markViews.keySet();
        for (SlotConfig config : disSet) {
            if (mKbtn.equals(config)) {
                View view = markViews.get(config);
                markViews.remove(config);
                canvasView.removeView(view);
                if (!TextUtils.equals(mKbtn.keyNameIcon, "ic_mark")) {
                    setEdited(true);
                }
                break;
            }
        }
    }

    /**
     * Removes only the first "ic_mark" found, breaking right after the removal.
     */
    public void removeMarkKey() {
        Set<SlotConfig> disSet = markViews.keySet();
        for (SlotConfig config : disSet) {
            if (TextUtils.equals(config.keyNameIcon, "ic_mark")) {
                View view = markViews.get(config);
                canvasView.removeView(view);
                markViews.remove(config);
                break;
            }
        }
    }

    /**
     * Moves the selection by one step per call, and both selectedKey and selectedView must be
     * non-null. The center stays strictly between half a size and the bound minus half a size. For
     * example, width 80 and screenWidth 1920 give X in 41..1879. The layout is re-applied even when
     * neither axis changes.
     */
    private void nudgeSelected(int dx, int dy) {

        SlotConfig selected = selectedKey;

        int y = selected.Y + dy;
        int x = selected.X + dx;
        int width = selectedView.getMeasuredWidth();
        int height = selectedView.getMeasuredHeight();

        // Each axis is checked separately, so at an edge the other axis can still move.
        if (y > height / 2 && y < AppState.screenHeight - height / 2) {
            selectedKey.Y = y;
        }
        if (x > width / 2 && x < AppState.screenWidth - width / 2) {
            selectedKey.X = x;
        }

        // Passes the top-left corner, since placeView works on margins.
        moveSelectedKey(selectedKey.X - width / 2, selectedKey.Y - height / 2);

    }

    /**
     * A null listener is ignored, so the button keeps any listener it already had.
     */
    public void setSaveListener(View.OnClickListener onClickListener) {
        if (onClickListener == null) return;

        saveButton.setOnClickListener(onClickListener);
    }

    public void setCancelListener(View.OnClickListener onClickListener) {
        if (onClickListener == null) return;

        cancelButton.setOnClickListener(onClickListener);
    }

    /**
     * The pending choice state is reset first, even when a gate below stops the show.
     */
    private void showOverlay(boolean showMoveOption, boolean isSetting) {
        pendingIcon = "";
        selectMode = 0;
        if (suspended) {
            return;
        }
        // Shows nothing unless AppState.flagD0 is set.
        if (!AppState.flagD0) {
            return;
        }

        if (blocked) {
            return;
        }

        if (visible) return;
        // Editing mode makes the canvas touchable and sets visible; the passive mode is not
        // touchable, so touches reach the app below. The passive mode does not set visible.
        if (showMoveOption) {
            visible = true;
            mainLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        } else {
            if (paused) {
                return;
            }
            mainLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE |
                    LayoutParams.FLAG_NOT_TOUCHABLE |
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        try {
            // isSetting decides whether movement icons are attached.
            applyKeyViews(keyViews, showMoveOption, isSetting);
            applyKeyViews(markViews, showMoveOption, isSetting);

            // Reset the scale of all keys
            resetScales();

            // Current key
            if (selectedView != null) {
                selectedView.setScaleX(selectedScale);
                selectedView.setScaleY(selectedScale);
            }
            // addView throws if the canvas is already attached; the exception is caught and
            // printed.
            windowManager.addView(canvasView, mainLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showMoveOption) {
            try {
                // The edit panel is added only in editing mode, on top of the canvas.
                windowManager.addView(editKeyboardView, editLayoutParams);
                // The add-key button is shown only for deviceType 0 with a package accepted by
                // isPubgPackage.
                if (AppState.deviceType == 0 && BaseTools.isPubgPackage(AppState.packageRoot)) {
                    keyEditButton.setVisibility(View.VISIBLE);
                } else {
                    keyEditButton.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Both coordinate labels show 0 while no key is selected.
     */
    public void resetCoords() {
        xText.setText("0");
        yText.setText("0");
    }


    public void setLocked(boolean _locked) {
        locked = _locked;
    }

    /**
     * Setting a name always unlocks as well.
     */
    public void setKeyName(String _name) {
        setLocked(false);
        keyName = _name;
    }

    /**
     * Searches keyViews, then markViews. HashMap order is not fixed, so with duplicate icons any
     * match may be returned.
     */
    public SlotConfig findKey(String str) {
        if (str == null) return null;
        SlotConfig mKbtn = null;
        for (SlotConfig config : keyViews.keySet()) {
            if (str.equals(config.keyNameIcon)) {
                mKbtn = config;
                break;
            }
        }

        if (mKbtn == null) {
            for (SlotConfig config : markViews.keySet()) {
                if (str.equals(config.keyNameIcon)) {
                    mKbtn = config;
                    break;
                }
            }
        }

        return mKbtn;
    }

    /**
     * Swaps in the left, center and right slot configs from AppState, then returns the key set.
     */
    public Set<SlotConfig> collectKeys() {
        SlotConfig mKbtn, oldKbtn;
        if (AppState.leftSlot != null) {
            oldKbtn = null;
            for (SlotConfig config : keyViews.keySet()) {
                // Only the first entry with M 25 is removed, and only after the loop ends, so the
                // map is not changed while it is being iterated.
                if (config.M == 25) {
                    oldKbtn = config;
                    break;
                }
            }
            if (oldKbtn != null) {
                keyViews.remove(oldKbtn);
            }
            mKbtn = AppState.leftSlot;
            // The slot is stored with a null view, matching how addKeyView stores these modes.
            keyViews.put(mKbtn, null);
        }

        if (AppState.rightSlot != null) {
            oldKbtn = null;
            for (SlotConfig config : keyViews.keySet()) {
                if (config.M == 26) {
                    oldKbtn = config;
                    break;
                }
            }
            if (oldKbtn != null) {
                keyViews.remove(oldKbtn);
            }
            mKbtn = AppState.rightSlot;
            keyViews.put(mKbtn, null);
        }

        if (AppState.centerSlot != null) {
            oldKbtn = null;
            for (SlotConfig config : keyViews.keySet()) {
                if (config.M == 27) {
                    oldKbtn = config;
                    break;
                }
            }
            if (oldKbtn != null) {
                keyViews.remove(oldKbtn);
            }
            mKbtn = AppState.centerSlot;
            keyViews.put(mKbtn, null);
        }

        // Logs the three slot entries.
        for (SlotConfig config : keyViews.keySet()) {
            switch (config.M) {
                case 25:
                case 26:
                case 27:
                    Logger.debug("FloatViewKeyM", "" + config.toString());
                    break;
                default:
                    break;
            }
        }

        // keySet is a live view of the map, so later changes to keyViews show through it.
        return keyViews.keySet();
    }
}
