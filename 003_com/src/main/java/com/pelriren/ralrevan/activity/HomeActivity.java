/*
 * Drives the home screen: it shows the connected input device, its play mode and activation state,
 * a user-ordered list of games, and an optional notification bar chosen by manufacturer. Most of
 * what it shows comes from static AppState fields and from the Bluetooth service held by the
 * application object. bleConnectStateUI and DeviceModeUI redraw from that state at creation and
 * again whenever one of the registered broadcast actions arrives. One non-cancelable AlertDialog
 * is reused for the data-reading spinner, the mode-switch prompt and the re-pair prompt, and a
 * main-thread Handler closes the spinner after a timeout. The game list is loaded by a background
 * HomeLoadRunnable, and the overridden callbacks near the end post adapter and toast updates to
 * the UI thread.
 */
package com.pelriren.ralrevan.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.ralrevan.adb.NsdDiscoverer;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.viewmodel.HomeViewModel;
import com.pelriren.ralrevan.widget.ClickablePopupWindow;
import com.pelriren.ralrevan.widget.webview.WebViewActivity;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.umeng.analytics.MobclickAgent;

import app.overlay.FloatToast;
import app.task.ImNoticeTask;
import app.task.HomeLoadRunnable;
import app.task.OtaUpdateDialog;
import app.gameconfig.AppQuery;
import app.gameconfig.AppState;
import app.gameconfig.GameListStore;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;
import app.util.FileUtils2;
import app.util.Logger;

import java.io.File;
import java.util.Vector;

