package com.pelriren.ralrevan.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.ble.BleFactory;
import cn.com.heaton.blelibrary.ble.callback.BleConnCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

import com.galbemex.AISocket.InjectClient;
import com.wellanex.utils.InjectHandler;
import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.Interface.IAdbStatus;
import com.pelriren.ralrevan.Interface.IWriteCfgStateEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.utils.ForegroundAppDetector;
import com.pelriren.ralrevan.utils.OtaDownloadUtils;
import com.pelriren.geekgamerbluetoothnative.Interface.IBLEParserEvent;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.pelriren.geekgamerbluetoothnative.utils.KeyboardConfigWriter;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigManager;
import com.prirario.utils.FinalData;
import com.umeng.analytics.MobclickAgent;

import app.ble.callback.GattWriteCallback;
import app.config.callback.ConfigStateListener;
import app.config.callback.ConfigWriter;
import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import app.gameconfig.CommitLog;
import app.gameconfig.ConfigEntry;
import app.gameconfig.DeviceConstants;
import app.gameconfig.DldCfgUtils;
import app.gameconfig.HexUtils;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;
import app.gameconfig.SlotConfig;
import app.ota.GattEventListener;
import app.overlay.FloatKeyboardManager;
import app.overlay.FloatMenuManager;
import app.overlay.FloatToast;
import app.overlay.VirtualMouseManager;
import app.task.ConfigLoadRunnable;
import app.task.OtaDownloadRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlueToothManagerService extends Service implements ConfigStateListener {
    private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    private static final String EXTRA_HDMI_PLUGGED_STATE = "state";
    public boolean adbNetworkPortOpen = false;
    public boolean writeConfigstart;
    public ConfigLoadRunnable adapterHelper;
    ForegroundAppDetector getRunningAppName;
    public boolean adbActive = false;
    public InjectClient socketClient;
    /**
     * The GATT link of the connected device, its MTU and its device, for the JieLi OTA.
     */
    public BluetoothGatt gatt;
    public int gattStatus;
    public BluetoothDevice connectedDevice;
    private GattEventListener bleStatusListener;
    RalreVan ralreVan;
    IWriteCfgStateEvent iWriteConfigStateEvent;
    private BluetoothGattCharacteristic mFra_bgc;
    private HDMIBroadcastReceiver hdmiBroadcastReceiver;
    private Ble<BleDevice> mBle;
    private boolean notifySuccess;
    private IAdbStatus mAdbStatus;
    private BleDevice mDevice = null;
    private String deviceAddress = "";
    private String deviceVersion = "";
    private int screenRotationType = 0;
    private boolean iosMode = false;
    private final int FLUSH_FLOATVIEW_KEYBORADUI_MSG = 2;
    private final int Show_Keyborad_View = 3;
    private final int Set_Android_MT_Mode = 4;
    private final int Switch_Android = 5;
    private final int MOVE_MOUSE_MSG = 6;
    private final int HIDE_MOUSE_MSG = 7;
    private final int REBOND_BLUETOOTH = 8;
    private final int Write_Config_TimeOut = 9;
    private final int GATT_Connection_Timeout = 10;
    private JavaParserBLEData parserBLEData = new JavaParserBLEData(new ProcessBLE());
    private ExecutorService singleThread;
    private byte[] mConfigBledata;
    private ConfigEntry mGcp;
    private int crcvalue;
    private int bleindex = 40;
    private int C0bleretrycount = 1;
    private int C1bleretrycount = 1;
    private boolean mIsHDMIPlugged = false;
    private String mConfigpath;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            FloatKeyboardManager floatViewKeyBoradManager;
            VirtualMouseManager floatViewVirtualPointerManager;

            FloatViewManagerService fvmservice = ralreVan.getFloatViewService();
            if (fvmservice != null) {
                floatViewKeyBoradManager = fvmservice.getKeyboardManager();
                floatViewVirtualPointerManager = fvmservice.getLayerManager();
            } else {
                floatViewKeyBoradManager = null;
                floatViewVirtualPointerManager = null;
            }

            switch (msg.what) {
                case FLUSH_FLOATVIEW_KEYBORADUI_MSG:
                    if (floatViewKeyBoradManager == null) {
                        return;
                    }
                    if (msg.obj == null) {
                        FloatToast.makeText(BlueToothManagerService.this, R.string.key_exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    floatViewKeyBoradManager.changeMark(msg.arg1, (String) msg.obj);
                    if (msg.arg1 != 0 && msg.arg1 != 0XFD && msg.arg1 != 0XFE) {
                        intent = new Intent("galbemex.ralrevan.action.KEY");
                        intent.putExtra("keycode", msg.arg1);
                        intent.putExtra("icon", (String) msg.obj);
                        BlueToothManagerService.this.sendBroadcast(intent);
                    }
                    break;
                case Show_Keyborad_View:
                    if (floatViewKeyBoradManager == null) {
                        return;
                    }
                    floatViewKeyBoradManager.setKeyName(mConfigpath);
                    floatViewKeyBoradManager.setEdited(false);
                    floatViewKeyBoradManager.show(false, false);
                    break;
                case Set_Android_MT_Mode:
                    FloatToast.makeText(BlueToothManagerService.this, R.string.set_android_mt_mode, Toast.LENGTH_SHORT).show();
                    break;
                case Switch_Android:
                    intent = new Intent("galbemex.ralrevan.action.Switch_Android");
                    sendBroadcast(intent);
                    break;
                case MOVE_MOUSE_MSG:
                    if (floatViewVirtualPointerManager != null) {
                        floatViewVirtualPointerManager.moveTo(4, msg.arg1, msg.arg2);
                    }
                    break;
                case HIDE_MOUSE_MSG:
                    if (floatViewVirtualPointerManager != null) {
                        floatViewVirtualPointerManager.hidePointer();
                    }
                    break;
                case REBOND_BLUETOOTH:
                    System.out.println("REBOND_BLUETOOTH");
                    intent = new Intent("galbemex.ralrevan.action.BT_REBOND");
                    BlueToothManagerService.this.sendBroadcast(intent);
                    break;
                case Write_Config_TimeOut:
                    if (writeConfigstart) {
                        floatViewKeyBoradManager.clearKeys();
                        floatViewKeyBoradManager.clearMarks();
                        FloatToast.makeText(ralreVan, R.string.Config_write_exception, Toast.LENGTH_SHORT).show();
                        ralreVan.getFloatViewService().getDismissManager().dismiss();
                        if (iWriteConfigStateEvent != null) {
                            iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_exception));
                        }
                        writeConfigstart = false;
                    }
                    break;
                case GATT_Connection_Timeout:
                    notifySuccess = false;
                    AppState.bleDataReading = false;
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public void sendCommandBytes(final byte[] bluetoothname) {
        new Thread() {
            @Override
            public void run() {
                byte[] bytes = new byte[19];
                System.arraycopy(CommandBytes.cmdVersion, 0, bytes, 0, CommandBytes.cmdVersion.length);
                System.arraycopy(bluetoothname, 0, bytes, 3, bluetoothname.length);
                byte[] sum_b5 = CommandBytes.appendChecksum(bytes);
                sendBleData(sum_b5);
                sendBleData(CommandBytes.cmdRead);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatToast.makeText(ralreVan, R.string.unpair_bluetooth, Toast.LENGTH_SHORT).show();
                        final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    @Override
    public void WriteConfigState(boolean writestate, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ralreVan.getFloatViewService().getDismissManager().dismiss();
            FloatToast.makeToast(ralreVan, msg, Toast.LENGTH_SHORT).show();
        });

        if (iWriteConfigStateEvent != null) {
            iWriteConfigStateEvent.WriteConfigState(writestate, msg);
        }
    }

    @Override
    public void onConnected() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ralreVan.getFloatViewService().getDismissManager().dismiss();
            FloatToast.makeText(ralreVan, R.string.Config_File_No_Exists, Toast.LENGTH_SHORT).show();
        });
        if (iWriteConfigStateEvent != null) {
            iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_File_No_Exists));
        }
    }

    @Override
    public void setCallback(SlotConfig kbt) {
        ralreVan.getFloatViewService().getKeyboardManager().addKey(kbt, false);
    }

    @Override
    public void onTimeout() {
        // The write timeout starts with onDataWritten, once there is data to send.
    }

    @Override
    public void onDataWritten(byte[] bledata, ConfigEntry gpc, String configpath, int crcvalue) {
        this.mGcp = gpc;
        this.mGcp.isUsing = true;
        writeConfigstart = true;
        mHandler.sendEmptyMessageDelayed(Write_Config_TimeOut, 10000);
        this.crcvalue = crcvalue;
        bleindex = 40;
        C0bleretrycount = C1bleretrycount = 1;
        mConfigBledata = bledata;
        mConfigpath = configpath;
        sendC0();
    }

    @Override
    public void onDisconnected() {
        new Handler(Looper.getMainLooper()).post(() -> {
            FloatToast.makeText(ralreVan, R.string.Config_write_fail, Toast.LENGTH_SHORT).show();
            ralreVan.getFloatViewService().getDismissManager().dismiss();
        });
        if (iWriteConfigStateEvent != null) {
            iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_fail));
        }
    }

    @Override
    public void onNotify(String configpath) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ralreVan.getFloatViewService().getDismissManager().dismiss();
            FloatToast.makeText(ralreVan, R.string.Config_write_over, Toast.LENGTH_SHORT).show();
        });
        this.mConfigpath = configpath;
        mHandler.obtainMessage(Show_Keyborad_View).sendToTarget();
    }

    public void setCursorMode(int flag) {
        adapterHelper.deleteConfig(flag);
    }

    public void sendInjectCommand(String msg) {
        if (AppState.logOpen == 1) {
            CommitLog.getInstance().log("sendInjectCmd:" + msg);
        }
        socketClient.sendCmd(msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setUpAsForeground(getString(R.string.Foreground_service_waring));
        System.out.println("Bluetooth onCreateonCreateonCreateonCreate");
        initData();
        initEvent();
        initBle();
        registerReceiver();
        ralreVan.setBlueToothService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hdmiBroadcastReceiver);
        System.out.println("BlueToothManagerService by kill");
    }

    /**
     * Scans for the device in its update mode. A JieLi device (or the one named modelName) is
     * connected, and app.ota.OtaManager updates it over this link; a Nordic device is updated by
     * OtaDownloadRunnable.
     */
    public void startOta(BaseActivity context, OTAListBean.OtaBean mOtabean, String modelName) {
        mBle.startScan(new NordicScanCallback(context, mOtabean, new JieLiScanCallback(modelName)));
        Log.e("JIE_LI_QIANG_ZHI", "services 扫描中");
    }

    class JieLiScanCallback extends BleScanCallback<BleDevice> {
        String modelName;
        boolean found;

        JieLiScanCallback(String modelName) {
            this.modelName = modelName;
        }

        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            int length;
            byte[] bytes;

            if (!TextUtils.isEmpty(modelName) && TextUtils.equals(device.getBleName(), modelName)) {
                updateJieLiOTA(device);
                return;
            }

            for (int i = 0; i < scanRecord.length; i = i + length + 1) {
                length = scanRecord[i] & 0xFF;
                if (length == 0 || i + length >= scanRecord.length) {
                    break;
                }
                byte type = scanRecord[i + 1];
                bytes = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, bytes, 0, bytes.length);
                if (bytes.length > 2) {
                    String address = new String(bytes, 2, bytes.length - 2);
                    if (type == (byte) 0xFF && address.contains("ZJ") && device.getBluetoothDevice().getName().contains("OTA")) {
                        Log.e("JIE_LI_QIANG_ZHI", "扫描到设备");
                        updateJieLiOTA(device);
                        return;
                    }
                }
            }
        }


        private void updateJieLiOTA(BleDevice device) {
            found = true;
            mBle.stopScan();
            connectdevice(device);
        }
    }


    class NordicScanCallback extends BleScanCallback<BleDevice> {
        BaseActivity mContext;
        OTAListBean.OtaBean mOtabean;
        JieLiScanCallback jieLiScanCallback;

        public NordicScanCallback(BaseActivity context, OTAListBean.OtaBean mOtabean, JieLiScanCallback jieLiScanCallback) {
            this.mContext = context;
            this.mOtabean = mOtabean;
            this.jieLiScanCallback = jieLiScanCallback;
        }

        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            jieLiScanCallback.onLeScan(device, rssi, scanRecord);
            if (jieLiScanCallback.found) {
                return;
            }
            if (TextUtils.equals(device.getBleName(), "DfuTarg")) {
                mBle.stopScan();
                updateNordicOTA(device, "ZN-MC", mOtabean);
                return;
            }

            if (!device.getBleName().contains("OTA")) {
                return;
            }

            if (TextUtils.equals(device.getBleName(), "MoWing-M1_OTA")) {
                mBle.stopScan();
                updateNordicOTA(device, "ZN-MG2", mOtabean);
                return;
            }

            int length;
            byte[] bytes;
            for (int i = 0; i < scanRecord.length; i = i + length + 1) {
                length = scanRecord[i] & 0xFF;
                if (length == 0 || i + length >= scanRecord.length) {
                    break;
                }
                byte type = scanRecord[i + 1];
                bytes = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, bytes, 0, bytes.length);
                if (bytes.length > 2) {
                    String address = new String(bytes, 2, bytes.length - 2);
                    if (type == (byte) 0xFF && address.contains("ZN")) {
                        mBle.stopScan();
                        updateNordicOTA(device, address, mOtabean);
                        return;
                    }
                }
            }
        }

        private void updateNordicOTA(BleDevice device, String address, OTAListBean.OtaBean mOtabean) {
            new Thread(new OtaDownloadRunnable(mContext, device, address, mOtabean)).start();
        }
    }

    private void initEvent() {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (!AppState.usbConnected && AppState.bleConnected) {
                        changeInterceptScreen();
                        SystemClock.sleep(500);
                    } else {
                        SystemClock.sleep(500);
                    }
                }
            }
        }.start();
    }

    private void changeInterceptScreen() {
        int rotation = getSystemService(WindowManager.class).getDefaultDisplay().getRotation();
        Log.e("Bluetooth_Manager", "当前rotation为" + rotation);
        if (screenRotationType == rotation) {
            return;
        }

        if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
            sendInjectCommand("s " + Math.min(AppState.screenWidth, AppState.screenHeight) + "_" + Math.max(AppState.screenWidth, AppState.screenHeight) + "\n");
            if (rotation == 0) {
                sendInjectCommand("i 0\n");
                sendInjectCommand("q\n");
                sendInjectCommand("r " + rotation + "\n");
            } else if (rotation == 1 || rotation == 3) {
                //横屏设置
                sendInjectCommand("r " + rotation + "\n");
                if (FloatMenuManager.suppressed) {
                    return;
                }
                if (AppState.deviceType == 1 || AppState.deviceType == 3) {
                    sendInjectCommand("i 1\n");
                } else {
                    sendInjectCommand("i 0\n");
                }
            }
        } else {
            sendInjectCommand("q\n");
            sendInjectCommand("i 0\n");
        }

        if (AppState.bleConnected) {
            screenRotationType = rotation;
            sendBleData(CommandBytes.cmdAck);
        }
    }

    private void registerReceiver() {
        hdmiBroadcastReceiver = new HDMIBroadcastReceiver();
        registerReceiver(hdmiBroadcastReceiver, new IntentFilter(ACTION_HDMI_PLUGGED));
    }

    public void sendModeConfig() {
        CommandBytes.cmdReset[3] = (byte) AppState.columnCount;
        new Thread() {
            @Override
            public void run() {
                byte[] sum_b7 = CommandBytes.appendChecksum(CommandBytes.cmdReset);
                sendBleData(sum_b7);
            }
        }.start();
    }

    private void initData() {
        socketClient = InjectClient.getInstance(new ShellHandler());
        socketClient.setContext(this);
        singleThread = Executors.newSingleThreadExecutor();
        ralreVan = (RalreVan) getApplication();
        getRunningAppName = new ForegroundAppDetector(ralreVan);
        initAllConfigProperties();
    }

    public void initAdapter(Context context, IAdapter mAdapter) {
        adapterHelper = new ConfigLoadRunnable(context, mAdapter);
    }

    public void executeTask(int flag) {
        adapterHelper.setFlag(flag);
        singleThread.execute(adapterHelper);
    }

    public void syncConfig(final IWriteCfgStateEvent iWriteConfigStateEvent) {
        if (AppState.usbConnected) {
            return;
        }
        this.iWriteConfigStateEvent = iWriteConfigStateEvent;
        new Thread() {
            @Override
            public void run() {
                synchronized (RalreVan.class) {
                    FloatKeyboardManager floatViewKeyBoradManager = ralreVan.getFloatViewService().getKeyboardManager();
                    floatViewKeyBoradManager.setBlocked(false);
                    floatViewKeyBoradManager.clearKeys();
                    floatViewKeyBoradManager.clearMarks();
                    if (!AppState.bleConnected) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFloatViewService().getDismissManager().dismiss();
                        });

                        if (BlueToothManagerService.this.iWriteConfigStateEvent != null) {
                            BlueToothManagerService.this.iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.please_connect_device));
                        }
                        return;
                    }
                    if (adapterHelper == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ralreVan.getFloatViewService().getDismissManager().show();
                    });
                    adapterHelper.writeConfig(BlueToothManagerService.this);
                    if (!AppState.bleConnected) {
                        floatViewKeyBoradManager.clearKeys();
                        floatViewKeyBoradManager.clearMarks();
                    }
                }
            }
        }.start();
    }


    public void writeUseConfig(final IWriteCfgStateEvent iWriteConfigStateEvent, final int notlpackage) {//自动写入正在使用的配置
        if (AppState.usbConnected) {
            return;
        }
        if (AppState.selectedGame != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                ralreVan.getFloatViewService().getDismissManager().show();
            });
        }
        this.iWriteConfigStateEvent = iWriteConfigStateEvent;
        new Thread() {
            @Override
            public void run() {
                synchronized (RalreVan.class) {
                    FloatKeyboardManager floatViewKeyBoradManager = ralreVan.getFloatViewService().getKeyboardManager();
                    floatViewKeyBoradManager.setBlocked(false);
                    floatViewKeyBoradManager.clearKeys();
                    floatViewKeyBoradManager.clearMarks();

                    if (!AppState.bleConnected) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            FloatToast.makeText(ralreVan, R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                            ralreVan.getFloatViewService().getDismissManager().dismiss();
                        });

                        if (BlueToothManagerService.this.iWriteConfigStateEvent != null) {
                            BlueToothManagerService.this.iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.please_connect_device));
                        }
                        return;
                    }

                    while (AppState.packageRoot.equals("") && AppState.sampleCount == 90) {
                        getRunningAppName.detectForegroundApp(50);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFloatViewService().getDismissManager().dismiss();
                        });
                    }

                    if (!AppState.packageRoot.equals("")) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFloatViewService().getDismissManager().show();
                        });
                    }

                    if (AppState.sampleCount != 90) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFloatViewService().getDismissManager().dismiss();
                        });
                        return;
                    }
                    LocalConfigManager mLm = new LocalConfigManager();
                    System.out.println("AppState.packageRoot1:" + AppState.packageRoot);

                    synchronized (AppState.class) {
                        if (!AppState.pendingNames.contains(AppState.packageRoot)) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ralreVan.getFloatViewService().getDismissManager().dismiss();
                                }
                            });
                            return;
                        }
                    }

                    Vector<ConfigEntry> gps = OfficialConfigManager.loadGameList(BlueToothManagerService.this, LocaleUtils.getCountry(), LocaleUtils.getLanguage(), true);
                    gps.addAll(mLm.loadLocalConfigs(BlueToothManagerService.this, true));

                    if (gps.size() > 0) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFloatViewService().getDismissManager().show();
                        });
                    }

                    PrefsHelper sp = PrefsHelper.getInstance("ini", BlueToothManagerService.this);

                    if (AppState.selectedGame == null) {
                        for (ConfigEntry gc : gps) {
                            final String s = sp.getString(gc.packageName + "_ModelName:" + AppState.modelName);
                            if (!s.equals("")) {
                                AppState.selectedGame = new ConfigEntry(s);
                                AppState.menuIndex = 0;
                                break;
                            } else {
                                AppState.selectedGame = gps.get(0);
                                AppState.menuIndex = 0;
                            }
                        }
                    } else {
                        if (!(AppState.packageRoot + ".").contains(AppState.selectedGame.packageName)) {
                            boolean hasconfig = false;
                            for (ConfigEntry gc : gps) {
                                final String s = sp.getString(gc.packageName + "_ModelName:" + AppState.modelName);
                                if (!s.equals("")) {
                                    AppState.selectedGame = new ConfigEntry(s);
                                    AppState.menuIndex = 0;
                                    hasconfig = true;
                                    break;
                                } else {
                                    AppState.selectedGame = gps.get(0);
                                    AppState.menuIndex = 0;
                                    hasconfig = true;
                                }
                            }

                            if (!hasconfig) {
                                AppState.selectedGame = null;
                            }
                        }
                    }

                    System.out.println("AppState.selectedGame:" + AppState.selectedGame + " " + "AppState.menuIndex:" + AppState.menuIndex + " AppState.deviceType:" + AppState.deviceType);
                    if (AppState.selectedGame == null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFloatViewService().getDismissManager().dismiss();
                        });
                        return;
                    }

                    ConfigEntry gcp = AppState.selectedGame;
                    ConfigWriter iconfigcommunion = gcp.configId <= 1073741823 ? new OfficialConfigManager() : new LocalConfigManager();
                    Map<String, Object> event = new HashMap<>();
                    event.put(AppState.modelName + "_UseConfig", gcp.configId <= 1073741823 ? 1 : 0);
                    MobclickAgent.onEventObject(BlueToothManagerService.this, "Android", event);

                    iconfigcommunion.saveConfig(gcp, BlueToothManagerService.this, BlueToothManagerService.this, notlpackage);

                    if (!AppState.bleConnected) {
                        floatViewKeyBoradManager.clearKeys();
                        floatViewKeyBoradManager.clearMarks();
                    }
                }
            }
        }.start();
    }

    public void setAdapterMode(int configid) {
        adapterHelper.setSelectedIndex(configid);
    }

    private void initBle() {
        mBle = Ble.getInstance();
        Ble.Options options = new Ble.Options();
        options.logBleExceptions = true;//设置是否输出打印蓝牙日志
        options.throwBleException = true;//设置是否抛出蓝牙异常
        options.autoConnect = false;//设置是否自动连接
        options.scanPeriod = Integer.MAX_VALUE;//设置扫描时长
        options.uuid_services = DeviceConstants.serviceUuids;
        options.uuid_write_chas = DeviceConstants.writeCharUuids;
        options.uuid_read_chas = DeviceConstants.notifyCharUuids;
        options.uuid_ota_services = DeviceConstants.profileServiceUuids;//ota升级服务UUID
        options.uuid_ota_notify_chas = DeviceConstants.notifyServiceUuids;//ota升级通知特性UUID
        options.uuid_ota_write_chas = DeviceConstants.writeServiceUuids;//ota升级写入特性UUID
        mBle.init(getApplicationContext(), options, new MyBleConnCallback(), new MyBleNotify());//初始化蓝牙库

        new Thread() {
            @Override
            public void run() {
                while (true) {
                    BleDeviceState();
                }
            }
        }.start();
    }

    class ConnectBleScanCallback extends BleScanCallback<BleDevice> {
        String deviceAddress;

        public ConnectBleScanCallback(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            final String address = device.getBleAddress();
            if (TextUtils.equals(deviceAddress, address)) {
                mBle.stopScan();
                final BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
                createBond(bluetoothDevice);
            }
        }
    }

    private void BleDeviceState() {
        if (mBle.isBleEnable()) {
            BluetoothAdapter bluetoothAdapter = mBle.getBluetoothAdapter();
            try {
                Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
                boolean isConnected = false;
                for (BluetoothDevice device : bluetoothDevices) {
                    if (!AppState.bleDataReading) {
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                            m.setAccessible(true);
                            isConnected = (boolean) m.invoke(device, (Object[]) null);
                            System.out.println("BlueToothManagerService isConnected:" + isConnected);
                            if (isConnected) {
                                final BleDevice bleDevice = BleFactory.create(BleDevice.class, device);
                                final boolean gattConnected = mBle.isGattConnected(bleDevice.getBleAddress());
                                System.out.println("BlueToothManagerService isConnected:" + isConnected + " " + "device:" + device.getName() + " gattConnected:" + gattConnected + " notifySuccess:" + notifySuccess);
                                if (!gattConnected) {
                                    connectdevice(bleDevice);
                                    SystemClock.sleep(2000);
                                } else {
                                    //notifySuccess 只有在BleNotiftCallback监听到Notify状态后才会变为true
                                    if (!notifySuccess) {
                                        mBle.closegatt(bleDevice.getBleAddress());
                                    }
                                }
                            }
                        }
                    }
                    SystemClock.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SystemClock.sleep(1000);
    }

    private void bledisconnect(BluetoothDevice bluetoothDevice) {
        System.out.println("BlueToothManagerService bledisconnect");
        if (bluetoothDevice == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < CommandBytes.cmdBuffer.length; i++) {
                    CommandBytes.cmdBuffer[i] = 0;
                }

                if (!AppState.usbConnected) {
                    sendInjectCommand("q\n");
                    if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                        FloatMenuManager fmm = ralreVan.getFloatViewService().getFloatMenuManager();
                        if (fmm != null)
                            if (fmm.isGameReady()) {
                                sendInjectCommand("i 0\n");
                            }
                    }
                }

                synchronized (BlueToothManagerService.class) {
                    if (mDevice != null && TextUtils.equals(mDevice.getBleAddress(), bluetoothDevice.getAddress())) {
                        boolean isConnected = false;
                        try {
                            Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                            m.setAccessible(true);
                            isConnected = (boolean) m.invoke(bluetoothDevice, (Object[]) null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        System.out.println("BlueToothManagerService isConnected:" + isConnected);
                        if (isConnected) {
                            mBle.closegatt(mDevice.getBleAddress());
                        }

                        notifySuccess = false;
                        mDevice = null;

                        synchronized (AppState.class) {
                            AppState.stepIndex = JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE;
                            AppState.deviceType = 0;
                            deviceVersion = "";
                            AppState.bluetoothName = "";
                            AppState.firmwareVersion = "";
                            AppState.bleConnected = false;
                            AppState.modelName = "";
                            AppState.bleDataReading = false;
                            AppState.selectedGame = null;
                        }

                        OtaDownloadUtils.otaListBean = null;
                        Intent intent = new Intent("galbemex.ralrevan.action.BLE_Disconnect");
                        sendBroadcast(intent);

                        Intent intent1 = new Intent("galbemex.ralrevan.action.BLE_FirmwareVersion");
                        sendBroadcast(intent1);

                        System.out.println("BlueToothManagerService mDevice1:" + mDevice + " deviceVersion:" + deviceVersion + "  AppState.firmwareVersion:" + AppState.firmwareVersion);
                    }
                }
            }
        }.start();
    }

    private void connectdevice(BleDevice bleDevice) {
        if (bleDevice.getBluetoothDevice().getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            final boolean gattConnected = mBle.isGattConnected(bleDevice.getBleAddress());
            System.out.println("BlueToothManagerService connectdevice " + bleDevice.getBleName() + " gattConnected:" + gattConnected);
            if (!gattConnected) {
                mBle.connect(bleDevice);
            }
        }
    }

    public void rereadVersion() {
        if (mDevice != null && mFra_bgc != null) {
            readBluetoothGattCharacteristic(mDevice, mFra_bgc);
        }
    }

    private void readBleService(BluetoothGatt bluetoothGatt, BleDevice bleDevice) {
        boolean isreadsuccess = true;
        List<BluetoothGattService> bluetoothGattServices = bluetoothGatt.getServices();
        synchronized (BlueToothManagerService.class) {
            for (final BluetoothGattService bgs : bluetoothGattServices) {
                List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bgs.getCharacteristics();
                for (final BluetoothGattCharacteristic bgc : bluetoothGattCharacteristics) {
                    if ((bgc.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                        final String suuid = bgc.getUuid().toString();
                        final String uuid_head = suuid.split("-")[0];
                        if (uuid_head.contains("2a24") || uuid_head.contains("2a26") || uuid_head.contains("2a00")) {
                            if (uuid_head.contains("2a26"))
                                mFra_bgc = bgc;
                            isreadsuccess = readBluetoothGattCharacteristic(bleDevice, bgc);
                            if (isreadsuccess == false) {
                                break;
                            }
                        }
                    }
                }
                if (isreadsuccess == false) {
                    break;
                }
            }
        }
        if (isreadsuccess == false) {
            AppState.bleDataReading = false;
            Intent intent = new Intent("galbemex.ralrevan.action.BLE_FirmwareVersion");
            sendBroadcast(intent);
        } else {
            initConfig();
        }
    }

    class BlueToothServiceReadCB extends BleReadCallback {
        BleDevice mBleDevice;

        public BlueToothServiceReadCB(BleDevice bleDevice) {
            this.mBleDevice = bleDevice;
        }

        @Override
        public void onReadSuccess(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            String suuid = bluetoothGattCharacteristic.getUuid().toString();
            String uuid_head = suuid.split("-")[0];
            System.out.println("BlueToothManagerService uuidhead:" + uuid_head);
            byte[] notifyBytes = bluetoothGattCharacteristic.getValue();
            if (uuid_head.contains("2a24")) {
                AppState.modelName = new String(notifyBytes);
                String[] items = AppState.modelName.split("-");
                String ModelName_head = items[0];
                Map<String, Object> event = new HashMap<>();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH时");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                event.put(AppState.modelName, formatter.format(curDate));
                MobclickAgent.onEventObject(BlueToothManagerService.this, "Android", event);
                for (String model_front : DeviceConstants.deviceModels) {
                    if (TextUtils.equals(ModelName_head, model_front)) {
                        BlueToothManagerService.this.mDevice = mBleDevice;
                        break;
                    }
                }
                return;
            }

            if (uuid_head.contains("2a26")) {
                BlueToothManagerService.this.deviceAddress = mBleDevice.getBleAddress();
                AppState.firmwareVersion = new String(notifyBytes);
                return;
            }

            if (uuid_head.contains("2a00")) {
                String version = new String(notifyBytes);
                int index = version.indexOf("_");
                if (index > -1) {
                    deviceVersion = version.substring(0, index);
                } else {
                    deviceVersion = version;
                }
            }
        }
    }

    private void initAllConfigProperties() {
        LocalConfigManager mLm = new LocalConfigManager();

        AppState.gameEntries = OfficialConfigManager.loadGameList(BlueToothManagerService.this, LocaleUtils.getCountry(), LocaleUtils.getLanguage(), false);
        AppState.gameEntries.addAll(mLm.loadLocalConfigs(BlueToothManagerService.this, false));
    }

    private boolean readBluetoothGattCharacteristic(BleDevice bleDevice, BluetoothGattCharacteristic bgc) {
        return mBle.read(bleDevice, bgc, new BlueToothServiceReadCB(bleDevice));
    }

    public boolean sendBleData(byte[] sum_b7) {
        if (notifySuccess) {
            return mBle.write(mDevice, sum_b7);
        }
        return false;
    }

    public boolean sendOtaData(byte[] data) {
        if (mDevice == null) {
            return false;
        }
        if (notifySuccess) {
            return mBle.getBleService().writeOtaData(mDevice.getBleAddress(), data, true);
        }
        return false;
    }

    private void initConfig() {
        System.out.println("BlueToothManagerService AppState.firmwareVersion:" + AppState.firmwareVersion + " " + deviceVersion + " " + mDevice);
        if (mDevice == null || AppState.firmwareVersion.equals("") || deviceVersion.equals("")) {
            synchronized (AppState.class) {
                AppState.bleDataReading = false;
                AppState.deviceType = 0;
                AppState.menuIndex = 0;
                AppState.selectedGame = null;
                AppState.bluetoothName = "";
                AppState.stepIndex = 0;
                AppState.firmwareVersion = "";
                AppState.bleConnected = false;
            }
            Intent intent = new Intent("galbemex.ralrevan.action.BLE_FirmwareVersion");
            sendBroadcast(intent);
            return;
        }

        System.out.println("BlueToothManagerService initConfig:" + AppState.modelName);
        AppState.deviceType = 0;
        AppState.stepIndex = 0;
        AppState.menuIndex = 0;
        AppState.bitDepth = 16;
        AppState.selectedGame = null;
        AppState.bluetoothName = mDevice.getBluetoothDevice().getName();
        notifySuccess = true;

        if (AppState.modelName.contains("CJ007")) {
            synchronized (AppState.class) {
                AppState.bleConnected = false;
                AppState.bleDataReading = false;
            }

            if (!HomeActivity.HomeActIsStart) {
                while (!HomeActivity.HomeActIsResume) {
                    SystemClock.sleep(5);
                }
            }

            Intent intent = new Intent("galbemex.ralrevan.action.BLE_FirmwareVersion");
            sendBroadcast(intent);
        } else {
            mHandler.removeMessages(GATT_Connection_Timeout);
            mHandler.sendEmptyMessageDelayed(GATT_Connection_Timeout, 5000);
            sendBleData(CommandBytes.cmdStatusQuery);
            sendBleData(CommandBytes.cmdPing);
            sendBleData(CommandBytes.cmdSync);
            sendBleData(CommandBytes.cmdGetStatus);
        }
    }

    public Ble<BleDevice> getBleClient() {
        return mBle;
    }

    public BleDevice getConnectedBleDevice() {
        return mDevice;
    }

    public void setBleStatusListener(GattEventListener listener) {
        bleStatusListener = listener;
    }

    /**
     * The listener gets what the alternate OTA characteristic notifies.
     */
    public void setBleFilter(GattWriteCallback filter) {
        if (mBle.getBleService() != null) {
            mBle.getBleService().setChangeListener(filter);
        }
    }

    public void disconnectGatt(String address) {
        mBle.closegatt(address);
    }

    /**
     * The payload size of the link's MTU, the size of the OTA packets.
     */
    public int findDeviceId(String address) {
        return mBle.getBleService() == null ? 0 : mBle.getBleService().getMtu(address);
    }

    private void sendC0() {
        byte[][] spdatas = new byte[2][];
        spdatas[0] = new byte[20];
        System.arraycopy(mConfigBledata, 0, spdatas[0], 0, 20);
        spdatas[1] = new byte[mConfigBledata[21]];
        System.arraycopy(mConfigBledata, 20, spdatas[1], 0, spdatas[1].length);

        boolean s = sendBleDatas(spdatas);
        if (s == false) {
            mHandler.removeMessages(Write_Config_TimeOut);
            mHandler.obtainMessage(Write_Config_TimeOut).sendToTarget();
        }
    }

    public boolean sendBleDatas(byte[][] datas) {
        if (mDevice == null) {
            return false;
        }
        return mBle.getBleService().sendMultiPackage(mDevice.getBleAddress(), datas);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setUpAsForeground(String text) {
        Notification notification;
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("1234", USBManagerService.class.getName(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, "1234");
        } else {
            builder = new Notification.Builder(this);
        }

        notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.mipmap.small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("1234", BlueToothManagerService.class.getName(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        startForeground(1, notification);
    }

    public void sendPairRequest(final byte mode, String modelName) {
        new Thread() {
            @Override
            public void run() {
                CommandBytes.cmdConfigRead[3] = (byte) mode;
                CommandBytes.cmdConfigRead[4] = AppState.deviceType;
                byte[] buffer = CommandBytes.appendChecksum(CommandBytes.cmdConfigRead);
                sendBleData(buffer);
                String NewDeviceAddress = "";
                if ((AppState.columnCount & 0x01) == 1) {
                    String[] addrInfo = deviceAddress.split(":");
                    addrInfo[3] = String.format("%02X", (byte) (Integer.parseInt(addrInfo[3], 16) + 1));
                    for (int i = 0; i < addrInfo.length; i++) {
                        NewDeviceAddress += addrInfo[i];
                        if (i != addrInfo.length - 1) {
                            NewDeviceAddress += ":";
                        }
                    }
                } else {
                    String[] addrInfo = deviceAddress.split(":");
                    addrInfo[3] = String.format("%02X", (byte) (Integer.parseInt(addrInfo[3], 16) - 1));
                    for (int i = 0; i < addrInfo.length; i++) {
                        NewDeviceAddress += addrInfo[i];
                        if (i != addrInfo.length - 1) {
                            NewDeviceAddress += ":";
                        }
                    }
                }
                connectAndroidDevice(NewDeviceAddress);
            }
        }.start();
    }

    private void unpairDevice() {
        if (mDevice == null) {
            return;
        }
        try {
            final BluetoothDevice bluetoothDevice = mDevice.getBluetoothDevice();
            Method m = bluetoothDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(bluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectAndroidDevice(final String deviceAddress) {
        SystemClock.sleep(200);
        unpairDevice();
        SystemClock.sleep(1000);
        mBle.getBluetoothAdapter().startDiscovery();
        Set<BluetoothDevice> bondedDevices = mBle.getBluetoothAdapter().getBondedDevices();
        boolean bondSuccess = false;
        Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
        while (iterator.hasNext()) {
            final BluetoothDevice bluetoothDevice = iterator.next();
            final String address = bluetoothDevice.getAddress();
            System.out.println("deviceAddress1:" + deviceAddress + " " + "address:" + address);
            if (TextUtils.equals(deviceAddress, address)) {
                final BleDevice bleDevice = BleFactory.create(BleDevice.class, bluetoothDevice);
                new Handler(Looper.getMainLooper()).post(() -> connectdevice(bleDevice));
                bondSuccess = true;
                break;
            }
        }

        mHandler.removeMessages(REBOND_BLUETOOTH);
        mHandler.sendEmptyMessageDelayed(REBOND_BLUETOOTH, 6000);

        if (bondSuccess == false) {
            pairDevice(deviceAddress);
        }
    }

    public void pairDevice(String deviceAddress) {
        mBle.startScan(new ConnectBleScanCallback(deviceAddress));
    }

    public String getBleDeviceAddress() {
        return deviceAddress;
    }

    public void setAdbStatusListener(IAdbStatus mAdbStatus) {
        this.mAdbStatus = mAdbStatus;
    }

    private void createBond(BluetoothDevice bluetoothDevice) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // createBond is not public before API 19
            try {
                Method m = BluetoothDevice.class.getMethod("createBond");
                m.invoke(bluetoothDevice);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            boolean bond = bluetoothDevice.createBond();
            System.out.println("deviceAddress:" + bluetoothDevice.getAddress() + "bluetoothDevice:" + bluetoothDevice.getName() + " bond:" + bond);
        }
    }

    /**
     * The config data after its first packets, as the adapter takes it over BLE and USB: from
     * offset 40 in 20-byte frames, the last one as long as its [1] says.
     */
    static byte[][] configFrames(byte[] data) {
        byte[][] b = null;
        int n = (data.length - 40) / 20;
        if ((data.length - 40) % 20 == 0) {
            b = new byte[n][];
        } else {
            b = new byte[n + 1][];
        }
        for (int i = 0; i < n; i++) {
            b[i] = new byte[20];
            System.arraycopy(data, i * 20 + 40, b[i], 0, 20);
        }

        if ((data.length - 40) % 20 != 0) {
            b[n] = new byte[data[40 + n * 20 + 1]];
            System.arraycopy(data, 40 + n * 20, b[n], 0, b[n].length);
        }
        return b;
    }

    class ProcessBLE implements IBLEParserEvent {
        @Override
        public void Normalkey(short keycode, String iconame) {
            mHandler.obtainMessage(FLUSH_FLOATVIEW_KEYBORADUI_MSG, keycode, 0, iconame).sendToTarget();
        }

        @Override
        public void Funkey(short keycode, String iconame) {
            mHandler.obtainMessage(FLUSH_FLOATVIEW_KEYBORADUI_MSG, keycode, 0, iconame).sendToTarget();
        }

        @Override
        public void Mousekey(short keycode, String iconame) {
            mHandler.obtainMessage(FLUSH_FLOATVIEW_KEYBORADUI_MSG, keycode, 0, iconame).sendToTarget();
        }

        @Override
        public void HandlerKeyIconName(int keycode, String iconame) {
            mHandler.obtainMessage(FLUSH_FLOATVIEW_KEYBORADUI_MSG, keycode, 0, iconame).sendToTarget();
        }

        @Override
        public void MouseWeight() {
            mHandler.obtainMessage(FLUSH_FLOATVIEW_KEYBORADUI_MSG, "ic_mouse").sendToTarget();
        }

        @Override
        public void Roller() {
            mHandler.obtainMessage(FLUSH_FLOATVIEW_KEYBORADUI_MSG, "ic_roller").sendToTarget();
        }

        @Override
        public void BT_AN_MODE() {
            iosMode = false;
            if (AppState.bleDataReading) {
                if (!HomeActivity.HomeActIsStart) {
                    while (!HomeActivity.HomeActIsResume) {
                        SystemClock.sleep(5);
                    }
                }
                sendBleData(CommandBytes.cmdReadInfo);
            }
        }

        @Override
        public void BT_AN_MT_MODE() {
            iosMode = false;
            if (AppState.bleDataReading) {
                if (!HomeActivity.HomeActIsStart) {
                    while (!HomeActivity.HomeActIsResume) {
                        SystemClock.sleep(5);
                    }
                }
                sendBleData(CommandBytes.cmdReadInfo);
            }
        }

        @Override
        public void BT_IOS_MT_MODE() {
            iosMode = true;
            while (!HomeActivity.HomeActIsResume) {
                SystemClock.sleep(5);
            }
            mHandler.obtainMessage(Switch_Android).sendToTarget();
        }

        @Override
        public void MCU_MT_MODE() {
            iosMode = false;
            if (AppState.bleDataReading) {
                if (!HomeActivity.HomeActIsStart) {
                    while (!HomeActivity.HomeActIsResume) {
                        SystemClock.sleep(5);
                    }
                }
                sendBleData(CommandBytes.cmdReadInfo);
            }
        }

        @Override
        public void quiryB7() {
            sendBroadcast(new Intent(FinalData.mode));
        }

        @Override
        public void retrywriteC0() {
            if (C0bleretrycount > 0) {
                C0bleretrycount = 0;
                sendC0();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    FloatToast.makeText(ralreVan, R.string.Config_write_fail, Toast.LENGTH_SHORT).show();
                    ralreVan.getFloatViewService().getDismissManager().dismiss();
                });
                if (iWriteConfigStateEvent != null) {
                    iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_fail));
                }
            }
        }

        @Override
        public void start_writeConfig() {
            boolean res = false;//send write config data
            if (mConfigBledata.length > 40) {
                res = sendBleDatas(configFrames(mConfigBledata));
            }

            if (res == false) {
                writeConfigstart = false;
                mHandler.removeMessages(Write_Config_TimeOut);
                FloatKeyboardManager floatViewKeyBoradManager = ralreVan.getFloatViewService().getKeyboardManager();
                floatViewKeyBoradManager.setBlocked(false);
                floatViewKeyBoradManager.clearKeys();
                floatViewKeyBoradManager.clearMarks();

                new Handler(Looper.getMainLooper()).post(() -> {
                    FloatToast.makeText(ralreVan, R.string.Config_write_exception, Toast.LENGTH_SHORT).show();
                    ralreVan.getFloatViewService().getDismissManager().dismiss();
                });
                if (iWriteConfigStateEvent != null) {
                    iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_exception));
                }
            }
        }

        @Override
        public void start_writeSynConfig() {
            sendBleData(CommandBytes.cmdLoad);
        }

        @Override
        public void retry_writeConfig() {
            if (C1bleretrycount > 0) {
                C1bleretrycount = 0;
                bleindex = 40;
                start_writeConfig();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    ralreVan.getFloatViewService().getDismissManager().dismiss();
                    FloatToast.makeText(ralreVan, R.string.Config_write_fail, Toast.LENGTH_SHORT).show();
                });
                if (iWriteConfigStateEvent != null) {
                    iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_fail));
                }
            }
        }

        @Override
        public void SynConfigSuccess() {
            writeConfigstart = false;
            mHandler.removeMessages(Write_Config_TimeOut);
            AppState.selectedGame = mGcp;
            AppState.currentTag = mConfigpath;
            PrefsHelper sp = PrefsHelper.getInstance("ini", BlueToothManagerService.this);
            KeyboardConfigWriter.saveModelConfigs(BlueToothManagerService.this);
            System.out.println("key: mGcp:" + mGcp);
            if (mGcp.configId <= 1073741823) {
                sp.putBoolean2(mGcp.packageName + "_" + "configid:" + mGcp.configId, true);
            } else {
                sp.putBoolean2(AppState.packageRoot + "_" + "configid:" + mGcp.configId, true);
            }
            sp.putString2(mGcp.packageName + "_ModelName:" + AppState.modelName, mGcp.toString());
            AppState.menuIndex = crcvalue;
            new Handler(Looper.getMainLooper()).post(() -> {
                ralreVan.getFloatViewService().getDismissManager().dismiss();
                FloatToast.makeText(ralreVan, R.string.Config_write_over, Toast.LENGTH_SHORT).show();
            });

            if (iWriteConfigStateEvent != null) {
                iWriteConfigStateEvent.WriteConfigState(true, getString(R.string.Config_write_over));
            }
            mHandler.obtainMessage(Show_Keyborad_View).sendToTarget();
        }

        @Override
        public void initLoadBlueToothkeyboard() {
            PrefsHelper sp = PrefsHelper.getInstance("ini", ralreVan);
            if (!sp.getBoolean(AppState.modelName + "_" + deviceAddress)) {
                Map<String, Object> event = new HashMap<>();
                event.put(AppState.modelName + "_devices_count", 1);
                MobclickAgent.onEventObject(ralreVan, "Android", event);
                sp.putBoolean2(AppState.modelName + "_" + deviceAddress, true);
            }
            mBle.stopScan();
            System.out.println("BlueToothManagerService initLoadBlueToothKeyBorad");
            if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                if (AppState.deviceType != 16) {
                    JavaParserBLEData.initMiniTouch();
                }
            }

            synchronized (AppState.class) {
                AppState.bleConnected = true;
                AppState.bleDataReading = false;
            }

            FloatMenuManager fmm = ralreVan.getFloatViewService().getFloatMenuManager();
            if (fmm != null) {
                if (fmm.isGameReady()) {
                    if (!AppState.usbConnected && AppState.deviceType != 16) {
                        if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                            sendInjectCommand("r " + screenRotationType + "\n");
                            int width = Math.min(AppState.screenWidth, AppState.screenHeight);
                            int height = Math.max(AppState.screenWidth, AppState.screenHeight);
                            sendInjectCommand("s " + width + "_" + height + "\n");
                            if (screenRotationType == 0) {
                                sendInjectCommand("i 0\n");
                            } else if (screenRotationType == 1 || screenRotationType == 3) {

                                if (AppState.deviceType == 1 || AppState.deviceType == 3) {
                                    sendInjectCommand("i 1\n");
                                } else {
                                    sendInjectCommand("i 0\n");
                                }
                            }
                        } else {
                            sendInjectCommand("i 0\n");
                        }
                    }
                    if (AppState.deviceType != 16) {
                        new Thread() {
                            @Override
                            public void run() {
                                sendBleData(CommandBytes.cmdAck);
                            }
                        }.start();

                        if (!AppState.usbConnected) {
                            writeUseConfig(null, 0);
                        }
                    }
                }
            }
            mHandler.removeMessages(REBOND_BLUETOOTH);
            Intent intent = new Intent("galbemex.ralrevan.action.BLE_FirmwareVersion");
            sendBroadcast(intent);
            if (AppState.deviceType != 16) {
                synchronized (AppState.class) {
                    if ((mIsHDMIPlugged || AppState.ready) && AppState.stepIndex != JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                        AppState.columnCount |= 1 << 2;
                    } else {
                        AppState.columnCount &= 0xfb;
                    }

                    System.out.println("AppState.columnCount:" + AppState.columnCount + " mIsHDMIPlugged:" + mIsHDMIPlugged);
                    CommandBytes.cmdReset[3] = (byte) AppState.columnCount;
                    byte[] buffer = CommandBytes.appendChecksum(CommandBytes.cmdReset);
                    sendBleData(buffer);
                }
            }
            mHandler.removeMessages(GATT_Connection_Timeout);
        }

        @Override
        public void hideMouse() {
            mHandler.obtainMessage(HIDE_MOUSE_MSG).sendToTarget();
        }

        @Override
        public void drawmouse(int x, int y) {
            // device coordinates are 0..4096 and rotated against the screen
            int moveX = y * AppState.screenWidth / 4096;
            int moveY = AppState.screenHeight - x * AppState.screenHeight / 4096;
            mHandler.obtainMessage(MOVE_MOUSE_MSG, moveX, moveY).sendToTarget();
        }

        @Override
        public void DownLoadServerConfig() {
            System.out.println("BlueToothManagerService DownLoadServerConfig");
            try {
                DldCfgUtils.downloadConfig(BlueToothManagerService.this);
                initAllConfigProperties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void MiniTouchCmd(String cmd) {
            FloatViewManagerService fvmservice = ralreVan.getFloatViewService();
            if (fvmservice != null) {
                FloatMenuManager fmm = fvmservice.getFloatMenuManager();
                if (fmm != null) {
                    if (fmm.isGameReady()) {
                        sendInjectCommand(cmd);
                    }
                }
            }
        }

        @Override
        public void ConfigRotateResult() {
            if (screenRotationType == 1) {
                if ((CommandBytes.cmdBuffer[3] == 0x01) && (CommandBytes.cmdBuffer[4] == 0x00)) {
                    CommandBytes.cmdBuffer[3] = 0x00;
                    CommandBytes.cmdBuffer[5] = (byte) (CommandBytes.cmdBuffer[5] - 1);
                    sendBleData(CommandBytes.cmdBuffer);
                }
            }
            if (screenRotationType == 3) {
                if ((CommandBytes.cmdBuffer[3] == 0x00) && (CommandBytes.cmdBuffer[4] == 0x00)) {

                    CommandBytes.cmdBuffer[3] = 0x01;
                    CommandBytes.cmdBuffer[5] = (byte) (CommandBytes.cmdBuffer[5] + 1);
                    sendBleData(CommandBytes.cmdBuffer);
                }
            }
        }
    }

    public void TryRunningWisegaProcess(boolean isstatrtm) {
        socketClient.TryRunningWisegaProcess(isstatrtm);
    }

    private class ShellHandler extends InjectHandler {
        @Override
        public void handleMessage(final Message msg) {
            FloatMenuManager fmm = ralreVan.getFloatViewService().getFloatMenuManager();
            switch (msg.what) {
                case 1:
                    adbActive = false;
                    if (adbNetworkPortOpen) {
                        return;
                    }
                    if (fmm != null) {
                        if (fmm.isGameReady()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    sendInjectCommand("r " + screenRotationType + "\n");
                                    int width = Math.min(AppState.screenWidth, AppState.screenHeight);
                                    int height = Math.max(AppState.screenWidth, AppState.screenHeight);
                                    sendInjectCommand("s " + width + "_" + height + "\n");
                                    if (AppState.deviceType == 1 || AppState.deviceType == 3) {

                                        if (screenRotationType == 1 || screenRotationType == 3) {
                                            sendInjectCommand("i 1\n");
                                        } else {
                                            sendInjectCommand("i 0\n");
                                        }
                                    } else {
                                        sendInjectCommand("i 0\n");
                                    }
                                    if (AppState.bleConnected) {
                                        sendBleData(CommandBytes.cmdAck);
                                    }
                                }
                            }.start();
                        }
                    }

                    adbNetworkPortOpen = true;
                    if (mAdbStatus != null) {
                        mAdbStatus.active_successed();
                    }
                    break;
                case 2:
                    adbActive = false;
                    adbNetworkPortOpen = false;
                    break;
                case 3:
                    FloatToast.makeText(ralreVan, R.string.please_connect_activator, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    adbActive = true;
                    if (mAdbStatus != null) {
                        mAdbStatus.activing();
                    }
                    break;
            }
            Intent intent = new Intent("galbemex.ralrevan.action.ADB_state_change");
            sendBroadcast(intent);
        }
    }

    public class MyBleNotify extends BleNotiftCallback<BleDevice> {
        private ExecutorService singleThread = Executors.newSingleThreadExecutor();

        @Override
        public void onChanged(final BluetoothGattCharacteristic characteristic) {
            final byte[] valuesf = characteristic.getValue();
            if (AppState.logOpen == 1) {
                CommitLog.getInstance().log("value:" + HexUtils.toHex(valuesf));
            }
            byte[] values = new byte[valuesf.length];
            System.arraycopy(valuesf, 0, values, 0, values.length);
            singleThread.execute(() -> parserBLEData.parser(values, BlueToothManagerService.this));
        }

        @Override
        public void onNotifySuccess(final BluetoothGatt bluetoothGatt) {
            final BleDevice bleDevice = new BleDevice(bluetoothGatt.getDevice());
            System.out.println("BlueToothManagerService readBleService:" + bleDevice.getBleAddress());
            gatt = bluetoothGatt;
            gattStatus = findDeviceId(bleDevice.getBleAddress()) + 3;
            if (bleStatusListener != null) {
                bleStatusListener.onMtuChanged2(gatt, gattStatus);
            }
            List<BluetoothGattService> bluetoothGattServices = bluetoothGatt.getServices();
            int count = 0;
            for (final BluetoothGattService bgs : bluetoothGattServices) {
                List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bgs.getCharacteristics();
                for (final BluetoothGattCharacteristic bgc : bluetoothGattCharacteristics) {
                    if ((bgc.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                        final String suuid = bgc.getUuid().toString();
                        String uuid_head = suuid.split("-")[0];
                        if (uuid_head.contains("2a24") || uuid_head.contains("2a26") || uuid_head.contains("2a00")) {
                            count++;
                        }
                    }
                }
            }

            if (count == 3) {
                synchronized (AppState.class) {
                    AppState.bleDataReading = true;
                }
                if (!AppState.flagD0) {
                    Intent intent = new Intent("galbemex.ralrevan.action.BLE_Data_Reading");
                    sendBroadcast(intent);
                }
            }

            new Thread() {
                @Override
                public void run() {
                    readBleService(bluetoothGatt, bleDevice);
                }
            }.start();
        }
    }

    class MyBleConnCallback extends BleConnCallback<BleDevice> {
        @Override
        public void onDeviceDisConnected(BleDevice device) {
            connectedDevice = null;
            gatt = null;
            if (bleStatusListener != null) {
                bleStatusListener.onDeviceDisconnected(device.getBluetoothDevice());
            }
            bledisconnect(device.getBluetoothDevice());
        }

        @Override
        public void onDeviceConnected(BleDevice device) {
            connectedDevice = device.getBluetoothDevice();
            if (bleStatusListener != null) {
                bleStatusListener.onDeviceConnected(connectedDevice);
            }
        }

    }

    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
        }

    }

    public class MyBinder extends Binder {
        public BlueToothManagerService getservice() {
            return BlueToothManagerService.this;
        }
    }

    private class HDMIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (AppState.bleConnected) {
                if (ACTION_HDMI_PLUGGED.equals(intent.getAction())) {
                    final boolean hdmiopen = intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false);
                    Toast.makeText(context, "hdmiopen:" + hdmiopen, Toast.LENGTH_SHORT).show();
                    if (hdmiopen || mIsHDMIPlugged) {
                        mIsHDMIPlugged = hdmiopen;
                        System.out.println("mIsHDMIPlugged:" + mIsHDMIPlugged);
                        synchronized (AppState.class) {
                            if ((mIsHDMIPlugged) && AppState.stepIndex != JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                                AppState.columnCount |= (1 << 2);
                            } else {
                                AppState.columnCount &= 0xfb;
                            }
                            sendModeConfig();
                        }
                    }
                }
            }
        }
    }
}
