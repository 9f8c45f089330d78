/*
 * Checks whether a connected device's Bluetooth and MCU firmware are behind the versions in a
 * remote OTA list, and starts the matching update dialog. run() checks the global firmware and
 * connection state, then downloads the list asynchronously; its success callback passes the list
 * to parserData, which splits the packed version numbers, fetches binaries and picks a flow by
 * model name. In the listener-driven flows, the two inner listeners react to device notifications
 * and drive CheckOTAandMCU step by step, reading binaries and versions that parserData left in
 * this object's fields. The static VariableData values supply the model, firmware and connection
 * state.
 */
package com.pelriren.ralrevan.runnable;

import android.app.Activity;
import android.content.Intent;

import cn.com.heaton.blelibrary.Interface.OtaListener;
import cn.com.heaton.blelibrary.Interface.OtaNotifyListener;

import com.aliyunoss.utils.AliyunOSS;
import com.cutils.utils.CUtils;
import com.google.gson.Gson;
import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.utils.CheckOTAandMCU;
import com.pelriren.ralrevan.utils.DownloadOtaList;
import com.prirario.utils.SPUtils;
import com.prirario.utils.VariableData;

import static com.cutils.utils.CUtils.strcmp;
import static com.prirario.utils.VariableData.AppVersionCode;
import static com.prirario.utils.VariableData.BleFirmwareVersion;
import static com.prirario.utils.VariableData.BleName;
import static com.prirario.utils.VariableData.Ble_connected;
import static com.prirario.utils.VariableData.ModelName;
import static com.prirario.utils.VariableData.USB_Connect;
import static com.prirario.utils.VariableData.bk_new_ota;
import static com.prirario.utils.VariableData.server_ota_version;

public class UpdateOTA_MCURunnable implements Runnable{
    private OTAListBean mOTAListBean;
    private CheckOTAandMCU checkOTAandMCU;
    private Activity mContext;
    /**
     * MCU halves of the packed local and server versions, set in parserData and compared later in
     * OTAUpdateListener.
     */
    private int local_mcuversion;
    private int server_mcuversion;
    /**
     * Filled in parserData only when the list names an MCU binary; while null, the
     * combined-package dialogs below are skipped.
     */
    private byte[] mcubin = null;
    /**
     * Fetched only when the device answers with a 0x00 frame, so the 0x86 branch sees it only
     * after that reply.
     */
    private byte[] bluetoothbin = null;
    private String otapath;
    private boolean mhidecancle_repeat;
    private AliyunOSS aliyunOSS;
    public UpdateOTA_MCURunnable(Activity context,boolean hidecancle_repeat) {
        mContext = context;
        // The debug package reads objects under a test prefix and any other package uses the
        // release prefix; every object key below is built as otapath/ModelName/file.
        if (CUtils.strcmp(mContext.getPackageName(), "com.pelriren.ralrevan.debug")){
            otapath = "test-ota";
        }else {
            otapath = "release-ota";
        }
        checkOTAandMCU = new CheckOTAandMCU(mContext,hidecancle_repeat);
        mhidecancle_repeat = hidecancle_repeat;
    }