/**
 * Besides the activity lifecycle, it overrides the BaseActivity callbacks exception,
 * setListViewAdapter, notifyDataSetChanged and LoadDataFinish near the end of the class.
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";
    /**
     * What codes for mHandler: ALERT_TIMEOUT_HANDLER is the delayed close of the spinner dialog,
     * and HOME_AD_HANDLER starts ImNoticeTask on a new thread.
     */
    private static final int ALERT_TIMEOUT_HANDLER = 0;

    private static final int HOME_AD_HANDLER = 1;
    private static final int RESEND_ROTATION_FLAG_TO_MINITOUCH = 3;
    /* 数据读取超时时间. */
    private static final int ALERT_HANDLE_TIMEOUT = 18 * 1000;

    /**
     * Static flags readable from elsewhere: HomeActIsStart is raised in onCreate, and
     * HomeActIsResume is true from onResume until onStop.
     */
    public static boolean HomeActIsStart = false;
    public static boolean HomeActIsResume = false;
    private RalreVan ralreVan = null;
    /**
     * Launchable apps from AppQuery; the same Vector instance is passed to HomeLoadRunnable and is
     * reordered in onActivityResult.
     */
    private Vector<ResolveInfo> mAPPInfoList;
    private ListView mLv_show_my_game;
    private ClickablePopupWindow mPopWindow;
    /**
     * Latest touch event from the list's touch listener; the long-click handler reads its
     * coordinates to place the popup, and while it is still null a long press opens nothing.
     */
    private MotionEvent motionEvent = null;
    /**
     * Position of the row last long-pressed; the popup's delete and to-top actions both act on
     * this index.
     */
    private int longclickindex = 0;
    private ImageView mIv_acting;
    private TextView mTv_active_txt;
    private TextView mTv_active;
    private TextView mTv_device_type;
    private TextView mTv_device_connected;
    private TextView mTv_device_connectname;
    private TextView mTv_two_device_connectname;
    private TextView mTv_handle_type;
    private TextView mTv_play_mode;
    private TextView mTv_device_mode;

    /**
     * One dialog reused for three content views; every show path calls dismiss, then show, then
     * setContentView, so the new view replaces whichever one was shown before.
     */
    private AlertDialog mAlertDialog;
    private View switch_android_dialog;
    /**
     * Stops a second tap from opening AddGameActivity again; set on the first tap and cleared in
     * onResume.
     */
    private boolean isClickStartAddgame = false;
    private View mDevice_info_style_one;
    private View mDevice_info_style_two;
    private View rotateseekbar;
    private View mRebond_bluetooth;

    private Animation rotateAnimation;
    private ValueAnimator activingAnimator;
    private View iv_rotate;
    private TextView tv_update;
    
    /**
     * Makes HOME_AD_HANDLER go out at most once per activity instance, on the first
     * firmware-version broadcast that arrives while a device is connected.
     */
    private boolean mIsADHandled = false;

    private View jump;
    private View mRl_active;
    private HomeLoadRunnable homeLoadDataRunnable;

    /**
     * Requested with code 1100 from the mode-switch button; the answer arrives in
     * onRequestPermissionsResult.
     */
    private final String[] LOCATION_PERMISSION_ARR = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION  };
    
    /**
     * Bound to the main looper so it may touch views; any message that arrives while
     * AppState.dialogSuppressed is true is dropped, not deferred.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            if (AppState.dialogSuppressed) {
                return;
            }

            switch (msg.what) {
            case ALERT_TIMEOUT_HANDLER:
                // The spinner label tells which operation timed out: the data-reading text gives a
                // read-failed toast, the mode-switching text a switch-failed toast, and any other
                // text only closes the dialog.
                String alertMsg = tv_update.getText().toString();
                if (alertMsg == null) {
                    Logger.debug(TAG, "alertMsg is null !!! ");
                    break;
                }

                Toast toast = null;
                // If the dialog has already been closed, for example by a firmware-version
                // broadcast, the timeout does nothing.
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    if (alertMsg.equals(getString(R.string.datareading))) {
                        toast = Toast.makeText(getApplicationContext(), R.string.data_read_failed, Toast.LENGTH_SHORT);
                    } else if (alertMsg.equals(getString(R.string.device_mode_switching))) {
                        toast = Toast.makeText(getApplicationContext(), R.string.device_mode_switch_failed, Toast.LENGTH_SHORT);
                    }
                    
                    if (toast != null) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            case HOME_AD_HANDLER:
                // ImNoticeTask gets this activity and runs on its own thread, so it does not block
                // the main looper.
                new Thread(new ImNoticeTask(HomeActivity.this)).start();
                break;
            }
        }
    };

    /**
     * 根据设备连接状态刷新界面UI.
     */
    private void bleConnectStateUI() {
        Logger.debug(TAG, "bleConnectStateUI: DEVICE_TYPE = " + AppState.deviceType + ", DEV_ATT = " + AppState.rowCount);
        // Layout two is used only when deviceType is 3 and rowCount is 32; for example deviceType
        // 3 with rowCount 16 still gets layout one.
        if (AppState.deviceType == 3 && AppState.rowCount == 32) {
            mDevice_info_style_one.setVisibility(View.GONE);
            mDevice_info_style_two.setVisibility(View.VISIBLE);

            // setText resets the label before the append, so repeated calls do not pile up names.
            mTv_two_device_connectname.setText(R.string.str_device_connect);
            String modelNameSuff = AppState.bluetoothName;
            mTv_two_device_connectname.append(modelNameSuff);

            // resultMode 1 or 2 picks the left or right handle label; any other value keeps the
            // previous text.
            switch (AppState.resultMode) {
            case 1:
                mTv_handle_type.setText(R.string.left_handle);
                break;

            case 2:
                mTv_handle_type.setText(R.string.right_handle);
                break;
            }

            // In layout two the float view is enabled whenever the service exists, without the
            // link checks that layout one makes.
            if (ralreVan.getFloatViewService() != null) {
                ralreVan.getFloatViewService().setFloatViewEnabled(true);
            }

            String showStr1 = getString(R.string.device_connect);
            mTv_device_connected.setText(showStr1); // 显示设备已连接.
        } else {
            mDevice_info_style_one.setVisibility(View.VISIBLE);
            mDevice_info_style_two.setVisibility(View.GONE);

            // Same reset as in layout two: the prefix is set again so the suffix appended below
            // replaces the old one.
            mTv_device_connectname.setText(R.string.str_device_connect);
            // Treated as disconnected only with no BLE link (bleConnected false), no USB, and a model
            // name without "CJ007". Names containing "CJ007" always take the connected branch.
            // modelName must be non-null here.
            if (AppState.bleConnected == false && AppState.usbConnected == false && !AppState.modelName.contains("CJ007")) {
                // Closing the dialog here removes any spinner or prompt left over from the lost
                // link.
                mAlertDialog.dismiss();

                // 蓝牙断开时，把悬浮球隐藏.
                FloatViewManagerService floatViewService = ralreVan.getFloatViewService();
                // Hiding the float ball needs the service; when it is absent the hide is only
                // logged.
                if (floatViewService != null) {
                    floatViewService.setFloatViewEnabled(false);
                } else {
                    Logger.error(TAG, "bleConnectStateUI: Fload Service handler is null !!!");
                }

                String showStr1 = getString(R.string.device_disconnect);
                mTv_device_connected.setText(showStr1); // 显示设备已断开.
            } else {
                // With a live link the float view is turned on, except when the model name
                // contains the same marker substring tested above.
                if (!AppState.modelName.contains("CJ007") && ralreVan.getFloatViewService() != null) {
                    ralreVan.getFloatViewService().setFloatViewEnabled(true);
                }
                String usbDeviceStr = getString(R.string.usb_device);
                // deviceTypeStr starts empty, becomes the USB label when USB is attached, and may
                // be replaced by a per-type label below; a deviceType not listed keeps the USB
                // label or stays empty.
                String deviceTypeStr = "";
                if (AppState.usbConnected) {
                    deviceTypeStr = usbDeviceStr;
                }

                // This branch is taken with a BLE link, with the model marker, or with any step
                // other than BLE_MT. The else branch is therefore USB-only, with no marker and
                // stepIndex equal to PHASE_INDEX_BLE_MT_MODE; there both the name suffix and the
                // type label show the USB text.
                if (AppState.bleConnected || AppState.modelName.contains("CJ007") || AppState.stepIndex != JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE) {
                    String modelNameStr;
                    // The name suffix is the Bluetooth name while BLE is connected, otherwise
                    // AppState.statusText.
                    if (AppState.bleConnected == true) {
                        modelNameStr = AppState.bluetoothName;
                        mTv_device_connectname.append(modelNameStr);
                    } else {
                        modelNameStr = AppState.statusText;
                        mTv_device_connectname.append(modelNameStr);
                    }

                    // 按设备类型显示.
                    switch (AppState.deviceType) {
                    case 0: // 蓝牙键鼠
                        deviceTypeStr = getString(R.string.km_device);
                        break;

                    case 1: // 蓝牙手柄
                        deviceTypeStr = getString(R.string.hand_device);
                        break;

                    case 3:
                        deviceTypeStr = getString(R.string.hand_device);
                        break;

                    case 2:
                        deviceTypeStr = getString(R.string.hand_device);
                        break;

                    case 16:
                        deviceTypeStr = getString(R.string.host_device);
                        break;
                    }
                } else {
                    mTv_device_connectname.append(usbDeviceStr);
                }
                String showStr1 = getString(R.string.device_connect);
                mTv_device_connected.setText(showStr1); // 显示设备已连接.
                mTv_device_type.setText(deviceTypeStr); // 显示设备类型为xxx.
            }
        }
    }
    
    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    /**
     * Click handler bound from the layout that opens SettingActivity; a failed start is only
     * printed as a stack trace.
     */
    public void onClickSetting(View v) {
        try {
            Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in onResume on first need and then kept, so mDNS discovery starts at most once per
     * activity instance.
     */
    private NsdDiscoverer mAdbPortMdns;

    /**
     * A positive port from mDNS goes into AppState.adbPort and is persisted as "ActivatePort",
     * so initData can restore it on the next start. Zero or negative ports are ignored.
     */
    public NsdDiscoverer.ServiceCallback mPortListener = (serviceType, port) -> {
        Logger.debug(TAG, "MDNS Adb connect port " + port);
        if (port > 0) {
            AppState.adbPort = port;
            PrefsHelper.getInstance("ini", RalreVan.instance).putInt2("ActivatePort", port);
        }
    };

    /**
     * Notification bar views, filled and shown or hidden by the HomeViewModel observer in
     * onCreate.
     */
    public TextView notificationClick;
    public TextView notificationTitle;
    public TextView notificationContent;
    public RelativeLayout notificationContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate.");

        ralreVan = RalreVan.getInstance();

        HomeActIsStart = true;
        // The home layout is inflated by hand and set as content; the static start flag is raised
        // before any view work.
        View contentView = View.inflate(HomeActivity.this, R.layout.activity_home, null);
        setContentView(contentView);

        // initView must come first: initData registers the receiver and initEvent wires listeners,
        // and both reach the views and the dialog it creates.
        initView();

        initData();

        initEvent();

        // 显示蓝牙实时状态.
        bleConnectStateUI();
 
        // Both refreshes read AppState directly, so the screen shows the state that exists at
        // creation before any broadcast arrives.
        DeviceModeUI();

        // The ViewModel fetches the notification data; each emission of the home LiveData redraws
        // the bar.
        HomeViewModel viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.setLifecycleOwner(this);
        viewModel.getNotificationInfo();
        viewModel.getHomeLiveData().observe(this, result -> {
            String countryStr = LocaleUtils.getCountry();
            String languageStr = LocaleUtils.getLanguage();
            // Build.MANUFACTURER is lowercased and matched against four fixed names, and every
            // other maker falls to the getOther block. Each block uses its Chinese fields only
            // when country is CN and language is zh, uses the _en fields otherwise, and hides the
            // bar when isShow is false.
            switch (Build.MANUFACTURER.toLowerCase()) {
                case "xiaomi":
                    if (result.getXiaomi().isShow()) {
                        if (TextUtils.equals(countryStr, "CN") && TextUtils.equals(languageStr, "zh")) {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getXiaomi().getTitle());
                            notificationContent.setText(result.getXiaomi().getContent());
                            // The click listener is replaced on every emission, so it opens the
                            // URL from the latest result.
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getXiaomi().getUrl(),result.getXiaomi().getTitle()));
                        } else {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getXiaomi().getTitle_en());
                            notificationContent.setText(result.getXiaomi().getContent_en());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getXiaomi().getUrl_en(),result.getXiaomi().getTitle_en()));
                        }
                    } else {
                        notificationContainer.setVisibility(View.GONE);
                    }
                    break;
                case "huawei":
                    if (result.getHuawei().isShow()) {
                        if (TextUtils.equals(countryStr, "CN") && TextUtils.equals(languageStr, "zh")) {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getHuawei().getTitle());
                            notificationContent.setText(result.getHuawei().getContent());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getHuawei().getUrl(),result.getHuawei().getTitle()));
                        } else {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getHuawei().getTitle_en());
                            notificationContent.setText(result.getHuawei().getContent_en());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getHuawei().getUrl_en(),result.getHuawei().getTitle_en()));
                        }
                    } else {
                        notificationContainer.setVisibility(View.GONE);
                    }
                    break;

                case "vivo":
                    if (result.getVivo().isShow()) {
                        if (TextUtils.equals(countryStr, "CN") && TextUtils.equals(languageStr, "zh")) {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getVivo().getTitle());
                            notificationContent.setText(result.getVivo().getContent());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getVivo().getUrl(),result.getVivo().getTitle()));
                        } else {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getVivo().getTitle_en());
                            notificationContent.setText(result.getVivo().getContent_en());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getVivo().getUrl_en(),result.getVivo().getTitle_en()));
                        }
                    } else {
                        notificationContainer.setVisibility(View.GONE);
                    }
                    break;

                case "oppo":
                    if (result.getOppo().isShow()) {
                        if (TextUtils.equals(countryStr, "CN") && TextUtils.equals(languageStr, "zh")) {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getOppo().getTitle());
                            notificationContent.setText(result.getOppo().getContent());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getOppo().getUrl(),result.getOppo().getTitle()));
                        } else {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getOppo().getTitle_en());
                            notificationContent.setText(result.getOppo().getContent_en());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getOppo().getUrl_en(),result.getOppo().getTitle_en()));
                        }
                    } else {
                        notificationContainer.setVisibility(View.GONE);
                    }
                    break;

                default:
                    if (result.getOther().isShow()) {
                        if (TextUtils.equals(countryStr, "CN") && TextUtils.equals(languageStr, "zh")) {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getOther().getTitle());
                            notificationContent.setText(result.getOther().getContent());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getOther().getUrl(),result.getOther().getTitle()));
                        } else {
                            notificationContainer.setVisibility(View.VISIBLE);
                            notificationTitle.setText(result.getOther().getTitle_en());
                            notificationContent.setText(result.getOther().getContent_en());
                            notificationClick.setOnClickListener(v -> WebViewActivity.loadUrl(this,result.getOther().getUrl_en(),result.getOther().getTitle_en()));
                        }
                    } else {
                        notificationContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        });
    }

    private void initView() {
        // The spinner and re-pair views are inflated without a parent; they are only ever shown as
        // the content of mAlertDialog.
        rotateseekbar = View.inflate(HomeActivity.this, R.layout.datareading_rotateseekbar, null);
        mRebond_bluetooth = View.inflate(HomeActivity.this, R.layout.rebond_bluetooth, null);
        iv_rotate = rotateseekbar.findViewById(R.id.iv_rotate);
        tv_update = (TextView) rotateseekbar.findViewById(R.id.tv_update);

        // 加载动画
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);

        // 显示设备信息.
        mDevice_info_style_one = findViewById(R.id.device_info_style_one);
        mDevice_info_style_two = findViewById(R.id.device_info_style_two);
        mTv_two_device_connectname = (TextView) findViewById(R.id.tv_two_device_connectname);
        mTv_handle_type = (TextView) findViewById(R.id.tv_handle_type);

        jump = findViewById(R.id.iv_play_mode_jump);
        mTv_device_connectname = (TextView) findViewById(R.id.tv_device_connectname);
        mTv_play_mode = (TextView) findViewById(R.id.tv_play_mode);
        mTv_device_mode = (TextView) findViewById(R.id.tv_device_mode);
        mTv_active = (TextView) findViewById(R.id.tv_active);
        mRl_active = findViewById(R.id.rl_active);
        mIv_acting = (ImageView) findViewById(R.id.iv_acting);
        mTv_active_txt = (TextView) findViewById(R.id.tv_active_txt);
        mTv_device_type = (TextView) findViewById(R.id.tv_device_type);
        mTv_device_connected = (TextView) findViewById(R.id.tv_device_connected);

        View topDeleteView = View.inflate(HomeActivity.this, R.layout.pop_top_delete_view, null);
        int[] layoutids = { R.id.tv_toTop, R.id.tv_delete };
        // Popup holding the to-top and delete entries, created with width 400 and a wrap-content
        // height.
        mPopWindow = new ClickablePopupWindow(topDeleteView, layoutids, 400, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        mLv_show_my_game = (ListView) findViewById(R.id.lv_show_my_game);

        switch_android_dialog = View.inflate(HomeActivity.this, R.layout.dialog_switch_android, null);
        // Built once with dim amount 0.2 and cancel turned off, so the back key cannot close it;
        // code must call dismiss.
        mAlertDialog = new AlertDialog.Builder(this, R.style.MyDialog).create();
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.dimAmount = 0.2f;
        mAlertDialog.getWindow().setAttributes(params);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.setCancelable(false);
        notificationContainer = findViewById(R.id.main_notification_bar);
        notificationTitle = findViewById(R.id.main_notification_bar_title);
        notificationContent = findViewById(R.id.main_notification_bar_content);
        notificationClick = findViewById(R.id.main_notification_bar_click);
    }

    private void initData() {
        mAPPInfoList = AppQuery.getLaunchableApps(this.getApplicationContext(), true);

        // load the game package list.
        AppState.pendingNames = GameListStore.loadGameList(ralreVan);

        // use thread to load data.
        homeLoadDataRunnable = new HomeLoadRunnable(this, mAPPInfoList);
        // Loading runs off the main thread; the field keeps the runnable so the popup and
        // onActivityResult can later call removeItem, moveToTop and addApp on it.
        new Thread(homeLoadDataRunnable).start();

        // Seven custom actions, all handled by mHomeActBDReceiver; it stays registered until
        // onDestroy.
        IntentFilter filterBT = new IntentFilter();
        filterBT.addAction("galbemex.ralrevan.action.BLE_FirmwareVersion");
        filterBT.addAction("galbemex.ralrevan.action.BLE_Disconnect");
        filterBT.addAction("galbemex.ralrevan.action.ADB_state_change");
        filterBT.addAction("galbemex.ralrevan.action.Switch_Android");
        filterBT.addAction("galbemex.ralrevan.action.BLE_Data_Reading");
        filterBT.addAction("galbemex.ralrevan.action.BT_REBOND");
        filterBT.addAction("galbemex.ralrevan.action.activeDeviceReport");
        this.registerReceiver(mHomeActBDReceiver, filterBT);

        // Attached for every package except com.pelriren.ralrevan.google.overseas.
        if (!this.getPackageName().equals("com.pelriren.ralrevan.google.overseas")) {
            ralreVan.helper.checkUpdate(this);
        }

        // API 30 and above only. The saved port is applied only when the saved method is above 0
        // and the port is above 0. Otherwise adbPort keeps its current value.
        if (Build.VERSION.SDK_INT > 29) {
            // 选择了手动输入激活
            PrefsHelper prefs = PrefsHelper.getInstance("ini", RalreVan.instance);
            // activateMethod is loaded only here, so the mDNS check in onResume sees a saved
            // method only on API 30 and above.
            AppState.activateMethod = prefs.getInt("ActivateMethod", 0);
            if (AppState.activateMethod > 0) {
                // Example: ActivateMethod 1 with ActivatePort 37000 sets adbPort to 37000;
                // ActivatePort 0 leaves adbPort unchanged.
                int port = prefs.getInt("ActivatePort", 0);
                if (port > 0) {
                    AppState.adbPort = port;
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // Blocking descendant focus lets rows get item clicks even when they hold focusable
        // children.
        mLv_show_my_game.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        mLv_show_my_game.setOnItemClickListener((parent, view, position, id) -> {
            // 点击最后一项（添加应用）时打开添加界面.
            if (position == (mLv_show_my_game.getCount() - 1) && !isClickStartAddgame) {
                isClickStartAddgame = true;
                Intent intent = new Intent(HomeActivity.this, AddGameActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        // Button on the re-pair prompt: closes the dialog and opens the system Bluetooth settings.
        mRebond_bluetooth.findViewById(R.id.click_connect_bluetooth).setOnClickListener(v -> {
            mAlertDialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mLv_show_my_game.setOnItemLongClickListener((parent, view, position, id) -> {
            // The add entry gets no popup.
            if (position == (mLv_show_my_game.getCount() - 1)) {
                return false;
            }

            if (motionEvent == null) {
                return false;
            }

            longclickindex = position;

            int width = mPopWindow.getWidth();
            int height = mPopWindow.getHeight();

            // The popup is centred horizontally on the last touch point and sits just above it; if
            // getWidth returns 400 and the touch x is 500, its left edge is at 300.
            mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) motionEvent.getX() - (width / 2),
                    (int) motionEvent.getY() - height);

            return false;
        });

        mLv_show_my_game.setOnTouchListener((v, event) -> {
            // Only records the event; returning false leaves normal list touch handling in place.
            motionEvent = event;
            return false;
        });

        mPopWindow.setItemClickListener(v -> {
            int viewId = v.getId();
            if (viewId == R.id.tv_delete) {
                homeLoadDataRunnable.removeItem(longclickindex);
            } else if (viewId == R.id.tv_toTop) {

                // Index 0 is already at the top: a toast is shown, and the return skips dismiss,
                // so the popup stays open.
                if (longclickindex <= 0) {
                    FloatToast.makeText(HomeActivity.this, R.string.Toped, Toast.LENGTH_SHORT).show();
                    return;
                }

                homeLoadDataRunnable.moveToTop(longclickindex);
            }

            mPopWindow.dismiss();
        });

        // 连接蓝牙，跳转蓝牙界面.
        findViewById(R.id.ll_device_connectstate).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Initial visibility of the mode jump arrow; DeviceModeUI sets it again for each device
        // type.
        if (AppState.deviceType == 1 || AppState.deviceType == 3)
            jump.setVisibility(View.GONE);
        else
            jump.setVisibility(View.VISIBLE);

        mRl_active.setOnClickListener(v -> {
            // Taps are ignored while activation is running, once the ADB network port is open, and
            // when the Bluetooth service is absent.
            if (ralreVan.getBlueToothService() != null && ralreVan.getBlueToothService().adbActive) {
                return;
            }
            if (ralreVan.getBlueToothService() != null && !ralreVan.getBlueToothService().adbNetworkPortOpen) {
                // The activation guide needs usage-stats access and a battery-optimization
                // exemption, and on API 23 and above also overlay permission; if any of these is
                // missing, BaseTools shows its permission dialog with code 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(HomeActivity.this)
                            && BaseTools.hasUsageStatsPermission(HomeActivity.this) 
                            && BaseTools.checkIgnoringBatteryOptimizations(HomeActivity.this)) {
                        Intent activatorGuildIntent = new Intent(HomeActivity.this, ActivatorGuildActivity.class);
                        startActivity(activatorGuildIntent);
                    } else {
                        BaseTools.showPermissionDialog(HomeActivity.this, HomeActivity.this, 3);
                    }
                } else {
                    if (BaseTools.hasUsageStatsPermission(HomeActivity.this) 
                            && BaseTools.checkIgnoringBatteryOptimizations(HomeActivity.this)) {
                        Intent activatorGuildIntent = new Intent(HomeActivity.this, ActivatorGuildActivity.class);
                        startActivity(activatorGuildIntent);
                    } else {
                        BaseTools.showPermissionDialog(HomeActivity.this, HomeActivity.this, 3);
                    }
                }
            }
        });

        switch_android_dialog.findViewById(R.id.bt_switch).setOnClickListener(v -> {
            PrefsHelper prefs = PrefsHelper.getInstance("ini", RalreVan.instance);
            // On API 23 and above without the stored tag, the tap only requests location
            // permission and returns; the mode switch waits for a later tap.
            boolean tag = prefs.getBooleanOrDefault("locationPermissionTag",false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!tag) {
                    requestPermissions(LOCATION_PERMISSION_ARR, 1100);
                    return;
                }
            }

            mAlertDialog.dismiss();

            // The label is set to device_mode_switching so that a timeout in mHandler picks the
            // switch-failed toast.
            mAlertDialog.show();
            mAlertDialog.setContentView(rotateseekbar);
            tv_update.setText(R.string.device_mode_switching);

            iv_rotate.clearAnimation();
            iv_rotate.startAnimation(rotateAnimation);

            // 设置定时句柄看进度条超时处理时间后是否还没去掉
            mHandler.removeMessages(ALERT_TIMEOUT_HANDLER);
            mHandler.sendEmptyMessageDelayed(ALERT_TIMEOUT_HANDLER, ALERT_HANDLE_TIMEOUT);

            byte phaseByte;

            // Phase byte sent with the pair request: types other than 1 and 3 ask for
            // PHASE_INDEX_DIRECT_PC_MODE, while types 1 and 3 send the literal 83 over USB and
            // PHASE_INDEX_MT_MODE otherwise.
            if (AppState.deviceType != 1 && AppState.deviceType != 3) {
                phaseByte = JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE;
            } else {
                if (AppState.usbConnected) {
                    phaseByte = (byte) 83;
                } else {
                    phaseByte = JavaParserBLEData.PHASE_INDEX_MT_MODE;
                }
            }

            // With no Bluetooth service the request is skipped, and the spinner stays up until the
            // timeout closes it.
            if (ralreVan.getBlueToothService() != null) {
                ralreVan.getBlueToothService().sendPairRequest(phaseByte, AppState.modelName);
            }
        });

        findViewById(R.id.ll_play_mode).setOnClickListener(v -> {
            // A USB-only link passes this check but opens nothing; only a BLE link with deviceType
            // 0 or 2 opens SelectModeActivity.
            if (AppState.usbConnected || AppState.bleConnected) {
                Logger.debug(TAG, "To jump mode select activity.");
                if (AppState.bleConnected == true
                        && (AppState.deviceType == 0 || AppState.deviceType == 2)){
                    Intent intent = new Intent(HomeActivity.this, SelectModeActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(HomeActivity.this, R.string.please_connect_device, Toast.LENGTH_LONG).show();
            }
        });

        mTv_handle_type.setOnClickListener(v -> {
            Intent intent = new Intent(HomeActivity.this, SelectHandleActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Redraws the activation row and the play-mode row from the Bluetooth service and AppState.
     * Without a Bluetooth service it returns before touching any view, so both rows keep their
     * earlier state.
     */
    private void DeviceModeUI() {
        BlueToothManagerService bluetoothService = ralreVan.getBlueToothService();
        if (bluetoothService == null) {
            return;
        }

        // While activation runs, the spinning icon is shown; otherwise the animator is cancelled
        // and the text shows whether the ADB network port is open.
        if (bluetoothService.adbActive) {
            mTv_active_txt.setText(R.string.activing);
            mIv_acting.setVisibility(View.VISIBLE);
            startActivingAnimation();
        } else {
            stopActivingAnimation();
            if (bluetoothService.adbNetworkPortOpen) {
                mTv_active_txt.setText(R.string.mode_is_active);
                mTv_active.setText(R.string.mode_is_active_to_play);
                mIv_acting.setVisibility(View.GONE);
            } else {
                mIv_acting.setVisibility(View.GONE);
                mTv_active_txt.setText(R.string.mode_is_not_active);
                mTv_active.setText(R.string.open_active);
            }
        }

        // Play mode by device type. Type 0 tests stepIndex for direct mode but type 2 tests
        // phaseIndex, and type 2 has no Bluetooth-mapping branch and no fallback. Types 1 and 3
        // show the multi-control label with the activation row, and other types change nothing
        // here.
        switch (AppState.deviceType) {
            case 0:
                if (AppState.bleConnected == true) {
                    jump.setVisibility(View.VISIBLE);
                } else {
                    jump.setVisibility(View.GONE);
                }

                if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE) {
                    mTv_play_mode.setText(R.string.direct_play_mode);
                    mTv_device_mode.setVisibility(View.VISIBLE);
                    mTv_active.setVisibility(View.GONE);
                    mRl_active.setVisibility(View.GONE);
                    mTv_device_mode.setText(R.string.direct_play_opened);
                } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE || AppState.phaseIndex == 83) {
                    mTv_play_mode.setText(R.string.mapping_mode);
                    mTv_device_mode.setVisibility(View.GONE);
                    mTv_active.setVisibility(View.VISIBLE);
                    mRl_active.setVisibility(View.VISIBLE);
                } else if (AppState.phaseIndex == JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE || AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE) {
                    mTv_play_mode.setText(R.string.bluetooth_mt_mode);
                    mTv_device_mode.setVisibility(View.VISIBLE);
                    mTv_active.setVisibility(View.GONE);
                    mRl_active.setVisibility(View.GONE);
                    mTv_device_mode.setText(R.string.direct_play_opened);
                } else {
                    // No known mode: only the jump arrow is hidden, and the labels keep their
                    // earlier text.
                    jump.setVisibility(View.GONE);
                }
                break;
            case 1:
                jump.setVisibility(View.GONE);

                mTv_play_mode.setText(R.string.mut_contorl_mode);
                mTv_device_mode.setVisibility(View.GONE);
                mTv_active.setVisibility(View.VISIBLE);
                mRl_active.setVisibility(View.VISIBLE);
                break;
            case 3:
                jump.setVisibility(View.GONE);

                mTv_play_mode.setText(R.string.mut_contorl_mode);
                mTv_device_mode.setVisibility(View.GONE);
                mTv_active.setVisibility(View.VISIBLE);
                mRl_active.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (AppState.bleConnected == true) {
                    jump.setVisibility(View.VISIBLE);
                } else {
                    jump.setVisibility(View.GONE);
                }

                if (AppState.phaseIndex == JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE) {
                    mTv_play_mode.setText(R.string.direct_play_mode);
                    mRl_active.setVisibility(View.GONE);
                    mTv_active.setVisibility(View.GONE);
                    mTv_device_mode.setVisibility(View.VISIBLE);
                    mTv_device_mode.setText(R.string.direct_play_opened);
                } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE
                        || AppState.phaseIndex == 83) {
                    mTv_play_mode.setText(R.string.mapping_mode);
                    mTv_device_mode.setVisibility(View.GONE);
                    mTv_active.setVisibility(View.VISIBLE);
                    mRl_active.setVisibility(View.VISIBLE);
                }
                break;
        }

        // 以下为USB有线连接时的UI显示内容.
        if (AppState.bleConnected == false && AppState.usbConnected) {
            if (AppState.phaseIndex == JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE) {
                jump.setVisibility(View.GONE);
                mTv_play_mode.setText(R.string.usb_line_mode);
                mTv_device_mode.setVisibility(View.VISIBLE);
                mRl_active.setVisibility(View.GONE);
                mTv_active.setVisibility(View.GONE);
                mTv_device_mode.setText(R.string.usb_connected);
            }
        } else if (AppState.usbConnected == false) {
            // Reads the label left by an earlier call; only if it still shows USB line mode does
            // the sub-label change to USB disconnected.
            if (TextUtils.equals(mTv_play_mode.getText().toString(), getString(R.string.usb_line_mode))) {
                mTv_device_mode.setVisibility(View.VISIBLE);
                mTv_device_mode.setText(R.string.usb_disconnect);
            }
        }
    }

    private void startActivingAnimation() {
        // Any running animator is cancelled first, so two animators never drive the icon rotation
        // at once.
        stopActivingAnimation();
        // Keyframes 60 degrees apart from 0 to 360 over 500 ms, repeated without end: one full
        // turn every half second, written into the icon's rotation on each frame.
        activingAnimator = ValueAnimator.ofFloat(
        0f, 60f, 120f, 180f, 240f, 300f, 360f);
        activingAnimator.setDuration(500);
        activingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        activingAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            mIv_acting.setRotation(animatedValue);
        });
        activingAnimator.start();
    }

    private void stopActivingAnimation() {
        if (activingAnimator == null) {
            return;
        }
        // cancel leaves the rotation at its last value; the callers in this class also hide the
        // icon around this call.
        activingAnimator.cancel();
    }

    /**
     * Creates .ralrevan under external storage if missing and writes "test" plus the current
     * millis to test.json. If mkdirs fails, it only logs.
     */
    private void sdcardFilePermissionTest() {
        Logger.debug(TAG, "sdcardFilePermissionTest: " + Environment.getExternalStorageDirectory());
        String appDirPath = Environment.getExternalStorageDirectory() + File.separator + ".ralrevan";
        String testFile = appDirPath + File.separator + "test.json";
        Logger.debug(TAG, "sdcardFilePermissionTest: examplevendorPath-> " + appDirPath);
        File appDir = new File(appDirPath);
        if (appDir.exists() && appDir.isDirectory()) {
            Logger.debug(TAG, "sdcardFilePermissionTest: examplevendorPath exist.");
            String message = "test" + System.currentTimeMillis();
            FileUtils2.writeFile(message, testFile);
        } else {
            boolean isMk = appDir.mkdirs();
            if (isMk) {
                Logger.debug(TAG, "sdcardFilePermissionTest: examplevendorPath mkdirs OK.");
                String message = "test" + System.currentTimeMillis();
                FileUtils2.writeFile(message, testFile);
            } else {
                Logger.debug(TAG, "sdcardFilePermissionTest: examplevendorPath mkdirs failed !!!");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // The receiver registered in initData is removed before System.exit(0) ends the whole
        // process, which also stops any threads and services running in it.
        this.unregisterReceiver(mHomeActBDReceiver);
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        BlueToothManagerService bluetoothService = ralreVan.getBlueToothService();
        // The Bluetooth service's socket client is closed each time this screen leaves the
        // foreground.
        if (bluetoothService != null && bluetoothService.socketClient != null) {
            bluetoothService.socketClient.close();
        }
        // Paired with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    // 数据读取.
    private void readBluetoothDataDialog() {
        // When dialogs are suppressed, the spinner is skipped entirely.
        if (AppState.dialogSuppressed) {
            return;
        }

        Logger.debug(TAG, "readBluetoothDataDialog. BLEDataReading = " + AppState.bleDataReading + ", USBDataReading = "
                + AppState.usbDataReading);
        // The reading flags are read under the AppState.class lock, the same lock onResume takes
        // to clear packageRoot.
        synchronized (AppState.class) {
            if (AppState.bleDataReading == true || AppState.usbDataReading == true) {
                mAlertDialog.dismiss();
                mAlertDialog.show();
                mAlertDialog.setContentView(rotateseekbar);
                // The datareading label is what makes a timeout show the read-failed toast.
                tv_update.setText(R.string.datareading);

                iv_rotate.clearAnimation();
                iv_rotate.startAnimation(rotateAnimation);
                mHandler.removeMessages(ALERT_TIMEOUT_HANDLER);
                mHandler.sendEmptyMessageDelayed(ALERT_TIMEOUT_HANDLER, ALERT_HANDLE_TIMEOUT);
            }
        }
    }

    private void activeDeviceReport() {
        // Reports go out only for models that BaseTools.isInAppList accepts, and never from
        // debuggable builds.
        if (!BaseTools.isInAppList(AppState.modelName)) {
            return;
        }

        if (AppState.debuggable) {
            Logger.debug(TAG, "activeDeviceReport: Ralrevan is debug, no need to report.");
            return;
        }

        // Each call starts a new thread, so every activeDeviceReport broadcast records one Active
        // event.
        new Thread() {
            @Override
            public void run() {
                PrefsHelper prefs = PrefsHelper.getInstance("ini", RalreVan.instance);
                boolean isNewUser = prefs.getBooleanOrDefault("NewUserFlag", true);
                String eventId;
                Logger.debug(TAG, "activeDeviceReport: Enter.");
                // Example: modelName X1 gives event Active_X1, and on the first report also
                // NewUser_X1. NewUserFlag defaults to true and is stored false after that send, so
                // the NewUser event goes out once for the stored preferences.
                eventId = "Active_" + AppState.modelName;
                Logger.debug(TAG, "activeDeviceReport: eventId-> " + eventId);
                MobclickAgent.onEvent(HomeActivity.this, eventId);
                Logger.debug(TAG, "activeDeviceReport: isNew = " + isNewUser);
                if (isNewUser) {
                    eventId = "NewUser_" + AppState.modelName;
                    MobclickAgent.onEvent(HomeActivity.this, eventId);
                    prefs.putBoolean2("NewUserFlag", false);
                }
            }
        }.start();
    }

    private BroadcastReceiver mHomeActBDReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are logged and dropped.
            if (intent == null) {
                Logger.error(TAG, "mHomeActBDReceiver: intent == null !!!");
                return;
            }

            String action = intent.getAction();
            Logger.debug(TAG, "mHomeActBDReceiver: action-> " + action);
            if (action.equals("galbemex.ralrevan.action.BLE_FirmwareVersion")) {
                bleConnectStateUI();
                DeviceModeUI();

                // When dialogs aren't suppressed, the arrival of the firmware version closes any
                // open dialog, such as the data-reading spinner, and starts the OTA check thread.
                if (!AppState.dialogSuppressed) {
                    mAlertDialog.dismiss();
                    new Thread(new OtaUpdateDialog(HomeActivity.this)).start();
                    // 执行广告相关的检查
                    if (AppState.bleConnected == true || AppState.usbConnected) {
                        // The flag is set right after queueing, so only the first connected
                        // firmware broadcast starts ImNoticeTask.
                        if (!mIsADHandled) {
                            mHandler.sendEmptyMessage(HOME_AD_HANDLER);
                            mIsADHandled = true;
                        }
                    }
                }
            } else if (action.equals("galbemex.ralrevan.action.ADB_state_change")) {
                DeviceModeUI();
            } else if (action.equals("galbemex.ralrevan.action.BLE_Disconnect")) {
                // 蓝牙断开连接，相应界面UI动态改变.
                bleConnectStateUI();
                DeviceModeUI();
            } else if (action.equals("galbemex.ralrevan.action.Switch_Android")) {
                // isResume comes from the base class; when the activity is not resumed, the switch
                // prompt is not shown for this broadcast.
                if (isResume) {
                    mAlertDialog.dismiss();
                    mAlertDialog.show();
                    mAlertDialog.setContentView(switch_android_dialog);
                }
            } else if (action.equals("galbemex.ralrevan.action.BLE_Data_Reading")) {
                readBluetoothDataDialog();
            } else if (action.equals("galbemex.ralrevan.action.BT_REBOND")) {
                if (isResume) {
                    mAlertDialog.dismiss();
                    mAlertDialog.show();
                    mAlertDialog.setContentView(mRebond_bluetooth);
                }
            } else if (action.equals("galbemex.ralrevan.action.activeDeviceReport")) {
                activeDeviceReport();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        // Only HomeActIsResume is cleared here; HomeActIsStart keeps its value.
        HomeActIsResume = false;
    }

    @Override
    public void exception(final int toastStringId) {
        // Posts to the UI thread, so background threads may call it.
        HomeActivity.this.runOnUiThread(() -> {
          FloatToast.makeText(HomeActivity.this, toastStringId, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void setListViewAdapter(final BaseAdapter adapter) {
        // The adapter is set on the UI thread, whatever thread calls this.
        HomeActivity.this.runOnUiThread(() -> {
          mLv_show_my_game.setAdapter(adapter);
        });
    }

    @Override
    public void notifyDataSetChanged(final BaseAdapter adapter) {
        HomeActivity.this.runOnUiThread(() -> {
          adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void LoadDataFinish() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 点击了添加列表内的应用.
        if (resultCode == 6666) {
            ResolveInfo addAppInfo = data.getParcelableExtra("ResolveInfo");

            // Removing and then adding moves an app already in the Vector to its end, and appends
            // one that is not there yet; remove matches by equals.
            mAPPInfoList.remove(addAppInfo);
            mAPPInfoList.add(addAppInfo);

            homeLoadDataRunnable.addApp(addAppInfo);
        }
    }

    @Override
    protected  void  onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume.");
        HomeActIsResume = true;

        String countryStr = LocaleUtils.getCountry();
        String languageStr = LocaleUtils.getLanguage();
        // The re-pair illustration follows the current locale on every resume.
        if (TextUtils.equals(countryStr, "CN") && TextUtils.equals(languageStr, "zh")) {
            ((ImageView) mRebond_bluetooth.findViewById(R.id.iv)).setImageResource(R.mipmap.android_bluetooth_zh);
        } else {
            ((ImageView) mRebond_bluetooth.findViewById(R.id.iv)).setImageResource(R.mipmap.android_bluetooth_en);
        }
        // Resuming, including the return from AddGameActivity, makes the add entry clickable
        // again.
        isClickStartAddgame = false;

        synchronized (AppState.class) {
            // packageRoot is cleared under the AppState.class lock each time the home screen
            // resumes.
            AppState.packageRoot = "";
        }
        // If a data read is still running, the spinner is shown again with a fresh timeout.
        readBluetoothDataDialog();
        BlueToothManagerService bluetoothService = ralreVan.getBlueToothService();
        // Mirrors the activation text of DeviceModeUI but sets only mTv_active_txt; with no
        // Bluetooth service it shows the not-active text, where DeviceModeUI would leave the row
        // untouched.
        if (bluetoothService != null && bluetoothService.adbActive) {
            mTv_active_txt.setText(R.string.activing);
            mIv_acting.setVisibility(View.VISIBLE);
            startActivingAnimation();
        } else {
            mIv_acting.setVisibility(View.GONE);
            stopActivingAnimation();
            if (bluetoothService != null && bluetoothService.adbNetworkPortOpen) {
                mTv_active_txt.setText(R.string.mode_is_active);
            } else {
                mTv_active_txt.setText(R.string.mode_is_not_active);
            }
        }

        // 显示手柄类型
        if (AppState.deviceType == 3 && AppState.rowCount == 32) {
            switch (AppState.resultMode) {
            case 1:
                mTv_handle_type.setText(R.string.left_handle);
                break;

            case 2:
                mTv_handle_type.setText(R.string.right_handle);
                break;
            }
        }

        MobclickAgent.onResume(this);

        // Discovery starts only on API 30 and above, with a saved activation method, and only
        // once, because mAdbPortMdns stays set afterwards. The service type is the one that
        // wireless debugging advertises, and ports found go to mPortListener.
        if (Build.VERSION.SDK_INT > 29) {
            if (AppState.activateMethod > 0 && mAdbPortMdns == null) {
                mAdbPortMdns = new NsdDiscoverer(this, "_adb-tls-connect._tcp", mPortListener);
                mAdbPortMdns.startDiscovery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + ", length = " + grantResults.length);
        if (requestCode == 1100) {
            boolean allow = true;
            // Any denied entry ends the loop with allow false; an empty grantResults array leaves
            // allow true, so the tag is stored.
            for (int i = 0; i < grantResults.length; i++) {
                int gResult = grantResults[i];
                if (gResult != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
            }

            if (allow) {
                // Records in preferences that location permission was granted.
                PrefsHelper.getDefault(this).putBoolean2("locationPermissionTag", true);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // The denial toast is posted to the main looper.
                handler.post(() -> {
                    Toast.makeText(this, R.string.location_deny_tips, Toast.LENGTH_LONG).show();
                });
            }
        }
    }


}
