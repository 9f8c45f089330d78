/*
 * Adapts the OTA library's BluetoothOTAManager to the app's BlueToothManagerService. Outgoing data
 * is cut into packets and written through the service, and the inner handlers feed the service's
 * GATT events and characteristic writes back into the base class. A run starts in one of two ways:
 * checkAndStartOta takes firmware bytes and starts once the registered BtEventCallback reports
 * status 1, while startScan waits for the next connect event and then downloads firmware named by
 * the remote OTA list. Both paths call prepareOta first, and UpgradeCallback passes progress and
 * results to the one stored OtaStatusListener.
 */
package app.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.util.JL_Log;
import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.OtaDownloadUtils;

import app.ble.callback.GattWriteCallback;
import app.gameconfig.AppState;
import app.oss.OssClient;
import app.util.Logger;

/**
 * 杰理OTA管理类
 */
public class OtaManager extends BluetoothOTAManager {

    /**
     * Shared instance; volatile so the double-checked locking in getInstance never hands out a
     * half-built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile OtaManager instance;

    // 配置类
    BluetoothOTAConfigure configure = new BluetoothOTAConfigure();
    /**
     * Context from the first getInstance call, later used for the OTA channel and the OSS client
     * in scan mode.
     */
    Context context;

    /**
     * Library logging and its log file are switched on only when the app Logger is enabled.
     */
    private OtaManager(Context context) {
        super(context);
        this.context = context;
        if (Logger.isEnabled()) {
            JL_Log.setLog(true);
            JL_Log.setIsSaveLogFile(context, true);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static OtaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OtaManager.class) {
                if (instance == null) {
                    instance = new OtaManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Resets the manager for a new run: releases the previous run, clears scan mode, applies the
     * shared configure object and installs the service listeners. Callers set firmware data or
     * scan mode only after this call, because it clears isScan.
     */
    private void prepareOta() {
        // 释放上一次资源
        release();

        isScan = false;
        configure.setPriority(0);
        configure.setUseReconnect(true);
        configure.setUseAuthDevice(false);
        configure.setScanFilterData("JLAISDK");
        configure(configure);

        BlueToothManagerService bluetoothManager = RalreVan.instance.getBlueToothService();
        // Without the service no listeners are installed, so in this run no connect events or
        // received data reach the base class.
        if (bluetoothManager != null) {
            // 设置系统连接事件监听
            bluetoothManager.setBleStatusListener(new GattEventHandler());
            // 设置特征值监听
            bluetoothManager.setBleFilter(new CharacteristicHandler());

            // 如果已经连接上杰理设备
            if (bluetoothManager.gatt != null) {
                Logger.debug("JLOtaManager", "RalreVan.mInstance.btmservice.Mtu:" + bluetoothManager.gattStatus);
                // With a GATT already open, the device is reported as connected (1) and the stored
                // gattStatus is passed as the MTU status. The base class therefore starts from the
                // existing link instead of waiting for a new connect event.
                onBtDeviceConnection(bluetoothManager.gatt.getDevice(), 1);
                onMtuChanged(bluetoothManager.gatt, bluetoothManager.gattStatus, 0);
            }
        }
    }

    /**
     * Ends OTA use: releases the base class, detaches both service listeners and unregisters the
     * connection callback that checkAndStartOta registered.
     */
    public void cleanup() {
        release();
        BlueToothManagerService bluetoothManager = RalreVan.instance.getBlueToothService();
        if (bluetoothManager != null) {
            // 设置系统连接事件监听
            bluetoothManager.setBleStatusListener(null);
            // 设置特征值监听
            bluetoothManager.setBleFilter(null);
        }
        unregisterBluetoothCallback(mBtEventCallback);
    }

    /**
     * Chooses the branch in GattEventHandler.onDeviceConnected: true downloads firmware from the
     * remote list, false only reports the connection.
     */
    boolean isScan;
    /**
     * Model name from checkAndStartOta, passed back to the service when the library asks for a
     * reconnect.
     */
    private String mModelName;
    /**
     * The single receiver of progress and results; each checkAndStartOta or startScan call
     * replaces it.
     */
    private OtaStatusListener listener;

    /**
     * Starts an upgrade with the given firmware bytes. It blocks the calling thread, polling every
     * 200 ms for up to 5 seconds until mBtEventCallback reports status 1. If that never happens,
     * the listener gets "JL Register Failed" and no upgrade starts.
     */
    public void checkAndStartOta(byte[] jlOta, OtaStatusListener listener, String modelName) {
        Logger.debug("JLOtaManager", "checkJLOta: model-> " + modelName);
        mModelName = modelName;
        this.listener = listener;
        prepareOta();

        configure.setFirmwareFileData(jlOta);

        // 初始化回调状态
        mIsRegisterCallback = false;
        // The flag is cleared just before registering, so the wait ends only on a status reported
        // after this point.
        registerBluetoothCallback(mBtEventCallback);
        // 带超时的等待回调
        long startTime = System.currentTimeMillis();
        long timeout = 5 * 1000;
        while (!mIsRegisterCallback && (System.currentTimeMillis() - startTime < timeout)) {
            android.os.SystemClock.sleep(200);
        }
        if (mIsRegisterCallback) {
            Logger.debug("JLOtaManager", "Now to startOTA.");
            startOTA(new UpgradeCallback());
        } else {
            Logger.debug("JLOtaManager", "Register failed !!!");
            this.listener.onFailed("JL Register Failed");
        }
    }

    /**
     * Does not connect anything; connect events reach the base class through GattEventHandler
     * instead.
     */
    @Override
    public void connectBluetoothDevice(BluetoothDevice device) {
        Logger.debug("JLOtaManager", "connectBluetoothDevice");
    }

    /**
     * Disconnects through the service by device address; nothing happens when the service is
     * missing.
     */
    @Override
    public void disconnectBluetoothDevice(BluetoothDevice device) {
        Logger.debug("JLOtaManager", "disconnectBluetoothDevice");
        BlueToothManagerService bluetoothManager = RalreVan.instance.getBlueToothService();
        if (bluetoothManager != null) {
            bluetoothManager.disconnectGatt(device.getAddress());
        }
    }

    /**
     * Splits data into packets of the size returned by findDeviceId and writes them in order
     * through sendOtaData, stopping at the first failed write. For 50 bytes with size 20, two
     * 20-byte packets go out and then a last packet of 10; with size 25 there are exactly two
     * packets and no remainder.
     */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        if (device == null) return false;

        BlueToothManagerService manager = RalreVan.instance.getBlueToothService();
        // The value findDeviceId returns for the address is used as the packet size; zero or below
        // sends nothing and returns false.
        int mtu = manager.findDeviceId(device.getAddress());
        if (mtu <= 0) {
            Logger.debug("JLOtaManager", "sendDataToDevice: mtu <= 0 !!!");
            return false;
        }

        int totalSize = data.length;
        int i, len;

        len = data.length / mtu;                //分包数
        int count = 0;
        for (i = 0; i < len; i++) {             //分包发送，需要分包接收
            byte[] buff = new byte[mtu];        // 一包数据
            System.arraycopy(data, i * mtu, buff, 0, mtu);
            boolean isSend = manager.sendOtaData(buff);
            if (!isSend) {
                Logger.debug("JLOtaManager", "sendDataToDevice: sendOtaInstructions failed !!! (" + count + "/" + totalSize + ")");
                return false;
            }
            // count only feeds the failure log with the bytes already written.
            count += buff.length;
        }

        // 发送剩下的数据
        int remain = (data.length % mtu);
        // Bytes left after the full packets, taken from the end of data; skipped when the length
        // divides evenly.
        if (remain != 0) {
            byte[] last = new byte[remain];
            System.arraycopy(data, data.length - remain, last, 0, remain);

            boolean isSend = manager.sendOtaData(last);
            if (!isSend) {
                Logger.debug("JLOtaManager", "sendDataToDevice: sendOtaInstructions failed !!! (" + count + "/" + totalSize + ")");
                return false;

            }
        }

        return true;
    }

    /**
     * Returns the service's current GATT, or null when the service is missing.
     */
    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        BluetoothGatt gatt = null;
        BlueToothManagerService bluetoothManager = RalreVan.instance.getBlueToothService();
        if (bluetoothManager != null) {
            gatt = bluetoothManager.gatt;
        }
        return gatt;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        BluetoothDevice bt = null;
        BlueToothManagerService bluetoothManager = RalreVan.instance.getBlueToothService();
        if (bluetoothManager != null) {
            bt = bluetoothManager.connectedDevice;
        }
        return bt;
    }

    /**
     * 自动升级-开始扫描
     *
     * @param listener OTA状态 listener
     */
    public void startScan(OtaStatusListener listener) {
        Logger.debug("JLOtaManager", "startScan.");
        // The listener is stored first. isScan is set only after prepareOta, which clears it, so
        // the next connect event takes the download path.
        this.listener = listener;

        // 准备开始OTA
        prepareOta();
        // 开启扫描模式
        isScan = true;
    }

    /**
     * Forwards each characteristic value the service reports to the base class as data received
     * from that GATT's device.
     */
    class CharacteristicHandler implements GattWriteCallback {
        @Override
        public void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReceiveDeviceData(gatt.getDevice(), characteristic.getValue());
        }
    }

