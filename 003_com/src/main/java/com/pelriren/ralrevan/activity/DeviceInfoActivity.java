/*
 * Shows details of the connected controller and drives its rename, OTA-check and upgrade-scan
 * actions. onCreate builds one shared AlertDialog, inflates the layouts it hosts, wires the
 * buttons and registers three broadcast receivers. onResume and every receiver call initData,
 * which copies AppState fields into the three text views and refreshes the <new> badge from
 * OtaDownloadUtils.otaListBean. The View-taking handlers ChangeBlueName, CheckOTA and
 * scanDeviceForUpgrade act on the same AppState flags. The last two are gated behind a
 * location-permission request whose success is stored under locationPermissionTag, and the
 * receivers stay registered until onDestroy.
 */
package com.pelriren.ralrevan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.OtaDownloadUtils;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import app.gameconfig.PrefsHelper;
import app.overlay.FloatToast;
import app.util.Logger;

import java.util.ArrayList;

public class DeviceInfoActivity extends BaseActivity {

    private static final String TAG = "DevInfoActivity";
    /**
     * Location permissions requested with request code 1100 before an OTA check or upgrade scan;
     * the constructor assigns them, so they are set before any lifecycle method runs.
     */
    private final String[] COMMON_PERMISSION_ARR;
    private EditText mEt_bluetoothname;
    /**
     * A single dialog is reused for both the rename form and the open-Bluetooth prompt; each
     * caller swaps its own content view in after show().
     */
    private AlertDialog mAlertDialog;
    private View openBluetoothDialog;
    private TextView mTv_equipment_type;
    private TextView mTv_equipment_name;
    private TextView mTv_check_type;
    private View mScanningDeviceUpgrade;
    private TextView mTv_new;
    /**
     * GPS prompt in the activity layout: scanDeviceForUpgrade makes it visible when the GPS
     * provider is off, and either of its buttons hides it.
     */
    private View mll_open_gps;
    private LocationManager mLocationManager;
    private RalreVan ralrevan;
    private View mEdit_bluetoothname_dialog;
    /**
     * The receivers are kept in fields so onDestroy can unregister the same instances that
     * registerBoradcast registered.
     */
    private OtaVersionReceiver flushOtaVersion;         //广播接收者
    private DisconnectReceiver bleDisconnectReceiver;
    private FirmwareVersionReceiver bleFirmwareVersionReceiver;

    public DeviceInfoActivity() {
        COMMON_PERMISSION_ARR = new String[]{
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        };

    }

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, and
     * FLAG_DIM_BEHIND with dimAmount 0.2 dims that window lightly. Because of
     * setCancelable(false), back does not close it; only the dialog's own buttons or initData
     * dismiss it.
     */
    private void initAlterDialog(Context context) {
        mAlertDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        params.dimAmount = 0.2f;
        mAlertDialog.getWindow().setAttributes(params);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.setCancelable(false);
    }


    private void initData() {
        // Dismissing here means a resume or any of the three broadcasts closes an open rename or
        // open-Bluetooth dialog.
        mAlertDialog.dismiss();

        // ralrevan is first assigned here. The rename button and scanDeviceForUpgrade dereference
        // it, so onResume must run before they are used.
        ralrevan = (RalreVan) getApplication();

        boolean flag1 = AppState.bleConnected;
        boolean flag2 = AppState.bluetoothMode;

        // Only when bleConnected is false and bluetoothMode is true are defaultKey, statusText and
        // userId shown. Every other combination shows modelName, bluetoothName and firmwareVersion.
        if (!flag1 && flag2) {
            mTv_equipment_type.setText(AppState.defaultKey);
            mTv_equipment_name.setText(AppState.statusText);
            mTv_check_type.setText(AppState.userId);
        } else {
            mTv_equipment_type.setText(AppState.modelName);
            mTv_equipment_name.setText(AppState.bluetoothName);
            mTv_check_type.setText(AppState.firmwareVersion);
        }
        // Caps the rename field at 16 characters; each initData call sets it again, replacing the
        // previous filter array.
        mEt_bluetoothname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        refreshVersion();// 刷新蓝牙版本信息
    }

