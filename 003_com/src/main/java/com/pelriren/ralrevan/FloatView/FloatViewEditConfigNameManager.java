/*
 * Shows a full-screen overlay where the user names and saves the keyboard button layout being
 * edited, as a new configuration or over the current one. The constructor inflates the view and
 * builds the window parameters. show() then reloads services and wires the listeners for each
 * opening. Confirming writes the config file through ConfigFileManager, stores the macro id in
 * SPUtils and tells the connected BLE or USB device which config to use. The service's
 * WriteConfigState callback then clears both name fields. Back and cancel post to a main-looper
 * handler that either returns to the key editor or resets it and shows the root menu.
 */
package com.pelriren.ralrevan.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.Interface.IWriteConfigStateEvent;
import com.pelriren.ralrevan.R;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.service.USBManagerService;
import com.pelriren.ralrevan.utils.ConfigFileManager;
import com.pelriren.ralrevan.utils.RandomStr;
import com.prirario.utils.BLEDataPackage;
import com.prirario.utils.IOUtils;
import com.prirario.utils.KeyboradButton;
import com.prirario.utils.SPUtils;
import com.prirario.utils.VariableData;

import java.io.File;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the write-config callback for the device services, which it passes as `this` to
 * writeUseConfig.
 */
public class FloatViewEditConfigNameManager implements IWriteConfigStateEvent {
    private FloatViewManagerService mContext;
    private WindowManager mWm;
    private RelativeLayout root;
    private WindowManager.LayoutParams rootlp;
    private View mBt_sure;
    private FloatViewKeyBoradManager mFloatViewKeyBoradManager;
    private RadioGroup mRg;
    private EditText mEt_save_input_configuration_name;
    private EditText mEt_save_as_input_configuration_name;
    /**
     * Copied from the keyboard manager on each show; true means the layout has no saved file yet,
     * so only a fresh save is allowed.
     */
    private boolean newConfig = false;
    /**
     * Set by the radio listener; onSure reads it to choose which EditText supplies the name and
     * whether a new file is created.
     */
    private boolean is_save_as = false;
    private FloatViewMenuManager mFloatMenuManager;
    private BlueToothManagerService btmService;
    private USBManagerService USBManagerService;
    private TextView mTv_packagename;
    private TextView mTv_input_example;

    /**
     * The context must be the FloatViewManagerService because initdata reads the float menu and
     * keyboard managers from it.
     */
    public FloatViewEditConfigNameManager(FloatViewManagerService mContext) {
        this.mContext = mContext;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        root = ((RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.floatview_save_configname, null));
        initLayout();
        initView();
        initdata();
    }