    /**
     * Turns the service's status events into base class calls: MTU changes with a fixed 0 as the
     * last argument, disconnects as status 0 and connects as status 1.
     */
    class GattEventHandler implements GattEventListener {
        @Override
        public void onMtuChanged2(BluetoothGatt gatt, int status) {
            OtaManager.this.onMtuChanged(gatt, status, 0);
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            Logger.debug("JLOtaManager", "onDeviceDisConnected");
            onBtDeviceConnection(device, 0);
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            Logger.debug("JLOtaManager", "onDeviceConnected: " + "isScan = " + isScan + ", address-> " + device.getAddress());
            // Scan mode: fetches the OTA list for this app channel and model, and starts the
            // upgrade only after the first entry's firmware has been downloaded.
            if (isScan) {
                // 通过OSS云端下载OTA，升级过程
                String channel = BaseTools.getOtaChannel(context);
                OtaDownloadUtils.fetchOtaList(channel, AppState.modelName, new IOtaListStatus() {
                    @Override
                    public void downloadSuccess(OTAListBean bean) {
                        // A null bean and an empty list both end the run with "Get OTA List
                        // Failed".
                        if (bean == null) {
                            Logger.debug("JLOtaManager", "onDeviceConnected: downloadSuccess bean is null !!!");
                            listener.onFailed("Get OTA List Failed");
                            return;
                        }

                        if (bean.getOta_list().size() == 0) {
                            Logger.debug("JLOtaManager", "onDeviceConnected: downloadSuccess otaList size is 0 !!!");
                            listener.onFailed("Get OTA List Failed");
                            return;
                        }

                        String model = AppState.modelName;
                        // Only the first list entry is used; its version is what onOtaStarted
                        // receives.
                        OTAListBean.OtaBean otaInfo = bean.getOta_list().get(0);
                        OssClient client = new OssClient(context, "https://oss-cn-shenzhen.aliyuncs.com");
                        String ossPath = channel + "/" + model + "/" + otaInfo.getOTA_A();

                        // Models containing '*' use the name without stars as the folder and the
                        // MCU binary as the file. For example, channel c and model "X*" give c/X/
                        // plus the MCU file name.
                        if (model.contains("*")) {
                            String subModel = model.replace("*", "");
                            ossPath = channel + "/" + subModel + "/" + otaInfo.getMcu_bin();
                        }

                        Logger.debug("JLOtaManager", "onDeviceConnected: downloadSuccess, Now to get buff from ossPath-> " + ossPath);
                        // The download runs inside the list callback; a null result fails the run
                        // with "Get OSS Bin Failed".
                        byte[] buff = client.downloadObject("ota-public", ossPath);
                        if (buff != null) {
                            Logger.debug("JLOtaManager", "onDeviceConnected: downloadSuccess buff size " + buff.length);

                            // 获取到OSS上的OTA文件，准备开始升级流程
                            configure.setFirmwareFileData(buff);
                            // Firmware is placed on the shared configure object before startOTA,
                            // and the base class learns of the connection only after the upgrade
                            // has started.
                            startOTA(new UpgradeCallback());
                            onBtDeviceConnection(device, 1);
                            Logger.debug("JLOtaManager", "ossPath-> " + ossPath);
                            listener.onOtaStarted(otaInfo.getVersion());
                        } else {
                            Logger.debug("JLOtaManager", "onDeviceConnected: downloadSuccess Boot ota failed !!! get oss buff null !!!");
                            listener.onFailed("Get OSS Bin Failed");
                        }
                    }

                    @Override
                    public void downloadFailed(Throwable e) {
                        Logger.debug("JLOtaManager", "downloadFailed: msg-> " + e.getMessage());
                        listener.onFailed("Download File Failed");
                    }
                });
            } else {
                // 直接连接升级
                onBtDeviceConnection(device, 1);
                // Direct mode: the base class learns of the connection and the listener is told,
                // with no download.
                listener.onConnected();
            }
        }
    }

