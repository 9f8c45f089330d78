/*
 * Runs a floating save dialog over other apps for the key layout held by the keyboard editor. show
 * refreshes service references, chooses between plain save and save-as from the editor's lock
 * state and the selected game's configId, then attaches the window. Confirm goes through
 * saveConfig. It checks the name, collects and size-checks the keys, and writes them through
 * ConfigExporter or into the editor's current file. It then tells the USB or Bluetooth device
 * through writeUseConfig, and the reply in WriteConfigState clears the inputs. Back and cancel
 * remove the window and pass the follow-up work to a main-looper handler. Shared state lives in
 * static AppState fields.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.Interface.IWriteCfgStateEvent;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.pelriren.ralrevan.service.USBManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.ConfigExporter;
import com.pelriren.ralrevan.utils.RandomUtils;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import app.gameconfig.ConfigFile;
import app.gameconfig.SlotConfig;
import app.gameconfig.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;

public class SaveConfigWindow implements IWriteCfgStateEvent {
    private FloatViewManagerService service;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout rootView;
    private RadioGroup modeGroup;
    private EditText saveAsInput;
    private EditText nameInput;
    private TextView tipView;
    private View confirmButton;
    private FloatMenuManager store;
    private FloatKeyboardManager editor;
    private BlueToothManagerService bluetoothService;
    private USBManagerService usbService;
    private TextView exampleLabel;
    private TextView packageLabel;
    /**
     * Set from editor.isLocked() on each show. Together with saveAsMode it decides which input
     * saveConfig reads and whether an empty name is refused.
     */
    private boolean editingExisting = false;
    /**
     * Set only by onModeChanged: true for rb_save_as and false for rb_save.
     */
    private boolean saveAsMode = false;

    /**
     * Runs on the main looper, so each case executes after the click handler that posted it
     * returns. Message 1 follows cancel and message 2 follows back.
     */
    private Handler messageHandler =new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            switch (msg.what){

                //取消
                case 1:
                    // Cancel may reopen the panel, then restores the root menu and clears the
                    // editor's marks and keys. It then sends 0 through writeUseConfig over USB, or
                    // over Bluetooth when only that is connected.
                    checkKeyMode();

                    store.showRootMenuDelayed(0);
                    editor.clearMarks();
                    editor.clearKeys();
                    if(AppState.usbConnected)
                    usbService.writeUseConfig(SaveConfigWindow.this,0);
                    else if(AppState.bleConnected)
                    bluetoothService.writeUseConfig(SaveConfigWindow.this,0);
                    break;

                    //返回时重新开始并显示编辑
                case 2:
                    // cmdStart is sent from a new thread so the device write stays off the main
                    // thread, while the editor is reopened at once without waiting for the write.
                    new Thread(){
                        public void run() {
                            if(AppState.usbConnected)
                                usbService.writeData(CommandBytes.cmdStart);
                            else if(AppState.bleConnected)
                                bluetoothService.sendBleData(CommandBytes.cmdStart);
                        }
                    }.start();
                    editor.show(true,true);
                    break;
            }
        }
    };

    public SaveConfigWindow(FloatViewManagerService service) {
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        rootView = (RelativeLayout) LayoutInflater.from(service).inflate(R.layout.floatview_save_configname, null);
        initLayoutParams();
        findViews();
        initServices();
    }

    private void saveConfig() throws IOException, JSONException {
        // Save-as reads the save-as field and plain save reads the name field. Both are trimmed,
        // so only inner spaces reach the check below.
        String configName = saveAsMode
                ? saveAsInput.getText().toString().trim()
                : nameInput.getText().toString().trim();
        if (configName.contains(" ")) {
            showMessage(R.string.spaces_are_not_allowed_for_naming, 500);
            return;
        }
        // The test is a substring match, so the commitconfig package and its .user variant both go
        // to the else-if. In every package a name is required only when editing or saving as.
        // Names in commitconfig packages also get the suffix below.
        if (!service.getPackageName().contains("com.pelriren.ralrevan.commitconfig")) {
            if ((editingExisting || saveAsMode) && TextUtils.isEmpty(configName)) {
                showMessage(R.string.configname_isempty, 500);
                return;
            }
        } else if (editingExisting || saveAsMode) {
            if (TextUtils.isEmpty(configName)) {
                // Only the exact commitconfig package gets the literal hint; the .user variant
                // gets the string resource.
                if (service.getPackageName().equals("com.pelriren.ralrevan.commitconfig")) {
                    showTip("必须输入包名关键字._configid", 500);
                } else {
                    showMessage(R.string.configname_isempty, 500);
                }
                return;
            }
            // Appends the smaller and then the larger of offsetY and gridSize, followed by
            // searchText and .json. For example, name abc with offsetY 5, gridSize 3 and
            // searchText x gives abc_3_5x.json.
            configName = configName + "_" + Math.min(AppState.offsetY, AppState.gridSize) + "_" + Math.max(AppState.offsetY, AppState.gridSize) + AppState.searchText + ".json";
        }
        // mergeMarks runs before collectKeys, so collection works on the merged editor state.
        editor.mergeMarks();
        Set<SlotConfig> keys = editor.collectKeys();
        if (isConfigTooLarge(keys)) {
            showMessage(R.string.Config_point_too_many, 500);
            return;
        }
        // The game's stored index key is removed before any write. It is stored again below only
        // when lastIndex is not -1, so a refusal after this point leaves it removed.
        if (AppState.selectedGame != null) {
            PrefsHelper.getInstance("ini", service).remove2("configid:" + AppState.selectedGame.configId + "_marcoid");
        }
        if (editingExisting) {
            // Codes 2 and 1 each stop with a message, and any other code continues to the success
            // path. The save-as branch below makes the same call.
            int code = ConfigExporter.saveConfig(keys, service, configName);
            if (code == 2) { showMessage(R.string.Configname_is_exit, 500); return; }
            if (code == 1) { showMessage(R.string.Configid_was_Morethan, 500); return; }
        } else if (saveAsMode) {
            int code = ConfigExporter.saveConfig(keys, service, configName);
            if (code == 2) { showMessage(R.string.Configname_is_exit, 500); return; }
            if (code == 1) { showMessage(R.string.Configid_was_Morethan, 500); return; }
        } else {
            // A plain save without editing overwrites the editor's current file path; an empty
            // path is refused.
            String filePath = editor.getKeyName();
            if (filePath.equals("")) { showMessage(R.string.save_failed, 500); return; }
            ConfigFile file = new ConfigFile(new File(filePath));
            ConfigExporter.writeConfigFile(keys, file);
            file.reset();
        }
        if (AppState.lastIndex != -1 && AppState.selectedGame != null) {
            PrefsHelper.getInstance("ini", service).putInt2("configid:" + AppState.selectedGame.configId + "_marcoid", AppState.lastIndex);
        }
        showMessage(R.string.save_success, 500);
        // The window closes once the tip has shown, and the menu comes back.
        messageHandler.postDelayed(() -> {
            dismiss();
            store.showRootMenuDelayed(0);
        }, 500);
        // USB takes precedence; Bluetooth is used only when bleConnected is set. Success sends 1,
        // cancel sends 0, and the reply arrives in WriteConfigState.
        if (AppState.usbConnected) {
            usbService.writeUseConfig(this, 1);
        } else if (AppState.bleConnected) {
            bluetoothService.writeUseConfig(this, 1);
        }
    }

    private void addNameFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An inserted chunk is dropped whole if it holds ':', '[', ']' or '/', so pasting
                // a/b inserts nothing. Returning null keeps the text as typed. The length filter
                // caps names at 30 characters.
                if (Pattern.compile("[:\\[\\]/]").matcher(source.toString()).find()) return "";
                return null;
            }
        }, new InputFilter.LengthFilter(30)});
    }

    private void checkKeyMode() {
        boolean isKeyStep = AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE &&
                (AppState.deviceType == 1 || AppState.deviceType == 3);
        boolean isPhase83 = AppState.phaseIndex == 'S' &&
                (AppState.deviceType == 1 || AppState.deviceType == 3);
        // The panel returns only at the key step or phase 'S' (83) in deviceType 1 or 3, with a
        // loaded config, an unsuppressed menu and a package passing isPubgPackage.
        if ((isKeyStep || isPhase83) && AppState.loaded &&
                !FloatMenuManager.suppressed && BaseTools.isPubgPackage(AppState.packageRoot)) {
            RalreVan.instance.getFloatViewService().floatPanel.showDelayed(0L);
        }
    }

    private void showMessage(int resId, int duration) {
        showTip(service.getString(resId), duration);
    }

    /**
     * Each call drops the current tip and adds a new white 16sp label, centered 20 px above the
     * bottom. The delayed removeTip reads tipView when it runs, so an earlier timer removes
     * whichever tip is shown at that moment.
     */
    private void showTip(String text, int duration) {
        try {
            rootView.removeView(tipView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tipView = new TextView(service);
        tipView.setTextSize(16);
        tipView.setTextColor(Color.WHITE);
        tipView.setText(text);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = 20;
        tipView.setLayoutParams(lp);
        rootView.addView(tipView);
        new Handler(Looper.getMainLooper()).postDelayed(() -> removeTip(), duration);
    }

    private void setupModeGroup() {
        // A locked editor has no config file yet (a new config): both choices are disabled and
        // the plain choice, which asks for the new config's name, is forced.
        editingExisting = editor.isLocked();
        // clearCheck runs before the listener is attached, so it does not reach onModeChanged.
        // After each check the listener is also called directly, so the fields and inputs match
        // the chosen button.
        modeGroup.clearCheck();
        RadioGroup.OnCheckedChangeListener modeListener = (group, checkedId) -> onModeChanged(group, checkedId);
        modeGroup.setOnCheckedChangeListener(modeListener);
        if (editingExisting) {
            for (int i = 0; i < modeGroup.getChildCount(); i++) {
                modeGroup.getChildAt(i).setEnabled(false);
            }
            modeGroup.check(R.id.rb_save);
            modeListener.onCheckedChanged(modeGroup, R.id.rb_save);
        } else if (AppState.selectedGame != null) {
            // Ids up to 1073741823 allow only save-as. Larger ids enable both choices and start on
            // plain save.
            if (AppState.selectedGame.configId <= 1073741823) {
                for (int i = 0; i < modeGroup.getChildCount(); i++) {
                    if (modeGroup.getChildAt(i).getId() != R.id.rb_save_as) {
                        modeGroup.getChildAt(i).setEnabled(false);
                    }
                }
                modeGroup.check(R.id.rb_save_as);
                modeListener.onCheckedChanged(modeGroup, R.id.rb_save_as);
            } else {
                for (int i = 0; i < modeGroup.getChildCount(); i++) {
                    modeGroup.getChildAt(i).setEnabled(true);
                }
                modeGroup.check(R.id.rb_save);
                modeListener.onCheckedChanged(modeGroup, R.id.rb_save);
            }
        } else {
            // With no selected game, only save-as is offered, the same as for small ids.
            for (int i = 0; i < modeGroup.getChildCount(); i++) {
                if (modeGroup.getChildAt(i).getId() != R.id.rb_save_as) {
                    modeGroup.getChildAt(i).setEnabled(false);
                }
            }
            modeGroup.check(R.id.rb_save_as);
            modeListener.onCheckedChanged(modeGroup, R.id.rb_save_as);
        }
        // Listeners are set again on every show, and each new listener replaces the previous one.
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        rootView.findViewById(R.id.bt_cancel).setOnClickListener(v -> onCancelClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    private void initLayoutParams() {
        // Sizes come from the shorter and longer screen sides, so orientation does not matter: a
        // 1080 x 2400 screen gives a 1200 x 720 window. The MATCH_PARENT values set just before
        // are overwritten.
        Point size = BaseTools.getRealScreenSize(service);
        int w = Math.min(size.x, size.y);
        int h = Math.max(size.x, size.y);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RalreVan.addHuaweiNotchFlag(layoutParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it. Without
        // NOT_FOCUSABLE the window can take focus, so its fields can be typed into.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = h / 2;
        layoutParams.height = w * 2 / 3;
    }

    private void findViews() {
        confirmButton = rootView.findViewById(R.id.bt_sure);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.rg);
        nameInput = (EditText) rootView.findViewById(R.id.et_save_input_configuration_name);
        saveAsInput = (EditText) rootView.findViewById(R.id.et_save_as_input_configuration_name);
        packageLabel = (TextView) rootView.findViewById(R.id.tv_packagename);
        exampleLabel = (TextView) rootView.findViewById(R.id.tv_input_example);
    }

    private void initServices() {
        // Called from the constructor and again from each show, so the references are refreshed
        // every time; setFilters replaces the filters rather than adding more. Every package
        // except the exact commitconfig one gets the name filter, including the .user variant. The
        // exact package shows the example and package labels and a hint instead.
        RalreVan app = (RalreVan) service.getApplication();
        bluetoothService = app.getBlueToothService();
        usbService = app.getUsbService();
        store = service.getFloatMenuManager();
        editor = service.getKeyboardManager();
        if (!service.getPackageName().equals("com.pelriren.ralrevan.commitconfig")) {
            addNameFilter(saveAsInput);
            addNameFilter(nameInput);
        } else {
            exampleLabel.setVisibility(View.VISIBLE);
            packageLabel.setText("游戏包名:" + AppState.packageRoot);
            packageLabel.setVisibility(View.VISIBLE);
            saveAsInput.setHint("包名关键字._configid");
            nameInput.setHint("包名关键字._configid");
        }
    }

    private boolean isConfigTooLarge(Set<SlotConfig> keys) {
        int size = 0;
        for (SlotConfig key : keys) {
            // Each key and each child key costs 7 units when R and D are both 0, otherwise
            // 11; 40 plain keys plus 21 others total 511 and pass, one more plain key gives 518
            // and is refused.
            if (key.R == 0 && key.D == 0) size += 7; else size += 11;
            for (SlotConfig child : key.childKbtns) {
                if (child.R == 0 && child.D == 0) size += 7; else size += 11;
            }
        }
        return size >= 512;
    }

    private void removeTip() {
        try {
            rootView.removeView(tipView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearInputs() {
        saveAsInput.setText("");
        nameInput.setText("");
    }

    /**
     * Plain save shows the name field only when editing. Each field that is shown is prefilled
     * with packageSuffix minus its spaces, an underscore and RandomUtils.randomString(4), so my
     * game becomes mygame_ followed by that string. In the .user package the field is filled but
     * cannot be edited.
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_save:
                saveAsMode = false;
                saveAsInput.setVisibility(View.GONE);
                if (editingExisting) {
                    nameInput.setEnabled(true);
                    nameInput.setVisibility(View.VISIBLE);
                    if (service.getPackageName().equals("com.pelriren.ralrevan.commitconfig.user")) {
                        nameInput.setEnabled(false);
                    }
                    nameInput.setText(AppState.packageSuffix.replace(" ", "") + "_" + RandomUtils.randomString(4));
                } else {
                    nameInput.setVisibility(View.GONE);
                }
                break;
            case R.id.rb_save_as:
                saveAsMode = true;
                saveAsInput.setEnabled(true);
                saveAsInput.setVisibility(View.VISIBLE);
                if (service.getPackageName().equals("com.pelriren.ralrevan.commitconfig.user")) {
                    saveAsInput.setEnabled(false);
                }
                saveAsInput.setText(AppState.packageSuffix.replace(" ", "") + "_" + RandomUtils.randomString(4));
                nameInput.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The window is removed first; message 2 then restarts the device and reopens the editor.
     */
    private void onBackClick(View view) {
        dismiss();
        messageHandler.obtainMessage(2).sendToTarget();
    }

    /**
     * The edited flag is cleared before message 1 resets the editor and sends 0.
     */
    private void onCancelClick(View view) {
        editor.setEdited(false);
        dismiss();
        messageHandler.obtainMessage(1).sendToTarget();
    }

    private void onConfirmClick(View view) {
        try {
            // saveConfig closes the window only after a save, so a failed check leaves it open;
            // an exception is logged and shown as save_failed.
            view.setFocusable(false);
            saveConfig();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.save_failed, 500);
        }
    }

    /**
     * addView throws when the window is already attached; the error is only logged.
     */
    public void show() {
        initServices();
        setupModeGroup();
        try {
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the reply to writeUseConfig. Success and result are ignored, and the inputs are
     * cleared through the main looper so the EditText changes run on the UI thread.
     */
    @Override
    public void WriteConfigState(boolean success, String result) {
        //清空输入框
        new Handler(Looper.getMainLooper()).post(() -> clearInputs());
    }

    public void dismiss() {
        // Back, cancel and the delayed close after saving all reset lastIndex to -1. saveConfig
        // stores the index before its delayed close runs.
        AppState.lastIndex = -1;
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
