package app.overlay;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbemex.AISocket.AIClient;
import com.galbemex.AISocket.MainLooperHandler;
import com.pelriren.ralrevan.Interface.IPressGunApply;
import com.pelriren.ralrevan.adapter.PeijianAdapter;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.AIGunUtils;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.widget.PressGunSeekbar;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import app.gameconfig.bean.AccessorySelectBean;
import app.gameconfig.bean.DynamicRange;
import app.gameconfig.bean.FactorBean;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AI gun overlays. The float view holds the status bar (weapon, posture, intensity, scope
 * state), the 6x/8x sight switch and the tuning panel (intensity seekbar, accessories, icon scale
 * and AI click range). Beside it: the recognition-area page, a prompt and the dynamic recoil
 * editor. Results go to the service's AI handler: 88 areas saved (obj = JSON), 94 accessories
 * changed, 95 recalculate, 96 intensity set by hand (arg1), 99 save the AI click range.
 * Methods that the service calls from worker threads post their view work to the main thread.
 */
public class AiGunOverlay {

    private static final String TAG = "AiGunOverlay";

    /**
     * The recognition areas that the AI server reads. The first seven have a view on the area page;
     * the rest go out empty and the server finds them itself.
     */
    private static final String[] RECT_KEYS = {"gunRect1", "gunRect2", "sightRect", "dunRect", "paRect",
            "sight1Rect", "sight2Rect", "bagTagRect", "muzzle1Rect", "muzzle2Rect", "grip1Rect", "grip2Rect",
            "butt1Rect", "butt2Rect"};

    private final Service service;

    private final MainLooperHandler aiHandler;

    private final AIGunUtils gunUtils;

    private final IPressGunApply pressGunApply;

    private final WindowManager windowManager;

    private final PrefsHelper prefs;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private View floatView, statusBar, panel, scaleView, rectPage, promptView, dynamicView;

    private TextView upperText, subText, middleText, lowerText, sightSwitch, weaponText, sensitivityText,
            scaleResultText, promptText, promptOk;

    private PressGunSeekbar rangeSeekbar, clickRangeSeekbar;

    private PeijianAdapter muzzleAdapter, gripAdapter, buttAdapter, sightAdapter;

    private View[] rectViews;

    private EditText dynamicEdit;

    private WindowManager.LayoutParams floatParams, rectParams, promptParams, dynamicParams;

    private boolean running = false, panelVisible = false, rectShown = false, promptShown = false,
            dynamicShown = false;

    private volatile boolean sightSwitchShown = false;

    private Runnable promptAction;

    private float downX, downY;

    private final Runnable showFloatView = this::addFloatView;

    private final Runnable showRectPage = this::addRectPage;

