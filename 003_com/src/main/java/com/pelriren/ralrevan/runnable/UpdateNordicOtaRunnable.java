/*
 * Fetches a firmware package for the model from object storage, writes it to external storage as
 * .ralrevan/nordic.zip, and opens the Nordic upgrade dialog of CheckOTAandMCU. The dialog gets the
 * device address, the device name and the saved file path. The package comes from the given bean,
 * or from the first entry of a fetched OTA list when no bean is given.
 */
package com.pelriren.ralrevan.runnable;

import android.app.Activity;
import android.os.Environment;

import cn.com.heaton.blelibrary.ble.BleDevice;

import com.aliyunoss.utils.AliyunOSS;
import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.utils.CheckOTAandMCU;
import com.pelriren.ralrevan.utils.DownloadOtaList;
import com.prirario.utils.IOUtils;

import java.io.File;
import java.io.OutputStream;

public class UpdateNordicOtaRunnable implements Runnable{
    private String model;
    private Activity mContext;
    private OTAListBean.OtaBean mOtabean;
    AliyunOSS aliyunOSS;
    private String otaPath;
    private CheckOTAandMCU checkOtaAndMcu;
    private BleDevice bleDevice;

    public UpdateNordicOtaRunnable(Activity context, BleDevice bleDevice,String model, OTAListBean.OtaBean otaBean) {
        this.model = model;
        mContext = context;
        this.bleDevice = bleDevice;
        this.mOtabean = otaBean;
        // The debug package uses the "test-ota" prefix and all others use "release-ota", both for
        // the list path and for the object key.
        if (CUtils.strcmp(mContext.getPackageName(), "com.pelriren.ralrevan.debug")) {
            otaPath = "test-ota";
        } else {
            otaPath = "release-ota";
        }
        aliyunOSS = new AliyunOSS(mContext, "https://oss-cn-shenzhen.aliyuncs.com");
        checkOtaAndMcu = new CheckOTAandMCU(mContext, true);
    }

    @Override
    public void run() {
        // Takes the first entry of the fetched list. A failed list download does nothing, so no
        // dialog appears.
        if (mOtabean == null) {
            DownloadOtaList.downloadreleaseOtaList(otaPath, model, new IOtaListStatus() {
                @Override
                public void downloadSuccess(OTAListBean otaListBean) {
                    otaupdate(otaListBean.getOta_list().get(0));
                }

                @Override
                public void downloadfailed(Throwable arg1) {

                }
            });
        } else {
            otaupdate(mOtabean);
        }
    }

    /**
     * Builds the key <prefix>/<model>/<OTA_A>, for example release-ota/X1/fw.zip. The file name is
     * nordic.zip whatever the version. The dialog opens only when both the bytes and the file are
     * non-null, and exceptions are only printed.
     */
    private void otaupdate(OTAListBean.OtaBean otaBean1) {
        try {
            // Uses the same lock as UpdateJLOTARunnable's firmware download, so the two downloads
            // do not overlap.
            synchronized (BlueToothManagerService.class) {

                String filePath1 = otaPath + "/" + model + "/" + otaBean1.getOTA_A();
                byte[] byteicon = aliyunOSS.getObjectBuff("ota-public", filePath1);
                IOUtils utils = new IOUtils(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ralrevan", "nordic.zip");
                try {
                    File fileA = utils.getFile();
                    if (fileA != null && byteicon != null) {
                        OutputStream ostream = utils.getOstream();
                        utils.write(ostream, byteicon, byteicon.length);
                        ostream.close();
                        // The version is set before the dialog opens, so the dialog already has it
                        // when it appears.
                        checkOtaAndMcu.setVersion(otaBean1.getVersion());
                        checkOtaAndMcu.showNordicOTADialog(bleDevice.getBleAddress(),bleDevice.getBleName(), fileA.getAbsolutePath());
                    }
                } finally {
                    // Runs in finally so that utils is released even if writing or opening the
                    // dialog throws.
                    utils.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