    /**
     * Only logged; the listener is not told.
     */
    @Override
    public void errorEventCallback(BaseError error) {
        Logger.debug("JLOtaManager", "errorEventCallback: msg-> " + error.getMessage());
    }

    /**
     * Maps library upgrade events onto the stored OtaStatusListener.
     */
    class UpgradeCallback implements IUpgradeCallback {
        /**
         * The listener is told first, then the service is asked to start OTA again with the stored
         * model name and null for its other arguments.
         */
        @Override
        public void onNeedReconnect(String address) {
            Logger.debug("JLOtaManager", "onNeedReconnect: address-> " + address + ", mModelName-> " + mModelName);

            listener.onReconnecting();
            BlueToothManagerService bluetoothService = RalreVan.instance.getBlueToothService();
            if (bluetoothService != null) {
                bluetoothService.startOta(null, null, mModelName);
            }
        }

        @Override
        public void onStartOTA() {
            Logger.debug("JLOtaManager", "onStartOTA");
        }

        @Override
        public void onProgress(int type, float progress) {
            // Type 0 goes to onFileProgress and every other type to onProgress.
            if (type == 0) {
                listener.onFileProgress(progress);
            } else {
                listener.onProgress(progress);
            }
        }

        /**
         * Stop, cancel and error all detach the service status listener and release the base class
         * before notifying, so later connect events no longer reach this manager. The
         * characteristic filter stays installed until cleanup or the next prepareOta.
         */
        @Override
        public void onStopOTA() {
            Logger.debug("JLOtaManager", "onStopOTA");
            BlueToothManagerService bluetoothService = RalreVan.instance.getBlueToothService();
            if (bluetoothService != null) {
                bluetoothService.setBleStatusListener(null);
            }
            release();

            listener.onOtaStopped();
        }

