/*
 * Downloads a firmware package for a BLE device from object storage and hands it to the upgrade
 * helper. run creates the storage client. It then either uses the OtaBean given to the constructor
 * or fetches the version list for the device model and takes its first entry. downloadOta then
 * fetches the file, writes it to the cache directory and starts the update with the device address
 * and name.
 */
package app.task;

import cn.com.heaton.blelibrary.ble.BleDevice;

import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.OtaDownloadUtils;
import com.pelriren.ralrevan.utils.OtaUpgradeManager;

import app.gameconfig.AppState;
import app.gameconfig.ConfigFile;
import app.gameconfig.PrefsHelper;
import app.oss.OssClient;

import java.io.File;
import java.io.OutputStream;

/**
 * 下载OTA线程
 */
public class OtaDownloadRunnable implements Runnable {
    OssClient ossClient;
    private String baseDir;
    private OtaUpgradeManager fileHelper;
    private BaseActivity activity;
    private String deviceModel;
    private BleDevice bleDevice;
    private OTAListBean.OtaBean otaBean = null;

    public OtaDownloadRunnable(BaseActivity activity, BleDevice ble, String deviceModel, OTAListBean.OtaBean OtaBean) {
        this.deviceModel = deviceModel;
        this.activity = activity;
        this.bleDevice = ble;
        this.otaBean = OtaBean;
        this.baseDir = BaseTools.getOtaChannel(this.activity);
        this.fileHelper = new OtaUpgradeManager(this.activity);
    }

    private void downloadOta(OTAListBean.OtaBean otaBean) {
        // Clears the stored entry keyed by loadRetries, model and version; for example, retries 2,
        // model M and version 3 give "Version:2;M_cancel_ota:version:3".
        PrefsHelper.getInstance("ini", activity).remove2("Version:" + AppState.loadRetries + ";" + this.deviceModel + "_cancel_ota" + ":version:" + otaBean.getVersion());

        try {
            // Holding the lock on BlueToothManagerService.class keeps other code that locks that
            // class from running during the download and file write.
            synchronized (BlueToothManagerService.class) {
                byte[] data =
                        this.ossClient.downloadObject("ota-public", this.baseDir + "/" + this.deviceModel + "/" + otaBean.getOTA_A());
                ConfigFile configFile = new ConfigFile(activity.getExternalCacheDir().getPath() + "/.ralrevan", "nordic.zip");
                File file = configFile.getFile();

                // The update starts only when both the file and the downloaded bytes are non-null;
                // otherwise the method falls through to reset.
                if (file != null && data != null) {
                    OutputStream outputStream = configFile.openOutputStream();
                    configFile.writeBytes(outputStream, data, data.length);
                    outputStream.close();
                    //开启升级
                    this.fileHelper.postVersionText(otaBean.getVersion());
                    fileHelper.startDfuService(this.bleDevice.getBleAddress(), this.bleDevice.getBleName(), file.getAbsolutePath());
                }
                configFile.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        // downloadOta relies on this client, so it only works when reached through run.
        this.ossClient = new OssClient(activity, "https://oss-cn-shenzhen.aliyuncs.com");
        if (this.otaBean == null) {
            OtaDownloadUtils.fetchOtaList(baseDir, this.deviceModel, new IOtaListStatus() {

                @Override
                public void downloadSuccess(OTAListBean otaListBean) {
                    if (otaListBean == null) {
                        return;
                    }
                    if (otaListBean.getOta_list().size() == 0) {
                        return;
                    }
                    // Null or empty lists end silently; otherwise the first listed entry is
                    // downloaded.
                    OTAListBean.OtaBean bean = otaListBean.getOta_list().get(0);
                    downloadOta(bean);
                }

                @Override
                public void downloadFailed(Throwable throwable) {
                }
            });
        } else {
            downloadOta(otaBean);
        }
    }
}
