/*
 * Downloads a firmware file for a model, caches it on external storage, connects to the BLE device
 * and runs a forced upgrade through OTAManager. run() gets the firmware from the given bean, or
 * from the first entry of a fetched OTA list, and prepareJLOTA then registers two callbacks and
 * starts the connection. Once the BLE link is up, a mandatory-update query decides the next step:
 * on success it starts a polling thread; on error it tears everything down. The polling thread
 * waits until both volatile flags are set, one by each callback, and then calls startOTA.
 * upgradeCallback then drives the CheckOTAandMCU dialog on the UI thread and releases the manager
 * on stop or error.
 */
package com.pelriren.ralrevan.runnable;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.heaton.blelibrary.ble.BleDevice;

import com.aliyunoss.utils.AliyunOSS;
import com.cutils.utils.CUtils;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.manager.BleManager;
import com.pelriren.ralrevan.manager.OTAManager;
import com.pelriren.ralrevan.manager.internal.BleEventCallback;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.utils.CheckOTAandMCU;
import com.pelriren.ralrevan.utils.DownloadOtaList;
import com.prirario.utils.IOUtils;

import java.io.File;
import java.io.OutputStream;

public class UpdateJLOTARunnable implements Runnable {
    private String model;
    private OTAListBean.OtaBean otaBean;
    private String firmwarePath = "";
    Activity activity;
    private String otaPath;
    CheckOTAandMCU checkOTAandMCU;
    private BleDevice bleDevice;

    public UpdateJLOTARunnable(Activity activity, String model, BleDevice device, OTAListBean.OtaBean otaBean) {
        this.model = model;
        this.otaBean = otaBean;
        this.activity = activity;
        this.bleDevice = device;
        // The debug package uses the "test-ota" prefix and all others use "release-ota". The
        // prefix serves both as the OTA list path and as the first part of the object key.
        if (CUtils.strcmp(this.activity.getPackageName(), "com.pelriren.ralrevan.debug")) {
            otaPath = "test-ota";
        } else {
            otaPath = "release-ota";
        }
        checkOTAandMCU = new CheckOTAandMCU(this.activity, true);
    }

    @Override
    public void run() {

        if (otaBean == null) {
            // With no bean given, the first entry (index 0) of the fetched list is used. The
            // failure callback is empty, so a failed list download ends the run with no upgrade.
            DownloadOtaList.downloadreleaseOtaList(otaPath, model, new IOtaListStatus() {
                @Override
                public void downloadSuccess(OTAListBean otaListBean) {
                    firmwarePath = downloadJLOTAFirmware(otaPath, model, otaListBean.getOta_list().get(0));
                    prepareJLOTA(firmwarePath);
                }

                @Override
                public void downloadfailed(Throwable arg1) {

                }
            });
        } else {
            firmwarePath = downloadJLOTAFirmware(otaPath, model, otaBean);
            prepareJLOTA(firmwarePath);
        }
    }

