/*
 * Runs a settings screen for a connected input device. It loads stored preferences into switches
 * and spinners, and each toggle writes both the preference store and a static field in AppState.
 * Mode changes are sent to the device as a reset command with one byte altered, over USB when
 * connected and otherwise over BLE. One AlertDialog is reused for every popup by swapping its
 * content view, and mDialogType tells the shared confirm button which action to run. onCreate
 * wires everything in a fixed order. The three broadcast receivers it registers are removed in
 * onDestroy, and the projection size is written back in onStop.
 */
package com.pelriren.ralrevan.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.USBManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.overlay.FloatToast;
import app.gameconfig.CommandBytes;
import app.gameconfig.DeviceConstants;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;
import app.gameconfig.AppState;
import app.util.FileUtils2;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherSettingActivity extends BaseActivity {
    private static final String TAG = "OtherSettingActivity";

    /**
     * Preference store named "ini", obtained in onCreate before any init step reads it; every
     * setting on this screen is read and written through it.
     */
    private PrefsHelper mSpUtils;

    /**
     * Shows the current mouse mode; mTv_mouse shows the opposite mode, the one a switch would move
     * to.
     */
    private TextView mTv_mouse_mode;
    private TextView mTv_mouse;
    private Switch mSw_huawei;
    private Switch mSw_projection;
    private Switch mSwIdentifyVibration;
    private Switch mSwStraightClickEnable;
    private Switch mSwScreenFlip;

    /**
     * The single dialog shared by all popups. Callers show() it and then setContentView() with the
     * view they need, so only one popup is visible at a time.
     */
    private AlertDialog mAlertDialog;
    /**
     * mEnter_dialog and mAIWeaponDialog are separate inflations of the same layout, so each keeps
     * its own texts and button listeners. mEnter_dialog confirms a mouse switch. mAIWeaponDialog
     * serves the AI reset, the key map clear and the sensitivity notice.
     */
    private View mEnter_dialog;
    private View mAIWeaponDialog;
    private View rotateseekbar;
    private View mRebond_bluetooth;
    
    private View iv_rotate;
    
    /**
     * Set by AIGunAdjustRangeReset, keyMapCfgReset and gameSensitivityChangeClick just before they
     * open mAIWeaponDialog; read by that dialog's positive button.
     */
    private int mDialogType;
    private final int DIALOG_RESET_AI_WEAPON_CFG_RESET = 0;
    private final int DIALOG_CLEAR_KEY_MAP_CFG_LOCAL = 1;
    private final int DIALOG_GAME_SENSITIVITY_CHANGE = 2;

    private BlueToothManagerService btmservice;
    private USBManagerService USBManagerService;
    private Animation rotateAnimation;
    /**
     * Set to true when a mouse switch starts over BLE, so the next initData run keeps the progress
     * dialog and old labels once, then resets the flag. It is written from a worker thread and
     * read on the UI thread.
     */
    private boolean switch_mouse = false;
    // 切换广播接收者
    private ModeReceiver modeReceiver;
    private BluetoothRebondReceiver rebondbluetooth;
    private BleFirmwareVersionReceiver bleFirmwareVersionReceiver;

    private List<String> mEditModeList;
    private Spinner mSpinnerEditMode;
    private View mCfgPageSelectView;

    private List<String> mScreenSizeList;
    private Spinner mSpinnerScreenSize;
    private Switch mSwProjectionSize;
    private View mLlProjectionSize;
    private EditText mEtProjectionWidth;
    private EditText mEtProjectionHeight;
    private View mLlProjectionSizeInput;

    private int   mTitleClickCount = 0;
    private long  mTitleClickLastTime = 0;

    /**
     * These four callbacks have empty bodies, so load-finished, adapter and exception
     * notifications do nothing on this screen.
     */
    @Override
    public void LoadDataFinish()
    {

    }
    @Override
    public void setListViewAdapter(BaseAdapter Adapter) {

    }
    @Override
    public void notifyDataSetChanged(BaseAdapter Adapter) {

    }


    @Override
    public void exception(int ex) {

    }


    /**
     * 返回
     */
    public void onBack(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);
        mSpUtils = PrefsHelper.getInstance("ini", RalreVan.instance);
        // Order matters. initView finds every view the later steps use. initData calls setChecked
        // before initEvent attaches listeners, so restoring stored values sends no device command
        // and writes no preference. initProjectionSetting runs after the listeners exist, so its
        // setChecked passes through the size switch listener, which stores the same value again.
        initView();
        initData();
        initEvent();
        freshUI();
        initProjectionSetting();
        // Receivers are registered last, so a broadcast can only reach handlers whose views are
        // already set up.
        initBroadcaseReceiver();
    }

    private void initView() {
        mTv_mouse_mode = (TextView) findViewById(R.id.tv_mouse_mode);
        mTv_mouse = (TextView) findViewById(R.id.tv_mouse);
        mSw_huawei = (Switch) findViewById(R.id.sw_huawei);
        mSw_projection = (Switch) findViewById(R.id.sw_projection);
        mSwIdentifyVibration = (Switch) findViewById(R.id.sw_ai_vibration);
        mSwStraightClickEnable = (Switch) findViewById(R.id.sw_straight_click);
        mSwScreenFlip = (Switch) findViewById(R.id.sw_screen_flip);

        // Distinct inflations; sharing one instance would make the last listener set on its
        // buttons win for both uses.
        mEnter_dialog = View.inflate(this, R.layout.dialog_enter,null);
        mAIWeaponDialog = View.inflate(this, R.layout.dialog_enter,null);
        rotateseekbar = View.inflate(this, R.layout.rotateseekbar,null);
        iv_rotate = rotateseekbar.findViewById(R.id.iv_rotate);
        ((TextView)rotateseekbar.findViewById(R.id.tv_update)).setText(R.string.mouse_switching);
        
        // 产生一个动画图片
        rotateAnimation = AnimationUtils.loadAnimation(OtherSettingActivity.this, R.anim.anim_circle_rotate);
        
        ((TextView)mEnter_dialog.findViewById(R.id.tv_dialog_title)).setText(R.string.switch_mouse_title);
        mRebond_bluetooth = View.inflate(this, R.layout.rebond_bluetooth,null);
        
        // Built once and reused. Its window is dimmed to 0.2 behind the content, and it is not
        // cancelable, so only the dialog buttons or code can close it. The progress popup
        // therefore stays open until initData or another popup replaces it.
        mAlertDialog = new AlertDialog.Builder(this,R.style.MyDialog).create();

        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.setCancelable(false);

        mCfgPageSelectView = findViewById(R.id.ll_cfg_page_select);
        mSpinnerEditMode = (Spinner) findViewById(R.id.sp_edit_page_mode);

        mSpinnerScreenSize = (Spinner) findViewById(R.id.sp_edit_screen_size);
        mLlProjectionSize = findViewById(R.id.ll_edit_screen_size);
        mSwProjectionSize = findViewById(R.id.sw_screen_size);
        mEtProjectionWidth = findViewById(R.id.et_screen_setting_width);
        mEtProjectionHeight = findViewById(R.id.et_screen_setting_height);
        mLlProjectionSizeInput = findViewById(R.id.ll_screen_setting_input);

        TitleBarUtils.setTitleBar(this, getString(R.string.other_settings),  true);
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        boolean isHuaweiHeadSet = mSpUtils.getBooleanOrDefault("suitable_huawei_phone_headset",false);
        mSw_huawei.setChecked(isHuaweiHeadSet);

        // Defaults to true when no value is stored. The value is mirrored into AppState.flagX0 so
        // other code sees it without reading preferences.
        boolean identifyVibrationEnable = mSpUtils.getBooleanOrDefault("AiSightsVibration",true);
        mSwIdentifyVibration.setChecked(identifyVibrationEnable);
        AppState.flagX0 = identifyVibrationEnable;

        boolean straightClickEnableFlag  = mSpUtils.getBooleanOrDefault("straightClickEnabled", true);
        mSwStraightClickEnable.setChecked(straightClickEnableFlag);
        AppState.flagZ0 = straightClickEnableFlag;

        // Screen flip defaults to off and is read straight into AppState before the switch
        // reflects it.
        AppState.flagY0 = mSpUtils.getBooleanOrDefault("ScreenFlipMode", false);
        mSwScreenFlip.setChecked(AppState.flagY0);

        // The switch starts unchecked from the layout, so it is only set when the stored value
        // differs.
        boolean isProjection = mSpUtils.getBooleanOrDefault("suitable_projection", false);
        if (mSw_projection.isChecked() != isProjection) {
            mSw_projection.setChecked(isProjection);
        }

        // Mouse labels are only touched in device mode 0. Bit 0 of AppState.columnCount selects
        // the mode. For example, 0x10 has bit 0 clear, so the label reads as system mouse and the
        // button offers virtual mouse. For 0x11 the two texts swap.
        if (AppState.deviceMode == 0) {
            if (!switch_mouse) {
                mAlertDialog.dismiss();
                mTv_mouse_mode.setText(getString(R.string.It_is));
            }
            if ((AppState.columnCount & 0x1) == 0) {
                if (!switch_mouse) {
                    mTv_mouse_mode.append(getString(R.string.system_mouse));
                    mTv_mouse.setText(getString(R.string.virtual_mouse));
                }
            } else {
                if (!switch_mouse) {
                    mTv_mouse_mode.append(getString(R.string.virtual_mouse));
                    mTv_mouse.setText(getString(R.string.system_mouse));
                }
            }

            // Cleared on every mode 0 run, so only the first refresh after a BLE switch is
            // skipped.
            switch_mouse = false ;
        }

        Button aigun_sensitivity_btn = (Button) findViewById(R.id.btn_sensitivity);
        TextView aigunSensitivityPromptTv = (TextView) findViewById(R.id.tv_sensitivity_prompt);
        // GameSensitivity holds 0 or 1, as written by gameSensitivityChangeClick. 0 shows the "30"
        // texts. Anything else, including the default of 1 when nothing is stored, shows the "m"
        // texts.
        if (mSpUtils.getInt("GameSensitivity", 1) == 0) {
            aigun_sensitivity_btn.setText(R.string.aigun_sensitivity_30);
            aigunSensitivityPromptTv.setText(R.string.game_sensitivity_prompt_30);
        } else {
            aigun_sensitivity_btn.setText(R.string.aigun_sensitivity_m);
            aigunSensitivityPromptTv.setText(R.string.game_sensitivity_prompt_m);
        }

        RalreVan app = (RalreVan) getApplication();
        // Both services come from the application object and are used later from worker threads to
        // send commands.
        btmservice = app.getBlueToothService();
        USBManagerService = app.getUsbService();
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            // Shown only when the SDK is above Q. The saved port falls back to
            // AppState.adbPort when none has been stored.
            int defaultPort = mSpUtils.getInt("ActivatePort" ,AppState.adbPort );
            EditText edt_adb_conn_port = findViewById(R.id.edt_adb_conn_port);
            // Concatenating with "" turns the int into its decimal text. The phone input type also
            // allows symbols such as + or #, which the save handler's parseInt rejects.
            edt_adb_conn_port.setText(""+defaultPort);
            edt_adb_conn_port.setInputType(InputType.TYPE_CLASS_PHONE);

        }
    }


    private void initEvent() {
        // Turning the size override off zeroes the width and height in AppState.
        // saveProjectionSetting then writes nothing, so the stored ProjectionSizeTag keeps its
        // last value.
        mSwProjectionSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSpUtils.putBoolean2("ProjectionSizeEnableTag", isChecked);
            AppState.projectionSizeEnabled = isChecked;
            mLlProjectionSize.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if(!isChecked){
                AppState.projectionWidth = 0;
                AppState.projectionHeight = 0;
            }
        });
        mSpinnerScreenSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "onItemSelected: " + mScreenSizeList.get(position));
                // Index 3 is the manual-input entry, the last one added in initProjectionSetting;
                // the fixed sizes at 0 to 2 need no input fields.
                if (position == 3) {
                    //自定义输入界面
                    mLlProjectionSizeInput.setVisibility(View.VISIBLE);
                } else {
                    mLlProjectionSizeInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug(TAG, "onNothingSelected.");
            }
        });
        mSw_projection.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSpUtils.putBoolean2("suitable_projection", isChecked);
            // command holds the CommandBytes.cmdReset array itself, not a copy, so byte 3 written
            // here stays in that shared array. AppState.columnCount is not changed here.
            byte[] command = CommandBytes.cmdReset;
            if (isChecked) {
                // Bit 4 carries the projection flag. For example, columnCount 0x01 becomes 0x11
                // when the switch is turned on. Turning it off masks with 0xEF, so 0x11 becomes
                // 0x01 and the other bits survive.
                command[3] = (byte) (AppState.columnCount | 0x10);
            } else {
                command[3] = (byte) (AppState.columnCount & 0xEF);
            }
            // The bytes returned by appendChecksum are what is sent, not the raw command.
            byte[] checkCommand = CommandBytes.appendChecksum(command);
            // Sent off the UI thread. USB takes priority over Bluetooth. If neither
            // AppState.usbConnected nor AppState.bleConnected is set, nothing is sent.
            new Thread() {
                @Override
                public void run() {
                    if (AppState.usbConnected) {
                        USBManagerService.writeData(checkCommand);
                    } else if (AppState.bleConnected) {
                        btmservice.sendBleData(checkCommand);
                    }
                }
            }.start();
        });

        mSw_huawei.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSpUtils.putBoolean2("suitable_huawei_phone_headset",isChecked);
        });

        mSwIdentifyVibration.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSpUtils.putBoolean2("AiSightsVibration",isChecked);
            AppState.flagX0 = isChecked;
        });
        mSwStraightClickEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSpUtils.putBoolean2("straightClickEnabled",isChecked);
            AppState.flagZ0 = isChecked;

        });
        mSwScreenFlip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSpUtils.putBoolean2("ScreenFlipMode", isChecked);
            AppState.flagY0 = isChecked;
            sendScreenFlipMsg();
        });
        // 确定-------- 切换按键
        mEnter_dialog.findViewById(R.id.tv_dialog_positive).setOnClickListener(v->{
            // The progress animation is cleared before the confirm dialog closes, so a later
            // switch starts it fresh.
            iv_rotate.clearAnimation();
            mAlertDialog.dismiss();//隐藏对话框
            new Thread() {
                // Touches the dialog and views, so it is only called through runOnUiThread from
                // this worker thread.
                private void showSwitchingProgress(){
                    // 显示一个圈圈动画
                    mAlertDialog.show();
                    mAlertDialog.setContentView(rotateseekbar);
                    iv_rotate.startAnimation(rotateAnimation);
                }
                @Override
                public void run() {
                    byte[] command = CommandBytes.cmdReset;
                    // Flips bit 0 of columnCount into byte 3. For example, 0x10 becomes 0x11 and
                    // 0x11 becomes 0x10; the other bits stay the same.
                    if ((AppState.columnCount & 0x1) == 0) {
                        command[3] = (byte) (AppState.columnCount | 0x1);
                    } else {
                        command[3] = (byte) (AppState.columnCount & 0xFE);
                    }
                    byte[] checkCommand = CommandBytes.appendChecksum(command);
                    // Over USB no progress popup is shown, and the labels refresh on the next mode
                    // broadcast. Over BLE the popup is shown and switch_mouse keeps it open
                    // through that first refresh.
                    if (AppState.usbConnected) {
                        switch_mouse = false;
                        USBManagerService.writeData(checkCommand);
                    } else if (AppState.bleConnected) {
                        switch_mouse = true;
                        // 显示一个圈圈动画
                        runOnUiThread(() -> showSwitchingProgress());
                        String mac = btmservice.getBleDeviceAddress();
                        String[] mMac = mac.split(":");
                        if ((AppState.columnCount & 0x1) == 0) {
                            mMac[3] = String.format("%02X", (Byte.valueOf((byte) (Integer.parseInt(mMac[3], 16) + 2))));
                        } else {
                            mMac[3] = String.format("%02X", (Byte.valueOf((byte) (Integer.parseInt(mMac[3], 16) - 2))));
                        }
                        String model = AppState.modelName;
                        // Three steps run in this order: the switch command, then the cmdRead
                        // bytes, then pairing by AppState.modelName.
                        btmservice.sendBleData(checkCommand);
                        btmservice.sendBleData(CommandBytes.cmdRead);
                        btmservice.pairDevice(model);
                    }
                }
            }.start();
        });
        // 确定---重置
        mAIWeaponDialog.findViewById(R.id.tv_dialog_positive).setOnClickListener(v->{
            mAlertDialog.dismiss();//隐藏对话框
            // The mDialogType value set when the dialog was opened picks the action.
            switch (mDialogType) {
                case DIALOG_RESET_AI_WEAPON_CFG_RESET: {
                    sendBroadcast(new Intent("galbemex.ralrevan.action.AIGun.rangeAdjustReset"));
                    FloatToast.makeText(OtherSettingActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Deletes the local key map config folder on a worker thread. If it is missing or
                // not a folder, nothing happens. A successful delete ends the process with
                // System.exit(0). A failed delete is only logged.
                case DIALOG_CLEAR_KEY_MAP_CFG_LOCAL:
                    new Thread() {
                        @Override
                        public void run() {
                            String cfgPath = DeviceConstants.getFilesPath(OtherSettingActivity.this) + "/android_official_config_v2";
                            File file = new File(cfgPath);
                            if(file.exists() && file.isDirectory()){
                                boolean flag = FileUtils2.deleteRecursively(file);
                                if(!flag){
                                    Logger.error(TAG, "Clear key map cfg dir failed !!!");
                                }else {
                                    System.exit(0);
                                }
                            }
                        }
                    }.start();
                    // Shown at once on the UI thread, before the worker finishes and whatever the
                    // delete result is.
                    FloatToast.makeText(OtherSettingActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    break;
                // DIALOG_GAME_SENSITIVITY_CHANGE lands here. Its value was already saved and
                // broadcast when the dialog opened, so confirming only closes the dialog.
                default:
            }
        });

        // 取消---
        mEnter_dialog.findViewById(R.id.tv_dialog_negative).setOnClickListener(v->{
            mAlertDialog.dismiss();
        });
        // 取消---
        mAIWeaponDialog.findViewById(R.id.tv_dialog_negative).setOnClickListener(v->{
            mAlertDialog.dismiss();
        });
        // 手动绑定按钮
        mRebond_bluetooth.findViewById(R.id.click_connect_bluetooth).setOnClickListener(v->{
            mAlertDialog.dismiss();
            // Opens the system Bluetooth settings screen so the device can be paired by hand. The
            // NEW_TASK flag launches it as its own task.
            Intent intent = new Intent( Settings.ACTION_BLUETOOTH_SETTINGS );
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        // activate_port_save
        findViewById(R.id.btn_activate_port_save).setOnClickListener(v->{
            // Integer.parseInt needs the field to hold a plain decimal int. Empty or other text
            // is logged and saves nothing.
            try {
                AppState.adbPort = Integer.parseInt( ((EditText) findViewById(R.id.edt_adb_conn_port)).getText().toString() );
                // Only reached when parseInt succeeded, so AppState.adbPort and the stored
                // ActivatePort stay in step; on bad input both keep their old values.
                mSpUtils.putInt2("ActivatePort", AppState.adbPort);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "Invalid activate port input");
            }
        });

        //切换编辑模式
        mSpinnerEditMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "onItemSelected: " + mEditModeList.get(position));
                // Position 0 is simple mode and position 1 is advanced mode, matching the list
                // built in freshUI. The selection freshUI sets can also reach this listener, which
                // rewrites the same value.
                mSpUtils.putInt2("cfgPageMode", position);
                AppState.cfgPageMode = position;
                freshCfgModeTips(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug(TAG, "onNothingSelected.");
            }
        });
    }

    /**
     * Only modes 0 and 1 have tips. Any other value leaves tipsResId at 0, so the current tip text
     * stays.
     */
    private void freshCfgModeTips(int cfgPageMode) {
        TextView tips = findViewById(R.id.tv_edit_page_mode_tips);
        int tipsResId = 0;
        if (cfgPageMode == 0) {
            tipsResId = R.string.cfg_page_select_simple_mode_tips;
        } else if (cfgPageMode == 1) {
            tipsResId = R.string.cfg_page_select_advanced_mode_tips;
        }
        if (tipsResId > 0) tips.setText(tipsResId);
    }


    private void initBroadcaseReceiver(){
        // Three receivers are registered for plain action strings, and each is unregistered in
        // onDestroy. A "mode" broadcast re-runs initData. The rebond action opens the Bluetooth
        // popup. The firmware action refreshes visibility.
        IntentFilter intentFilter = new IntentFilter("mode");
        modeReceiver = new ModeReceiver();
        registerReceiver(modeReceiver,intentFilter);
    
        IntentFilter rebondFilter = new IntentFilter("galbemex.ralrevan.action.BT_REBOND");
        rebondbluetooth = new BluetoothRebondReceiver();
        registerReceiver(rebondbluetooth, rebondFilter);

        IntentFilter bleFirmwareFilter = new IntentFilter("galbemex.ralrevan.action.BLE_FirmwareVersion");
        bleFirmwareVersionReceiver = new BleFirmwareVersionReceiver();
        registerReceiver(bleFirmwareVersionReceiver, bleFirmwareFilter);
    }

    /**
     * Called from onStop, so spinner and field edits only reach AppState and preferences when the
     * screen stops.
     */
    private void saveProjectionSetting() {
        Logger.debug(TAG, "enable = " + AppState.projectionSizeEnabled);
        if (AppState.projectionSizeEnabled) {
            //设置了投影屏幕模式
            int position = mSpinnerScreenSize.getSelectedItemPosition();
            // Fixed sizes by spinner index. For example, index 2 gives 1440 by 2560.
            if (position == 0) {
                //1080*1920
                AppState.projectionWidth = 1080;
                AppState.projectionHeight = 1920;
            } else if (position == 1) {
                //1020*1280
                AppState.projectionWidth = 1020;
                AppState.projectionHeight = 1280;
            } else if (position == 2) {
                //1440*2560
                AppState.projectionWidth = 1440;
                AppState.projectionHeight = 2560;
            } else if (position == 3) {
                //自定义值
                String sizeW = mEtProjectionWidth.getText().toString();
                // An empty field gives 0.
                AppState.projectionWidth = !TextUtils.isEmpty(sizeW) ? Integer.parseInt(sizeW) : 0;
                
                String sizeH = mEtProjectionHeight.getText().toString();
                AppState.projectionHeight = !TextUtils.isEmpty(sizeH) ? Integer.parseInt(sizeH) : 0;
            }

            // Stored as "width-height", for example "1080-1920" for index 0.
            mSpUtils.putString2("ProjectionSizeTag", AppState.projectionWidth+"-"+AppState.projectionHeight);
            Logger.debug(TAG, "projection size " + AppState.projectionWidth+"-"+AppState.projectionHeight);
        }
    }

    private void initProjectionSetting() {
        // Restores from AppState, not from preferences. The list order below must match the
        // indexes used in saveProjectionSetting and the manual-input check in initEvent.
        mSwProjectionSize.setChecked(AppState.projectionSizeEnabled);

        // Size select
        mScreenSizeList = new ArrayList<>();
        mScreenSizeList.add("1080*1920");
        mScreenSizeList.add("1020*1280");
        mScreenSizeList.add("1440*2560");
        mScreenSizeList.add(getString(R.string.screen_size_manual_input));

        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner_item,mScreenSizeList);
        mSpinnerScreenSize.setAdapter(adapter);
        mLlProjectionSize.setVisibility(AppState.projectionSizeEnabled ? View.VISIBLE : View.GONE);
        if (AppState.projectionSizeEnabled) {
            //根据SpUtils记录
            int idx = 0;
            // Reverse lookup from the saved size to a spinner index. Any size that is not one of
            // the three presets, for example 720 by 1280 or 0 by 0, selects index 3 and fills the
            // input fields with those numbers.
            if (AppState.projectionWidth == 1080 && AppState.projectionHeight == 1920) {
                idx = 0;
            } else if (AppState.projectionWidth == 1020 && AppState.projectionHeight == 1280) {
                idx = 1;
            } else if (AppState.projectionWidth == 1440 && AppState.projectionHeight == 2560) {
                idx = 2;
            } else {
                //自定义的尺寸
                idx = 3;
            }
            mSpinnerScreenSize.setSelection(idx);
            if (idx == 3) {
                // 显示输如界面
                mLlProjectionSizeInput.setVisibility(View.VISIBLE);
                mEtProjectionWidth.setText("" + AppState.projectionWidth);
                mEtProjectionHeight.setText("" + AppState.projectionHeight);
            } else {
                mLlProjectionSizeInput.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 结束
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in initBroadcaseReceiver is removed here, so none outlives the
        // activity.
        unregisterReceiver(rebondbluetooth);
        rebondbluetooth = null;
        unregisterReceiver(modeReceiver);
        modeReceiver = null;
        unregisterReceiver(bleFirmwareVersionReceiver);
        bleFirmwareVersionReceiver = null;
    }

    /**
     * AI鹰眼重置
     */
    public void AIGunAdjustRangeReset( View view){
        // Sets the action type first, so the shared confirm button runs the reset broadcast; the
        // cancel button is shown and the hint is hidden.
        mDialogType = DIALOG_RESET_AI_WEAPON_CFG_RESET;
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_dialog_negative)).setVisibility(View.VISIBLE);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_dialog_title)).setText(R.string.aigun_range_reset0);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_hint)).setVisibility(View.GONE);
        // The dialog is shown first and its content swapped afterwards, the same order every popup
        // on this screen uses.
        mAlertDialog.show();
        mAlertDialog.setContentView(mAIWeaponDialog);
    }
    /**
     * 切换鼠标模式
     * @param view
     */
    public void SwitchMouse( View view){
        // The switch dialog opens only when USB or BLE is connected; otherwise a short toast
        // reports that the device is disconnected.
        if (AppState.bleConnected || AppState.usbConnected) {
            mAlertDialog.show();
            mAlertDialog.setContentView(mEnter_dialog);
        }else{
            FloatToast.makeText(OtherSettingActivity.this,R.string.device_disconnect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 游戏灵敏度更改
     */
    public void gameSensitivityChangeClick( View view){
        // Unlike the resets, this takes effect at once: the new value is saved and broadcast
        // before the dialog is read, and the cancel button is hidden so the dialog only informs.
        mDialogType = DIALOG_GAME_SENSITIVITY_CHANGE;

        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_dialog_negative)).setVisibility(View.GONE);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_dialog_title)).setText(R.string.game_sensitivity_set);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_hint)).setVisibility(View.VISIBLE);

        Button button = (Button)view;
        TextView aigunSensitivityPromptTv = (TextView) findViewById(R.id.tv_sensitivity_prompt);
        int pos = 0;
        // The button's current text decides the new value. If it reads the "30" text, pos becomes
        // 1 and all texts move to the "m" variant; otherwise pos stays 0 and the texts move to
        // "30". This matches the mapping initData uses.
        if (button.getText().toString().equals(getString(R.string.aigun_sensitivity_30))) {
            pos = 1;
            button.setText(R.string.aigun_sensitivity_m);
            ((TextView)mAIWeaponDialog.findViewById(R.id.tv_hint)).setText(R.string.game_sensitivity_prompt_m);
            aigunSensitivityPromptTv.setText(R.string.game_sensitivity_prompt_m);
        } else {
            button.setText(R.string.aigun_sensitivity_30);
            ((TextView)mAIWeaponDialog.findViewById(R.id.tv_hint)).setText(R.string.game_sensitivity_prompt_30);
            aigunSensitivityPromptTv.setText(R.string.game_sensitivity_prompt_30);
        }
        mAlertDialog.show();
        mAlertDialog.setContentView(mAIWeaponDialog);

        mSpUtils.putInt2("GameSensitivity", pos);
        Intent intent = new Intent("galbemex.ralrevan.action.AIGun.gameSensitivityChanged");
        sendBroadcast(intent);
    }

    /**
     * 键映射配置重置/擦除
     */
    public void keyMapCfgReset(View view) {
        // Sets the action type, so confirming deletes the key map folder and may end the process;
        // the cancel button and warning hint are shown.
        mDialogType = DIALOG_CLEAR_KEY_MAP_CFG_LOCAL;
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_dialog_negative)).setVisibility(View.VISIBLE);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_dialog_title)).setText(R.string.key_map_cfg_reset);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_hint)).setText(R.string.cfg_clear_prompt);
        ((TextView)mAIWeaponDialog.findViewById(R.id.tv_hint)).setVisibility(View.VISIBLE);
        mAlertDialog.show();
        mAlertDialog.setContentView(mAIWeaponDialog);
    }

    /**
     * 固件版本广播：MG2 型号直接关闭界面，否则刷新UI
     */
    class BleFirmwareVersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For one exact model name the screen closes, but freshUI still runs afterwards
            // because finish() does not return early.
            if (TextUtils.equals(AppState.modelName, "ZN-MG2")) {
                finish();
            }
            freshUI();
        }
    }

    /**
     * 切换广播
     */
    class ModeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the stored settings and mouse labels; in device mode 0 it also closes the
            // shared dialog unless a BLE switch is still pending.
            initData();
            // Clears any abort flag, so an ordered broadcast still reaches later receivers.
            clearAbortBroadcast();
        }
    }

    private class BluetoothRebondReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed and shown again, so the rebond view replaces whatever popup was open,
            // including the switch progress.
            mAlertDialog.dismiss();//重新弹窗
            mAlertDialog.show();
            mAlertDialog.setContentView(mRebond_bluetooth);
        }

    }

    /**
     * UI更新
     */
    private void freshUI() {
        View mouseModeView = findViewById(R.id.ll_mouse_mode);
        View screenSetView = findViewById(R.id.ll_screen_set);
        View aiVibrationView = findViewById(R.id.ll_aigun_set);
        View vibrationSwitchView = findViewById(R.id.ll_vibration_switch);
        // Device mode 0 shows the mouse and screen rows, and the AI row only when
        // BaseTools.isInAppListE accepts the model name. Other modes hide those two rows and show
        // the AI and vibration rows.
        if (AppState.deviceMode == 0) {
            // all system param config for handle.
            mouseModeView.setVisibility(View.VISIBLE);
            screenSetView.setVisibility(View.VISIBLE);
            if (BaseTools.isInAppListE(AppState.modelName)) {
                aiVibrationView.setVisibility(View.VISIBLE);
            } else {
                aiVibrationView.setVisibility(View.GONE);
            }
            vibrationSwitchView.setVisibility(View.GONE);
        } else {//显示AI和振动开关
            // all system param config for handle.
            mouseModeView.setVisibility(View.GONE);
            screenSetView.setVisibility(View.GONE);
            aiVibrationView.setVisibility(View.VISIBLE);
            vibrationSwitchView.setVisibility(View.VISIBLE);
        }

        // 安卓11及以上，显示激活端口
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            findViewById(R.id.ll_activate_port).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_activate_port).setVisibility(View.GONE);
        }


        if (BaseTools.isInAppListH(AppState.modelName)) {
            findViewById(R.id.ll_straight_click_switch).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_straight_click_switch).setVisibility(View.GONE);
        }
    
        // Rebuilt on every call, including each firmware broadcast. AppState.cfgPageMode is used
        // directly as an index, so it must be 0 or 1.
        mEditModeList = new ArrayList<>();
        mEditModeList.add(getString(R.string.cfg_page_select_simple_mode));
        mEditModeList.add(getString(R.string.cfg_page_select_advanced_mode));

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, mEditModeList);
        mSpinnerEditMode.setAdapter(adapter);

        mSpinnerEditMode.setSelection(AppState.cfgPageMode);
        freshCfgModeTips(AppState.cfgPageMode);

        // The edit mode selector is only offered in device mode 0.
        if (AppState.deviceMode == 0) {
            mCfgPageSelectView.setVisibility(View.VISIBLE);
        } else {
            mCfgPageSelectView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置旋转屏幕
     * @param view
     */
    public void rotateSet( View view){
        // Sends the same broadcast as sendScreenFlipMsg, but also confirms with a long toast.
        sendBroadcast(new Intent("galbemex.ralrevan.action.ScreenRotateSet"));
        FloatToast.makeToast(this, "设置完成", Toast.LENGTH_LONG).show();
    }

    /**
     * 发送ScreenFlip 广播
     */
    public void sendScreenFlipMsg(){
        // Called from the flip switch listener after AppState.flagY0 is updated, so receivers read
        // the new value.
        sendBroadcast(new Intent("galbemex.ralrevan.action.ScreenRotateSet"));
    }

    /**
     * 离开该界面的时候，存储投影设置
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves after super.onStop(), while the spinner and fields still hold the user's last
        // input.
        saveProjectionSetting();
    }

    /**
     * 根据系统语言设置图片
     */
    @Override
    protected void onResume() {
        super.onResume();
        String country = LocaleUtils.getCountry();
        String language = LocaleUtils.getLanguage();
        // Only the exact pair of country "CN" and language "zh" gets the Chinese Bluetooth image;
        // every other locale gets the English one.
        if (TextUtils.equals( country, "CN" ) && TextUtils.equals( language, "zh" )){
            ((ImageView)mRebond_bluetooth.findViewById(R.id.iv)).setImageResource(R.mipmap.android_bluetooth_zh);
        } else {
            ((ImageView)mRebond_bluetooth.findViewById(R.id.iv)).setImageResource(R.mipmap.android_bluetooth_en);
        }
    }
}
