package com.pelriren.ralrevan.runnable;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.aliyunoss.utils.AliyunOSS;
import com.cutils.utils.CUtils;
import com.pelriren.ralrevan.widget.IMViewManager;
import com.prirario.utils.LanguageEnvironment;
import com.prirario.utils.VariableData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a message list and shows every entry matching this app's version, the connected device
 * model and its firmware.
 */
public class AndroidIMRunnable implements Runnable{
    private Activity mContext;
    private String filepath = "android_IM";
    public AndroidIMRunnable(Activity activity){
        mContext = activity;
        // The debug package reads from its own folder, so its messages stay apart from release
        // builds.
        if(CUtils.strcmp(mContext.getPackageName(), "com.pelriren.ralrevan.debug")) {
            filepath = "android_IM_debug";
        }

    }
    @Override
    public void run() {
        // Messages depend on device model and firmware, so nothing is fetched while BLE is
        // disconnected.
        if(VariableData.Ble_connected == false){ return;}
        AliyunOSS aliyunOSS = new AliyunOSS(mContext,"https://oss-cn-shenzhen.aliyuncs.com");
        byte[] data_byte = aliyunOSS.getObjectBuff("usbdata",filepath+"/IM.json");

        try {

            // Any download or parse failure, including null data, lands in the outer catch and the
            // whole list is skipped.
            JSONObject jsonObject = new JSONObject(new String(data_byte));
            JSONArray jsonArray = jsonObject.getJSONArray("txtlist");
            for(int i = 0;i < jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // Each entry has its own catch, so one malformed entry does not stop the rest.
                try {
                    int versionCode = jsonObject1.getInt("versionCode");
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    String model = jsonObject1.getString("model");
                    String FirmwareVersion = jsonObject1.getString("FirmwareVersion");
                    // A versionCode of 0 matches every app version. The checks below are
                    // exclusive, so each entry is shown at most once. The order is exact model and
                    // firmware, then model with empty firmware, then empty model for all devices.
                    if (versionCode == packageInfo.versionCode || versionCode == 0) {
                        //匹配对应的版本号，固件版本号
                        if (CUtils.strcmp(model, VariableData.ModelName) && CUtils.strcmp(FirmwareVersion, VariableData.BleFirmwareVersion)) {
                            addIMView(jsonObject1);
                        }//匹配对应的版本号
                        else if (CUtils.strcmp(model, VariableData.ModelName) && CUtils.strcmp(FirmwareVersion, "")) {
                            addIMView(jsonObject1);
                        }//匹配全部版本号
                        else if (CUtils.strcmp(model, "")) {
                            addIMView(jsonObject1);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void addIMView(JSONObject json) throws Exception{
        String Im_time = json.getString("Im_time");
        String txt;
        // Only country CN with language zh gets the "zh" text; every other locale gets "en".
        if(CUtils.strcmp(LanguageEnvironment.getCountry(),"CN") && CUtils.strcmp(LanguageEnvironment.getLanguage(),"zh")){
            txt = json.getString("zh");
        }
        else txt = json.getString("en");
        String finalTxt = txt;
        // The view is built on the UI thread because run() executes on a worker thread.
        mContext.runOnUiThread(()->new IMViewManager(mContext).showhtml(finalTxt,Im_time));
    }
}