    /**
     * Returns <external storage>/.ralrevan/<model>/<version>.ufw, for example
     * .../.ralrevan/X1/1.2.ufw for model X1 and version 1.2. An existing file is reused without
     * downloading. Returns "" when the fetched bytes or the file are null, or when any exception
     * is thrown.
     */
    private String downloadJLOTAFirmware(String filePath, String model, OTAListBean.OtaBean otaBean) {
        String savePath = "";
        IOUtils utils = null;
        try {
            // Locks the BlueToothManagerService class, so this download cannot run at the same
            // time as other code holding that monitor, such as the Nordic download.
            synchronized (BlueToothManagerService.class) {
                AliyunOSS aliyunossTest = new AliyunOSS(activity, "https://oss-cn-shenzhen.aliyuncs.com");
                String filePath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ralrevan/" + model;
                File filefirmware = new File(filePath1 + "/" + otaBean.getVersion() + ".ufw");
                if (filefirmware.exists()) {
                    savePath = filePath1 + "/" + otaBean.getVersion() + ".ufw";
                } else {
                    // The object key is <prefix>/<model>/<OTA_A> inside the "ota-public" bucket.
                    String keyIcon = filePath + "/" + model + "/" + otaBean.getOTA_A();
                    byte[] byteicon = aliyunossTest.getObjectBuff("ota-public", keyIcon);
                    utils = new IOUtils(filePath1, otaBean.getVersion() + ".ufw");
                    try {
                        File fileA = utils.getFile();
                        if (fileA != null && byteicon != null) {

                            OutputStream ostream = utils.getOstream();
                            utils.write(ostream, byteicon, byteicon.length);
                            ostream.close();
                            savePath = filePath1 + "/" + otaBean.getVersion() + ".ufw";
                        }
                    } finally {
                        // Runs in finally so that utils is released even if the write throws.
                        utils.release();
                    }
                }
                return savePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * isReadyOTALib is set by btEventCallback and isMandatoryUpdate by a successful query. Both
     * are volatile because the callbacks write them and startJLOTA's thread polls them. Stop,
     * cancel and error clear both flags.
     */
    volatile boolean isReadyOTALib = false;
    volatile boolean isMandatoryUpdate = false;
    OTAManager otaManager;

    private void prepareJLOTA(String filePath) {
        // An empty path means the download failed, so no Bluetooth work starts.
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        otaManager = new OTAManager(activity);
        otaManager.registerBluetoothCallback(btEventCallback);
        // Both callbacks are registered before connectBleDevice, so the connection events reach
        // them.
        BleManager.getInstance().registerBleEventCallback(bleEventCallback);//设置状态监听
        otaManager.getBluetoothOption().setFirmwareFilePath(filePath);//设置本地固件路径
        BleManager.getInstance().connectBleDevice(bleDevice.getBluetoothDevice());//连接设备
        checkOTAandMCU.modelType = "ZJ";
    }

    BtEventCallback btEventCallback = new BtEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            Log.e("OTA_JIELI_Mandatory", "BtEventCallback status is " + status);
            Log.e("OTA_JIELI_Mandatory", "BtEventCallback device name is " + device.getName());
            // Only status 1 marks the OTA library as ready; other statuses leave the flag as it
            // was.
            if (status == 1) {
                isReadyOTALib = true;
            }
        }
    };

    BleEventCallback bleEventCallback = new BleEventCallback() {

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            Log.d("OTA_JIELI_Mandatory", "status为 " + status);
            // Only STATE_CONNECTED triggers the mandatory-update query; any other state is only
            // logged.
            if (status == BluetoothProfile.STATE_CONNECTED) {
                Log.d("OTA_JIELI_Mandatory", "BLE连接状态为 STATE_CONNECTED");
                otaManager.queryMandatoryUpdate(new IActionCallback<TargetInfoResponse>() {
                    @Override
                    public void onSuccess(TargetInfoResponse message) {
                        // Both branches pass the connection to OTAManager, after converting the
                        // status with changeConnectStatus.
                        otaManager.onBtDeviceConnection(device, OTAManager.Companion.changeConnectStatus(status));
                        Log.d("OTA_JIELI_Mandatory", "检测到需要强制升级");
                        isMandatoryUpdate = true;
                        startJLOTA();
                    }

                    @Override
                    public void onError(BaseError error) {
                        Log.d("OTA_JIELI_Mandatory", "检测到不需要强制升级");
                        otaManager.onBtDeviceConnection(device, OTAManager.Companion.changeConnectStatus(status));
                        BleManager.getInstance().unregisterBleEventCallback(bleEventCallback);
                        otaManager.unregisterBluetoothCallback(btEventCallback);
                        otaManager.release();
                        otaManager = null;
                    }
                });
            } else {
                Log.d("OTA_JIELI_Mandatory", "BLE连接状态不为 STATE_CONNECTED");
            }
        }

    };


    /**
     * The background thread checks the flags every 100 ms and calls startOTA only once both are
     * true. An interrupt ends the thread without starting the upgrade.
     */
    private void startJLOTA() {
        new Thread(() -> {
            while (!isReadyOTALib || !isMandatoryUpdate) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            otaManager.startOTA(upgradeCallback);
        }).start();
    }