    public AiGunOverlay(Service service, MainLooperHandler aiHandler, AIGunUtils gunUtils,
                        IPressGunApply pressGunApply) {
        this.service = service;
        this.aiHandler = aiHandler;
        this.gunUtils = gunUtils;
        this.pressGunApply = pressGunApply;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        prefs = PrefsHelper.getDefault(service);
        initViews();
        initLayoutParams();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(service);
        floatView = inflater.inflate(R.layout.floatview_aigun, null);
        statusBar = floatView.findViewById(R.id.ll_aigun_status);
        upperText = floatView.findViewById(R.id.tv_aigun_upper);
        subText = floatView.findViewById(R.id.tv_aigun_sub);
        middleText = floatView.findViewById(R.id.tv_aigun_middle);
        lowerText = floatView.findViewById(R.id.tv_aigun_lower);
        sightSwitch = floatView.findViewById(R.id.tv_aigun_sight_switch);
        panel = floatView.findViewById(R.id.ll_aigun_panel);
        weaponText = floatView.findViewById(R.id.tv_aigun_weapon);
        sensitivityText = floatView.findViewById(R.id.tv_aigun_sensitivity);
        rangeSeekbar = floatView.findViewById(R.id.psb_aigun_range);
        scaleView = floatView.findViewById(R.id.ll_aigun_scale);
        clickRangeSeekbar = floatView.findViewById(R.id.psb_aigun_click_range);
        scaleResultText = floatView.findViewById(R.id.tv_aigun_scale_result);
        muzzleAdapter = initPeijianList(R.id.rv_aigun_muzzle);
        gripAdapter = initPeijianList(R.id.rv_aigun_grip);
        buttAdapter = initPeijianList(R.id.rv_aigun_butt);
        sightAdapter = initPeijianList(R.id.rv_aigun_sight);
        // The intensity range of the rangeAdjust broadcast; the click range is one byte to the device.
        rangeSeekbar.setRange(0, 250);
        clickRangeSeekbar.setRange(0, 100);

        rectPage = inflater.inflate(R.layout.floatview_aigun_rect, null);
        rectViews = new View[]{rectPage.findViewById(R.id.tv_rect_gun1), rectPage.findViewById(R.id.tv_rect_gun2),
                rectPage.findViewById(R.id.tv_rect_sight), rectPage.findViewById(R.id.tv_rect_dun),
                rectPage.findViewById(R.id.tv_rect_pa), rectPage.findViewById(R.id.tv_rect_sight1),
                rectPage.findViewById(R.id.tv_rect_sight2)};

        promptView = inflater.inflate(R.layout.floatview_aigun_prompt, null);
        promptText = promptView.findViewById(R.id.tv_aigun_prompt_text);
        promptOk = promptView.findViewById(R.id.tv_aigun_prompt_ok);

        dynamicView = inflater.inflate(R.layout.floatview_aigun_dynamic, null);
        dynamicEdit = dynamicView.findViewById(R.id.et_aigun_dynamic);
    }

