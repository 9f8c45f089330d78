/*
 * Lets the user place the child keys of one key configuration on screen, using two overlay
 * windows. One is a full-screen translucent canvas with one key view per child; the other is a
 * draggable control panel at the top. Each SlotConfig's X and Y hold the key's centre, while its
 * view is placed by top-left margins, so every move converts between the two using half the
 * measured size. The user picks a key by tapping it, and the arrows, a held arrow or a drag of the
 * picked key then write new coordinates straight into its SlotConfig. Callers set the listener,
 * call loadChildKeys, then show, and call hide when done.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.Interface.IFloatViewDefineEvent;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MyCanvasView;
import com.pelriren.ralrevan.widget.MyKeyBoardView;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.gameconfig.AppState;
import app.gameconfig.SlotConfig;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class KeyEditOverlay {
    private final Context context;
    private final float scale = 1.5f;
    private IFloatViewDefineEvent defineListener;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams canvasParams, managerParams;
    private final MyCanvasView canvasView;
    private final View managerView;
    private final TextView xText;
    private final TextView yText;
    private final View upButton;
    private final View leftButton;
    private final View rightButton;
    private final View downButton;
    private final View macroListView;
    private final View keyPositionPanel;
    private final ImageView toggleIcon;
    /**
     * Maps an icon name to its drawable resource id. addKeyView looks it up by keyNameIcon.
     */
    private final HashMap<String, Integer> keyIconRes = KeyIcons.getIconsByName();
    private final int edgeMargin=50;
    /**
     * Holds one view per child key, in the same order as parentKey.childKbtns. An index in one
     * list names the same key in the other, and add and delete rely on this.
     */
    private final Vector<View> keyViews = new Vector<>();
    private boolean shown = false;
    /**
     * The key whose children are being edited. It is set by loadChildKeys, which must run before
     * add or delete is tapped, because both read its child list.
     */
    private SlotConfig parentKey;
    /**
     * The picked key and its view are either both null or both set. Arrow moves and drags act only
     * on this pair.
     */
    private SlotConfig selectedKey;
    private MyKeyBoardView selectedView;

    public KeyEditOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        canvasView = (MyCanvasView) View.inflate(context, R.layout.floatview_edit_define, null);
        // An alpha of 0x66 makes the canvas black at about 40% opacity, so the screen beneath
        // stays visible behind the keys.
        canvasView.setBackgroundColor(0x66000000);
        managerView = LayoutInflater.from(context).inflate(R.layout.edit_macro_manager_view, null);
        xText = managerView.findViewById(R.id.tv_x);
        yText = managerView.findViewById(R.id.tv_y);
        upButton = managerView.findViewById(R.id.iv_edit_macro_up);
        leftButton = managerView.findViewById(R.id.iv_edit_macro_left);
        rightButton = managerView.findViewById(R.id.iv_edit_macro_right);
        downButton = managerView.findViewById(R.id.iv_edit_macro_down);
        macroListView = managerView.findViewById(R.id.rv_macro_edit);
        keyPositionPanel = managerView.findViewById(R.id.ll_macro_key_position);
        toggleIcon = managerView.findViewById(R.id.iv_macro_position_show_or_hide);
        initLayoutParams();
        bindListeners();
    }

    /**
     * Each of the four arrow tap handlers moves the picked key one pixel, or shows a toast when no
     * key is picked.
     */
    private void moveDown(View v) {
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        moveSelectedKey(0, 1);
    }

    private void moveRight(View v) {
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        moveSelectedKey(1, 0);
    }

    /**
     * Tapping the picked key again unpicks it, restores its normal size and shows 0, 0. Tapping
     * another key returns every key to normal size, enlarges the new one 1.5 times and shows its
     * centre coordinates.
     */
    private void selectKey(SlotConfig key, MyKeyBoardView view, View v) {
        if (selectedKey == key) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            selectedKey = null;
            selectedView = null;
            xText.setText("0");
            yText.setText("0");
            return;
        }
        resetScales();
        view.setScaleX(1.5f);
        view.setScaleY(1.5f);
        selectedKey = key;
        selectedView = view;
        xText.setText(key.X + "");
        yText.setText(key.Y + "");
    }

    private void placeView(int i, int j) {
        setViewPosition(i, j, (RelativeLayout.LayoutParams) selectedView.getLayoutParams(), selectedView);
    }

    /**
     * Writes the top-left position into the view's margins, on each axis only when the value lies
     * in 0 to (screen size minus view size). The text fields then show the picked key's centre,
     * not x and y, so selectedKey must be set before this runs.
     */
    private void setViewPosition(float x, float y, RelativeLayout.LayoutParams lp, View view) {
        MyKeyBoardView keyBoardView = (MyKeyBoardView) view;
        int viewWidth = keyBoardView.getMeasuredWidth();
        int viewHeight = keyBoardView.getMeasuredHeight();
        if (x < AppState.screenWidth - viewWidth && x >= 0) {
            lp.leftMargin = (int) x;
        }
        if (y < AppState.screenHeight - viewHeight && y >= 0) {
            lp.topMargin = (int) y;
        }
        view.setLayoutParams(lp);
        xText.setText("" + selectedKey.X);
        yText.setText("" + selectedKey.Y);
    }

    /**
     * Moves the picked key's centre by dx and dy. Each axis is kept only while the centre stays
     * strictly more than half the view's size from both edges. On a 1080 px screen with a 100 px
     * key, X may range from 51 to 1029, so a key at X 51 ignores a move left. The view is then
     * placed at the centre minus half its size.
     */
    private void moveSelectedKey(int dx, int dy) {
        int posY = selectedKey.Y + dy;
        int posX = selectedKey.X + dx;
        int width = selectedView.getMeasuredWidth();
        int height = selectedView.getMeasuredHeight();
        if (posY > height / 2 && posY < AppState.screenHeight - height / 2) {
            selectedKey.Y = posY;
        }
        if (posX > width / 2 && posX < AppState.screenWidth - width / 2) {
            selectedKey.X = posX;
        }
        placeView(selectedKey.X - width / 2, selectedKey.Y - height / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindKeyTouch(SlotConfig key, MyKeyBoardView target) {
        target.measure(0, 0);
        target.setOnTouchListener(new View.OnTouchListener() {
            private float offsetX = 0;
            private float offsetY = 0;
            private float x = 0;
            private float y = 0;
            private float startX = 0;
            private float startY = 0;
            private float moveX = 0;
            private float moveY = 0;
            private Vector<MotionEvent> moveEvents = new Vector<>();

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the picked key's view can be dragged. For any other key the listener
                // returns false, so the tap reaches the click listener and picks that key.
                if (selectedKey == null) return false;
                if (selectedKey != key) return false;
                // The list is cleared on each press and grows with every event of the gesture.
                // Only its size is used, to tell a drag from a tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) moveEvents.clear();
                moveEvents.add(event);
                int realWidth = selectedView.getMeasuredWidth();
                int realHeight = selectedView.getMeasuredHeight();
                // ACTION_DOWN records the finger's raw position and the key's starting centre;
                // each later move is measured from these.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    offsetX = event.getRawX();
                    offsetY = event.getRawY();
                    startX = selectedKey.X;
                    startY = selectedKey.Y;
                    moveX = startX;
                    moveY = startY;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each direction has its own bound. A move right or down is kept only while
                    // the centre plus half the size stays inside the screen. A move left or up is
                    // kept only while the centre stays more than half the size from the edge. A
                    // move outside the bound leaves moveX or moveY at the last accepted value:
                    // starting at X 500 with a 100 px key on a 1080 px screen, a finger moved 600
                    // px right stops below 1030.
                    if (event.getRawX() > offsetX) {
                        if (startX + (event.getRawX() - offsetX) + realWidth / 2f < AppState.screenWidth) {
                            moveX = startX + (event.getRawX() - offsetX);
                        }
                    } else {
                        if (startX - (offsetX - event.getRawX()) > realWidth / 2f) {
                            moveX = startX - (offsetX - event.getRawX());
                        }
                    }
                    if (event.getRawY() > offsetY) {
                        if (startY + (event.getRawY() - offsetY) + realHeight / 2f < AppState.screenHeight) {
                            moveY = startY + (event.getRawY() - offsetY);
                        }
                    } else {
                        if (startY - (offsetY - event.getRawY()) > realHeight / 2f) {
                            moveY = startY - (offsetY - event.getRawY());
                        }
                    }
                    // The SlotConfig is updated on every move, so the new position stays even if
                    // the gesture is cancelled.
                    selectedKey.X = (int) moveX;
                    selectedKey.Y = (int) moveY;
                    placeView((int) moveX - realWidth / 2, (int) moveY - realHeight / 2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    int count = moveEvents.size();
                    if (count > 10) {
                        moveEvents.clear();
                        return true;
                    }
                    moveEvents.clear();
                }
                return false;
            }
        });
        target.setOnClickListener(v -> selectKey(key, target, v));
    }

    /**
     * Takes the first recorded move and sets the window position to the raw finger position minus
     * the offset saved at ACTION_DOWN. It then removes that event and returns true. If the list
     * holds no move, as on release, the list is cleared and false is returned. Every call leaves
     * the list empty, so each call sees only the event just added.
     */
    private boolean dragWindow(View v, WindowManager.LayoutParams lp, float touchX, float touchY, Vector<MotionEvent> eventRecorder) {
        for (MotionEvent nextEvent : eventRecorder) {
            if (nextEvent.getAction() == MotionEvent.ACTION_MOVE) {
                lp.x = (int) (nextEvent.getRawX() - touchX);
                lp.y = (int) (nextEvent.getRawY() - touchY);
                windowManager.updateViewLayout(v, lp);
                eventRecorder.remove(nextEvent);
                return true;
            }
        }
        eventRecorder.clear();
        return false;
    }

    /**
     * Creates the view for one key and adds it to the canvas, with margins that put the view's
     * centre on the key's X and Y. A keyNameIcon missing from keyIconRes makes get return null,
     * and unboxing that null throws NullPointerException.
     */
    private void addKeyView(SlotConfig key) {
        Context context1 = canvasView.getContext();
        MyKeyBoardView chooseKey = new MyKeyBoardView(context1);
        // The view is added to keyViews before setNum runs, so the first key is numbered 1 and
        // each number is its index plus one.
        keyViews.add(chooseKey);
        chooseKey.setImageResource(keyIconRes.get(key.keyNameIcon));
        chooseKey.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chooseKey.getLayoutParams();
        params.leftMargin = key.X - chooseKey.getMeasuredWidth() / 2;
        params.topMargin = key.Y - chooseKey.getMeasuredHeight() / 2;
        // Only margins at or past the screen edge are pulled back, to the screen size minus the
        // view size. For example, X 1200 with a 100 px key gives a margin of 1150, which becomes
        // 980 on a 1080 px screen. Negative margins are kept as they are.
        if (params.leftMargin >= AppState.screenWidth) {
            params.leftMargin = AppState.screenWidth - chooseKey.getMeasuredWidth();
        }
        if (params.topMargin >= AppState.screenHeight) {
            params.topMargin = AppState.screenHeight - chooseKey.getMeasuredHeight();
        }
        chooseKey.setLayoutParams(params);
        chooseKey.setNum(keyViews.size());
        bindKeyTouch(key, chooseKey);
        canvasView.addView(chooseKey);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        macroListView.setOnClickListener(this::onDefineClick);

        managerView.findViewById(R.id.rv_macro_delete).setOnClickListener(this::onDeleteMacro);

        managerView.findViewById(R.id.rv_macro_add).setOnClickListener(this::onAddMacro);

        toggleIcon.setOnClickListener(this::onToggleVisibility);

        managerView.findViewById(R.id.rv_macro_save).setOnClickListener(this::onSaveClick);

        upButton.setOnClickListener(this::moveUp);

        // Holding an arrow repeats the one-pixel move every 50 ms until ACTION_UP or ACTION_CANCEL.
        // Timer runs on its own thread, so each step is posted to the main looper before it touches
        // views. Returning false keeps the button's single-step click working.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            Timer timer;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancelling any earlier timer first stops a second press from leaving two
                        // timers running.
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        // The first step comes after 50 ms. Holding for half a second gives about
                        // ten steps, plus the one-pixel click on release.
                        timer.schedule(new TimerTask() {
                            private void doMove() {
                                // With no key picked the timer does nothing; the toast comes only
                                // from the click on release.
                                if (selectedKey == null) {
                                    return;
                                }
                                moveSelectedKey(0, -1);
                            }

                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(this::doMove);
                            }
                        }, 50, 50);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        timer.cancel();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        leftButton.setOnClickListener(this::moveLeft);

        // Same hold-to-repeat as the up arrow, moving the centre one pixel left per step.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            Timer timer;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void doMove() {
                                if (selectedKey == null) {
                                    return;
                                }
                                moveSelectedKey(-1, 0);
                            }

                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(this::doMove);
                            }
                        }, 50, 50);

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        timer.cancel();
                        break;

                    default:
                        break;
                }
                return false;

            }
        });

        downButton.setOnClickListener(this::moveDown);

        // Same hold-to-repeat, moving the centre one pixel down per step.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            Timer timer;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void doMove() {
                                if (selectedKey == null) {
                                    return;
                                }
                                moveSelectedKey(0, 1);
                            }

                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(this::doMove);
                            }
                        }, 50, 50);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        timer.cancel();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        rightButton.setOnClickListener(this::moveRight);

        // Same hold-to-repeat, moving the centre one pixel right per step.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            Timer timer;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            private void doMove() {
                                if (selectedKey == null) {
                                    return;
                                }
                                moveSelectedKey(1, 0);
                            }

                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(this::doMove);
                            }
                        }, 50, 50);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        timer.cancel();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // Drags the panel. ACTION_DOWN stores the finger's offset from the window's x and y, and
        // returns true so the rest of the gesture comes here. Each later event goes through
        // dragWindow. Because only the finger's change is applied, the drag stays correct even
        // though CENTER_HORIZONTAL makes x an offset from the centred position.
        managerView.setOnTouchListener(new View.OnTouchListener() {
            private float xPoint = 0;
            private float yPoint = 0;
            private Vector<MotionEvent> eventRecorder = new Vector<>();

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    xPoint = motionEvent.getRawX() - managerParams.x;
                    yPoint = motionEvent.getRawY() - managerParams.y;
                    return true;
                } else {
                    eventRecorder.add(motionEvent);
                    return dragWindow(view, managerParams, xPoint, yPoint, eventRecorder);
                }
            }
        });
    }

    /**
     * Returns every key view on the canvas to normal size, so only the newly picked key appears
     * enlarged.
     */
    private void resetScales() {
        for (int i = 0; i < canvasView.getChildCount(); i++) {
            View view = canvasView.getChildAt(i);
            if (view instanceof MyKeyBoardView) {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        }
    }

    private void initLayoutParams() {
        // The canvas window fills the screen, with default gravity and no position set.
        canvasParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(canvasParams);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            canvasParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvasParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            canvasParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        canvasParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch modal, like the panel. Because the canvas fills the screen,
        // touches outside the panel still land on it.
        canvasParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        canvasParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        canvasParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        managerParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(managerParams);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            managerParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            managerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            managerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        managerParams.format = PixelFormat.RGBA_8888;
        managerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // The panel is centred horizontally at the top. Its x and y are offsets from there, and
        // dragWindow changes them.
        managerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        managerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        managerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Passes the picked key to the listener. setDefineListener must have run first, or a tap
     * throws NullPointerException.
     */
    private void onDefineClick(View v) {
        if (selectedKey != null) {
            defineListener.OnClickDefineKbtn(selectedKey);
        } else {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the last child and the view at the same index, which relies on keyViews matching
     * childKbtns. If that view was the picked one, the pick is cleared so that arrows and drags
     * cannot act on a removed key.
     */
    private void onDeleteMacro(View v) {
        if (parentKey.childKbtns.size() > 0) {
            int removeIndex = parentKey.childKbtns.size() - 1;
            parentKey.childKbtns.remove(removeIndex);
            View removeView = keyViews.get(removeIndex);
            canvasView.removeView(removeView);
            keyViews.remove(removeIndex);
            if (removeView == selectedView) {
                selectedKey = null;
                selectedView = null;
            }
        } else {
            FloatToast.makeText(context, R.string.no_macro_key_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private void onAddMacro(View v) {
        // A key holds at most 16 children. New keys are laid out in rows of six, 150 px apart,
        // starting from (300, 350). The seventh key (index 6) goes to X 300, Y 500, and the
        // sixteenth to X 750, Y 650.
        if (parentKey.childKbtns.size() < 16) {
            SlotConfig newChildKey = new SlotConfig();
            newChildKey.D = 2;
            newChildKey.M = ConfigJNIParser.MKEYNORMAL();
            newChildKey.P = ConfigJNIParser.ATTDEFINE();
            newChildKey.keyNameIcon = parentKey.keyNameIcon;
            newChildKey.X = parentKey.childKbtns.size() % 6 * 150 + 300;
            newChildKey.Y = parentKey.childKbtns.size() / 6 * 150 + 350;
            // The view is added before the child, so both land at the same index in their lists.
            addKeyView(newChildKey);
            parentKey.childKbtns.add(newChildKey);
        } else {
            FloatToast.makeText(context, R.string.macro_out_of_max_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private void onToggleVisibility(View v) {
        if (keyPositionPanel.isShown()) {
            keyPositionPanel.setVisibility(View.GONE);
            toggleIcon.setImageResource(R.mipmap.floatview_show);
        } else {
            keyPositionPanel.setVisibility(View.VISIBLE);
            toggleIcon.setImageResource(R.mipmap.floatview_hide);
        }
    }

    private void onSaveClick(View v) {
        // Save only notifies the listener; the coordinates were already written into the
        // SlotConfig objects as the keys moved.
        defineListener.OnClickOver();
    }

    private void moveUp(View v) {
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        moveSelectedKey(0, -1);
    }

    private void moveLeft(View v) {
        if (selectedKey == null) {
            FloatToast.makeText(context, R.string.pls_select_edit_key, Toast.LENGTH_SHORT).show();
            return;
        }
        moveSelectedKey(-1, 0);
    }

    public void setDefineListener(IFloatViewDefineEvent listener) {
        this.defineListener = listener;
    }

    /**
     * Builds one view per child in list order and keeps the key for add and delete. Call it after
     * construction or hide, when the canvas holds no key views, and before show.
     */
    public void loadChildKeys(SlotConfig key) {
        keyViews.clear();
        parentKey = key;
        for (SlotConfig child : key.childKbtns) {
            addKeyView(child);
        }
    }

    public void show() {
        // The shown flag makes repeated show or hide calls do nothing. The canvas is added before
        // the panel, so the panel sits above it.
        if (shown) {
            return;
        }
        windowManager.addView(canvasView, canvasParams);
        windowManager.addView(managerView, managerParams);
        shown = true;
    }

    public void hide() {
        if (!shown) return;
        // Key views are taken off the canvas before the windows are removed, so the next
        // loadChildKeys starts with an empty canvas. The pick and parentKey are kept.
        for (View v : keyViews) {
            canvasView.removeView(v);
        }
        shown = false;
        windowManager.removeView(managerView);
        windowManager.removeView(canvasView);
        keyViews.clear();
    }

}