    /**
     * Wires the buttons inside the inflated rename layout and the GPS prompt; onCreate calls this
     * once, after initView has found these views.
     */
    private void initEvent() {
        mEdit_bluetoothname_dialog.findViewById(R.id.tv_dialog_negative).setOnClickListener(v -> mAlertDialog.dismiss());
        mEdit_bluetoothname_dialog.findViewById(R.id.tv_dialog_positive).setOnClickListener(v -> {
            // The trimmed name is sent as the raw bytes of the platform default charset through
            // sendCommandBytes. An empty or whitespace-only entry keeps the dialog open and shows
            // a toast instead.
            String trim = mEt_bluetoothname.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                FloatToast.makeText(ralrevan, R.string.enter_bluetooth_null, Toast.LENGTH_SHORT).show();
            } else {
                mAlertDialog.dismiss();
                ralrevan.getBlueToothService().sendCommandBytes(trim.getBytes());
            }
        });
        mll_open_gps.findViewById(R.id.tv_refuse).setOnClickListener(v -> {
            mll_open_gps.setVisibility(View.GONE);
        });
        // Allow hides the prompt and opens system location settings; after enabling GPS the user
        // must tap the scan entry again.
        mll_open_gps.findViewById(R.id.tv_allow).setOnClickListener(v -> {
            mll_open_gps.setVisibility(View.GONE);
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        });
    }

    /**
     * Both dialog layouts are inflated with no parent, so they appear only once set as the
     * AlertDialog's content.
     */
    private void initView() {
        mll_open_gps = findViewById(R.id.ll_open_gps);

        openBluetoothDialog = View.inflate(this, R.layout.dialog_open_bluetooth, null);
        mEdit_bluetoothname_dialog = View.inflate(this, R.layout.dialog_edit_bluetoothname, null);
        mEt_bluetoothname = mEdit_bluetoothname_dialog.findViewById(R.id.et_bluetoothname);
        mTv_equipment_type = findViewById(R.id.tv_equipment_type);
        mTv_equipment_name = findViewById(R.id.tv_equipment_name);
        mTv_check_type = findViewById(R.id.tv_cversion);
        mScanningDeviceUpgrade = findViewById(R.id.ScanningDeviceUpgrade);

        mTv_new = findViewById(R.id.tv_new);

        TitleBarUtils.setTitleBar(this, getString(R.string.device_info), true);
    }

    /**
     * <new> is shown only when the first entry of version_list is greater than the parsed firmware
     * version and that version is not in the unsupported list. For example, a list starting at 12
     * with firmwareVersion "10" shows it unless 10 is unsupported.
     */
    private void refreshVersion() {
        Logger.debug(TAG, "refreshVersion.");
        if(OtaDownloadUtils.otaListBean != null){
            try {
              // A non-numeric firmwareVersion or an empty version_list throws here, and the catch
              // hides the badge. Only index 0 of version_list is compared.
              int fw = Integer.parseInt(AppState.firmwareVersion);
                if(OtaDownloadUtils.otaListBean.getVersion_list().get(0) > fw) {
                    if(OtaDownloadUtils.otaListBean.getUnsupported_version_list().contains(fw)){
                        mTv_new.setVisibility(View.GONE); // 该版本不支持升级，<new>不显示
                    } else {
                        mTv_new.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTv_new.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mTv_new.setVisibility(View.GONE); //当前无版本，<new>不显示
            }
        } else {
            // 没有固件可更新
            mTv_new.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and undone in onDestroy, so the receivers also fire while the activity
     * is stopped in the background.
     */
    private void registerBoradcast() {
        //蓝牙固件版本广播
        IntentFilter fvflt = new IntentFilter("galbemex.ralrevan.action.BLE_FirmwareVersion");
        bleFirmwareVersionReceiver = new FirmwareVersionReceiver();
        registerReceiver(bleFirmwareVersionReceiver, fvflt);

        //蓝牙断开连接广播
        bleDisconnectReceiver = new DisconnectReceiver();
        IntentFilter dflt = new IntentFilter("galbemex.ralrevan.action.BLE_Disconnect");
        registerReceiver(bleDisconnectReceiver, dflt);

        //刷新<new>标签
        flushOtaVersion = new OtaVersionReceiver();
        IntentFilter ofv = new IntentFilter("galbemex.ralrevan.action.OTAListBeandownloadSuccess");
        registerReceiver(flushOtaVersion, ofv);
    }

    public void ChangeBlueName(View view) {
        // Renaming is offered only while bleConnected is true. The field is prefilled with the
        // current name.
        if (AppState.bleConnected) {
            mEt_bluetoothname.setText(AppState.bluetoothName);
            mAlertDialog.show();
            // setContentView comes after show(), so this layout replaces the one AlertDialog
            // installs when first shown.
            mAlertDialog.setContentView(mEdit_bluetoothname_dialog);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the name field inside
            // the dialog.
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void CheckOTA(View view) {

        Logger.debug(TAG, "CheckOTA: modelName-> " + AppState.defaultKey + ", fwVer-> " + AppState.firmwareVersion);

        // On API 23 and up with the location flag unset, the request is made and the method
        // returns. The user must tap again after onRequestPermissionsResult has stored the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PrefsHelper.getDefault(this).getBooleanOrDefault("locationPermissionTag", false)) {
            //  6.0以上并且没被赋予过定位权限。申请定位权限
            requestPermissions(COMMON_PERMISSION_ARR, 1100);
            return;
        }

        // Only the CH-AAB model without bleConnected gets the open-Bluetooth dialog. Execution does
        // not return here and goes on to the OTA checks below.
        if (AppState.defaultKey.equals("CH-AAB") && !AppState.bleConnected) {
            mAlertDialog.show();
            mAlertDialog.setContentView(openBluetoothDialog);
            // The positive button sends cmdSetAxis through the USB service's blueToothService when
            // that field is non-null, then opens system Bluetooth settings in a new task. Both
            // listeners are attached again on every call.
            openBluetoothDialog.findViewById(R.id.open_assessory_bluetooth_position).setOnClickListener(v -> {
                mAlertDialog.dismiss();
                if (RalreVan.instance.getUsbService().blueToothService != null) {
                    RalreVan.instance.getUsbService().blueToothService.sendCommand(CommandBytes.cmdSetAxis);
                }
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });
            openBluetoothDialog.findViewById(R.id.open_assessory_bluetooth_nevigation).setOnClickListener(v -> mAlertDialog.dismiss());
        }

        OTAListBean olb = OtaDownloadUtils.otaListBean;
        if (olb != null) {

            ArrayList<?> ol = olb.getOta_list();
            if(ol!=null){
                Logger.debug(TAG, "OTA list size " + ol.size());
            } else {
                Logger.debug(TAG, "OTA list null !!!");
            }

            // 查看是否有可支持更新的版本
            int fw = -1;
            try {
                fw = Integer.parseInt(AppState.firmwareVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opening OTAUpdateActivity needs both a known, supported version and bleConnected.
            // Otherwise the user only sees a toast.
            if(!OtaDownloadUtils.otaListBean.getUnsupported_version_list().contains(fw)
                && fw != -1) {
                if (AppState.bleConnected) {
                    startActivity(new Intent(DeviceInfoActivity.this, OTAUpdateActivity.class));
                } else {
                    FloatToast.makeText(DeviceInfoActivity.this, R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                }
            } else {
                FloatToast.makeText(DeviceInfoActivity.this, R.string.unsupport_ota_update, Toast.LENGTH_SHORT).show();
            }
        } else {
            // 没有固件可更新
            Logger.warn(TAG, "OTA list is null !!!");
            // With bluetoothMode true a null list shows nothing to the user; only the warning is
            // logged.
            if(!AppState.bluetoothMode){ // usb模式下提示没有获取到版本信息
                Logger.warn(TAG, "USB Mode.");
                Toast.makeText(this, R.string.VerListNoDowned, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Required overrides of BaseActivity callbacks; this screen takes no action on any of them.
     */
    @Override
    public void notifyDataSetChanged(BaseAdapter baseAdapter) {
    }

    @Override
    public void setListViewAdapter(BaseAdapter baseAdapter) {
    }

    @Override
    public void LoadDataFinish() {
    }

    @Override
    public void exception(int EXCTY) {
    }

    /**
     * Back handler taking a View; it closes the screen.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_device_info);

        // Kept for the GPS provider check in scanDeviceForUpgrade.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The order matters: the dialog must exist before the rest, and initEvent needs the views
        // initView finds. Texts are filled in later by onResume through initData.
        initAlterDialog(this);
        initView();
        initEvent();
        registerBoradcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver was registered once in onCreate, so each is unregistered once here and its
        // field cleared.
        unregisterReceiver(bleFirmwareVersionReceiver);
        bleFirmwareVersionReceiver = null;
        unregisterReceiver(bleDisconnectReceiver);
        bleDisconnectReceiver = null;
        unregisterReceiver(flushOtaVersion);
        flushOtaVersion = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + ", length = " + grantResults.length);

        // Every result must be PERMISSION_GRANTED for the flag to be stored; once it is stored,
        // CheckOTA and scanDeviceForUpgrade stop asking. A single denial ends the loop early, and
        // location_deny_tips is posted to the main looper.
        if (requestCode == 1100) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // 请求完定位权限并且授权结果为真后，标记后以后不再申请。
                PrefsHelper.getDefault(this).putBoolean2("locationPermissionTag", true);
            } else {
                // 授权失败，提醒
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(DeviceInfoActivity.this, R.string.location_deny_tips, Toast.LENGTH_LONG).show());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // The upgrade-scan entry is visible only when both bleConnected and bluetoothMode are false.
        if (AppState.bleConnected || AppState.bluetoothMode) {
            mScanningDeviceUpgrade.setVisibility(View.GONE);
        } else {
            mScanningDeviceUpgrade.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the permission gate of CheckOTA. With GPS enabled it starts the upgrade through the
     * Bluetooth service, passing a null and an empty-string argument; otherwise it shows the GPS
     * prompt wired in initEvent.
     */
    public void scanDeviceForUpgrade(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PrefsHelper.getDefault(this).getBooleanOrDefault("locationPermissionTag", false)) {
            // 未标记过定位权限时申请定位权限
            requestPermissions(COMMON_PERMISSION_ARR, 1100);
            return;
        }
        boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Logger.debug(TAG, "checkVersion: gps-> " + gps);
        if (gps) {
            ralrevan.getBlueToothService().startOta(this, null, "");
        } else {
            mll_open_gps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles firmware-version broadcasts. It sets the scan entry with the same rule as onResume,
     * hides the GPS prompt when the entry becomes visible, then re-reads all device text through
     * initData.
     */
    class FirmwareVersionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean flag1 = AppState.bleConnected;
            boolean flag2 = AppState.bluetoothMode;
            if (flag1 || flag2) {
                mScanningDeviceUpgrade.setVisibility(View.GONE);
            } else {
                mScanningDeviceUpgrade.setVisibility(View.VISIBLE);
                mll_open_gps.setVisibility(View.GONE);
            }
            initData();
        }
    }

    /**
     * On disconnect only initData runs, so the scan entry keeps its visibility until the next
     * resume or firmware broadcast.
     */
    class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * Fires after the OTA list download broadcast and refreshes only the <new> badge.
     */
    class OtaVersionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshVersion();
        }
    }
}