    @Override
    public void run() {
        // A new client is made on each run and reused by parserData and the listener threads.
        aliyunOSS = new AliyunOSS(mContext,"https://oss-cn-shenzhen.aliyuncs.com");
        // An empty version string means there is nothing to compare, so no list is downloaded.
        if (BleFirmwareVersion.equals(""))return;
        if (!Ble_connected&&USB_Connect){return;}//USB已连接且蓝牙未连接
        // For model CJ007-P13 without Bluetooth, only firmware "3919" goes on.
        if (!Ble_connected&& strcmp(ModelName,"CJ007-P13") && !CUtils.strcmp(BleFirmwareVersion,"3919")){return;}//G5蓝牙版本号不对
        int localversion;
        try {
            // A non-numeric version ends the check with no prompt.
            localversion = Integer.parseInt(BleFirmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Example: 3919 % 100 = 19 passes; 3918 gives 18, and a CJ007-P13 device whose Bluetooth
        // name contains ZYL-G5 then stops here.
        int version = localversion % 100;
        if (version != 19 && BleName.contains("ZYL-G5") && strcmp(ModelName,"CJ007-P13")) return;//G5非最后一次更新
        DownloadOtaList.downloadreleaseOtaList(otapath, ModelName, new IOtaListStatus() {
            @Override
            public void downloadSuccess(OTAListBean mOTAListBean) {
                // The broadcast goes out before the unsupported-version check, so every successful
                // download is announced even when no update follows.
                mContext.sendBroadcast(new Intent("OTAListBeandownloadSuccess"));
                if (mOTAListBean.getUnsupported_version_list().contains(localversion)) return;
                UpdateOTA_MCURunnable.this.mOTAListBean = mOTAListBean;

                parserData(mOTAListBean, localversion);
            }

            @Override
            public void downloadfailed(Throwable throwable) {

            }
        });
    }

    /**
     * 解析数据
     * @param mOTAListBean 下载的OTA列表
     * @param localversion 本地版本
     */
    private void parserData(OTAListBean mOTAListBean, int localversion) {
        try {
            // Locking on the service class makes this parsing and dialog setup run one at a time
            // with any other code that locks the same class object.
            synchronized (BlueToothManagerService.class) {
                // The first entry of the version list is taken as the server version; an empty
                // list throws and is caught below, silently ending the check.
                int version = mOTAListBean.getVersion_list().get(0);
                checkOTAandMCU.setVersion(version);
                server_ota_version = version;
                if (!mhidecancle_repeat) {
                    // When repeat prompts are not forced, a stored flag keyed by app version,
                    // model and server version records an earlier cancel and suppresses the prompt
                    // for that server version only.
                    boolean IsNew = SPUtils.getInstance("ini", mContext).getBoolean("Version:" + AppVersionCode + ";" + ModelName + "_cancel_ota:version:" + server_ota_version);
                    if (IsNew) return;
                }
                int bversion, cversion;
                // Versions pack two two-digit halves whose order depends on the model. Example:
                // server 1203 on a ZN model gives Bluetooth 3 and MCU 12; on other models it gives
                // Bluetooth 12 and MCU 3. The local version is split the same way.
                if (ModelName.contains("ZN")) {
                    bversion = version % 100;//蓝牙
                    server_mcuversion = version / 100;//mcu
                    this.local_mcuversion = localversion / 100;
                    cversion = localversion % 100;
                } else {
                    bversion = version / 100;
                    server_mcuversion = version % 100;
                    this.local_mcuversion = localversion % 100;
                    cversion = localversion / 100;
                }
                // An empty MCU file name leaves mcubin null.
                String mcu_bin = mOTAListBean.getOta_list().get(0).getMcu_bin();
                if (!mcu_bin.equals("")) {
                    mcubin = aliyunOSS.getObjectBuff("ota-public", otapath + "/" + ModelName + "/" + mcu_bin);
                }
                System.out.println("localversion:" + localversion + " " + mOTAListBean.getVersion_list());

                //判断是否为试用版本
                byte[] trial = aliyunOSS.getObjectBuff("ota-public", otapath + "/" + ModelName + "/" + "trial_version_ota_update_android.json");
                // A null trial buffer makes this line throw, and the catch below then ends the
                // check.
                String trialjson = new String(trial);
                // The ZW branch below runs only when the local version is in neither the release
                // list nor the trial list, without comparing version halves.
                OTAListBean trial_ota_list = new Gson().fromJson(trialjson, OTAListBean.class);
                //ZW协议
                if (!mOTAListBean.getVersion_list().contains(localversion) && !trial_ota_list.getVersion_list().contains(localversion) && ModelName.contains("ZW")) {
                    if (ModelName.equals("ZW-JYVR")) {//ota和mcu合成一个文件
                        checkOTAandMCU.setOtaListener(new OTAUpdateListener());
                        checkOTAandMCU.checkOTA();
                    } else {//ZW协议只有MCU
                        checkOTAandMCU.setNotifyListener(new MCUUpdateListener());
                        checkOTAandMCU.showMcuUpdate();
                    }
                } else {
                    // Example for a non-ZN model: local 1103 gives cversion 11 and server 1203
                    // gives bversion 12, so a Bluetooth update is offered.
                    if (bversion > cversion) {//蓝牙有更新
                        if (ModelName.contains("ZN")) {//nordic蓝牙
                            OTAListBean.OtaBean otaBean = mOTAListBean.getOta_list().get(0);
                            checkOTAandMCU.setLogcat(otaBean.getJournal_cn(), otaBean.getJournal_en());
                            checkOTAandMCU.showNordicOTADialog();
                        } else if (ModelName.contains("CH")) {//CH蓝牙
                            OTAListBean.OtaBean otaBean = mOTAListBean.getOta_list().get(0);
                            checkOTAandMCU.setLogcat(otaBean.getJournal_cn(), otaBean.getJournal_en());
                            byte[] OTAbin = aliyunOSS.getObjectBuff("ota-public", otapath + "/" + ModelName + "/" + mOTAListBean.getOta_list().get(0).getOTA_A());
                            // If the CH image can't be fetched, no dialog is shown.
                            if (OTAbin == null) return;
                            checkOTAandMCU.showCHOtaDialog(OTAbin);
                        } else {//其他蓝牙
                            checkOTAandMCU.setOtaListener(new OTAUpdateListener());
                            checkOTAandMCU.checkOTA();
                        }
                    } else {//已经是最新版本
                        if (mhidecancle_repeat) {//不隐藏已经是最新版本提示
                            checkOTAandMCU.showIsNewDialog();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ZW协议的MCU更新监听
     */
    class MCUUpdateListener implements OtaNotifyListener {
        @Override
        public void onChange(byte[] data) {
            // Only frames whose first byte is 0xa5 and third byte is 0x80 are handled; the fourth
            // byte picks progress, success or failure, and other values are ignored.
            if (data[0] == (byte) 0xa5 && data[2] == (byte) 0x80) {
                switch (data[3]) {
                    case 0x0:
                        checkOTAandMCU.showMcuUpdateSeekbar();
                        break;
                    case 0x1:
                        // Detaching the listener first stops later notifications from showing
                        // success again.
                        checkOTAandMCU.setNotifyListener(null);
                        checkOTAandMCU.showMcuUpdateSuccess();
                        //读取mcu的版本
                        new Thread() {
                            @Override
                            public void run() {
                                // The version read runs on its own thread, and the broadcast is
                                // sent only after readFVersion returns.
                                RalreVan app = (RalreVan) mContext.getApplication();
                                BlueToothManagerService btmservice = app.getBtmservice();
                                btmservice.readFVersion();
                                Intent intent = new Intent("BleFirmwareVersion");
                                mContext.sendBroadcast(intent);
                            }
                        }.start();
                        break;
                    case 0x2:
                        checkOTAandMCU.showMcuUpdateFailed();
                        break;
                }
            }
        }
    }

    /**
     * OTA更新监听
     */
    class OTAUpdateListener implements OtaListener {

        @Override
        public void onChange(final byte[] data) {
            // Frames shorter than five bytes are dropped because the 0x00 branch reads data[4].
            if (data.length < 5) return;
            // Each notification runs on a new thread because some branches fetch binaries over the
            // network; these threads can overlap and share the fields above.
            new Thread() {
                @Override
                public void run() {
                    if ((data[2] & 0xFF) == 0x88) {//进入OTA升级
                        // Clearing the listener means only one entry reply is handled; a zero
                        // fourth byte starts the transfer, any other value reports failure.
                        checkOTAandMCU.setOtaListener(null);
                        if (data[3] == 0) {
                            checkOTAandMCU.startBKNewOta();
                        } else {
                            checkOTAandMCU.showBKOtaFailed();
                        }
                    } else if ((data[2] & 0xFF) == 0x86) {//获取到版本号
                        if (!bk_new_ota) {//打开界面是认定是手机蓝牙，要拼接ota固件
                            if (bluetoothbin != null && mcubin != null) {//板载式合包
                                checkOTAandMCU.showBKNewOTADialog(bluetoothbin, mcubin);//准备更新
                            }
                        } else {//单独ota
                            checkOTAandMCU.startNewMcuUpdata();//直接刷ota包
                        }
                    } else if ((data[2] & 0xFF) == 0x00) {//读蓝牙芯片的版本号
                        //AB区
                        if (data[4] == 'A') {
                            // When the fifth byte is 'A' the B image is fetched, otherwise the A
                            // image.
                            bluetoothbin = aliyunOSS.getObjectBuff("ota-public", otapath + "/" + ModelName + "/" + mOTAListBean.getOta_list().get(0).getOTA_B());
                        } else {
                            bluetoothbin = aliyunOSS.getObjectBuff("ota-public", otapath + "/" + ModelName + "/" + mOTAListBean.getOta_list().get(0).getOTA_A());
                        }
                        // A combined package is offered only when bk_new_ota is set and the MCU is
                        // behind, e.g. local MCU 3 against server 5, and both binaries were
                        // fetched.
                        if (bk_new_ota && local_mcuversion < server_mcuversion) {
                            if (bluetoothbin != null && mcubin != null) {
                                OTAListBean.OtaBean otaBean = mOTAListBean.getOta_list().get(0);
                                checkOTAandMCU.setLogcat(otaBean.getJournal_cn(), otaBean.getJournal_en());
                                checkOTAandMCU.showBKNewOTADialog(bluetoothbin, mcubin, server_mcuversion);//准备更新
                            }
                        } else {
                            // For ZW-JYVR with an older MCU only the MCU binary is passed on, and
                            // the listener stays attached, so later 0x88 and 0x86 replies continue
                            // the flow.
                            if (ModelName.equals("ZW-JYVR") && local_mcuversion < server_mcuversion) {
                                OTAListBean.OtaBean otaBean = mOTAListBean.getOta_list().get(0);
                                checkOTAandMCU.setLogcat(otaBean.getJournal_cn(), otaBean.getJournal_en());
                                checkOTAandMCU.checkBKNewOTA(mcubin, server_mcuversion);
                            } else {
                                // Otherwise the listener is detached and only the Bluetooth image
                                // is offered; a failed fetch means no dialog.
                                checkOTAandMCU.setOtaListener(null);
                                if (bluetoothbin != null) {//不合包ota
                                    OTAListBean.OtaBean otaBean = mOTAListBean.getOta_list().get(0);
                                    checkOTAandMCU.setLogcat(otaBean.getJournal_cn(), otaBean.getJournal_en());
                                    checkOTAandMCU.showBKOTADialog(bluetoothbin);//准备更新
                                }
                            }
                        }
                    }
                }
            }.start();
        }

        /**
         * Nothing is done on write; progress arrives only through onChange.
         */
        @Override
        public void onWrite() {

        }
    }

}