        @Override
        public void onCancelOTA() {
            Logger.debug("JLOtaManager", "onCancelOTA");
            BlueToothManagerService bluetoothService = RalreVan.instance.getBlueToothService();
            if (bluetoothService != null) {
                bluetoothService.setBleStatusListener(null);
            }
            release();

            listener.onFailed("Cancel OTA");
        }

        @Override
        public void onError(BaseError error) {
            Logger.debug("JLOtaManager", "onError: errCode = " + error.getCode() + ", msg-> " + error.getMessage());
            BlueToothManagerService bluetoothService = RalreVan.instance.getBlueToothService();
            if (bluetoothService != null) {
                bluetoothService.setBleStatusListener(null);
            }
            release();

            listener.onFailed(error.getMessage());
        }
    }

    // ======================================  device state callback  ================================================


    private boolean mIsRegisterCallback;
    /**
     * Registered by checkAndStartOta and removed by cleanup; its only effect is setting the flag
     * that checkAndStartOta polls.
     */
    private BtEventCallback mBtEventCallback = new BtEventCallback() {
        //回调连接设备的状态,device表示连接设备,status表示连接状态
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            Logger.debug("JLOtaManager", "onConnection: status = " + status);
            if (device != null) {
                Logger.debug("JLOtaManager", "onConnection: btName-> " + device.getName());
            }

            // Status 1, the value this class also passes to onBtDeviceConnection on connect, ends
            // the wait successfully. 0 and 2 clear the flag, and other values leave it unchanged.
            if (status == 1) {
                mIsRegisterCallback = true;
            } else if (status == 2) {
                mIsRegisterCallback = false;
            } else if (status == 0) {
                mIsRegisterCallback = false;
            }
        }
    };
}
