package com.pelriren.ralrevan.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralrevan.adb.NsdDiscoverer;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.pelriren.ralrevan.Interface.IFloatViewDefineEvent;
import com.pelriren.ralrevan.Interface.IFloatViewMenuEvent;
import com.pelriren.ralrevan.Interface.IKeyboardEvent;
import com.pelriren.ralrevan.Interface.IWriteCfgStateEvent;
import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.FloatView.FloatViewActivingConfigManager;
import com.pelriren.ralrevan.utils.AIGunUtils;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.ForegroundAppDetector;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.galbemex.AISocket.AIClient;
import com.galbemex.AISocket.InjectClient;
import com.galbemex.AISocket.MainLooperHandler;
import com.galbemex.AISocket.RecognitionEventBean;

import app.overlay.AdbPairManager;
import app.overlay.AiGunOverlay;
import app.overlay.BannerOverlay;
import app.overlay.DeveloperGuideOverlay;
import app.overlay.FloatDrawWindow;
import app.overlay.FloatKeyboardManager;
import app.overlay.FloatMenuManager;
import app.overlay.FloatToast;
import app.overlay.GifFloatWindow;
import app.overlay.KeyEditOverlay;
import app.overlay.KeyPropertyManager;
import app.overlay.RotateSeekbarOverlay;
import app.overlay.SaveConfigWindow;
import app.overlay.SelectCfgManager;
import app.overlay.TestViewManager;
import app.overlay.VirtualMouseManager;
import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import app.gameconfig.DeviceConstants;
import app.gameconfig.DeviceModels;
import app.gameconfig.HexUtils;
import app.gameconfig.SlotConfig;
import app.gameconfig.PrefsHelper;
import app.gameconfig.bean.AdjustRangeBean;
import app.download.file.FileDownloader;
import app.util.FileUtils2;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewManagerService extends Service implements IFloatViewMenuEvent, IKeyboardEvent, IFloatViewDefineEvent, IWriteCfgStateEvent {

    private static final String TAG = "FloatService", storageDirPrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Service application context.
     */
    private RalreVan app;
    public FloatMenuManager floatMenuManager;
    private FloatKeyboardManager keyboardManager;
    private KeyEditOverlay defineManager;
    public SaveConfigWindow configManager;
    private VirtualMouseManager layerManager;
    private KeyPropertyManager editManager;
    private SelectCfgManager selectConfigManager;
    private RotateSeekbarOverlay floatIconManager;
    private FloatViewActivingConfigManager dismissManager;
    private TestViewManager testViewManager;
    public AiGunOverlay floatPanel;
    public GifFloatWindow sightManager;
    public AIClient aiSocketClient;
    private BannerOverlay bannerManager;
    private AdbPairManager pairDialogManager;
    private DeveloperGuideOverlay optionGuideManager;
    private ForegroundAppDetector runningAppQuery;
    private final int initialValue = 0;
    private ExecutorService workerPool = null;
    /**
     * AI socket event handler.
     */
    private final AiHandler aiHandler = new AiHandler();
    /**
     * AI weapon intensity calculator.
     */
    private final AIGunUtils rangeCalculator = AIGunUtils.getInstance(this);
    /**
     * Tesseract APIs for sight text recognition.
     */
    private TessBaseAPI tessApiPrimary = null, tessApiSecondary = null;
    /**
     * AIgun adjust list.
     */
    private ArrayList<AdjustRangeBean> adRangeList = null;
    private float adjustRange = 0f;

    /**
     * Data saver.
     */
    PrefsHelper settings = PrefsHelper.getDefault(RalreVan.instance);
    private GestureCallback gestureCallback;
    private final Handler mainHandler;

    public FloatViewManagerService() {
        /**
         * Main thread handler.
         */
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logger.debug(TAG, "handleMessage: msg-> " + msg.what);
                switch (msg.what) {
                    case 0: {
                        FloatToast.makeText(app, R.string.please_connect_device,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 49: {
                        refreshStatusBar();
                    }
                    break;
                    case 50: {
                        if (AppState.dataDir.equals("") || AppState.dataDir.equals(" ")) {
                            floatPanel.setUpperText(getString(R.string.unknown));
                        } else {
                            floatPanel.setUpperText(rangeCalculator.getShowName(AppState.dataDir));
                        }
                    }
                    break;
                    case 51: {
                        floatPanel.setSubText(BaseTools.getPressureLabel(app,
                                AppState.selectedIndex));
                    }
                    break;
                    case 52: {
                        floatPanel.setLowerText(getString(AppState.isRunning ? R.string.sight_turn_on : R.string.sight_off));
                    }
                    break;
                    case 53: {
                        int intensity = (int) (AppState.pendingCount + adjustRange);
                        floatPanel.setMiddleText(intensity + "");
                    }
                    break;
                    case 54: {
                        floatPanel.toggleStatusBar();
                    }
                    break;

                    case 55: {
                        floatPanel.hideAiGunStatusBar();
                    }
                    break;

                    case 56: {
                        floatPanel.showStatusBar();
                    }
                    break;

                    case 57: {
                        saveAiWeaponAdRange();
                    }
                    break;

                    case 58: {
                        floatPanel.showGunPrompt();
                    }
                    break;

                    case 59: {
                        floatPanel.hideAiGunPrompt();
                    }
                    break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Save range adjust cfg.
     */
    private void saveAiWeaponAdRange() {
        Logger.debug(TAG, "aiWeaponAdRangeSave: mAIGunAdjustRange = " + adjustRange
                + ", VariableData.lastPressGunRange = " + AppState.pendingCount);

        if (adjustRange == 0.0f || AppState.pendingCount + adjustRange < 0) {
            Logger.debug(TAG, "aiWeaponAdRangeSave: range is 0, no changed.");
            return;
        }

        int curSights = BaseTools.getCurrentKeyValue();         //1,2,3,4,6,8
        if (curSights == 0) {
            curSights = 1;  // No sights, set ends adjust to all Scope
        }
        if (curSights == 6 || curSights == 8) {
            curSights = rangeCalculator.getCurAdSights(AppState.dataDir, curSights);      //Get actual curfirAdSights.
        }
        if (!AppState.isRunning) {   // No opening fire is ads 0.
            curSights = 0;
        } else {
            if (curSights <= 0) {
                curSights = 1;
            }
        }
        int selectedDistance = floatPanel.getSensitivity();
        int fireState = rangeCalculator.getFireMode(curSights, selectedDistance);
        String curWeaponNameAll = rangeCalculator.buildCfgKey(AppState.dataDir, curSights,
                AppState.selectedIndex, selectedDistance, fireState);
        Logger.debug(TAG, "aiWeaponAdRangeSave: adTag-> " + curWeaponNameAll + ", adType = "
                + fireState);

        float taf = rangeCalculator.getTotalFactor(selectedDistance);
        float baseRange = rangeCalculator.getBaseIntensity(AppState.dataDir, AppState.isRunning, selectedDistance);
        float value;
        if (fireState == 4) {
            value = (AppState.pendingCount + adjustRange) / taf - baseRange;
        } else {
            value = (AppState.pendingCount + adjustRange) / taf - baseRange;
        }
        Logger.debug(TAG, "aiWeaponAdRangeSave: totalFactor = " + taf
                + ", baseRange = " + baseRange
                + ", targetAdRange = " + value);

        if (adRangeList == null) {
            adRangeList = new ArrayList<>();
        }
        int len = adRangeList.size();
        boolean isExist = false;
        StringBuilder objArrStr = new StringBuilder("[");
        for (int i = 0; i < len; i++) {
            AdjustRangeBean obj = adRangeList.get(i);
            if (obj.getName().equals(curWeaponNameAll)) {
                obj.setRange(value);
                isExist = true;
            }
            if (i == 0) {
                objArrStr.append(obj.toJson());
            } else {
                objArrStr.append(",").append(obj.toJson());
            }
        }

        if (!isExist) {
            AdjustRangeBean obj = new AdjustRangeBean(curWeaponNameAll, value, fireState);
            adRangeList.add(obj);

            if (objArrStr.toString().equals("[")) {
                objArrStr.append(obj.toJson());
            } else {
                objArrStr.append(",").append(obj.toJson());
            }
            Logger.debug(TAG, "aiWeaponAdRangeSave: New node " + obj.toJson());
        }
        objArrStr.append("]");
        /**
         * Save to sp.
         */
        Logger.debug(TAG, "aiWeaponAdRangeSave: objArrStr-> " + objArrStr);
        settings.putString2( "AIGUN_ADJUST_RANG_ARR", objArrStr.toString());

        if (fireState == 4)
            AppState.pendingCount += adjustRange;
        else
            AppState.pendingCount += adjustRange;
        Logger.debug(TAG, "aiWeaponAdRangeSave: lastPressGunRange = " + AppState.pendingCount);
        BaseTools.sendAIGunSettings(app, AppState.loaded,
                AppState.pendingCount, AppState.isRunning);
        adjustRange = 0f;
    }

    /**
     * Get current accessories adjust range.
     *
     * @return
     */
    private float getCurAiWeaponAdRange() {
        float adjustRange = 0f;
        if (adRangeList != null && adRangeList.size() > 0 && AppState.dataDir.length() > 1) {
            int curSights = BaseTools.getCurrentKeyValue();      //1,2,3,4,6,8
            if (curSights == 0) {
                curSights = 1;  // No scope set to all Scope
            }
            if (curSights == 6 || curSights == 8) {
                curSights = rangeCalculator.getCurAdSights(AppState.dataDir, curSights);
            }
            if (!AppState.isRunning) {   // No opening fire is ads 0.
                curSights = 0;
            } else {
                if (curSights <= 0) {
                    curSights = 1;
                }
            }
            int selectedDistance = floatPanel.getSensitivity();
            int fireState = rangeCalculator.getFireMode(curSights, selectedDistance);
            String curWeaponNameAll = rangeCalculator.buildCfgKey(AppState.dataDir, curSights,
                    AppState.selectedIndex, selectedDistance, fireState);
            adjustRange = rangeCalculator.getAdRangeByTag(adRangeList, curWeaponNameAll);
            Logger.debug(TAG, "getCurAiWeaponAdRange: adTag-> " + curWeaponNameAll + ", adType = "
                    + fireState + ", range = " + adjustRange);

            if (adjustRange == 0f && fireState > 2) {
                if (fireState == 4) {
                    String confiTag = rangeCalculator.buildCfgKey(AppState.dataDir, curSights,
                            AppState.selectedIndex, selectedDistance, 3);
                    adjustRange = rangeCalculator.getAdRangeByTag(adRangeList, confiTag);
                    Logger.debug(TAG, "getCurAiWeaponAdRange: type 3, ad range = " + adjustRange);
                }

                if (adjustRange == 0f) {
                    String confiTag;
                    if (AppState.isRunning) {
                        confiTag = rangeCalculator.buildCfgKey(AppState.dataDir, curSights,
                                AppState.selectedIndex, selectedDistance, 1);
                    } else {
                        confiTag = rangeCalculator.buildCfgKey(AppState.dataDir, curSights,
                                AppState.selectedIndex, selectedDistance, 0);
                    }
                    adjustRange = rangeCalculator.getAdRangeByTag(adRangeList, confiTag);
                    Logger.debug(TAG, "getCurAiWeaponAdRange: baseTag-> " + confiTag
                            + ", ad range = " + adjustRange);
                }
            }
        }
        Logger.debug(TAG, "getCurAiWeaponAdRange: range = " + adjustRange);
        return adjustRange;
    }

    private int getSightType() {
        int curFirSights = 0;
        int tp = BaseTools.getCurrentKeyValue();      //1,2,3,4,6,8
        if (tp != 0) curFirSights = tp;
        if (curFirSights == 0) curFirSights = 1;
        if (AppState.isRunning) {      //If it is in fire state, it will obtain the current accassories
            tp = rangeCalculator.getCurAdSights(AppState.dataDir, curFirSights);
            if (tp != 0 && tp != curFirSights) {
                curFirSights = tp;
            }
        }
        return curFirSights;
    }

    /**
     * Receive broadcast from activity.
     */
    private BroadcastReceiver floatViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.error(TAG, "mFloatViewReceiver: intent == null !!!");
                return;
            }
            String action = intent.getAction();
            Logger.debug(TAG, "mFloatViewReceiver: action-> " + action);
            if (action.equals("galbemex.ralrevan.action.AIGun.RefreshRange")) {
                mainHandler.sendEmptyMessage(49);

            } else if (action.equals("galbemex.ralrevan.action.AIGun.statusBar")) {
                /**
                 * Click smart button.
                 */
                if (!BaseTools.isInAppListE(AppState.modelName)) {
                    Logger.debug(TAG, "AI Gun filter works. ModelName-> "
                            + AppState.modelName);
                    return;
                }

                if (!AppState.paused) {
                    Logger.debug(TAG, "AI Process Not Running.");
                    if (AppState.sampleCount == 0)
                        return;

                    if (BaseTools.isForegroundActivity(context,
                            "com.pelriren.ralrevan.activity.ActivatorGuildActivity")) {
                        Logger.debug(TAG, "Guide Activity is on foreground.");
                        return;
                    }

                    floatPanel.showActivePrompt();
                    return;
                }

                if (!AppState.trainingDone) {
                    keyboardManager.hideViews();
                    startAi();
                } else {
                    mainHandler.sendEmptyMessage(54);
                }

            } else if (action.equals("galbemex.ralrevan.action.AIGun.rangeAdjust")) {
                int addValue = intent.getIntExtra("value", 0);
                int tmpRange = (int) (AppState.pendingCount + adjustRange + addValue);
                Logger.debug(TAG, "AI Gun adjust value = " + addValue
                        + ", tmpRange = " + tmpRange);

                if (AppState.dataDir.equals("") || AppState.dataDir.equals(" ")
                        || AppState.dataDir.equals(getString(R.string.aigun_gun_no_bullet)))
                    return;

                if (BaseTools.isInAppListJ(AppState.dataDir) && !AppState.flagZ0) {
                    FloatToast.makeText(app, R.string.ai_click_adjust_tips,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (tmpRange >= 0 && tmpRange <= 250) {
                    adjustRange += addValue;
                    mainHandler.removeMessages(57);
                    mainHandler.sendEmptyMessageDelayed(57, 50);
                    mainHandler.sendEmptyMessageDelayed(49, 60);
                }

            } else if (action.equals("galbemex.ralrevan.action.showHide.floatIcon")) {
                if (AppState.sampleCount != 90) {
                    Logger.debug(TAG, "SHOW_HIDE_FLOAT_ICON: Is landscape, event discarded.");
                    return;
                }
                Logger.debug(TAG, "Root menu visible status: " +
                        floatMenuManager.isMenuShown());

                if (floatMenuManager.isMenuShown()) {
                    /**
                     *Arrow icon is not hidden. now to hide this.
                     */
                    floatMenuManager.hideMenuLater(true);
                    if (floatPanel.isRunning() && AppState.loaded)
                        floatPanel.hidePanel();
                    floatPanel.hideAiGunStatusBar();
                } else {
                    /**
                     *Arrow icon hidden. now to show this.
                     */
                    floatMenuManager.showRootMenuDelayed(500);

                    if (AppState.loaded && !floatPanel.isRunning()) {
                        floatPanel.showDelayed(100);
                    }
                }

            } else if (action.equals("galbemex.ralrevan.action.show.AiGunCfgPage")) {
                /**
                 * Click tuning button.
                 */
                if (!AppState.loaded) {
                    return;
                }

                if (AppState.deviceType == 0) {
                    if (floatPanel.isRecognitionEnabled()) {
                        floatPanel.dismiss();
                    } else {
                        floatPanel.scheduleRefresh(0);
                    }
                    return;
                }

                if (floatPanel.isRunning()) {
                    floatPanel.setFloatViewVisible(!floatPanel.isVisible());
                } else {
                    floatPanel.showDelayed(100);
                }

                if (floatPanel.isVisible()) {
                    if (floatPanel.isSightSwitchShown()) {
                        floatPanel.hideSightSwitchButton();
                    }
                }

            } else if (action.equals("galbemex.ralrevan.action.show.IdentifyRectPage")) {
                if (!floatPanel.isRecognitionEnabled()) {
                    floatPanel.scheduleRefresh(0);
                }

            } else if (action.equals("galbemex.ralrevan.action.showHide.configIcon")) {
                floatMenuManager.toggleKeyboardButton();

            } else if (action.equals("galbemex.ralrevan.action.mouse.rightBtnClick")) {
                handleSightEvent();

            } else if (action.equals("galbemex.action.test")) {
                int delayMs = intent.getIntExtra("delayMs", 0);
                int type = intent.getIntExtra("type", 0);
                Logger.debug(TAG, "Receive gun rect shot message. delayMs = " + delayMs);
                Message msg = aiHandler.obtainMessage(90);
                msg.arg1 = type;
                aiHandler.sendMessageDelayed(msg, delayMs);

            } else if (action.equals("galbemex.ralrevan.action.probeClick")) {
                if (AppState.isRunning) {
                    Logger.debug(TAG, "Current is Kaijing, so abandon probe event.");
                    return;
                }
                handleSightEvent();
            } else if (action.equals("galbemex.action.log")) {
                int log = intent.getIntExtra("log", 0);
                if (log > 0) {
                    Logger.enable();
                } else {
                    Logger.disable();
                }
                Message msg = aiHandler.obtainMessage(91);
                msg.arg1 = log;
                aiHandler.sendMessage(msg);

            } else if (action.equals("galbemex.ralrevan.action.AIGun.rangeAdjustReset")) {
                resetAiWeaponRange();
            } else if (action.equals("galbemex.ralrevan.action.AIGun.gameSensitivityChanged")) {
                floatPanel.updateSensitivityText();
            } else if (action.equals("galbemex.ralrevan.action.ScreenRotateSet")) {
                mainHandler.postDelayed(() -> sendScreenRotateCommand(), 1000);
            } else if (action.equals("galbemex.ralrevan.action.showActivePairDlg")) {
                pairDialogManager.show();
            } else if (action.equals("galbemex.ralrevan.action.showOptionGuide")) {
                mainHandler.postDelayed(() -> showOptionGuide(), 500);
            } else if (action.equals("galbemex.ralrevan.action.dissOptionGuide")) {
                optionGuideManager.hide();
            } else if (action.equals("galbemex.action.scale")) {
                int type = intent.getIntExtra("type", 0);
                workerPool.execute(() -> sendBestIconScale(type));
            } else if (action.equals("galbemex.action.DynamicAd")) {
                floatPanel.showDynamicRecoilPanel();
            } else if (action.equals("galbemex.ralrevan.action.AIGun.Setting")) {
                sendData2Device(BaseTools.buildCommandPacket(intent.getIntExtra("switch", 0),
                        intent.getIntExtra("value", 0)));
            }
        }

        private void sendScreenRotateCommand() {
            /**
             *Screen direction rotation 0=x 1=y.
             */
            byte[] normalRotate = CommandBytes.appendChecksum(CommandBytes.cmdSaveA);
            byte[] screenRotate = AppState.flagY0
                    ? CommandBytes.appendChecksum(CommandBytes.cmdSaveB) : normalRotate;
            sendData2Device(screenRotate);
        }

        private void showOptionGuide() {
            optionGuideManager.show();
        }

        private void sendBestIconScale(int type) {
            String result = "BestIconScale:" + type;
            aiSocketClient.sendCommand(result);
        }
    };

    private View.OnClickListener sightSwitchListener = view -> onSightSwitchClick(view);

    /**
     * Start float view.
     */
    private void initManagers() {
        new FloatDrawWindow(this).addView();
        if (bannerManager == null) {
            bannerManager = new BannerOverlay(this);
        }
        if (floatMenuManager == null) {
            floatMenuManager = new FloatMenuManager(this);
            floatMenuManager.setCloseAIListener(() -> onWindowDismissed());
        }
        if (testViewManager == null) {
            testViewManager = new TestViewManager(this);
        }
        if (keyboardManager == null) {
            keyboardManager = new FloatKeyboardManager(this);
        }
        if (editManager == null) {
            editManager = new KeyPropertyManager(this);
        }
        if (defineManager == null) {
            defineManager = new KeyEditOverlay(this);
        }
        if (configManager == null) {
            configManager = new SaveConfigWindow(this);
        }
        if (selectConfigManager == null) {
            selectConfigManager = new SelectCfgManager(this);
        }
        if (floatIconManager == null) {
            floatIconManager = new RotateSeekbarOverlay(this);
        }
        if (dismissManager == null) {
            dismissManager = new FloatViewActivingConfigManager(this);
        }
        if (floatPanel == null) {
            floatPanel = new AiGunOverlay(this, aiHandler, rangeCalculator,
                    force -> {
                        Logger.debug(TAG, "Handle AI Gun: openPressGun-> " + AppState.trainingDone
                                + ", kaijing-> " + AppState.isRunning + ", force-> " + force
                                + ", deviceType-> " + (int) AppState.deviceType);
                        AppState.countT0 = force;
                        if (AppState.trainingDone && force > 0) {
                            byte deviceType = AppState.deviceType;
                        }
                    });
            AIGunUtils.setCallback(floatPanel);
        }
        if (layerManager == null) {
            layerManager = new VirtualMouseManager(this);
        }
        if (sightManager == null) {
            sightManager = new GifFloatWindow(this);
        }
        if (pairDialogManager == null) {
            pairDialogManager = new AdbPairManager(this);
        }
        if (optionGuideManager == null) {
            optionGuideManager = new DeveloperGuideOverlay(this);
        }

        bindViewListeners();
    }

    /**
     * Bind view listener.
     */
    private void bindViewListeners() {
        /**
         * Float dots on the top right of the list.
         */
        floatMenuManager.setMenuEventListener(this);
        /**
         * AI Gun start float view.
         */
        floatPanel.setStatusClickListener(sightSwitchListener);
        /**
         * Float keyboard window.
         */
        keyboardManager.setCancelListener(view -> onCancelClick(view));
        keyboardManager.setSaveListener(view -> onSaveClick(view));
        testViewManager.setCloseListener(view -> onCloseClick(view));
        keyboardManager.setKeyboardListener(this);
        defineManager.setDefineListener(this);
    }

    private void onCancelClick(View view) {
        Logger.debug(TAG, "Cancel btn click.");
        sendData2Device(CommandBytes.cmdStop);
        keyboardManager.hideViews();
        keyboardManager.setEdited(false);
        keyboardManager.clearMarks();
        keyboardManager.clearKeys();
        if (AppState.usbConnected) {
            app.getUsbService().writeUseConfig(FloatViewManagerService.this, 0);
        } else if (AppState.bleConnected) {
            app.getBlueToothService().writeUseConfig(FloatViewManagerService.this, 0);
        }
        showSightPanelDelayed(initialValue);
        floatMenuManager.showRootMenuDelayed(initialValue);
    }

    private void onSaveClick(View view) {
        Logger.debug(TAG, "Save btn click.");
        if (!keyboardManager.isChanged()) {
            FloatToast.makeText(FloatViewManagerService.this,
                    R.string.no_key_edit_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        sendData2Device(CommandBytes.cmdStop);
        keyboardManager.hideViews();
        keyboardManager.removeMarkKey();
        configManager.show();
    }

    private void onCloseClick(View view) {
        Logger.debug(TAG, "Close btn click.");
        testViewManager.removeTestView();
        keyboardManager.hideViews();
        keyboardManager.show(false, false);
        floatMenuManager.showRootMenuDelayed(initialValue);
    }

    /**
     * Stop AI when the float menu requests it.
     */
    private void onWindowDismissed() {
        stopAi();
    }

    /**
     * Change sight intensity.
     *
     * @param view
     */
    private void onSightSwitchClick(View view) {
        Logger.debug(TAG, "Sight switch BTN clicked. weapon-> " + AppState.dataDir);
        int sightsValue = BaseTools.getCurrentKeyValue();
        int curAdSights = rangeCalculator.getCurAdSights(AppState.dataDir, sightsValue);
        //Go shift 6-4-3 in circles
        if (sightsValue == 6) {
            if (curAdSights == 6) {
                curAdSights = 4;
            } else if (curAdSights == 4) {
                curAdSights = 3;
            } else if (curAdSights == 3) {
                curAdSights = 6;
            }

            rangeCalculator.setCurAdSights(AppState.dataDir, sightsValue, curAdSights);
            floatPanel.setStatusText(curAdSights + "");

        } else if (sightsValue == 8) {
            //Cycle Move 8,6,4
            if (curAdSights == 8) {
                curAdSights = 6;
            } else if (curAdSights == 6) {
                curAdSights = 4;
            } else if (curAdSights == 4) {
                curAdSights = 8;
            }
            rangeCalculator.setCurAdSights(AppState.dataDir, sightsValue, curAdSights);
            floatPanel.setStatusText(curAdSights + "");
        }

        mainHandler.sendEmptyMessage(49);
        int newFireRate = rangeCalculator.getIntensity(AppState.dataDir,
                AppState.selectedIndex, curAdSights, getCurAiWeaponAdRange(),
                floatPanel.getSensitivity(), floatPanel.getPeijianFactor(AppState.dataDir));
        if (newFireRate >= 0) {
            AppState.pendingCount = newFireRate;
            BaseTools.sendAIGunSettings(app, AppState.loaded, AppState.pendingCount, AppState.isRunning);
        }
    }

    /**
     * Download the AI gun config when its version changed, then load it.
     */
    private void loadAiGunCfg() {
        new Thread() {
            @Override
            public void run() {
                int wait = 0;
                while (AppState.dataVersion == null && ++wait <= 30) {
                    SystemClock.sleep(300);
                }
                File cfgDir = getExternalFilesDir("config");
                if (!cfgDir.exists()) {
                    Logger.debug(TAG, "aigunCfgInit: Cfg dir not exist, now to create dir.");
                    cfgDir.mkdirs();
                }
                Logger.debug(TAG, "aigunCfgInit: aigunCfgVersion-> " + AppState.dataVersion);
                Logger.debug(TAG, "aigunCfgInit: aigunCfgUrl-> " + AppState.cachedPath);
                String localVer = settings.getStringOrDefault("aigunCfg_ver", "");
                Logger.debug(TAG, "aigunCfgInit: localVer-> " + localVer);
                if (!"".equals(localVer) && !new File(cfgDir, localVer + ".cfg").exists()) {
                    localVer = "";
                }

                if (!localVer.equals(AppState.dataVersion)) {
                    Logger.debug(TAG, "aigunCfgInit: aigun cfg version changed.");
                    if (!localVer.equals("")) {
                        File oldCfg = new File(cfgDir, localVer + ".cfg");
                        if (oldCfg.exists()) {
                            if (oldCfg.delete()) {
                                Logger.debug(TAG, "aigunCfgInit: Delete old aigun cfg file OK.");
                            } else
                                Logger.error(TAG, "aigunCfgInit: Delete old aigun cfg file failed !!!");
                        }
                    }

                    String cfgUrl = AppState.cachedPath;
                    FileDownloader.download(cfgUrl == null
                                    ? "https://files.example/AI/pubgmhd./aigun_cfg_dbg_V3.0.json" : cfgUrl,
                            new File(cfgDir, AppState.dataVersion + ".cfg"), true,
                            new FileDownloader.DownloadListener() {
                                @Override
                                public void onStart() {
                                    Logger.debug(TAG, "onStart() called");
                                }

                                @Override
                                public void onProgress(long currentLength, long totalLength) {
                                }

                                @Override
                                public void onFinish(File file) {
                                    Logger.debug(TAG, "aigunCfgInit: onSuccess() called with: file = ["
                                            + file.getName() + "]");
                                    settings.putString2( "aigunCfg_ver", AppState.dataVersion);
                                    loadAiGunCfgFromFile();
                                }

                                @Override
                                public void onError(String error) {
                                    Logger.debug(TAG, "aigunCfgInit: onFailure() called with: error = ["
                                            + error + "]");
                                    mainHandler.post(() -> showFailToast());
                                }

                                private void showFailToast() {
                                    Toast.makeText(app, "\u667a\u80fd\u67aa\u914d\u7f6e\u4e0b\u8f7d\u5931\u8d25",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    Logger.debug(TAG, "aigunCfgInit: aigun cfg version no changed.");
                    loadAiGunCfgFromFile();
                }
            }
        }.start();
    }

    private void initTessDataFiles() {
        new Thread() {
            @Override
            public void run() {
                int wait = 0;
                while (AppState.lastError == null) {
                    wait++;
                    if (wait > 30) break;
                    SystemClock.sleep(300);
                }

                String tessDataDir = DeviceConstants.getFilesPath(getApplicationContext()) + File.separator
                        + "tessdata";
                File dir = new File(tessDataDir);
                if (!dir.exists() || !dir.isDirectory()) {
                    Logger.debug(TAG, "initTessData: tessdata dir not exist, now to create dir.");
                    dir.mkdirs();
                }

                String tessSerVersion = AppState.lastError,
                        tessData0Url = AppState.zeroDataUrl,
                        tessData1Url = AppState.oneDataUrl;
                Logger.debug(TAG, "initTessData: tessSerVersion-> " + tessSerVersion);
                Logger.debug(TAG, "initTessData: tessData0Url-> " + tessData0Url);
                Logger.debug(TAG, "initTessData: tessData1Url-> " + tessData1Url);

                String ver = settings.getStringOrDefault( "tessdata_ver", "");
                Logger.debug(TAG, "initTessData: localVer-> " + ver);
                if (!"".equals(ver)) {
                    File data0 = new File(dir, "galbemex0.traineddata");
                    File data1 = new File(dir, "galbemex1.traineddata");
                    if (!data0.exists() || !data1.exists()) {
                        ver = "";
                    }
                }

                if (ver.equals(tessSerVersion) || tessSerVersion == null && !ver.equals("")) {
                    Logger.debug(TAG, "initTessData: tess data version no changed.");
                    initTessApi(0);
                    initTessApi(1);
                } else {
                    Logger.debug(TAG, "initTessData: aigun cfg version changed.");
                    if (!ver.equals("")) {
                        File data0 = new File(dir, "galbemex0.traineddata");
                        File data1 = new File(dir, "galbemex1.traineddata");
                        if (data0.exists()) {
                            if (data0.delete()) {
                                Logger.debug(TAG, "initTessData: Delete old data0 file OK.");
                            } else
                                Logger.error(TAG, "initTessData: Delete old data0 file failed !!!");
                        }
                        if (data1.exists()) {
                            if (data1.delete()) {
                                Logger.debug(TAG, "initTessData: Delete old data1 file OK.");
                            } else
                                Logger.error(TAG, "initTessData: Delete old data1 file failed !!!");
                        }
                    }

                    // Download .traineddata
                    File data0 = new File(dir, "galbemex0.traineddata");
                    FileDownloader.download(tessData0Url, data0, true, new FileDownloader.DownloadListener() {
                        @Override
                        public void onStart() {
                            Logger.debug(TAG, "onStart() called");
                        }

                        @Override
                        public void onProgress(long currentLength, long totalLength) {
                        }

                        @Override
                        public void onFinish(File file) {
                            Logger.debug(TAG, "initTessData: onSuccess() called with: file = ["
                                    + file.getName() + "]");
                            settings.putString2( "tessdata_ver", AppState.lastError);
                            initTessApi(0);
                        }

                        @Override
                        public void onError(String error) {
                            Logger.error(TAG, "initTessData: onFailure() called with: error = ["
                                    + error + "]");
                            /**
                             * Show toast.
                             */
                            mainHandler.post(() -> showFailToast());
                        }

                        private void showFailToast() {
                            Toast.makeText(app, "Tess数据下载失败0", Toast.LENGTH_LONG).show();
                        }
                    });

                    File data1 = new File(dir, "galbemex1.traineddata");
                    FileDownloader.download(tessData1Url, data1, true,
                            new FileDownloader.DownloadListener() {
                                @Override
                                public void onStart() {
                                    Logger.debug(TAG, "onStart() called");
                                }

                                @Override
                                public void onProgress(long currentLength, long totalLength) {
                                }

                                @Override
                                public void onFinish(File file) {
                                    Logger.debug(TAG, "initTessData: onSuccess() called with: file = ["
                                            + file.getName() + "]");
                                    settings.putString2( "tessdata_ver", AppState.lastError);
                                    initTessApi(1);
                                }

                                @Override
                                public void onError(String error) {
                                    Logger.error(TAG, "initTessData: onFailure() called with: error = ["
                                            + error + "]");
                                    /**
                                     * Show toast.
                                     */
                                    mainHandler.post(() -> showFailToast());
                                }

                                private void showFailToast() {
                                    Toast.makeText(app, "Tess数据下载失败1", Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        }.start();
    }

    private void initTessApi(final int dataValue) {
        new Thread() {
            @Override
            public void run() {
                String tessDataDir;
                String tessName;
                if (dataValue == 0) {
                    tessDataDir = DeviceConstants.getFilesPath(getApplicationContext())
                            + File.separator + "tessdata" + File.separator + "galbemex0" + ".traineddata";
                    tessName = "galbemex0";
                } else {
                    tessDataDir = DeviceConstants.getFilesPath(getApplicationContext())
                            + File.separator + "tessdata" + File.separator + "galbemex1" + ".traineddata";
                    tessName = "galbemex1";
                }
                File data0 = new File(tessDataDir);
                if (data0.exists() && !data0.isDirectory()) {
                    Logger.debug(TAG, "initTess: Tess data exist " + tessName);
                    TessBaseAPI tessApi = new TessBaseAPI();
                    boolean flag = tessApi.init(DeviceConstants.getFilesPath(
                            getApplicationContext()) + File.separator, tessName);
                    if (!flag) {
                        Logger.debug(TAG, "initTess: Tess data init failed !!! " + tessName);
                    } else {
                        Logger.debug(TAG, "initTess: Tess data init OK. " + tessName);
                        if (dataValue == 0) {
                            tessApiPrimary = tessApi;
                        } else {
                            tessApiSecondary = tessApi;
                        }
                    }
                } else {
                    Logger.error(TAG, "initTess: Tess .traineddata not exist !!! " + tessName);
                }
            }
        }.start();
    }

    private void openFloatAfterDelay() {
        SystemClock.sleep(500);
        if (AppState.usbConnected) {
            app.getUsbService().writeUseConfig(
                    FloatViewManagerService.this, 0);
        } else if (AppState.bleConnected) {
            app.getBlueToothService().writeUseConfig(
                    FloatViewManagerService.this, 0);
        }
    }

    private void loadAiGunCfgFromFile() {
        String filePath = getExternalFilesDir("config").getAbsolutePath()
                + File.separator + AppState.dataVersion + ".cfg";
        Logger.debug(TAG, "loadAIGunCfgFromLocalFile: filePath-> " + filePath);

        String recognitionString;
        try {
            recognitionString = FileUtils2.readTextFile(filePath);
            if (recognitionString == null || recognitionString.length() <= 0) {
                Logger.debug(TAG, "loadAIGunCfgFromLocalFile: Read file failed !!!");
                return;
            }
            rangeCalculator.loadConfig(recognitionString);
        } catch (JSONException e) {
            Logger.error(TAG, "loadAIGunCfgFromLocalFile: JSONException msg-> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Get game info on configuration changed.
     */
    private void waitForRunningApp() {
        long flag = System.currentTimeMillis();
        boolean included;
        while (true) {
            if (BaseTools.isPubgPackage(AppState.packageRoot)
                    || AppState.sampleCount != 90) {
                included = true;
                break;
            }
            String pkgName = AppState.packageRoot;
            if (pkgName != null && pkgName.length() > 0
                    || System.currentTimeMillis() - flag > 3000) {
                included = false;
                break;
            }
            Logger.debug(TAG, "onConfigurationChanged: Now to quiryRunningApp.");
            runningAppQuery.detectForegroundApp(200);
        }

        Logger.debug(TAG, "VariableData.curGamePkgName-> " + AppState.packageRoot);
        if (AppState.sampleCount != 90) return;

        if (included) {
            showSightPanelDelayed(1000);
            if (AppState.loaded) {
                floatPanel.showDelayed(initialValue);
                mainHandler.sendEmptyMessage(56);
            }
        }
    }

    /**
     * Send data to device.
     *
     * @param data
     */
    private void sendData2Device(final byte[] data) {
        Logger.debug(TAG, "sendData2Device: data-> " + HexUtils.toHex(data));
        workerPool.execute(() -> sendBytesToDevice(data));
    }

    /**
     * Send data to device.
     *
     * @param data
     */
    private void sendBytesToDevice(byte[] data) {
        if (!AppState.bleConnected) {
        } else {
            BlueToothManagerService bleService = app.getBlueToothService();
            bleService.sendBleData(data);
        }
        if (!AppState.usbConnected) {
        } else {
            USBManagerService usbService = app.getUsbService();
            usbService.writeData(data);
        }
    }

    /**
     * To show tips of restart app.
     */
    private void showRestartTips() {
        boolean textLabel = aiSocketClient.startAi();
        if (!textLabel) {
            FloatToast.makeText(this, R.string.restart_app_tips,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stop AI and send "f 0" over bluetooth.
     */
    private void stopBleAndSendF() {
        aiSocketClient.stopAi();
        BlueToothManagerService bluetoothService = app.getBlueToothService();
        bluetoothService.sendInjectCommand("f 0\n");
    }

    /**
     * Start AI background recognition.
     */
    public void startAi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Logger.debug(TAG, "startAI: AIRunning = " + AppState.loaded);
        if (!AppState.loaded) {
            workerPool.execute(() -> showRestartTips());
        }
    }

    /**
     * Stop the AI service and reset the AI gun state.
     */
    public void stopAi() {
        Logger.debug(TAG, "stopAI: Enter.");

        AppState.loaded = false;
        AppState.dataDir = "";
        AppState.selectedIndex = -1;
        AppState.countT0 = 0;
        AppState.pendingCount = 0;
        floatPanel.hidePanel();
        workerPool.execute(() -> stopBleAndSendF());
    }

    /**
     * Handles AI socket events.
     */
    @SuppressLint("HandlerLeak")
    private class AiHandler extends MainLooperHandler {
        private final com.google.gson.Gson gson = new com.google.gson.Gson();
        private boolean weaponChanged = false;
        /**
         * Weapon not found event count, if continuous event number >= 3, weapon reset to null.
         */
        private int noIdentifyCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 88: {
                    String err = (String) msg.obj;
                    if (TextUtils.isEmpty(err)) {
                        err = settings.getString( "AIGunPosturePosition");
                    }
                    Logger.debug(TAG, "AI Gun rect: " + err);
                    if (TextUtils.isEmpty(err) || !AppState.loaded) {
                        return;
                    }

                    String AIRectStr = BaseTools.buildWeaponConfig(err, AppState.screenHeight);
                    Logger.debug(TAG, "AIRectStr-> " + AIRectStr);
                    workerPool.execute(() -> showIdentifyRect(AIRectStr));

                    String tag = settings.getStringOrDefault( "aiTouchAreaTag",
                            null);
                    String gestureCmd = BaseTools.buildGestureConfig(err, tag);
                    Logger.debug(TAG, "gestureCmd-> " + gestureCmd);
                    workerPool.execute(() -> sendGestureCmd(gestureCmd));
                    break;
                }
                case 40: {
                    Toast.makeText(app, R.string.external_cache_dir_not_exist,
                            Toast.LENGTH_LONG).show();
                    break;
                }
                case 7: {
                    /**
                     * Recognition service event.
                     */
                    String callbackEvent = (String) msg.obj;
                    try {
                        JSONObject jsObj = new JSONObject(callbackEvent);
                        int event = jsObj.getInt("event");
                        final JSONObject eventObj = jsObj.getJSONObject("eventObj");
                        switch (event) {
                            case 1: {     //weapon event
                                workerPool.execute(() -> handleWeaponEvent(eventObj));
                                break;
                            }
                            case 2: {    //gesture event
                                workerPool.execute(() -> handleGestureEvent(eventObj));
                                break;
                            }
                            case 3: {
                                workerPool.execute(() -> forwardBleEvent(eventObj));
                                break;
                            }
                            case 4: {    //peijian change event
                                String result = eventObj.getString("result");
                                JSONObject resultObj = new JSONObject(result);
                                Logger.debug(TAG, "Accessores-> " + result);

                                if (AppState.flagC0) {      //parse peijian
                                    rangeCalculator.parsePeijian(result);
                                }

                                if (AppState.flagX0) {      //vibration
                                    if (AppState.deviceType != 0
                                            && (AppState.flagB0 || AppState.flagC0)) {
                                        Logger.debug(TAG, "Now to shake.");
                                        BaseTools.vibrate2(FloatViewManagerService.this);
                                    }
                                }

                                String type;
                                if (AppState.flagB0) {      //parse sights
                                    type = resultObj.getString("sights");

                                    String[] textTypeArr = type.split("-");
                                    if (textTypeArr.length != 2) {
                                        Logger.debug(TAG, "textTypeArr length not 2 !!!");
                                        return;
                                    }
                                    Logger.debug(TAG, "Now to parse sights text type. "
                                            + "textTypeArr[0] = " + textTypeArr[0]
                                            + ", textTypeArr[1] = " + textTypeArr[1]);
                                    AppState.frameCount = Integer.parseInt(textTypeArr[0]);
                                    AppState.hitCount = Integer.parseInt(textTypeArr[1]);
                                    Logger.debug(TAG, "Not to identify sights. mSight0TextType = "
                                            + AppState.frameCount + ", mSight1TextType = "
                                            + AppState.hitCount);

                                    switch (AppState.frameCount) {
                                        case 1:
                                            AppState.scopeIndices[0] = BaseTools.identifySights0(tessApiPrimary);
                                            break;
                                        case 2:
                                            AppState.scopeIndices[0] = BaseTools.identifySights2(tessApiSecondary);
                                            break;
                                        default:
                                            AppState.scopeIndices[0] = -1;
                                    }

                                    switch (AppState.hitCount) {
                                        case 1:
                                            AppState.scopeIndices[1] = BaseTools.identifySights1(tessApiPrimary);
                                            break;
                                        case 2:
                                            AppState.scopeIndices[1] = BaseTools.identifySights3(tessApiSecondary);
                                            break;
                                        default:
                                            AppState.scopeIndices[1] = -1;
                                            break;
                                    }
                                    Logger.debug(TAG, "Sights identify result: weapon0-> "
                                            + AppState.scopeIndices[0] + ", weapon1-> "
                                            + AppState.scopeIndices[1]);
                                } else {
                                    Logger.debug(TAG, "Identify sights is closed.");
                                }
                                workerPool.execute(() -> notifyAccessoriesDone());
                                refreshRangeFromWeapon();

                                break;
                            }
                            case 5: {
                                String position = eventObj.getString("result");
                                Logger.debug(TAG, "AI Sights position event-> " + position);
                                JSONArray jsArr = new JSONArray(position);
                                JSONObject rectObj = jsArr.getJSONObject(0);
                                floatPanel.setSight1RectLayout(
                                        rectObj.getInt("x"),
                                        rectObj.getInt("y"),
                                        rectObj.getInt("width"),
                                        rectObj.getInt("height"));
                                rectObj = jsArr.getJSONObject(1);
                                floatPanel.setSight2RectLayout(
                                        rectObj.getInt("x"),
                                        rectObj.getInt("y"),
                                        rectObj.getInt("width"),
                                        rectObj.getInt("height"));
                                break;
                            }
                            case 6: {
                                String peijianScale = eventObj.getString("result");
                                Logger.debug(TAG, "peijianScale-> " + peijianScale);
                                String[] peijianScaleArr = peijianScale.split(",");
                                float scaleValue = Float.parseFloat(peijianScaleArr[2]);
                                AppState.ratioG0 = scaleValue;
                                settings.putFloat2( "PeijianScale",
                                        scaleValue);
                                if (TextUtils.equals(getPackageName(), "com.pelriren.ralrevan.debug")) {
                                    floatPanel.setScaleResult(peijianScale);
                                } else {
                                    String type = "";
                                    if (peijianScale.contains("zjqwb")) {
                                        type = getString(R.string.grip_zjqwb);
                                    } else if (peijianScale.contains("czwb")) {
                                        type = getString(R.string.grip_czwb);
                                    } else if (peijianScale.contains("qxwb")) {
                                        type = getString(R.string.grip_qxwb);
                                    } else if (peijianScale.contains("bjswb")) {
                                        type = getString(R.string.grip_bjswb);
                                    } else if (peijianScale.contains("mzwb")) {
                                        type = getString(R.string.grip_mzwb);
                                    }
                                    floatPanel.setScaleResult(type);
                                }
                                break;
                            }
                            case 7: {
                                String weaponScale = eventObj.getString("result");
                                Logger.debug(TAG, "weaponScale-> " + weaponScale);
                                String[] weaponScaleArr = weaponScale.split(",");
                                float scaleValue = Float.parseFloat(weaponScaleArr[2]);
                                AppState.ratioF0 = scaleValue;
                                settings.putFloat2( "WeaponScale",
                                        scaleValue);
                                if (TextUtils.equals(getPackageName(), "com.pelriren.ralrevan.debug")) {
                                    floatPanel.setScaleResult(weaponScale);
                                } else {
                                    floatPanel.setScaleResult(weaponScaleArr[0]);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {       // stop
                    Logger.debug(TAG, "AI Handler, AIStop.");
                    floatPanel.hideAiGunStatusBar();
                    BaseTools.sendAIGunSettings(app, false, 0, false);
                    break;
                }

                case 5: {       // running
                    Logger.debug(TAG, "AI Handler, AIRunning.");
                    if (AppState.modelName.length() <= 1) {
                        stopAi();
                        return;
                    }

                    AppState.dataDir = "";
                    AppState.selectedIndex = -1;
                    AppState.loaded = true;
                    floatMenuManager.showRunningState();
                    floatPanel.updateSensitivityText();

                    if (!AppState.trainingDone) {
                        AppState.trainingDone = true;
                    }

                    mainHandler.sendEmptyMessageDelayed(54, 500);
                    if (BaseTools.isInAppListE(AppState.modelName)
                            && AppState.deviceType == 0) {
                        mainHandler.sendEmptyMessageDelayed(58, 500);
                    }

                    floatPanel.initView();
                    floatPanel.showDelayed(0);
                    floatMenuManager.showRunningState();

                    keyboardManager.hideViews();
                    BlueToothManagerService bluetoothService = app.getBlueToothService();
                    if (bluetoothService != null) {
                        InjectClient injectClient = bluetoothService.socketClient;
                        if (injectClient != null && bluetoothService.adbNetworkPortOpen) {
                            injectClient.setCallback(gestureCallback);
                        }
                    }

                    String tgPosture = settings.getString( "AIGunPosturePosition");
                    Logger.debug(TAG, "AIGunPosturePosition: " + tgPosture);
                    if (!tgPosture.equals("")) {
                        Message msg1 = aiHandler.obtainMessage(88);
                        msg1.obj = tgPosture;
                        aiHandler.sendMessageDelayed(msg1, 50);
                    } else {
                        if (AppState.deviceType != 0) {
                            if (!floatPanel.isRecognitionEnabled()) {
                                floatPanel.scheduleRefresh(0);
                            }
                        }
                    }

                    BaseTools.sendAIGunSettings(app, AppState.loaded, 0, false);
                    break;
                }
                case 4: {       // activing
                    Logger.debug(TAG, "AI Handler, Activing.");
                    break;
                }
                case 1: {       // connected
                    Logger.debug(TAG, "AI Handler, AI_IsConnected.");
                    BaseTools.sendAIProcessRunning(getApplicationContext());
                    AppState.paused = true;

                    //Test event
                    if (TextUtils.equals(getPackageName(), "com.pelriren.ralrevan.debug")) {
                        Message msg1 = aiHandler.obtainMessage(91);
                        msg1.arg1 = 1;
                        aiHandler.sendMessage(msg1);
                    }
                    break;
                }
                case 2: {       //exit
                    Logger.debug(TAG, "AI Handler, AI_Process_NoRunning.");
                    if (floatMenuManager != null) {
                        floatMenuManager.showIdleState();
                    }
                    floatPanel.hidePanel();
                    AppState.dataDir = "";
                    AppState.selectedIndex = -1;
                    AppState.loaded = false;
                    break;
                }
                case 90: {
                    int type = msg.arg1;
                    workerPool.execute(() -> logTestType(type));
                    break;
                }
                case 91: {
                    int log = msg.arg1;
                    workerPool.execute(() -> logLevel(log));
                    break;
                }
                /**
                 * Adjust whether to display smart buttons based on events.
                 */
                case 92: {
                    if ((Boolean) msg.obj && floatMenuManager.isMenuShown()) {
                        int curSights = BaseTools.getCurrentKeyValue();
                        if (curSights != 6 && curSights != 8 || !AppState.isRunning) {
                            if (floatPanel.isSightSwitchShown()) {
                                floatPanel.hideSightSwitchButton();
                            }
                            break;
                        }

                        if (!floatPanel.isVisible()) {
                            floatPanel.showSightSwitchButton();
                            int curAdSights = rangeCalculator.getCurAdSights(AppState.dataDir, curSights);
                            floatPanel.setStatusText(curAdSights + "");
                        }
                        break;
                    }
                    //hide ads buttons
                    floatPanel.hideSightSwitchButton();
                    break;
                }

                case 93: {     //Key focus on binding events.
                    BaseTools.clearKeySlots();
                    refreshRangeFromWeapon();
                    break;
                }
                case 94: {     //accessories update
                    refreshRangeFromWeapon();
                    break;
                }
                case 96: {      //Manual adjustment strength
                    final int range = msg.arg1;
                    Logger.debug(TAG, "AI_SEEKBAR_ADJUST_DONE: seskBar.progress = " + range
                            + ", curBaseRange = " + AppState.pendingCount);
                    adjustRange = range - AppState.pendingCount;
                    saveAiWeaponAdRange();
                    aiHandler.sendEmptyMessage(95);
                    break;
                }
                case 95: {
                    int range = rangeCalculator.getIntensity(AppState.dataDir,
                            AppState.selectedIndex, !AppState.isRunning ? 0 : getSightType(),
                            getCurAiWeaponAdRange(), floatPanel.getSensitivity(),
                            floatPanel.getPeijianFactor(AppState.dataDir));
                    AppState.pendingCount = range;
                    floatPanel.refreshAiWeaponRange(range);
                    mainHandler.sendEmptyMessage(49);
                    BaseTools.sendAIGunSettings(app, AppState.loaded,
                            AppState.pendingCount, AppState.isRunning);
                    break;
                }
                case 99: {
                    floatPanel.saveAiClickRange();
                    break;
                }
                case 97: {
                    mainHandler.sendEmptyMessage(49);
                    break;
                }
                default:
                    break;
            }
        }

        private void showIdentifyRect(String AIRectStr) {
            aiSocketClient.sendCommand("AIIdentifyRect-" + AIRectStr);
        }

        private void sendGestureCmd(String gestureCmd) {
            BlueToothManagerService bluetoothService = app.getBlueToothService();
            if (bluetoothService != null) {
                InjectClient injectClient = bluetoothService.socketClient;
                if (injectClient != null && bluetoothService.adbNetworkPortOpen)
                    injectClient.sendCmd(gestureCmd);
            }
        }

        private void handleWeaponEvent(JSONObject eventObj) {
            synchronized (JavaParserBLEData.class) {
                RecognitionEventBean bean = gson.fromJson(eventObj.toString(), RecognitionEventBean.class);
                AppState.loadState = bean.gun_index;

                if (DeviceModels.defaultBulletName.equals(bean.gun_name)) {
                    bean.gun_name = getString(R.string.aigun_gun_no_bullet);
                }

                if (AppState.dataDir != null && !"".equals(AppState.dataDir)) {
                    if ("".equals(bean.gun_name)) {
                        Logger.debug(TAG, "No identify gun event comes. mGunNoIdentifyEventCount = "
                                + noIdentifyCount);
                        noIdentifyCount++;
                        if (noIdentifyCount < 3) return;
                    } else {
                        noIdentifyCount = 0;
                    }
                }

                weaponChanged = false;

                if (!TextUtils.equals(AppState.dataDir, bean.gun_name)) {
                    if (AppState.isRunning) {
                        if (System.currentTimeMillis() - AppState.startTime > 700
                                && System.currentTimeMillis() - AppState.startTime < 1000) {
                            AppState.isRunning = false;
                        }
                    }

                    weaponChanged = true;
                    Logger.debug(TAG, "Weapon event, weapon changed curWeapon-> "
                            + AppState.dataDir + ", newWeapon-> " + bean.gun_name);

                    if (TextUtils.isEmpty(AppState.dataDir = bean.gun_name)) {
                        floatPanel.resetSeekbar();
                    }

                    floatPanel.resetRecognition();
                    floatPanel.setRecognizedWeapon(rangeCalculator.getShowName(AppState.dataDir));
                }

                if (!AppState.dataDir.equals("")) {
                    if (weaponChanged) {
                        /**
                         * Calculate Intensity.
                         */
                        Logger.debug(TAG, "Weapon event, now to get intensity.");
                        int range = rangeCalculator.getIntensity(AppState.dataDir,
                                AppState.selectedIndex, !AppState.isRunning ? 0 : getSightType(),
                                getCurAiWeaponAdRange(), floatPanel.getSensitivity(),
                                floatPanel.getPeijianFactor(AppState.dataDir));
                        if (range >= 0) {
                            AppState.pendingCount = range;
                            floatPanel.refreshAiWeaponRange(range);
                            Logger.debug(TAG, "AI Gun Event, Range is " + AppState.pendingCount
                                    + ", OpenPressGun = " + AppState.trainingDone);
                            BaseTools.sendAIGunSettings(app, AppState.loaded,
                                    AppState.pendingCount, AppState.isRunning);
                        }
                    }
                } else if (weaponChanged) {
                    Logger.debug(TAG, "Weapon event, No weapon picked, " +
                            "may need to set 0 range.  lastPressGunRange = "
                            + AppState.pendingCount);
                    if (AppState.pendingCount != 0) {
                        AppState.pendingCount = 0;
                        BaseTools.sendAIGunSettings(app, AppState.loaded,
                                AppState.pendingCount, AppState.isRunning);
                    }
                }

                if (weaponChanged) {
                    Logger.debug(TAG, "Weapon event, Weapon changed, now to refresh status bar");
                    mainHandler.sendEmptyMessage(49);
                }
                return;
            }
        }

        private void handleGestureEvent(JSONObject eventObj) {
            synchronized (JavaParserBLEData.class) {
                RecognitionEventBean bean = gson.fromJson(eventObj.toString(), RecognitionEventBean.class);
                int index = bean.gesture;
                int running = bean.iskaijing;
                if (!AppState.dataDir.equals("")) {
                    /**
                     * Ignore gesture events within 700ms of the last sight toggle.
                     */
                    if (System.currentTimeMillis() - AppState.startTime > 700) {
                        boolean updateRange = AppState.selectedIndex != index;
                        AppState.selectedIndex = index;
                        boolean isOpenFire = (running == 1);
                        // A change of the sight state always updates the range
                        if (AppState.isRunning != isOpenFire) {
                            updateRange = true;
                        }

                        if (AppState.isRunning == false && isOpenFire == true) {
                            AppState.isRunning = isOpenFire;

                            Message msg = aiHandler.obtainMessage(92);
                            msg.obj = true;
                            aiHandler.sendMessage(msg);
                        } else {
                            AppState.isRunning = isOpenFire;
                            if (!isOpenFire) {
                                if (floatPanel.isSightSwitchShown()) {
                                    Message msg = aiHandler.obtainMessage(92);
                                    msg.obj = false;
                                    aiHandler.sendMessage(msg);
                                }
                            }
                        }

                        if (updateRange) {
                            int newFireRate = rangeCalculator.getIntensity(AppState.dataDir,
                                    AppState.selectedIndex, !AppState.isRunning ? 0 : getSightType(),
                                    getCurAiWeaponAdRange(), floatPanel.getSensitivity(),
                                    floatPanel.getPeijianFactor(AppState.dataDir));
                            if (newFireRate != AppState.pendingCount && newFireRate >= 0) {
                                AppState.pendingCount = newFireRate;
                                floatPanel.refreshAiWeaponRange(newFireRate);
                                Logger.debug(TAG, "AI Gesture Event, Range is " + AppState.pendingCount
                                        + ", OpenPressGun = " + AppState.trainingDone);

                                if (BaseTools.isInAppListE(AppState.modelName)) {
                                    BaseTools.sendAIGunSettings(app, AppState.loaded,
                                            AppState.pendingCount, AppState.isRunning);
                                } else {
                                    floatPanel.applyAiWeaponProgress();
                                }
                            }

                            mainHandler.sendEmptyMessage(49);
                        }
                    }
                }
                return;
            }
        }

        private void forwardBleEvent(JSONObject eventObj) {
            BlueToothManagerService bluetoothService = app.getBlueToothService();
            if (bluetoothService != null) {
                InjectClient injectClient = bluetoothService.socketClient;
                if (injectClient != null && bluetoothService.adbNetworkPortOpen) {
                    injectClient.sendCmd("g " + eventObj.toString());
                }
            }
        }

        private void notifyAccessoriesDone() {
            aiSocketClient.sendCommand("accessories-identify-complete");
        }

        private void logTestType(int type) {
            String result = "galbemex-test:type," + type;
            aiSocketClient.sendCommand(result);
        }

        private void logLevel(int log) {
            String result = "galbemex-log:" + log;
            aiSocketClient.sendCommand(result);
        }
    }

    /**
     * Refresh status bar.
     */
    private void refreshStatusBar() {
        // Weapons
        if (AppState.dataDir.equals("") || AppState.dataDir.equals(" ")) {
            floatPanel.setUpperText(getString(R.string.unknown));

            if (floatPanel.isSightSwitchShown()) {
                Message msg = aiHandler.obtainMessage(92);
                msg.obj = false;
                aiHandler.sendMessage(msg);
            }

        } else {
            floatPanel.setUpperText(rangeCalculator.getShowName(AppState.dataDir));
        }

        // Press
        floatPanel.setSubText(BaseTools.getPressureLabel(app, AppState.selectedIndex));

        // Accessories
        int curForce = BaseTools.getCurrentKeyValue();
        String text;
        Logger.debug(TAG, "Current identify sight " + curForce);
        if (curForce > -1) {
            if (curForce == 0) {
                curForce = 1;
            }
            int foundationAdSights = 0;
            if (curForce == 6
                    || curForce == 8) {     //Set for 6 or 8 circulating scope, get current scopes for foundation adjustment
                foundationAdSights = rangeCalculator.getCurAdSights(AppState.dataDir, curForce);
            }
            if (foundationAdSights != 0 && foundationAdSights != curForce) {
                text = (AppState.isRunning ?
                        getString(R.string.sight_turn_on)
                        : getString(R.string.sight_off)) +
                        "(" + curForce + "-" + foundationAdSights + ")";
            } else {
                text = (AppState.isRunning ? getString(R.string.sight_turn_on)
                        : getString(R.string.sight_off)) +
                        "(" + curForce + ")";
            }

        } else {
            int major = floatPanel.getSelectedSights(AppState.dataDir);
            if (!(major <= 0 || AppState.flagB0)) {
                text = (AppState.isRunning ? getString(R.string.sight_turn_on)
                        : getString(R.string.sight_off))
                        + "(" + major + ")";
            } else {
                text = AppState.isRunning ? getString(R.string.sight_turn_on)
                        : getString(R.string.sight_off);
            }
        }

        floatPanel.setLowerText(text);

        if (curForce == 0) {
            curForce = 1;
        }
        if (curForce != 6 && curForce != 8) {
            if (floatPanel.isSightSwitchShown()) {
                Message msg = aiHandler.obtainMessage(92);
                msg.obj = false;
                aiHandler.sendMessage(msg);
            }
        }
        if (AppState.isRunning) {
            if ((curForce == 6 || curForce == 8)
                    && (!floatPanel.isSightSwitchShown() && !AppState.dataDir.equals(""))) {
                Message msg = aiHandler.obtainMessage(92);
                msg.obj = true;
                aiHandler.sendMessage(msg);
            }
        }

        // Updated strength
        if (AppState.isRunning) {
            int tempForce = rangeCalculator.getCurAdSights(AppState.dataDir, curForce);
            if (tempForce != 0 && tempForce != curForce) {
                curForce = tempForce;
            }
        }
        float range = adjustRange + getCurAiWeaponAdRange();
        int newFireRate = rangeCalculator.getIntensity(AppState.dataDir, AppState.selectedIndex,
                !AppState.isRunning ? 0 : curForce, range, floatPanel.getSensitivity(),
                floatPanel.getPeijianFactor(AppState.dataDir));
        if (newFireRate >= 0) {
            floatPanel.setMiddleText(newFireRate + "");
        }

        //Adaptation icon size
        if (AppState.flagZ0 && BaseTools.isInAppListJ(AppState.dataDir)
                && BaseTools.isInAppListH(AppState.modelName)) {
            floatPanel.setIconScaleVisible(true);
        } else {
            floatPanel.setIconScaleVisible(false);
        }
        floatPanel.refreshAiWeaponRange(newFireRate);
        floatPanel.updatePeijianLabels();
    }

    /**
     * Recalculate the range for the current weapon and send it if it changed.
     */
    private void refreshRangeFromWeapon() {
        mainHandler.sendEmptyMessage(49);

        int curNeedForce = 0;
        boolean aiPressGunKaijing = AppState.isRunning;
        if (aiPressGunKaijing) {
            curNeedForce = getSightType();
        }
        int newFireRate = rangeCalculator.getIntensity(AppState.dataDir,
                AppState.selectedIndex, curNeedForce, getCurAiWeaponAdRange(),
                floatPanel.getSensitivity(), floatPanel.getPeijianFactor(AppState.dataDir));
        if (newFireRate == AppState.pendingCount || newFireRate < 0) return;
        AppState.pendingCount = newFireRate;
        Logger.debug(TAG, "AI Bag Event, Range is " + AppState.pendingCount
                + ", OpenPressGun = " + AppState.trainingDone);
        BaseTools.sendAIGunSettings(app, AppState.loaded,
                AppState.pendingCount, AppState.isRunning);
    }

    /**
     * Reset AIgun adjst range.
     */
    private void resetAiWeaponRange() {
        Logger.debug(TAG, "resetAIWeaponRange: Enter.");
        if (adRangeList != null) {
            adRangeList.clear();
        }
        settings.remove2( "AIGUN_ADJUST_RANG_ARR");
    }

    /**
     * Start the service in the foreground with a notification.
     *
     * @param notifyText
     */
    @SuppressLint("ObsoleteSdkInt")
    private void startForegroundNotification(String notifyText) {
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("123", FloatViewManagerService.class.getName(), NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, "123");
        } else {
            builder = new Notification.Builder(this);
        }

        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText(notifyText).setTicker(notifyText)
                .setSmallIcon(R.mipmap.logo_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon)).build();

        startForeground(1, notification);
    }

    /**
     * Touch screen click.
     */
    private void handleSightEvent() {
        String recognitionResult = getString(R.string.aigun_gun_no_bullet);
        if (AppState.dataDir.equals("") || AppState.dataDir.equals(" ")
                || recognitionResult.equals(AppState.dataDir)) {
            Logger.debug(TAG, "sightEventHande: No Picked weapon or Reloading bullet.");
            if (floatPanel.isSightSwitchShown()) {
                Message msg = aiHandler.obtainMessage(92);
                msg.obj = false;
                aiHandler.sendMessage(msg);
            }
            return;
        }

        /**
         * Start record time.
         */
        AppState.startTime = System.currentTimeMillis();
        /**
         * Switch opening fire info.
         */
        AppState.isRunning = !AppState.isRunning;
        mainHandler.sendEmptyMessage(49);

        int strength = rangeCalculator.getIntensity(AppState.dataDir,
                AppState.selectedIndex, !AppState.isRunning ? 0 : getSightType(),
                getCurAiWeaponAdRange(), floatPanel.getSensitivity(),
                floatPanel.getPeijianFactor(AppState.dataDir));
        if (strength >= 0) {
            AppState.pendingCount = strength;
            mainHandler.sendEmptyMessage(49);
            BaseTools.sendAIGunSettings(app, AppState.loaded,
                    AppState.pendingCount, AppState.isRunning);
        }

        if (AppState.isRunning) {
            Message msg = aiHandler.obtainMessage(92);
            msg.obj = true;
            aiHandler.sendMessage(msg);
        } else {
            if (floatPanel.isSightSwitchShown()) {
                Message msg = aiHandler.obtainMessage(92);
                msg.obj = false;
                aiHandler.sendMessage(msg);
            }
        }
    }

    private void loadAiWeaponAdjustCfg() {
        if (adRangeList != null) {
            Logger.debug(TAG, "wzAIGunAdjustInit: AI Weapon adjust cfg already loaded.");
            return;
        }
        String adObjArr = settings.getStringOrDefault( "AIGUN_ADJUST_RANG_ARR", null);
        Logger.debug(TAG, "wzAIGunAdjustInit: " + adObjArr);
        if (TextUtils.isEmpty(adObjArr)) {
            return;
        }
        try {
            if (adRangeList == null) {
                adRangeList = new ArrayList<>();
            } else {
                adRangeList.clear();
            }
            JSONArray jsonArray = new JSONArray(adObjArr);
            Logger.debug(TAG, "wzAIGunAdjustInit: Json parse ok. " + jsonArray.toString());
            int len = jsonArray.length();
            Logger.debug(TAG, "wzAIGunAdjustInit: JsonArr len = " + len);
            for (int i = 0; i < len; i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                if (json != null) {
                    AdjustRangeBean obj = new AdjustRangeBean(json.getString("name"),
                            (float) json.getDouble("range"), json.getInt("type"));
                    adRangeList.add(obj);
                }
            }
            Logger.debug(TAG, "wzAIGunAdjustInit: AI Gun adjust range list size: "
                    + adRangeList.size());

        } catch (JSONException e) {
            Logger.error(TAG, "wzAIGunAdjustInit: JSONException-> " + e.getMessage());
            /**
             * Remove invalid config from sp.
             */
            settings.remove2( "AIGUN_ADJUST_RANG_ARR");
            e.printStackTrace();
        }
    }

    /**
     * Receive event from gesture.
     */
    class GestureCallback implements InjectClient.ReceiveCallback {
        @Override
        public void onCommand(String clickType) {
            Logger.debug(TAG, "onclickGesture: clickType-> " + clickType);
            synchronized (JavaParserBLEData.class) {
                if (AppState.dataDir.equals("")) {
                    return;
                }
                /**
                 * Abandon the event.
                 */
                if (System.currentTimeMillis() - AppState.startTime < 90) {
                    return;
                }
                AppState.startTime = System.currentTimeMillis();

                Logger.debug(TAG, "onclickGesture: clickType-> " + clickType);
                switch (clickType) {
                    case "tiao":
                        if (AppState.selectedIndex == 0 && AppState.isRunning) {
                            AppState.isRunning = false;
                        } else {
                            AppState.selectedIndex = 0;
                        }
                        break;
                    case "dun":
                        if (AppState.selectedIndex != 1) {
                            AppState.selectedIndex = 1;
                        } else {
                            AppState.selectedIndex = 0;
                        }
                        break;
                    case "pa":
                        if (AppState.selectedIndex != 2) {
                            AppState.selectedIndex = 2;
                        } else {
                            AppState.selectedIndex = 0;
                        }
                        break;
                    case "kaijing":
                        AppState.isRunning = !AppState.isRunning;
                        break;
                    default:
                        return;
                }

                int newFireRate = rangeCalculator.getIntensity(AppState.dataDir,
                        AppState.selectedIndex, !AppState.isRunning ? 0 : getSightType(),
                        getCurAiWeaponAdRange(), floatPanel.getSensitivity(),
                        floatPanel.getPeijianFactor(AppState.dataDir));
                AppState.pendingCount = newFireRate;
                floatPanel.refreshAiWeaponRange(newFireRate);
                BaseTools.sendAIGunSettings(app, AppState.loaded,
                        AppState.pendingCount, AppState.isRunning);

                mainHandler.sendEmptyMessage(49);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Click change config button.
     */
    @Override
    public void onClickEditCfgBtn() {
        Logger.debug(TAG, "onClickChangeConfigButton");

        if (TextUtils.isEmpty(AppState.packageRoot)) {
            return;
        }

        if (!AppState.bleConnected && !AppState.usbConnected) {
            mainHandler.obtainMessage(0).sendToTarget();
            return;
        }

        sendData2Device(CommandBytes.cmdStart);
        // Current game status unfinished process
        if (AppState.selectedGame != null &&
                !(AppState.packageRoot + ".").contains(AppState.selectedGame.packageName)) {
            AppState.selectedGame = null;
            keyboardManager.clearKeys();
        }

        File keyFile = new File(keyboardManager.getKeyName());
        if (keyFile.exists()) {
            keyboardManager.setLocked(false);
        } else {
            keyboardManager.setLocked(true);
        }

        floatMenuManager.hideMenuLater(false);
        floatPanel.setFloatViewVisible(false);
        keyboardManager.hideViews();
        keyboardManager.resetCoords();
        keyboardManager.clearSelection();
        keyboardManager.show(true, true);
    }

    /**
     * 一键返回按钮.
     */
    @Override
    public void onClickExitAppclication() {
        Logger.debug(TAG, "Back to APP.");

        floatMenuManager.hideMenuLater(false);
        try {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Logger.debug(TAG, "Back to APP Exception, msg-> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Click hide keyboard.
     */
    @Override
    public void onClickHideKeyboardButton() {
        if (!AppState.bleConnected && !AppState.usbConnected) {
            mainHandler.obtainMessage(0).sendToTarget();
            return;
        }
        keyboardManager.pauseOverlay();
    }

    /**
     * Click select config button.
     */
    @Override
    public void onClickSelectConfigButton() {
        if (TextUtils.isEmpty(AppState.packageRoot)) {
            return;
        }

        if (!AppState.bleConnected && !AppState.usbConnected) {
            mainHandler.obtainMessage(0).sendToTarget();
            return;
        } else {
            if (AppState.selectedGame != null &&
                    !(AppState.packageRoot + ".").contains(AppState.selectedGame.packageName)) {
                AppState.selectedGame = null;
                keyboardManager.clearKeys();
            }

            floatMenuManager.hideMenuLater(false);
            keyboardManager.setBlocked(true);
            keyboardManager.hideViews();
            selectConfigManager.show();
        }
    }

    /**
     * Click show keyboard.
     */
    @Override
    public void onClickShowKeyboardButton() {
        if (!AppState.bleConnected && !AppState.usbConnected) {
            mainHandler.obtainMessage(0).sendToTarget();
            return;
        }
        keyboardManager.resumeOverlay();
    }

    /**
     * Click show touch view.
     */
    @Override
    public void onClickTestViewButton() {
        if (!AppState.bleConnected && !AppState.usbConnected) {
            mainHandler.obtainMessage(0).sendToTarget();
            return;
        }
        keyboardManager.hideViews();
        keyboardManager.show(false, true);
        floatMenuManager.hideMenuLater(true);
        testViewManager.addTestView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatMenuManager == null) {
            Logger.error(TAG, "onConfigurationChanged: mFloatMenuManager is null !!!");
            return;
        }
        Logger.debug(TAG, "onConfigurationChanged: orientation = " + newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //Horizontal screen
            AppState.flagD0 = true;
            floatMenuManager.setGameReady(true);
        } else {
            sendData2Device(CommandBytes.cmdStop);  //Vertical screen
            AppState.flagD0 = false;
            floatMenuManager.setGameReady(false);
        }

        keyboardManager.hideViews();
        keyboardManager.cancelPending();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && AppState.sampleCount == 0) {    //Horizontal screen
            Logger.debug(TAG, "onConfigurationChanged: 此时横屏");

            runningAppQuery.detectForegroundApp(0);
            Point sp = BaseTools.getRealScreenSize(this);
            Logger.debug(TAG, "onConfigurationChanged: X = " + sp.x + ", y = " + sp.y);
            AppState.screenHeight = Math.min(sp.x, sp.y);
            AppState.screenWidth = Math.max(sp.x, sp.y);

            Logger.debug(TAG, "onConfigurationChanged: ProjectionSizeEnable = " + AppState.projectionSizeEnabled);
            if (AppState.projectionSizeEnabled) {
                Logger.debug(TAG, "onConfigurationChanged: ProjectionSize: "
                        + AppState.projectionWidth + "*" + AppState.projectionHeight);
            }

            AppState.sampleCount = 90;
            AppState.selectedGame = null;

            if (FloatMenuManager.suppressed) {
                return;
            }
            Logger.debug(TAG, "VariableData.curGamePkgName-> " + AppState.packageRoot);

            boolean isFirstLaunch = settings.getBooleanOrDefault(
                                    "banner_first_boot" + (int) AppState.deviceType, true);
            if (isFirstLaunch && BaseTools.isPubgHd(AppState.packageRoot)) {
                Logger.debug(TAG, "此时取得sp值为true");
                if (AppState.deviceType == 0
                        || AppState.deviceType == 1
                        || AppState.deviceType == 2) {
                    bannerManager.updateBanner();
                    bannerManager.show();
                } else {
                    bannerManager.updateBanner();
                    bannerManager.show();
                }
            } else {
                Logger.debug(TAG, "此时取得sp值为false");
                floatMenuManager.showRootMenuDelayed(1000);
                workerPool.execute(() -> openFloatAfterDelay());
            }

            workerPool.execute(() -> waitForRunningApp());

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && AppState.sampleCount == 90) { //Vertical screen
            Logger.debug(TAG, "onConfigurationChanged: 此时竖屏");
            Point sp = BaseTools.getRealScreenSize(this);
            Logger.debug(TAG, "onConfigurationChanged: X = " + sp.x + ", Y = " + sp.y);
            AppState.screenWidth = Math.min(sp.x, sp.y);
            AppState.screenHeight = Math.max(sp.x, sp.y);

            synchronized (AppState.class) {
                AppState.packageRoot = "";
                AppState.packageSuffix = "";
            }
            AppState.sampleCount = 0;
            keyboardManager.clearMarks();
            editManager.dismiss();
            keyboardManager.removeMarkKey();
            defineManager.hide();
            configManager.dismiss();
            selectConfigManager.dismiss();
            testViewManager.removeTestView();
            bannerManager.dismiss();
            floatPanel.hidePanel();
            floatPanel.dismiss();

            Logger.debug(TAG, "onConfigurationChanged: 此时竖屏, VariableData.AIProcessRunning = "
                    + AppState.loaded);
            if (AppState.loaded) {
                mainHandler.sendEmptyMessage(55);
            }

            floatMenuManager.hideMenuLater(true);
        }
    }

    /**
     * Service create.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");

        synchronized (RalreVan.instance) {
            app = (RalreVan) getApplicationContext();
            app.setFloatViewService(this);
            app.notify();
        }

        startForegroundNotification(getString(R.string.Foreground_service_waring));
        workerPool = Executors.newFixedThreadPool(6);
        gestureCallback = new GestureCallback();
        initManagers();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && (aiSocketClient = AIClient.getInstance(aiHandler)) != null) {
            Logger.debug(TAG, "onCreate: to set AISocketClient application context.");
            aiSocketClient.setContext(app);
        }

        runningAppQuery = new ForegroundAppDetector(app);
        registerActionReceiver();

        loadAiWeaponAdjustCfg();
        loadAiGunCfg();
        initTessDataFiles();

        AppState.flagX0 = settings.getBooleanOrDefault("AiSightsVibration", true);
        AppState.flagY0 = settings.getBooleanOrDefault("ScreenFlipMode", false);
        AppState.flagZ0 = settings.getBooleanOrDefault("straightClickEnabled", true);

        AppState.timeoutSeconds = settings.getInt("AIClickRange", 30);
        AppState.flagB0 = settings.getBooleanOrDefault("AiSightsEnable", true);
        AppState.flagC0 = settings.getBooleanOrDefault("AiPeijianEnable", true);
        AppState.ratioF0 = settings.getFloat("WeaponScale", 0f);
        AppState.ratioG0 = settings.getFloat("PeijianScale", 0f);

        AppState.projectionSizeEnabled = settings.getBooleanOrDefault(
                "ProjectionSizeEnableTag", false);
        if (AppState.projectionSizeEnabled) {
            String data = settings.getStringOrDefault(
                    "ProjectionSizeTag", "1080-1920");
            String[] dataArr = data.split("-");
            AppState.projectionWidth = Integer.parseInt(dataArr[0]);
            AppState.projectionHeight = Integer.parseInt(dataArr[1]);
        }
    }

    /**
     * Service destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy.");
    }

    /**
     * Start service.
     *
     * @param intent
     * @param flags
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand.");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Change float menu.
     */
    public void setFloatViewEnabled(boolean enabled) {
        if (floatMenuManager == null)
            return;

        if (floatMenuManager.notifyEnabled == enabled)
            return;

        floatMenuManager.setNotifyEnabled(enabled);

        if (!enabled && floatMenuManager.isGameReady()) {
            defineManager.hide();
            editManager.dismiss();
            testViewManager.removeTestView();
            keyboardManager.hideViews();
            selectConfigManager.dismiss();
            configManager.dismiss();
            floatMenuManager.showRootMenuDelayed(initialValue);
            dismissManager.dismiss();
            floatPanel.hidePanel();
        } else if (enabled && floatMenuManager.isGameReady()) {
            /**
             * Force show float icon.
             */
            runningAppQuery.detectForegroundApp(0);
            showSightPanelDelayed(0);
        }

        if (!enabled) {
            layerManager.hidePointer();         //hide pointer
        }
    }

    /**
     * Click item.
     *
     * @param button
     */
    @Override
    public void propertyEdit(SlotConfig button) {
        keyboardManager.setEdited(true);
        editManager.showForKey(button);
    }

    /**
     * Get current app, if is not in list, show toast.
     *
     * @return
     */
    @Override
    public boolean quiryAapp() {
        runningAppQuery.detectForegroundApp(0);
        synchronized (AppState.class) {
            if (!AppState.pendingNames.contains(
                    AppState.packageRoot)) {
                FloatToast.makeText(this, R.string.please_add_game,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Set DEFINE_KEY.
     *
     * @param keyboardBtnBean
     */
    @Override
    public void OnClickDefineKbtn(SlotConfig keyboardBtnBean) {
        editManager.showPropertyPanel(keyboardBtnBean);
    }

    /**
     * Hide edit panel.
     */
    @Override
    public void OnClickOver() {
        defineManager.hide();
        keyboardManager.show(true, true);
    }

    /**
     * Save key state.
     *
     * @param state
     * @param msg
     */
    @Override
    public void WriteConfigState(boolean state, String msg) {
        Logger.debug(TAG, "WriteConfigState: issuccess = " + state + ", msg-> " + msg);
    }

    public FloatMenuManager getFloatMenuManager() {
        return floatMenuManager;
    }

    public FloatViewActivingConfigManager getDismissManager() {
        return dismissManager;
    }

    public KeyEditOverlay getDefineManager() {
        return defineManager;
    }

    public VirtualMouseManager getLayerManager() {
        return layerManager;
    }

    public FloatKeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    public KeyPropertyManager getEditManager() {
        return editManager;
    }

    /**
     * float service local binder.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Show sight panel.
     */
    public void showSightPanelDelayed(int delayMs) {
        boolean stateLoaderingApp = false;
        if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
            if (AppState.deviceType == 1
                    || AppState.deviceType == 3) {
                stateLoaderingApp = true;
            }
        }
        boolean notifySwitch = false;
        if (AppState.phaseIndex == 0x53) {
            if (AppState.deviceType == 1
                    || AppState.deviceType == 3) {
                notifySwitch = true;
            }
        }

        if (stateLoaderingApp || notifySwitch) {
            if (AppState.loaded && !FloatMenuManager.suppressed) {
                if (BaseTools.isPubgPackage(AppState.packageRoot))
                    floatPanel.showDelayed(delayMs);
            }
        }
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("galbemex.ralrevan.action.AIGun.RefreshRange");
        filter.addAction("galbemex.ralrevan.action.AIGun.statusBar");
        filter.addAction("galbemex.ralrevan.action.AIGun.rangeAdjust");
        filter.addAction("galbemex.ralrevan.action.AIGun.rangeAdjustReset");
        filter.addAction("galbemex.ralrevan.action.showHide.floatIcon");
        filter.addAction("galbemex.ralrevan.action.show.AiGunCfgPage");
        filter.addAction("galbemex.ralrevan.action.show.IdentifyRectPage");
        filter.addAction("galbemex.ralrevan.action.showHide.configIcon");
        filter.addAction("galbemex.ralrevan.action.mouse.rightBtnClick");
        filter.addAction("galbemex.action.test");
        filter.addAction("galbemex.ralrevan.action.probeClick");
        filter.addAction("galbemex.action.log");
        filter.addAction("galbemex.ralrevan.action.AIGun.gameSensitivityChanged");
        filter.addAction("galbemex.ralrevan.action.ScreenRotateSet");
        filter.addAction("galbemex.ralrevan.action.showActivePairDlg");
        filter.addAction("galbemex.ralrevan.action.showOptionGuide");
        filter.addAction("galbemex.ralrevan.action.dissOptionGuide");
        filter.addAction("galbemex.action.scale");
        filter.addAction("galbemex.action.DynamicAd");
        filter.addAction("galbemex.ralrevan.action.AIGun.Setting");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(floatViewReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(floatViewReceiver, filter);
        }
    }

    public NsdDiscoverer.ServiceCallback adbPortListener = (name, port) -> {
        Logger.debug(TAG, "MDNS Adb connect port " + port);
        if (port > 0) {
            AppState.adbPort = port;
        }
    };
}