    private IUpgradeCallback upgradeCallback = new IUpgradeCallback() {

        @Override
        public void onStopOTA() {
            // Clearing the flags means a later startJLOTA waits again for both signals. modelType
            // is reset from the "ZJ" value that prepareJLOTA set.
            isMandatoryUpdate = false;
            isReadyOTALib = false;
            checkOTAandMCU.modelType="";
            Log.e("OTA_JIELI_Mandatory", "stop ota");
            // Shows the success tip with a rotating icon. If the dialog is already visible, only
            // its content is swapped, so show() and setCancelable run only when it was hidden.
            activity.runOnUiThread(() -> {        
                if (!checkOTAandMCU.mAlertDialog.isShowing()) {
                    checkOTAandMCU.mAlertDialog.show();
                    checkOTAandMCU.mAlertDialog.setCancelable(false);
                    checkOTAandMCU.mAlertDialog.setContentView(checkOTAandMCU.rotateseekbar);
                    checkOTAandMCU.tv_tip.setText("升级成功");
                    //动画效果
                    Animation anim = AnimationUtils.
                            loadAnimation(activity, R.anim.anim_circle_rotate);
                    checkOTAandMCU.rotateseekbar.findViewById(R.id.iv_rotate).startAnimation(anim);
                } else {
                    checkOTAandMCU.mAlertDialog.setContentView(checkOTAandMCU.rotateseekbar);
                    checkOTAandMCU.tv_tip.setText("升级成功");
                    //动画效果
                    Animation anim = AnimationUtils.
                            loadAnimation(activity, R.anim.anim_circle_rotate);
                    checkOTAandMCU.rotateseekbar.findViewById(R.id.iv_rotate).startAnimation(anim);
                }
            });

            // Teardown is delayed 2000 ms on the main looper, so the success tip stays visible
            // before the dialog closes and the manager is released.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkOTAandMCU.dismissJLOTADialog();
                if (bleEventCallback != null)
                    BleManager.getInstance().unregisterBleEventCallback(bleEventCallback);
                if (btEventCallback != null)
                    otaManager.unregisterBluetoothCallback(btEventCallback);
                if (otaManager != null) {
                    otaManager.release();
                    otaManager = null;
                }
            }, 2000);
        }

        @Override
        public void onStartOTA() {
            Log.e("OTA_JIELI_Mandatory", "start ota");
            activity.runOnUiThread(() -> checkOTAandMCU.showJLOTADialog());
        }

        @Override
        public void onProgress(int type, float progress) {
            Log.e("OTA_JIELI_Mandatory", "type is " + type + "\tprogress is " + (int) progress);
            // The progress value is truncated to int for display, so 42.7 becomes 42.
            activity.runOnUiThread(() -> checkOTAandMCU.showJLOTADialogProgress(type, (int) progress));
        }

        @Override
        public void onNeedReconnect(String bluetoothAddress) {
            Log.e("OTA_JIELI_Mandatory", "reconnect OTA");
            //设备重连，等待连接
            activity.runOnUiThread(() -> {
                if (!checkOTAandMCU.mAlertDialog.isShowing()) {
                    checkOTAandMCU.mAlertDialog.show();
                    checkOTAandMCU.mAlertDialog.setCancelable(false);
                    checkOTAandMCU.mAlertDialog.setContentView(checkOTAandMCU.rotateseekbar);
                    checkOTAandMCU.tv_tip.setText("设备回连中");
                    //动画效果
                    Animation anim = AnimationUtils.
                            loadAnimation(activity, R.anim.anim_circle_rotate);
                    checkOTAandMCU.rotateseekbar.findViewById(R.id.iv_rotate).startAnimation(anim);
                } else {
                    checkOTAandMCU.mAlertDialog.setContentView(checkOTAandMCU.rotateseekbar);
                    checkOTAandMCU.tv_tip.setText("设备回连中");
                    //动画效果
                    Animation anim = AnimationUtils.
                            loadAnimation(activity, R.anim.anim_circle_rotate);
                    checkOTAandMCU.rotateseekbar.findViewById(R.id.iv_rotate).startAnimation(anim);
                }
            });
        }

        @Override
        public void onCancelOTA() {
            // Cancel only clears the flags. The dialog and the callbacks are left as they are.
            isMandatoryUpdate = false;
            isReadyOTALib = false;
            Log.e("OTA_JIELI_Mandatory", "cancel ota");
        }

        @Override
        public void onError(BaseError error) {
            isMandatoryUpdate = false;
            isReadyOTALib = false;
            Log.e("OTA_JIELI_Mandatory", "OTA status is onError(); message is " + error.getMessage()
                    + "; code is " + error.getCode());
            // Unlike a stop, an error releases at once, with no delayed success tip.
            releaseJLOTA();
        }
    };

    /**
     * Posted to the main looper because dismissing the dialog touches views. The manager is
     * unregistered and released only if it still exists.
     */
    private void releaseJLOTA() {
        new Handler(Looper.getMainLooper()).post(() -> {
            checkOTAandMCU.dismissJLOTADialog();
            BleManager.getInstance().unregisterBleEventCallback(bleEventCallback);
            if (otaManager != null) {
                otaManager.unregisterBluetoothCallback(btEventCallback);
                otaManager.release();
                otaManager = null;
            }
        });
    }


}