    private PeijianAdapter initPeijianList(int id) {
        RecyclerView list = floatView.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(service, LinearLayoutManager.HORIZONTAL, false));
        PeijianAdapter adapter = new PeijianAdapter(service);
        list.setAdapter(adapter);
        return adapter;
    }

    private WindowManager.LayoutParams newParams(int flags, int gravity, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(params);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = flags;
        params.gravity = gravity;
        params.width = width;
        params.height = height;
        return params;
    }

    private void initLayoutParams() {
        int wrap = WindowManager.LayoutParams.WRAP_CONTENT;
        int notFocusable = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        floatParams = newParams(notFocusable, Gravity.TOP | Gravity.CENTER_HORIZONTAL, wrap, wrap);
        promptParams = newParams(notFocusable, Gravity.CENTER, wrap, wrap);
        // The areas are saved in screen pixels, so the page lies over the whole screen from 0,0.
        rectParams = newParams(notFocusable | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                Gravity.TOP | Gravity.START, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable, so the keyboard can type into the editor.
        dynamicParams = newParams(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, Gravity.CENTER, wrap, wrap);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        floatView.findViewById(R.id.iv_aigun_close).setOnClickListener(v -> setFloatViewVisible(false));
        floatView.findViewById(R.id.tv_aigun_weapon_scale).setOnClickListener(v -> sendScaleRequest(0));
        floatView.findViewById(R.id.tv_aigun_peijian_scale).setOnClickListener(v -> sendScaleRequest(1));
        rangeSeekbar.setSeekbarStatus(new PressGunSeekbar.OnValueChangeListener() {
            @Override
            public void onProgressChange(int value) {
            }

            @Override
            public void onProgressCommit(int value) {
                onRangeCommit(value);
            }

            @Override
            public void onTrackingStart(int startValue) {
            }
        });
        clickRangeSeekbar.setSeekbarStatus(new PressGunSeekbar.OnValueChangeListener() {
            @Override
            public void onProgressChange(int value) {
            }

            @Override
            public void onProgressCommit(int value) {
                onClickRangeCommit(value);
            }

            @Override
            public void onTrackingStart(int startValue) {
            }
        });
        muzzleAdapter.setOnItemClickListener((item, position) -> onPeijianPicked(0, item));
        gripAdapter.setOnItemClickListener((item, position) -> onPeijianPicked(1, item));
        buttAdapter.setOnItemClickListener((item, position) -> onPeijianPicked(2, item));
        sightAdapter.setOnItemClickListener((item, position) -> onPeijianPicked(3, item));

        for (View rect : rectViews) {
            rect.setOnTouchListener(this::onRectTouch);
        }
        rectPage.findViewById(R.id.tv_rect_save).setOnClickListener(v -> saveRects());
        rectPage.findViewById(R.id.tv_rect_cancel).setOnClickListener(v -> dismiss());

        promptView.findViewById(R.id.tv_aigun_prompt_cancel).setOnClickListener(v -> hideAiGunPrompt());
        promptOk.setOnClickListener(v -> onPromptOk());

        dynamicView.findViewById(R.id.tv_aigun_dynamic_cancel).setOnClickListener(v -> removeDynamicPanel());
        dynamicView.findViewById(R.id.tv_aigun_dynamic_ok).setOnClickListener(v -> applyDynamicRanges());
    }

    private boolean addWindow(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view, params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void removeWindow(View view) {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ######## Float view: status bar, sight switch and tuning panel ########

    /**
     * Resets the float view for a new AI run: everything hidden, the texts unknown.
     */
    public void initView() {
        statusBar.setVisibility(View.GONE);
        setFloatViewVisible(false);
        hideSightSwitchButton();
        upperText.setText(R.string.unknown);
        subText.setText(BaseTools.getPressureLabel(service, AppState.selectedIndex));
        middleText.setText("0");
        lowerText.setText(R.string.sight_off);
        weaponText.setText(R.string.unknown);
        rangeSeekbar.setProgress(0);
        clickRangeSeekbar.setProgress(AppState.timeoutSeconds);
        scaleView.setVisibility(View.GONE);
        scaleResultText.setText("");
        updateSensitivityText();
        clearPeijianLists();
    }

    public void showDelayed(long delayMs) {
        handler.removeCallbacks(showFloatView);
        handler.postDelayed(showFloatView, delayMs);
    }

    private void addFloatView() {
        if (!running) {
            running = addWindow(floatView, floatParams);
            Logger.debug(TAG, "showFloatView: running = " + running);
        }
    }

    /**
     * Removes the float view and the dynamic recoil editor.
     */
    public void hidePanel() {
        handler.removeCallbacks(showFloatView);
        if (running) {
            removeWindow(floatView);
            running = false;
        }
        removeDynamicPanel();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Shows or hides the tuning panel inside the float view.
     */
    public void setFloatViewVisible(boolean visible) {
        panelVisible = visible;
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            updatePeijianLabels();
        }
    }

    public boolean isVisible() {
        return panelVisible;
    }

    public void toggleStatusBar() {
        statusBar.setVisibility(statusBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void showStatusBar() {
        statusBar.setVisibility(View.VISIBLE);
    }

    public void hideAiGunStatusBar() {
        statusBar.setVisibility(View.GONE);
    }

    public void setUpperText(String text) {
        upperText.setText(text);
    }

    public void setSubText(String text) {
        subText.setText(text);
    }

    public void setMiddleText(String text) {
        middleText.setText(text);
    }

    public void setLowerText(String text) {
        lowerText.setText(text);
    }

    public void showSightSwitchButton() {
        sightSwitchShown = true;
        sightSwitch.setVisibility(View.VISIBLE);
    }

    public void hideSightSwitchButton() {
        sightSwitchShown = false;
        sightSwitch.setVisibility(View.GONE);
    }

    /**
     * May be called from any thread.
     */
    public boolean isSightSwitchShown() {
        return sightSwitchShown;
    }

    public void setStatusText(String text) {
        sightSwitch.setText(text);
    }

    public void setStatusClickListener(View.OnClickListener listener) {
        sightSwitch.setOnClickListener(listener);
    }

    /**
     * The game sensitivity chosen in Other settings: 0 is "30", 1 (the default) is "M". May be
     * called from any thread.
     */
    public int getSensitivity() {
        return prefs.getInt("GameSensitivity", 1);
    }

    public void updateSensitivityText() {
        sensitivityText.setText(service.getString(R.string.game_sensitivity_set) + ": "
                + service.getString(getSensitivity() == 0 ? R.string.aigun_sensitivity_30 : R.string.aigun_sensitivity_m));
    }

    /**
     * Weapon event, from a worker thread.
     */
    public void setRecognizedWeapon(String name) {
        handler.post(() -> weaponText.setText(name));
    }

    /**
     * The weapon changed: its accessories show again on the next status refresh. From a worker
     * thread.
     */
    public void resetRecognition() {
        handler.post(this::clearPeijianLists);
    }

    /**
     * From a worker thread.
     */
    public void resetSeekbar() {
        handler.post(() -> rangeSeekbar.setProgress(0));
    }

    /**
     * Shows the intensity now in use. May be called from any thread.
     */
    public void refreshAiWeaponRange(int range) {
        handler.post(() -> rangeSeekbar.setProgress(range));
    }

    /**
     * Hands the intensity shown to the force callback (devices without the AI gun settings). May be
     * called from any thread; runs after the refreshAiWeaponRange calls made before it.
     */
    public void applyAiWeaponProgress() {
        handler.post(() -> pressGunApply.apply(rangeSeekbar.getProgress()));
    }

    private void onRangeCommit(int value) {
        String weapon = AppState.dataDir;
        if (weapon.trim().isEmpty() || weapon.equals(service.getString(R.string.aigun_gun_no_bullet))) {
            handler.post(() -> rangeSeekbar.setProgress(AppState.pendingCount));
            return;
        }
        if (BaseTools.isInAppListJ(weapon) && !AppState.flagZ0) {
            FloatToast.makeText(service, R.string.ai_click_adjust_tips, Toast.LENGTH_SHORT).show();
            handler.post(() -> rangeSeekbar.setProgress(AppState.pendingCount));
            return;
        }
        // Only the last value of a drag is saved.
        aiHandler.removeMessages(96);
        Message msg = aiHandler.obtainMessage(96);
        msg.arg1 = value;
        aiHandler.sendMessageDelayed(msg, 300);
    }

    private void onClickRangeCommit(int value) {
        AppState.timeoutSeconds = value;
        aiHandler.removeMessages(99);
        aiHandler.sendEmptyMessageDelayed(99, 300);
        aiHandler.removeMessages(95);
        aiHandler.sendEmptyMessageDelayed(95, 300);
    }

    public void saveAiClickRange() {
        Logger.debug(TAG, "saveAiClickRange: " + AppState.timeoutSeconds);
        prefs.putInt2("AIClickRange", AppState.timeoutSeconds);
    }

    public void setIconScaleVisible(boolean visible) {
        scaleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setScaleResult(String result) {
        scaleResultText.setText(result);
    }

    /**
     * Asks the AI server for the best icon scale: 0 weapon, 1 accessory. The result comes back
     * through setScaleResult.
     */
    private void sendScaleRequest(int type) {
        Intent intent = new Intent("galbemex.action.scale");
        intent.putExtra("type", type);
        service.sendBroadcast(intent);
    }

    // ######## Accessories of the weapon in hand ########

    /**
     * The recognised (or picked) accessories of the weapon slot in hand, or null with no slot.
     */
    private AccessorySelectBean currentSlot() {
        if (AppState.loadState < 0 || AppState.loadState > 1) {
            return null;
        }
        return gunUtils.getPeijianStates()[AppState.loadState];
    }

    private static int indexOf(ArrayList<FactorBean> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
    }

    private void clearPeijianLists() {
        muzzleAdapter.clearItem();
        gripAdapter.clearItem();
        buttAdapter.clearItem();
        sightAdapter.clearItem();
    }

    /**
     * Shows the accessories of the weapon in hand, each list with the one in use marked.
     */
    public void updatePeijianLabels() {
        AccessorySelectBean slot = currentSlot();
        String weapon = AppState.dataDir;
        if (slot == null || AppState.weaponList == null || weapon.trim().isEmpty()) {
            clearPeijianLists();
            return;
        }
        ArrayList<FactorBean> list = gunUtils.getMuzzleList(weapon);
        muzzleAdapter.flushData(list, indexOf(list, slot.getMuzzle()));
        list = gunUtils.getGripList(weapon);
        gripAdapter.flushData(list, indexOf(list, slot.getGrip()));
        list = gunUtils.getButtList(weapon);
        buttAdapter.flushData(list, indexOf(list, slot.getButt()));
        list = gunUtils.getSightList();
        sightAdapter.flushData(list, indexOf(list, slot.getSight()));
    }

    private void onPeijianPicked(int kind, FactorBean item) {
        AccessorySelectBean slot = currentSlot();
        if (slot == null) {
            return;
        }
        Logger.debug(TAG, "onPeijianPicked: kind = " + kind + ", item-> " + item);
        switch (kind) {
            case 0:
                slot.setMuzzle(item.getId());
                break;
            case 1:
                slot.setGrip(item.getId());
                break;
            case 2:
                slot.setButt(item.getId());
                break;
            default:
                slot.setSight(item.getId());
                break;
        }
        aiHandler.sendEmptyMessage(94);
    }

    /**
     * Product of the muzzle, grip and butt factors in use on the weapon. May be called from any
     * thread.
     */
    public float getPeijianFactor(String weapon) {
        float factor = 1.0f;
        AccessorySelectBean slot = currentSlot();
        if (slot == null || weapon == null || AppState.weaponList == null) {
            return factor;
        }
        ArrayList<FactorBean> list = gunUtils.getMuzzleList(weapon);
        factor *= list.get(indexOf(list, slot.getMuzzle())).getFactor();
        list = gunUtils.getGripList(weapon);
        factor *= list.get(indexOf(list, slot.getGrip())).getFactor();
        list = gunUtils.getButtList(weapon);
        factor *= list.get(indexOf(list, slot.getButt())).getFactor();
        return factor;
    }

    /**
     * The magnification of the sight picked for the weapon in hand, -1 with none.
     */
    public int getSelectedSights(String weapon) {
        AccessorySelectBean slot = currentSlot();
        if (slot == null || TextUtils.isEmpty(weapon) || slot.getSight() < 0) {
            return -1;
        }
        ArrayList<FactorBean> list = gunUtils.getSightList();
        return BaseTools.parseMagnification(list.get(indexOf(list, slot.getSight())).getName());
    }

    // ######## Recognition areas ########

    /**
     * Shows the recognition-area page after delayMs.
     */
    public void scheduleRefresh(long delayMs) {
        handler.removeCallbacks(showRectPage);
        handler.postDelayed(showRectPage, delayMs);
    }

    private void addRectPage() {
        if (rectShown) {
            return;
        }
        String saved = prefs.getString("AIGunPosturePosition");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject obj = new JSONObject(saved);
                for (int i = 0; i < rectViews.length; i++) {
                    String[] rect = obj.optString(RECT_KEYS[i]).split(",");
                    if (rect.length == 4) {
                        placeRect(rectViews[i], Integer.parseInt(rect[0]), Integer.parseInt(rect[1]),
                                Integer.parseInt(rect[2]), Integer.parseInt(rect[3]));
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "addRectPage: JSONException msg-> " + e.getMessage());
            }
        }
        rectShown = addWindow(rectPage, rectParams);
        // The AI server answers with the two sight areas (setSight1RectLayout, setSight2RectLayout).
        new Thread(() -> AIClient.getInstance(aiHandler).sendCommand("get_identify_sights-rect")).start();
    }

    /**
     * Removes the recognition-area page.
     */
    public void dismiss() {
        handler.removeCallbacks(showRectPage);
        if (rectShown) {
            removeWindow(rectPage);
            rectShown = false;
        }
    }

    public boolean isRecognitionEnabled() {
        return rectShown;
    }

    public void setSight1RectLayout(int x, int y, int width, int height) {
        placeRect(rectViews[5], x, y, width, height);
    }

    public void setSight2RectLayout(int x, int y, int width, int height) {
        placeRect(rectViews[6], x, y, width, height);
    }

    private void placeRect(View rect, int x, int y, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rect.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = width;
        lp.height = height;
        rect.setLayoutParams(lp);
        rect.setVisibility(View.VISIBLE);
    }

    private boolean onRectTouch(View rect, MotionEvent event) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rect.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - lp.leftMargin;
                downY = event.getRawY() - lp.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                lp.leftMargin = (int) (event.getRawX() - downX);
                lp.topMargin = (int) (event.getRawY() - downY);
                rect.setLayoutParams(lp);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Saves the areas as "x,y,width,height" in screen pixels and hands them to the AI handler.
     */
    private void saveRects() {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < RECT_KEYS.length; i++) {
                String rect = "";
                if (i < rectViews.length && rectViews[i].getVisibility() == View.VISIBLE) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rectViews[i].getLayoutParams();
                    rect = lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height;
                }
                obj.put(RECT_KEYS[i], rect);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Logger.debug(TAG, "saveRects: " + obj);
        prefs.putString2("AIGunPosturePosition", obj.toString());
        Message msg = aiHandler.obtainMessage(88);
        msg.obj = obj.toString();
        aiHandler.sendMessage(msg);
        dismiss();
    }

    // ######## Prompts ########

    public void showGunPrompt() {
        showPrompt(R.string.aigun_gun_prompt, R.string.sure, null);
    }

    /**
     * The AI process is not running: offer the activation guide.
     */
    public void showActivePrompt() {
        showPrompt(R.string.please_reactivate, R.string.open_active, () -> BaseTools.startActivatorGuild(service));
    }

    private void showPrompt(int textId, int okId, Runnable okAction) {
        promptText.setText(textId);
        promptOk.setText(okId);
        promptAction = okAction;
        if (!promptShown) {
            promptShown = addWindow(promptView, promptParams);
        }
    }

    public void hideAiGunPrompt() {
        if (promptShown) {
            removeWindow(promptView);
            promptShown = false;
        }
    }

    private void onPromptOk() {
        hideAiGunPrompt();
        if (promptAction != null) {
            promptAction.run();
        }
    }

    // ######## Dynamic recoil ########

    /**
     * Edits the time/percentage pairs of the dynamic recoil (AppState.dynamicRangeTable), starting
     * from the table in use or the weapon's own.
     */
    public void showDynamicRecoilPanel() {
        DynamicRange[] table = AppState.dynamicRangeTable != null
                ? AppState.dynamicRangeTable : AIGunUtils.getDynamicIntensities(AppState.dataDir);
        StringBuilder text = new StringBuilder();
        if (table != null) {
            for (DynamicRange range : table) {
                text.append(range.time).append(',').append(range.rangePercentage).append('\n');
            }
        }
        dynamicEdit.setText(text.toString().trim());
        if (!dynamicShown) {
            dynamicShown = addWindow(dynamicView, dynamicParams);
        }
    }

    private void removeDynamicPanel() {
        if (dynamicShown) {
            removeWindow(dynamicView);
            dynamicShown = false;
        }
    }

    /**
     * An empty editor goes back to the weapon's own table.
     */
    private void applyDynamicRanges() {
        ArrayList<DynamicRange> ranges = new ArrayList<>();
        try {
            for (String line : dynamicEdit.getText().toString().split("\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] pair = line.split(",");
                DynamicRange range = new DynamicRange();
                range.time = Integer.parseInt(pair[0].trim());
                range.rangePercentage = Integer.parseInt(pair[1].trim());
                ranges.add(range);
            }
        } catch (RuntimeException e) {
            FloatToast.makeText(service, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        AppState.dynamicRangeTable = ranges.isEmpty() ? null : ranges.toArray(new DynamicRange[0]);
        removeDynamicPanel();
        aiHandler.sendEmptyMessage(95);
    }
}
