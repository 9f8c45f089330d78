package com.pelriren.ralrevan.service;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.widget.Toast;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.ble.BleFactory;
import cn.com.heaton.blelibrary.ble.callback.BleConnCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

import com.cutils.utils.CUtils;
import com.wellanex.utils.InjectHandler;
import com.wellanex.utils.InjectSocketServer;
import com.pelriren.ralrevan.FloatView.FloatViewKeyBoradManager;
import com.pelriren.ralrevan.FloatView.FloatViewMenuManager;
import com.pelriren.ralrevan.FloatView.FloatViewVirtualPointerManager;
import com.pelriren.ralrevan.FloatView.MyToast;
import com.pelriren.ralrevan.Interface.IAdapter;
import com.pelriren.ralrevan.Interface.IAdbStatus;
import com.pelriren.ralrevan.Interface.IWriteConfigStateEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.api.AliyunOSSApi;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.runnable.SelectConfigLoadDataRunnable;
import com.pelriren.ralrevan.runnable.UpdateJLOTARunnable;
import com.pelriren.ralrevan.runnable.UpdateNordicOtaRunnable;
import com.pelriren.ralrevan.utils.GetRunningAppInfo;
import com.pelriren.ralrevan.utils.NetworkUtils;
import com.pelriren.ralrevan.utils.OtaInfo;
import com.pelriren.geekgamerbluetoothnative.Interface.IBLEParserEvent;
import com.pelriren.geekgamerbluetoothnative.Interface.IConfigCommunication;
import com.pelriren.geekgamerbluetoothnative.Interface.IWriteConfigEvent;
import com.pelriren.geekgamerbluetoothnative.utils.ControlGameSelected;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.pelriren.geekgamerbluetoothnative.utils.LocalConfigsManager;
import com.pelriren.geekgamerbluetoothnative.utils.OfficialConfigsManager;
import com.umeng.analytics.MobclickAgent;
import com.prirario.utils.Arrays;
import com.prirario.utils.BLEDataPackage;
import com.prirario.utils.DownloadOfficialConfigUtils;
import com.prirario.utils.FinalData;
import com.prirario.utils.GameConfigProperties;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.LocalLog;
import com.prirario.utils.SPUtils;
import com.prirario.utils.VariableData;
import com.prirario.utils.bean.PressGunForceBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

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

public class BlueToothManagerService extends Service implements IWriteConfigEvent {
    private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    private static final String EXTRA_HDMI_PLUGGED_STATE = "state";
    public boolean adbNetworkPortOpen = false;
    public boolean writeConfigstart;
    public SelectConfigLoadDataRunnable mSelectConfigLoadDataRunnable;
    GetRunningAppInfo getRunningAppName;
    public boolean wisega_activing = false;
    public InjectSocketServer injectSocketServer;
    RalreVan ralreVan;
    IWriteConfigStateEvent iWriteConfigStateEvent;
    private BluetoothGattCharacteristic mFra_bgc;
    private HDMIBroadcastReceiver hdmiBroadcastReceiver;
    private Ble<BleDevice> mBle;
    private boolean notifySuccess;
    private IAdbStatus mAdbStatus;
    private BleDevice mDevice = null;
    private String deviceAddress = "";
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
    private GameConfigProperties mGcp;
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
            FloatViewKeyBoradManager floatViewKeyBoradManager;
            FloatViewVirtualPointerManager floatViewVirtualPointerManager;

            FloatViewManagerService fvmservice = ralreVan.getFvmservice();
            if (fvmservice != null) {
                floatViewKeyBoradManager = fvmservice.getFloatViewKeyBoradManager();
                floatViewVirtualPointerManager = fvmservice.getFloatViewVirtualPointerManager();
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
                        MyToast.makeText(BlueToothManagerService.this, R.string.key_exception, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    floatViewKeyBoradManager.changemark((String) msg.obj);
                    if (msg.arg1 != 0 && msg.arg1 != 0XFD && msg.arg1 != 0XFE) {
                        intent = new Intent("key");
                        intent.putExtra("keycode", msg.arg1);
                        intent.putExtra("icon", (String) msg.obj);
                        BlueToothManagerService.this.sendBroadcast(intent);
                    }
                    break;
                case Show_Keyborad_View:
                    if (floatViewKeyBoradManager == null) {
                        return;
                    }
                    floatViewKeyBoradManager.setConfigPath(mConfigpath);
                    floatViewKeyBoradManager.setChange(false);
                    floatViewKeyBoradManager.showKeyboard(false, false);
                    break;
                case Set_Android_MT_Mode:
                    MyToast.makeText(BlueToothManagerService.this, R.string.set_android_mt_mode, Toast.LENGTH_SHORT).show();
                    break;
                case Switch_Android:
                    intent = new Intent("Switch_Android");
                    sendBroadcast(intent);
                    break;
                case MOVE_MOUSE_MSG:
                    if (floatViewVirtualPointerManager != null) {
                        floatViewVirtualPointerManager.moveWindowView(msg.arg1, msg.arg2);
                    }
                    break;
                case HIDE_MOUSE_MSG:
                    if (floatViewVirtualPointerManager != null) {
                        floatViewVirtualPointerManager.hidePointer();
                    }
                    break;
                case REBOND_BLUETOOTH:
                    System.out.println("REBOND_BLUETOOTH");
                    intent = new Intent("REBOND_BLUETOOTH");
                    BlueToothManagerService.this.sendBroadcast(intent);
                    break;
                case Write_Config_TimeOut:
                    if (writeConfigstart) {
                        floatViewKeyBoradManager.clearData();
                        floatViewKeyBoradManager.clearcacheData();
                        MyToast.makeText(ralreVan, R.string.Config_write_exception, Toast.LENGTH_SHORT).show();
                        ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                        if (iWriteConfigStateEvent != null) {
                            iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_exception));
                        }
                        writeConfigstart = false;
                    }
                    break;
                case GATT_Connection_Timeout:
                    notifySuccess = false;
                    VariableData.BluetoothDataReading = false;
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public void changeBluetoothName(final byte[] bluetoothname) {
        new Thread() {
            @Override
            public void run() {
                byte[] bytes = new byte[19];
                System.arraycopy(BLEDataPackage.change_bluetoothname, 0, bytes, 0, BLEDataPackage.change_bluetoothname.length);
                System.arraycopy(bluetoothname, 0, bytes, 3, bluetoothname.length);
                byte[] sum_b5 = BLEDataPackage.addsum(bytes);
                sendBleData(sum_b5);
                sendBleData(BLEDataPackage.restart_device);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(ralreVan, R.string.unpair_bluetooth, Toast.LENGTH_SHORT).show();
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
            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
            MyToast.makeText(ralreVan, msg, Toast.LENGTH_SHORT).show();
        });

        if (iWriteConfigStateEvent != null) {
            iWriteConfigStateEvent.WriteConfigState(writestate, msg);
        }
    }