    /**
     * Builds the window parameters once; they are reused on every addView in show().
     */
    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19)
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);

        if (Build.VERSION.SDK_INT >= 28) {
            rootlp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older releases use the
        // system error type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the view reach windows below; the layout flags let
        // the full-size window extend into the screen and decor areas.
        rootlp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        rootlp.gravity = Gravity.TOP | Gravity.LEFT;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initView() {
        mBt_sure = root.findViewById(R.id.bt_sure);
        mRg = (RadioGroup) root.findViewById(R.id.rg);
        mEt_save_input_configuration_name = ((EditText) root.findViewById(R.id.et_save_input_configuration_name));
        mEt_save_as_input_configuration_name = ((EditText) root.findViewById(R.id.et_save_as_input_configuration_name));
        mTv_packagename = root.findViewById(R.id.tv_packagename);
        mTv_input_example = root.findViewById(R.id.tv_input_example);

    }

    /**
     * Runs in the constructor and again in every show(), so service references and field setup
     * reflect the current application state.
     */
    private void initdata() {
        RalreVan application = (RalreVan) mContext.getApplication();
        btmService = application.getBtmservice();
        USBManagerService = application.getUSBManagerService();
        mFloatMenuManager = mContext.getFloatMenuManager();
        mFloatViewKeyBoradManager = mContext.getFloatViewKeyBoradManager();
        //非 commitconfig 版本限制配置名字符
        if(!mContext.getPackageName().equals("com.pelriren.ralrevan.commitconfig")) {
            setEditTextInhibitInputSpeChat(mEt_save_as_input_configuration_name);
            setEditTextInhibitInputSpeChat(mEt_save_input_configuration_name);
        }else {
            //commitconfig 版本显示游戏包名和输入示例
            mTv_input_example.setVisibility(View.VISIBLE);
            mTv_packagename.setText("游戏包名:"+ VariableData.USE_PACKAGENAME);
            mTv_packagename.setVisibility(View.VISIBLE);
            mEt_save_as_input_configuration_name.setHint("包名关键字._configid");
            mEt_save_input_configuration_name.setHint("包名关键字._configid");
        }
    }

    /**
     * Message codes for mhandler: 1 leaves editing for the root menu, 2 goes back to the keyboard
     * editor.
     */
    private static  final int DISCONNECT_DEVICE = 1;
    private static  final int CONNECT_DEVICE = 2;
    /**
     * Bound to the main looper so the view work in handleMessage runs on the UI thread whatever
     * thread posts the message.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISCONNECT_DEVICE:
                    mFloatMenuManager.showRootMenu();
                    mFloatViewKeyBoradManager.clearcacheData();
                    mFloatViewKeyBoradManager.clearData();
                    // A USB connection takes priority: BLE is used only when USB is not connected,
                    // so at most one device gets the write, here with argument 0.
                    if (VariableData.Ble_connected&&
                            !VariableData.USB_Connect) {
                        btmService.writeUseConfig(FloatViewEditConfigNameManager.this,0);
                    }
                    if (VariableData.USB_Connect) {
                        USBManagerService.writeUseConfig(FloatViewEditConfigNameManager.this,0);
                    }
                    break;
                case CONNECT_DEVICE:
                    // The device write runs on a new thread so the send does not block the UI
                    // thread; showing the keyboard below does not wait for it.
                    new Thread() {
                        @Override
                        public void run() {
                            /**开始监听键盘**/
                            if (VariableData.Ble_connected&&
                                    !VariableData.USB_Connect) {
                                btmService.sendBleData(BLEDataPackage.open_receiver_keyboard_data);
                            }

                            if (VariableData.USB_Connect) {
                                USBManagerService.WriteData(BLEDataPackage.open_receiver_keyboard_data);
                            }
                        }
                    }.start();
                    mFloatViewKeyBoradManager.showKeyboard(true,true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from show() before the view is added; it resets the radio selection and reattaches
     * every listener, so each opening starts from the current config state.
     */
    private void initEvent() {
        newConfig = mFloatViewKeyBoradManager.isNewConfig();
        mRg.clearCheck();
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_save:
                        is_save_as = false;
                        mEt_save_as_input_configuration_name.setVisibility(View.GONE);
                        if (newConfig) {
                            mEt_save_input_configuration_name.setEnabled(true);
                            mEt_save_input_configuration_name.setVisibility(View.VISIBLE);
                            //commitconfig.user 版本不可编辑配置名
                            if(mContext.getPackageName().equals("com.pelriren.ralrevan.commitconfig.user")) mEt_save_input_configuration_name.setEnabled(false);
                            // The suggested name is VariableData.AppName, an underscore and a
                            // four-character string from RandomStr, for example "AppName_" plus
                            // four random characters.
                            mEt_save_input_configuration_name.setText(VariableData.AppName+"_"+ RandomStr.getRandomString(4));
                        } else {
                            mEt_save_input_configuration_name.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.rb_save_as:
                        is_save_as = true;
                        mEt_save_as_input_configuration_name.setEnabled(true);
                        mEt_save_as_input_configuration_name.setVisibility(View.VISIBLE);
                        //commitconfig.user 版本不可编辑配置名
                        if(mContext.getPackageName().equals("com.pelriren.ralrevan.commitconfig.user")) mEt_save_as_input_configuration_name.setEnabled(false);
                        mEt_save_as_input_configuration_name.setText(VariableData.AppName+"_"+ RandomStr.getRandomString(4));
                        mEt_save_input_configuration_name.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        };
        mRg.setOnCheckedChangeListener(checkedChangeListener);

        // A new layout has nothing to overwrite, so all radio children are disabled and "save"
        // with an editable name is forced.
        if (newConfig) {
            for (int i = 0; i < mRg.getChildCount(); i++) {
                mRg.getChildAt(i).setEnabled(false);
            }
            mRg.check(R.id.rb_save);
            // The handler is also called directly, so field visibility and the suggested name are
            // set from this call regardless of whether check notified the listener.
            checkedChangeListener.onCheckedChanged(mRg, R.id.rb_save);
        } else {

            if (VariableData.useGcp != null) {
                // The limit is thirty binary ones, 1073741823; a configid above it enables both
                // options and defaults to overwrite, anything else, or no useGcp at all, selects
                // "save as".
                if (VariableData.useGcp.configid > 0b111111111111111111111111111111) {
                    for (int i = 0; i < mRg.getChildCount(); i++) {
                        mRg.getChildAt(i).setEnabled(true);
                    }
                    mRg.check(R.id.rb_save);
                    checkedChangeListener.onCheckedChanged(mRg, R.id.rb_save);
                } else {
                    for (int i = 0; i < mRg.getChildCount(); i++) {
                        if(mEt_save_as_input_configuration_name.equals(mRg.getChildAt(i))) continue;
                        mRg.getChildAt(i).setEnabled(false);
                    }
                    mRg.check(R.id.rb_save_as);
                    checkedChangeListener.onCheckedChanged(mRg, R.id.rb_save_as);
                }
            } else {
                for (int i = 0; i < mRg.getChildCount(); i++) {
                    if(mEt_save_as_input_configuration_name.equals(mRg.getChildAt(i))) continue;
                    mRg.getChildAt(i).setEnabled(false);
                }
                mRg.check(R.id.rb_save_as);
                checkedChangeListener.onCheckedChanged(mRg, R.id.rb_save_as);
            }
        }
        /**
         * 后退，回到键盘界面
         */
        root.findViewById(com.pelriren.ralrevan.debug.R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mhandler.obtainMessage(CONNECT_DEVICE).sendToTarget();
            }
        });

        // Cancel marks the layout as unchanged before posting DISCONNECT_DEVICE, which clears the
        // editor data and returns to the root menu.
        root.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFloatViewKeyBoradManager.setChange(false);
                dismiss();
                mhandler.obtainMessage(DISCONNECT_DEVICE).sendToTarget();
            }
        });

        // Any exception from onSure is caught here and shown as the save_failed message, so a
        // failed write leaves the overlay open.
        mBt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mBt_sure.setFocusable(false);
                    onSure();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastID(R.string.save_failed,500);
                }
            }
        });
    }

    /**
     * Validates the name, writes the file, restores the macro setting, then schedules dismissal
     * and notifies the device; each early return leaves the overlay open with a message.
     */
    private void onSure() throws Exception {
        String txt = "";
        if (is_save_as) {
            txt = mEt_save_as_input_configuration_name.getText().toString().trim();
        } else {
            txt = mEt_save_input_configuration_name.getText().toString().trim();
        }

        //不允许包含空格
        if (txt.contains(" ")) {
            ToastID(R.string.spaces_are_not_allowed_for_naming,500);
            return;
        }

        //非 commitconfig 版本只检查配置名是否为空
        if(!mContext.getPackageName().contains("com.pelriren.ralrevan.commitconfig")) {
            if (newConfig || is_save_as) {
                if (TextUtils.isEmpty(txt)) {
                    ToastID(R.string.configname_isempty,500);
                    return;
                }
            }
        }else {
            //commitconfig 版本：配置名附加屏幕尺寸生成文件名
            if (newConfig || is_save_as) {
                if(TextUtils.isEmpty(txt)){
                    if(mContext.getPackageName().equals("com.pelriren.ralrevan.commitconfig")) {
                        ToastStr("必须输入包名关键字._configid",500);
                    }else ToastID(R.string.configname_isempty,500);
                    return;
                }
                // For name "abc" on a 2340 by 1080 screen the result is "abc_1080_2340", then
                // scareen_symbol, then ".json", with the smaller side always first so rotation
                // does not change the name.
                txt = txt+
                        "_"+(Math.min(VariableData.screenWidth,VariableData.screenHeight))+
                        "_"+(Math.max(VariableData.screenWidth,VariableData.screenHeight))+VariableData.scareen_symbol +".json";
            }
        }

        /**清除旧的宏记录*/
        if(VariableData.useGcp!=null) {
            SPUtils.getInstance("ini", mContext).remove("configid:"+VariableData.useGcp.configid+"_marcoid");
        }
        // Pushes the editor's pending edits into its button set so getKeyboradButtons returns the
        // current layout.
        mFloatViewKeyBoradManager.synchData();
        Set<KeyboradButton> keyboradButtons = mFloatViewKeyBoradManager.getKeyboradButtons();
        if (newConfig) {
            //新键位创建新配置
            int res  =  ConfigFileManager.outputConfigFile(keyboradButtons,mContext,txt);
            if(res == 2){
                ToastID(R.string.Configname_is_exit,500);
                return;
            }else if(res == 1){
                ToastID(R.string.Configid_was_Morethan,500);
                return;
            }
        } else {
            if (is_save_as) {
                //新键位创建新配置
                int res = ConfigFileManager.outputConfigFile(keyboradButtons,mContext, txt);
                if(res == 2){
                    ToastID(R.string.Configname_is_exit,500);
                    return;
                }else if(res == 1){
                    ToastID(R.string.Configid_was_Morethan,500);
                    return;
                }
            } else {
                //覆盖当前配置文件
                String configPath = mFloatViewKeyBoradManager.getConfigPath();
                // With no path for the loaded config there is nothing to overwrite, so the save
                // fails without writing.
                if(configPath.equals("")){
                    ToastID(R.string.save_failed,500);
                    return;
                }
                IOUtils ioUtils = new IOUtils(new File(configPath));
                ConfigFileManager.outputConfigFile(keyboradButtons, ioUtils);
                // Released right after the write, before the editor data is cleared.
                ioUtils.release();
                mFloatViewKeyBoradManager.clearData();
            }
        }

        /**保存宏值*/
        if(VariableData.marcoid!=-1) {
            SPUtils.getInstance("ini", mContext).put("configid:" + VariableData.useGcp.configid + "_marcoid", VariableData.marcoid);
        }

        ToastID(R.string.save_success,500);
        // The overlay closes after 500 ms, the same time the success message is shown, so the
        // message is visible before the window goes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                mFloatMenuManager.showRootMenu();
            }
        },500);

        // Same device choice as in mhandler, but with argument 1 after a successful save; the
        // service reports back through WriteConfigState.
        if (VariableData.Ble_connected
                &&!VariableData.USB_Connect) {
            btmService.writeUseConfig(this,1);
        }

        if (VariableData.USB_Connect) {
            USBManagerService.writeUseConfig(this,1);
        }
    }


    /**
     * The result and message are ignored; both name fields are cleared on the main looper because
     * the callback can come from a service thread.
     */
    @Override
    public void WriteConfigState(boolean result, String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mEt_save_as_input_configuration_name.setText("");
                mEt_save_input_configuration_name.setText("");
            }
        });
    }

    /**
     * 禁止输入 : [ ] / 字符，并限制长度为30
     */
    private void setEditTextInhibitInputSpeChat(EditText et) {
        // Rejects the whole inserted chunk when it holds any of : [ ] or /, so pasting "a/b" adds
        // nothing; returning null keeps the input unchanged.
        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[:\\[\\]\\/]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source.toString());
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the field's existing filters; the second filter caps names at 30
        // characters.
        et.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(30)});
    }

    /**
     * initdata and initEvent must run before addView so the fields, radio state and listeners
     * match the current config.
     */
    public void show() {
        initdata();
        initEvent();
        mWm.addView(root, rootlp);
    }

    /**
     * Resets the selected macro on every close; removeView throws when the view is not attached,
     * and that exception is caught and logged.
     */
    public void dismiss() {
        VariableData.marcoid = -1;
        try {
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //输入提示
    private TextView toast_tv;
    /**
     * Removes the previous message, adds a white 16sp label centred 20 px above the bottom of the
     * overlay, and removes it after the given milliseconds.
     */
    private void ToastStr(String txt, int time){
        try {
            root.removeView(toast_tv);
        }catch (Exception e){e.printStackTrace();}

        toast_tv = new TextView(mContext);
        toast_tv.setTextSize(16);
        toast_tv.setTextColor(Color.WHITE);
        toast_tv.setText(txt);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = 20;
        toast_tv.setLayoutParams(layoutParams);
        root.addView(toast_tv);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes whatever toast_tv refers to when the delay ends, which is a later
                    // message if another was shown in the meantime.
                    root.removeView(toast_tv);
                }catch (Exception e){e.printStackTrace();}
            }
        },time);
    }

    /**
     * Resolves the string resource through the service context and shows it with ToastStr.
     */
    private void ToastID(int id, int time){
       ToastStr(mContext.getString(id),time);
    }
}