    @Override
    public void ConfigFileNoExists() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
            MyToast.makeText(ralreVan, R.string.Config_File_No_Exists, Toast.LENGTH_SHORT).show();
        });
        if (iWriteConfigStateEvent != null) {
            iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_File_No_Exists));
        }
    }

    @Override
    public void ParserConfigKBtn(KeyboradButton kbt) {
        ralreVan.getFvmservice().getFloatViewKeyBoradManager().addkeyboradView(kbt, false);
    }

    @Override
    public void WriteConfig(byte[] bledata, GameConfigProperties gpc, String configpath, int crcvalue) {
        this.mGcp = gpc;
        this.mGcp.isusing = true;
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
    public void ConfigBtnMorethan() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MyToast.makeText(ralreVan, R.string.Config_write_fail, Toast.LENGTH_SHORT).show();
            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
        });
        if (iWriteConfigStateEvent != null) {
            iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_fail));
        }
    }

    @Override
    public void ShowKeyboradView(String configpath) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
            MyToast.makeText(ralreVan, R.string.Config_write_over, Toast.LENGTH_SHORT).show();
        });
        this.mConfigpath = configpath;
        mHandler.obtainMessage(Show_Keyborad_View).sendToTarget();
    }

    public void deleteLocalConfig(int flag) {
        mSelectConfigLoadDataRunnable.delete(flag);
    }

    public void sendInjectCmd(String msg) {
        if (VariableData.logopen == 1) {
            LocalLog.getInstance().Input("sendInjectCmd:" + msg);
        }
        injectSocketServer.sendCmd(msg);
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hdmiBroadcastReceiver);
        System.out.println("BlueToothManagerService by kill");
    }

    public void scanNordicOta(Activity context, OTAListBean.OtaBean mOtabean) {
        mBle.startScan(new NordicScanCallback(context, mOtabean));
    }

    public void scanJieLiDevice(Activity context, OTAListBean.OtaBean mOtabean) {
        mBle.startScan(new JieLiScanCallback(context, mOtabean));
        Log.e("JIE_LI_QIANG_ZHI", "services 扫描中");
    }

    class JieLiScanCallback extends BleScanCallback<BleDevice> {
        Activity activity;
        OTAListBean.OtaBean otaBean;

        JieLiScanCallback(Activity activity, OTAListBean.OtaBean otaBean) {
            this.activity = activity;
            this.otaBean = otaBean;
        }

        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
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
                    if (type == (byte) 0xFF && address.contains("ZJ") && device.getBluetoothDevice().getName().contains("OTA")) {
                        Log.e("JIE_LI_QIANG_ZHI", "扫描到设备");
                        updateJieLiOTA(device, address, otaBean);
                        mBle.stopScan();
                        return;
                    }
                }
            }
        }


        private void updateJieLiOTA(BleDevice device, String address, OTAListBean.OtaBean mOtabean) {
            new Thread(new UpdateJLOTARunnable(activity, address, device, mOtabean)).start();
        }
    }


    class NordicScanCallback extends BleScanCallback<BleDevice> {
        Activity mContext;
        OTAListBean.OtaBean mOtabean;

        public NordicScanCallback(Activity context, OTAListBean.OtaBean mOtabean) {
            this.mContext = context;
            this.mOtabean = mOtabean;
        }

        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            if (CUtils.strcmp(device.getBleName(), "DfuTarg")) {
                mBle.stopScan();
                updateNordicOTA(device, "ZN-MC", mOtabean);
                return;
            }

            if (!device.getBleName().contains("OTA")) {
                return;
            }

            if (CUtils.strcmp(device.getBleName(), "MoWing-M1_OTA")) {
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
            new Thread(new UpdateNordicOtaRunnable(mContext, device, address, mOtabean)).start();
        }
    }

    private void initEvent() {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (!VariableData.USB_Connect && VariableData.Ble_connected) {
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
        int rotation = ralreVan.getDisplay().getRotation();
        Log.e("Bluetooth_Manager", "当前rotation为" + rotation);
        if (VariableData.ScreenRotationType == rotation) {
            return;
        }

        if (VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE) {
            sendInjectCmd("s " + Math.min(VariableData.screenWidth, VariableData.screenHeight) + "_" + Math.max(VariableData.screenWidth, VariableData.screenHeight) + "\n");
            if (rotation == 0) {
                sendInjectCmd("i 0\n");
                sendInjectCmd("q\n");
                sendInjectCmd("r " + rotation + "\n");
            } else if (rotation == 1 || rotation == 3) {
                //横屏设置
                sendInjectCmd("r " + rotation + "\n");
                if (FloatViewMenuManager.mExit) {
                    return;
                }
                if (VariableData.DEVICE_TYPE == 1 || VariableData.DEVICE_TYPE == 3) {
                    sendInjectCmd("i 1\n");
                } else {
                    sendInjectCmd("i 0\n");
                }
            }
        } else {
            sendInjectCmd("q\n");
            sendInjectCmd("i 0\n");
        }

        if (VariableData.Ble_connected) {
            VariableData.ScreenRotationType = rotation;
            sendBleData(BLEDataPackage.quiry_config_rotate);
        }
    }

    private void registerReceiver() {
        hdmiBroadcastReceiver = new HDMIBroadcastReceiver();
        registerReceiver(hdmiBroadcastReceiver, new IntentFilter(ACTION_HDMI_PLUGGED));
    }

    public void sendhdmi() {
        BLEDataPackage.b7_mode[3] = (byte) VariableData.mode;
        new Thread() {
            @Override
            public void run() {
                byte[] sum_b7 = BLEDataPackage.addsum(BLEDataPackage.b7_mode);
                sendBleData(sum_b7);
            }
        }.start();
    }

    private void initData() {
        injectSocketServer = InjectSocketServer.getInstance(new ShellHandler());
        singleThread = Executors.newSingleThreadExecutor();
        ralreVan = (RalreVan) getApplication();
        getRunningAppName = new GetRunningAppInfo(ralreVan);
        initAllConfigProperties();
    }

    public void initSelectConfigLoadDataRunnable(Context context, IAdapter mAdapter) {
        mSelectConfigLoadDataRunnable = new SelectConfigLoadDataRunnable(context, mAdapter);
    }

    public void loadConfigData(int flag) {
        mSelectConfigLoadDataRunnable.setFlag(flag);
        singleThread.execute(mSelectConfigLoadDataRunnable);
    }

    public void writeConfig(final IWriteConfigStateEvent iWriteConfigStateEvent) {
        if (VariableData.USB_Connect) {
            return;
        }
        this.iWriteConfigStateEvent = iWriteConfigStateEvent;
        new Thread() {
            @Override
            public void run() {
                synchronized (RalreVan.class) {
                    FloatViewKeyBoradManager floatViewKeyBoradManager = ralreVan.getFvmservice().getFloatViewKeyBoradManager();
                    floatViewKeyBoradManager.openSelectConfig(false);
                    floatViewKeyBoradManager.clearData();
                    floatViewKeyBoradManager.clearcacheData();
                    if (!VariableData.Ble_connected) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                        });

                        if (BlueToothManagerService.this.iWriteConfigStateEvent != null) {
                            BlueToothManagerService.this.iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.please_connect_device));
                        }
                        return;
                    }
                    if (mSelectConfigLoadDataRunnable == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ralreVan.getFvmservice().getFloatViewActivingConfigManager().show();
                    });
                    mSelectConfigLoadDataRunnable.writeConfig(BlueToothManagerService.this);
                    if (!VariableData.Ble_connected) {
                        floatViewKeyBoradManager.clearData();
                        floatViewKeyBoradManager.clearcacheData();
                    }
                }
            }
        }.start();
    }


    public void writeUseConfig(final IWriteConfigStateEvent iWriteConfigStateEvent, final int notlpackage) {//自动写入正在使用的配置
        if (VariableData.USB_Connect) {
            return;
        }
        if (VariableData.useGcp != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                ralreVan.getFvmservice().getFloatViewActivingConfigManager().show();
            });
        }
        this.iWriteConfigStateEvent = iWriteConfigStateEvent;
        new Thread() {
            @Override
            public void run() {
                synchronized (RalreVan.class) {
                    FloatViewKeyBoradManager floatViewKeyBoradManager = ralreVan.getFvmservice().getFloatViewKeyBoradManager();
                    floatViewKeyBoradManager.openSelectConfig(false);
                    floatViewKeyBoradManager.clearData();
                    floatViewKeyBoradManager.clearcacheData();

                    if (!VariableData.Ble_connected) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            MyToast.makeText(ralreVan, R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                        });

                        if (BlueToothManagerService.this.iWriteConfigStateEvent != null) {
                            BlueToothManagerService.this.iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.please_connect_device));
                        }
                        return;
                    }

                    while (VariableData.USE_PACKAGENAME.equals("") && VariableData.screen_dir == 90) {
                        getRunningAppName.quiryRunningApp(50);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                        });
                    }

                    if (!VariableData.USE_PACKAGENAME.equals("")) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().show();
                        });
                    }

                    if (VariableData.screen_dir != 90) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                        });
                        return;
                    }
                    OfficialConfigsManager mOm = new OfficialConfigsManager();
                    LocalConfigsManager mLm = new LocalConfigsManager();
                    System.out.println("VariableData.USE_PACKAGENAME1:" + VariableData.USE_PACKAGENAME);

                    synchronized (VariableData.class) {
                        if (!VariableData.useGameInfo.contains(VariableData.USE_PACKAGENAME)) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                                }
                            });
                            return;
                        }
                    }

                    Vector<GameConfigProperties> gps = mOm.getOfficialConfigsInfo(BlueToothManagerService.this, LanguageEnvironment.getCountry(), LanguageEnvironment.getLanguage(), true);
                    gps.addAll(mLm.getLocalConfigsInfo(BlueToothManagerService.this, true));

                    if (gps.size() > 0) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().show();
                        });
                    }

                    SPUtils sp = SPUtils.getInstance("ini", BlueToothManagerService.this);

                    if (VariableData.useGcp == null) {
                        for (GameConfigProperties gc : gps) {
                            final String s = sp.getString(gc.packagename + "_" + "VariableData.DEVICE_TYPE:" + VariableData.DEVICE_TYPE);
                            if (!s.equals("")) {
                                VariableData.useGcp = new GameConfigProperties(s);
                                VariableData.Device_crc = 0;
                                break;
                            } else {
                                VariableData.useGcp = gps.get(0);
                                VariableData.Device_crc = 0;
                            }
                        }
                    } else {
                        if (!(VariableData.USE_PACKAGENAME + ".").contains(VariableData.useGcp.packagename)) {
                            boolean hasconfig = false;
                            for (GameConfigProperties gc : gps) {
                                final String s = sp.getString(gc.packagename + "_" + "VariableData.DEVICE_TYPE:" + VariableData.DEVICE_TYPE);
                                if (!s.equals("")) {
                                    VariableData.useGcp = new GameConfigProperties(s);
                                    VariableData.Device_crc = 0;
                                    hasconfig = true;
                                    break;
                                } else {
                                    VariableData.useGcp = gps.get(0);
                                    VariableData.Device_crc = 0;
                                    hasconfig = true;
                                }
                            }

                            if (!hasconfig) {
                                VariableData.useGcp = null;
                            }
                        }
                    }

                    System.out.println("VariableData.useGcp:" + VariableData.useGcp + " " + "VariableData.Device_crc:" + VariableData.Device_crc + " VariableData.DEVICE_TYPE:" + VariableData.DEVICE_TYPE);
                    if (VariableData.useGcp == null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                        });
                        return;
                    }

                    GameConfigProperties gcp = VariableData.useGcp;
                    IConfigCommunication iconfigcommunion = gcp.configid <= 1073741823 ? new OfficialConfigsManager() : new LocalConfigsManager();
                    Map<String, Object> event = new HashMap<>();
                    event.put(VariableData.ModelName + "_UseConfig", gcp.configid <= 1073741823 ? 1 : 0);
                    MobclickAgent.onEventObject(BlueToothManagerService.this, "Android", event);

                    iconfigcommunion.writeConfig(gcp, BlueToothManagerService.this, BlueToothManagerService.this, notlpackage);

                    if (!VariableData.Ble_connected) {
                        floatViewKeyBoradManager.clearData();
                        floatViewKeyBoradManager.clearcacheData();
                    }
                }
            }
        }.start();
    }

    public void changeusing(int configid) {
        mSelectConfigLoadDataRunnable.changeusing(configid);
    }

    private void initBle() {
        mBle = Ble.getInstance();
        Ble.Options options = new Ble.Options();
        options.logBleExceptions = true;//设置是否输出打印蓝牙日志
        options.throwBleException = true;//设置是否抛出蓝牙异常
        options.autoConnect = false;//设置是否自动连接
        options.scanPeriod = Integer.MAX_VALUE;//设置扫描时长
        options.uuid_services = FinalData.uuid_services;
        options.uuid_write_chas = FinalData.uuid_write_chas;
        options.uuid_read_chas = FinalData.uuid_read_chas;
        options.uuid_ota_services = FinalData.uuid_ota_services;//ota升级服务UUID
        options.uuid_ota_notify_chas = FinalData.uuid_ota_notify_chas;//ota升级通知特性UUID
        options.uuid_ota_write_chas = FinalData.uuid_ota_write_chas;//ota升级写入特性UUID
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
            if (CUtils.strcmp(deviceAddress, address)) {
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
                    if (!VariableData.BluetoothDataReading) {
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
                for (int i = 0; i < BLEDataPackage.quiry_config_rotate_result.length; i++) {
                    BLEDataPackage.quiry_config_rotate_result[i] = 0;
                }

                if (!VariableData.USB_Connect) {
                    sendInjectCmd("q\n");
                    if (VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE) {
                        FloatViewMenuManager fmm = ralreVan.getFvmservice().getFloatMenuManager();
                        if (fmm != null)
                            if (fmm.isGameing()) {
                                sendInjectCmd("i 0\n");
                            }
                    }
                }

                synchronized (BlueToothManagerService.class) {
                    if (mDevice != null && CUtils.strcmp(mDevice.getBleAddress(), bluetoothDevice.getAddress())) {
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

                        synchronized (VariableData.class) {
                            VariableData.DEVICE_MODE = JavaParserBLEData.BT_AN_MT_MODE;
                            VariableData.DEVICE_TYPE = 0;
                            VariableData.BleDeviceVersion = "";
                            VariableData.BleName = "";
                            VariableData.BleFirmwareVersion = "";
                            VariableData.Ble_connected = false;
                            VariableData.ModelName = "";
                            VariableData.BluetoothDataReading = false;
                            VariableData.useGcp = null;
                        }

                        OtaInfo.release_ota_list = null;
                        Intent intent = new Intent("BleDisconnect");
                        sendBroadcast(intent);

                        Intent intent1 = new Intent("BleFirmwareVersion");
                        sendBroadcast(intent1);

                        System.out.println("BlueToothManagerService mDevice1:" + mDevice + " VariableData.BleDeviceVersion:" + VariableData.BleDeviceVersion + "  VariableData.BleFirmwareVersion:" + VariableData.BleFirmwareVersion);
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

    public void readFVersion() {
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
            VariableData.BluetoothDataReading = false;
            Intent intent = new Intent("BleFirmwareVersion");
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
                VariableData.ModelName = new String(notifyBytes);
                String[] items = VariableData.ModelName.split("-");
                String ModelName_head = items[0];
                Map<String, Object> event = new HashMap<>();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH时");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                event.put(VariableData.ModelName, formatter.format(curDate));
                MobclickAgent.onEventObject(BlueToothManagerService.this, "Android", event);
                for (String model_front : FinalData.models_front) {
                    if (CUtils.strcmp(ModelName_head, model_front)) {
                        BlueToothManagerService.this.mDevice = mBleDevice;
                        break;
                    }
                }
                return;
            }

            if (uuid_head.contains("2a26")) {
                BlueToothManagerService.this.deviceAddress = mBleDevice.getBleAddress();
                VariableData.BleFirmwareVersion = new String(notifyBytes);
                return;
            }

            if (uuid_head.contains("2a00")) {
                String version = new String(notifyBytes);
                int index = version.indexOf("_");
                if (index > -1) {
                    VariableData.BleDeviceVersion = version.substring(0, index);
                } else {
                    VariableData.BleDeviceVersion = version;
                }
            }
        }
    }

    private void initAllConfigProperties() {
        OfficialConfigsManager mOm = new OfficialConfigsManager();
        LocalConfigsManager mLm = new LocalConfigsManager();

        VariableData.gcproperties = mOm.getOfficialConfigsInfo(BlueToothManagerService.this, LanguageEnvironment.getCountry(), LanguageEnvironment.getLanguage(), false);
        VariableData.gcproperties.addAll(mLm.getLocalConfigsInfo(BlueToothManagerService.this, false));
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

    public boolean sendOtaInstructions(byte[] data) {
        if (mDevice == null) {
            return false;
        }
        if (notifySuccess) {
            return mBle.getBleService().writeOtaData(mDevice.getBleAddress(), data, true);
        }
        return false;
    }

    private void initConfig() {
        System.out.println("BlueToothManagerService VariableData.BleFirmwareVersion:" + VariableData.BleFirmwareVersion + " " + VariableData.BleDeviceVersion + " " + mDevice);
        if (mDevice == null || VariableData.BleFirmwareVersion.equals("") || VariableData.BleDeviceVersion.equals("")) {
            synchronized (VariableData.class) {
                VariableData.BluetoothDataReading = false;
                VariableData.DEVICE_TYPE = 0;
                VariableData.Device_crc = 0;
                VariableData.useGcp = null;
                VariableData.BleName = "";
                VariableData.DEVICE_MODE = 0;
                VariableData.BleFirmwareVersion = "";
                VariableData.Ble_connected = false;
            }
            Intent intent = new Intent("BleFirmwareVersion");
            sendBroadcast(intent);
            return;
        }

        System.out.println("BlueToothManagerService initConfig:" + VariableData.ModelName);
        VariableData.DEVICE_TYPE = 0;
        VariableData.DEVICE_MODE = 0;
        VariableData.Device_crc = 0;
        VariableData.yaqiang_version = 16;
        VariableData.useGcp = null;
        VariableData.BleName = mDevice.getBluetoothDevice().getName();
        notifySuccess = true;

        if (VariableData.ModelName.contains("CJ007")) {
            synchronized (VariableData.class) {
                VariableData.Ble_connected = false;
                VariableData.BluetoothDataReading = false;
            }

            if (!HomeActivity.HomeActIsStart) {
                while (!HomeActivity.HomeActIsResume) {
                    SystemClock.sleep(5);
                }
            }

            Intent intent = new Intent("BleFirmwareVersion");
            sendBroadcast(intent);
        } else {
            mHandler.removeMessages(GATT_Connection_Timeout);
            mHandler.sendEmptyMessageDelayed(GATT_Connection_Timeout, 5000);
            sendBleData(BLEDataPackage.e2datapack);
            sendBleData(BLEDataPackage.quiry_device_mouse_screen);
            sendBleData(BLEDataPackage.getDevice_mode);
            sendBleData(BLEDataPackage.quiry_yaqiang_version);
        }
    }

    public Ble<BleDevice> getBle() {
        return mBle;
    }

    public BleDevice getDevice() {
        return mDevice;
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
        return mBle.getBleService().multiSendBleData(mDevice.getBleAddress(), datas);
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

    public void switchAndroidMode(final int mode) {
        new Thread() {
            @Override
            public void run() {
                BLEDataPackage.set_device_mode[3] = (byte) mode;
                BLEDataPackage.set_device_mode[4] = VariableData.DEVICE_TYPE;
                byte[] buffer = BLEDataPackage.addsum(BLEDataPackage.set_device_mode);
                sendBleData(buffer);
                String NewDeviceAddress = "";
                if ((VariableData.mode & 0x01) == 1) {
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
            if (CUtils.strcmp(deviceAddress, address)) {
                final BleDevice bleDevice = BleFactory.create(BleDevice.class, bluetoothDevice);
                new Handler(Looper.getMainLooper()).post(() -> connectdevice(bleDevice));
                bondSuccess = true;
                break;
            }
        }

        mHandler.removeMessages(REBOND_BLUETOOTH);
        mHandler.sendEmptyMessageDelayed(REBOND_BLUETOOTH, 6000);

        if (bondSuccess == false) {
            boundDevice(deviceAddress);
        }
    }

    public void boundDevice(String deviceAddress) {
        mBle.startScan(new ConnectBleScanCallback(deviceAddress));
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setIAdbStatus(IAdbStatus mAdbStatus) {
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
            VariableData.IOSMODE = false;
            if (VariableData.BluetoothDataReading) {
                if (!HomeActivity.HomeActIsStart) {
                    while (!HomeActivity.HomeActIsResume) {
                        SystemClock.sleep(5);
                    }
                }
                sendBleData(BLEDataPackage.getDevice_info);
            }
        }

        @Override
        public void BT_AN_MT_MODE() {
            VariableData.IOSMODE = false;
            if (VariableData.BluetoothDataReading) {
                if (!HomeActivity.HomeActIsStart) {
                    while (!HomeActivity.HomeActIsResume) {
                        SystemClock.sleep(5);
                    }
                }
                sendBleData(BLEDataPackage.getDevice_info);
            }
        }

        @Override
        public void BT_IOS_MT_MODE() {
            VariableData.IOSMODE = true;
            while (!HomeActivity.HomeActIsResume) {
                SystemClock.sleep(5);
            }
            mHandler.obtainMessage(Switch_Android).sendToTarget();
        }

        @Override
        public void MCU_MT_MODE() {
            VariableData.IOSMODE = false;
            if (VariableData.BluetoothDataReading) {
                if (!HomeActivity.HomeActIsStart) {
                    while (!HomeActivity.HomeActIsResume) {
                        SystemClock.sleep(5);
                    }
                }
                sendBleData(BLEDataPackage.getDevice_info);
            }
        }

        @Override
        public void quiryB7() {
        }

        @Override
        public void retrywriteC0() {
            if (C0bleretrycount > 0) {
                C0bleretrycount = 0;
                sendC0();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    MyToast.makeText(ralreVan, R.string.Config_write_fail, Toast.LENGTH_SHORT).show();
                    ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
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
                byte[][] b = null;
                int n = (mConfigBledata.length - 40) / 20;
                if ((mConfigBledata.length - 40) % 20 == 0) {
                    b = new byte[n][];
                } else {
                    b = new byte[n + 1][];
                }
                for (int i = 0; i < n; i++) {
                    b[i] = new byte[20];
                    System.arraycopy(mConfigBledata, i * 20 + 40, b[i], 0, 20);
                }

                if ((mConfigBledata.length - 40) % 20 != 0) {
                    b[n] = new byte[mConfigBledata[40 + n * 20 + 1]];
                    System.arraycopy(mConfigBledata, 40 + n * 20, b[n], 0, b[n].length);
                }
                res = sendBleDatas(b);
            }

            if (res == false) {
                writeConfigstart = false;
                mHandler.removeMessages(Write_Config_TimeOut);
                FloatViewKeyBoradManager floatViewKeyBoradManager = ralreVan.getFvmservice().getFloatViewKeyBoradManager();
                floatViewKeyBoradManager.openSelectConfig(false);
                floatViewKeyBoradManager.clearData();
                floatViewKeyBoradManager.clearcacheData();

                new Handler(Looper.getMainLooper()).post(() -> {
                    MyToast.makeText(ralreVan, R.string.Config_write_exception, Toast.LENGTH_SHORT).show();
                    ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                });
                if (iWriteConfigStateEvent != null) {
                    iWriteConfigStateEvent.WriteConfigState(false, getString(R.string.Config_write_exception));
                }
            }
        }

        @Override
        public void start_writeSynConfig() {
            sendBleData(BLEDataPackage.syn_config);
        }

        @Override
        public void retry_writeConfig() {
            if (C1bleretrycount > 0) {
                C1bleretrycount = 0;
                bleindex = 40;
                start_writeConfig();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                    MyToast.makeText(ralreVan, R.string.Config_write_fail, Toast.LENGTH_SHORT).show();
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
            VariableData.useGcp = mGcp;
            VariableData.ConfigPath = mConfigpath;
            SPUtils sp = SPUtils.getInstance("ini", BlueToothManagerService.this);
            ControlGameSelected.setGameConfigFileNoSelected(BlueToothManagerService.this);
            System.out.println("key: mGcp:" + mGcp);
            if (mGcp.configid <= 1073741823) {
                sp.put(mGcp.packagename + "_" + "configid:" + mGcp.configid, true);
            } else {
                sp.put(VariableData.USE_PACKAGENAME + "_" + "configid:" + mGcp.configid, true);
            }
            sp.put(mGcp.packagename + "_" + "VariableData.DEVICE_TYPE:" + VariableData.DEVICE_TYPE, mGcp.toString());
            VariableData.Device_crc = crcvalue;
            new Handler(Looper.getMainLooper()).post(() -> {
                ralreVan.getFvmservice().getFloatViewActivingConfigManager().dismiss();
                MyToast.makeText(ralreVan, R.string.Config_write_over, Toast.LENGTH_SHORT).show();
            });

            if (iWriteConfigStateEvent != null) {
                iWriteConfigStateEvent.WriteConfigState(true, getString(R.string.Config_write_over));
            }
            mHandler.obtainMessage(Show_Keyborad_View).sendToTarget();
        }

        @Override
        public void initLoadBlueToothkeyboard() {
            SPUtils sp = SPUtils.getInstance("ini", ralreVan);
            if (!sp.getBoolean(VariableData.ModelName + "_" + deviceAddress)) {
                Map<String, Object> event = new HashMap<>();
                event.put(VariableData.ModelName + "_devices_count", 1);
                MobclickAgent.onEventObject(ralreVan, "Android", event);
                sp.put(VariableData.ModelName + "_" + deviceAddress, true);
            }
            mBle.stopScan();
            System.out.println("BlueToothManagerService initLoadBlueToothKeyBorad");
            if (VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE) {
                if (VariableData.DEVICE_TYPE != 16) {
                    JavaParserBLEData.initMiniTouch();
                }
            }

            synchronized (VariableData.class) {
                VariableData.Ble_connected = true;
                VariableData.BluetoothDataReading = false;
            }

            FloatViewMenuManager fmm = ralreVan.getFvmservice().getFloatMenuManager();
            if (fmm != null) {
                if (fmm.isGameing()) {
                    if (!VariableData.USB_Connect && VariableData.DEVICE_TYPE != 16) {
                        if (VariableData.DEVICE_MODE == JavaParserBLEData.BT_MAPPING_MODE) {
                            sendInjectCmd("r " + VariableData.ScreenRotationType + "\n");
                            int width = Math.min(VariableData.screenWidth, VariableData.screenHeight);
                            int height = Math.max(VariableData.screenWidth, VariableData.screenHeight);
                            sendInjectCmd("s " + width + "_" + height + "\n");
                            if (VariableData.ScreenRotationType == 0) {
                                sendInjectCmd("i 0\n");
                            } else if (VariableData.ScreenRotationType == 1 || VariableData.ScreenRotationType == 3) {

                                if (VariableData.DEVICE_TYPE == 1 || VariableData.DEVICE_TYPE == 3) {
                                    sendInjectCmd("i 1\n");
                                } else {
                                    sendInjectCmd("i 0\n");
                                }
                            }
                        } else {
                            sendInjectCmd("i 0\n");
                        }
                    }
                    if (VariableData.DEVICE_TYPE != 16) {
                        new Thread() {
                            @Override
                            public void run() {
                                sendBleData(BLEDataPackage.quiry_config_rotate);
                            }
                        }.start();

                        if (!VariableData.USB_Connect) {
                            writeUseConfig(null, 0);
                        }
                    }
                }
            }
            mHandler.removeMessages(REBOND_BLUETOOTH);
            Intent intent = new Intent("BleFirmwareVersion");
            sendBroadcast(intent);
            if (VariableData.DEVICE_TYPE != 16) {
                synchronized (VariableData.class) {
                    if ((mIsHDMIPlugged || VariableData.USBHDMI) && VariableData.DEVICE_MODE != JavaParserBLEData.BT_MAPPING_MODE) {
                        VariableData.mode |= 1 << 2;
                    } else {
                        VariableData.mode &= 0xfb;
                    }

                    System.out.println("VariableData.mode:" + VariableData.mode + " mIsHDMIPlugged:" + mIsHDMIPlugged);
                    BLEDataPackage.b7_mode[3] = (byte) VariableData.mode;
                    byte[] buffer = BLEDataPackage.addsum(BLEDataPackage.b7_mode);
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
            int moveX = y * VariableData.screenWidth / 4096;
            int moveY = VariableData.screenHeight - x * VariableData.screenHeight / 4096;
            mHandler.obtainMessage(MOVE_MOUSE_MSG, moveX, moveY).sendToTarget();
        }

        @Override
        public void DownLoadServerConfig() {
            System.out.println("BlueToothManagerService DownLoadServerConfig");
            NetworkUtils.getInstance().getBuilder("https://config-bucket.example/AI/pubgmhd./").build().create(AliyunOSSApi.class).getPUBG_PressGunForceBean().subscribe(new Observer<PressGunForceBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(PressGunForceBean pressGunForceBean) {
                    VariableData.PUBGPressGunForceHashMap = pressGunForceBean.BeantoHashMap();
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });

            try {
                DownloadOfficialConfigUtils.down(BlueToothManagerService.this);
                initAllConfigProperties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void MiniTouchCmd(String cmd) {
            FloatViewManagerService fvmservice = ralreVan.getFvmservice();
            if (fvmservice != null) {
                FloatViewMenuManager fmm = fvmservice.getFloatMenuManager();
                if (fmm != null) {
                    if (fmm.isGameing()) {
                        sendInjectCmd(cmd);
                    }
                }
            }
        }

        @Override
        public void ConfigRotateResult() {
            if (VariableData.ScreenRotationType == 1) {
                if ((BLEDataPackage.quiry_config_rotate_result[3] == 0x01) && (BLEDataPackage.quiry_config_rotate_result[4] == 0x00)) {
                    BLEDataPackage.quiry_config_rotate_result[3] = 0x00;
                    BLEDataPackage.quiry_config_rotate_result[5] = (byte) (BLEDataPackage.quiry_config_rotate_result[5] - 1);
                    sendBleData(BLEDataPackage.quiry_config_rotate_result);
                }
            }
            if (VariableData.ScreenRotationType == 3) {
                if ((BLEDataPackage.quiry_config_rotate_result[3] == 0x00) && (BLEDataPackage.quiry_config_rotate_result[4] == 0x00)) {

                    BLEDataPackage.quiry_config_rotate_result[3] = 0x01;
                    BLEDataPackage.quiry_config_rotate_result[5] = (byte) (BLEDataPackage.quiry_config_rotate_result[5] + 1);
                    sendBleData(BLEDataPackage.quiry_config_rotate_result);
                }
            }
        }
    }

    public void TryRunningWisegaProcess(boolean isstatrtm) {
        injectSocketServer.TryRunningWisegaProcess(isstatrtm);
    }

    private class ShellHandler extends InjectHandler {
        @Override
        public void handleMessage(final Message msg) {
            FloatViewMenuManager fmm = ralreVan.getFvmservice().getFloatMenuManager();
            switch (msg.what) {
                case 1:
                    wisega_activing = false;
                    if (adbNetworkPortOpen) {
                        return;
                    }
                    if (fmm != null) {
                        if (fmm.isGameing()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    sendInjectCmd("r " + VariableData.ScreenRotationType + "\n");
                                    int width = Math.min(VariableData.screenWidth, VariableData.screenHeight);
                                    int height = Math.max(VariableData.screenWidth, VariableData.screenHeight);
                                    sendInjectCmd("s " + width + "_" + height + "\n");
                                    if (VariableData.DEVICE_TYPE == 1 || VariableData.DEVICE_TYPE == 3) {

                                        if (VariableData.ScreenRotationType == 1 || VariableData.ScreenRotationType == 3) {
                                            sendInjectCmd("i 1\n");
                                        } else {
                                            sendInjectCmd("i 0\n");
                                        }
                                    } else {
                                        sendInjectCmd("i 0\n");
                                    }
                                    if (VariableData.Ble_connected) {
                                        sendBleData(BLEDataPackage.quiry_config_rotate);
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
                    wisega_activing = false;
                    adbNetworkPortOpen = false;
                    break;
                case 3:
                    MyToast.makeText(ralreVan, R.string.please_connect_activator, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    wisega_activing = true;
                    if (mAdbStatus != null) {
                        mAdbStatus.activing();
                    }
                    break;
            }
            Intent intent = new Intent("ADBStateChange");
            sendBroadcast(intent);
        }
    }

    public class MyBleNotify extends BleNotiftCallback<BleDevice> {
        private ExecutorService singleThread = Executors.newSingleThreadExecutor();

        @Override
        public void onChanged(final BluetoothGattCharacteristic characteristic) {
            final byte[] valuesf = characteristic.getValue();
            if (VariableData.logopen == 1) {
                LocalLog.getInstance().Input("value:" + Arrays.toHexString(valuesf));
            }
            byte[] values = new byte[valuesf.length];
            System.arraycopy(valuesf, 0, values, 0, values.length);
            singleThread.execute(() -> parserBLEData.parser(values, BlueToothManagerService.this));
        }

        @Override
        public void onNotifySuccess(final BluetoothGatt bluetoothGatt) {
            final BleDevice bleDevice = new BleDevice(bluetoothGatt.getDevice());
            System.out.println("BlueToothManagerService readBleService:" + bleDevice.getBleAddress());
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
                synchronized (VariableData.class) {
                    VariableData.BluetoothDataReading = true;
                }
                if (!VariableData.isGameing) {
                    Intent intent = new Intent("BluetoothDataReading");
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
            bledisconnect(device.getBluetoothDevice());
        }

        @Override
        public void onDeviceConnected(BleDevice device) {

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
            if (VariableData.Ble_connected) {
                if (ACTION_HDMI_PLUGGED.equals(intent.getAction())) {
                    final boolean hdmiopen = intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false);
                    Toast.makeText(context, "hdmiopen:" + hdmiopen, Toast.LENGTH_SHORT).show();
                    if (hdmiopen || mIsHDMIPlugged) {
                        mIsHDMIPlugged = hdmiopen;
                        System.out.println("mIsHDMIPlugged:" + mIsHDMIPlugged);
                        synchronized (VariableData.class) {
                            if ((mIsHDMIPlugged) && VariableData.DEVICE_MODE != JavaParserBLEData.BT_MAPPING_MODE) {
                                VariableData.mode |= (1 << 2);
                            } else {
                                VariableData.mode &= 0xfb;
                            }
                            sendhdmi();
                        }
                    }
                }
            }
        }
    }
}
