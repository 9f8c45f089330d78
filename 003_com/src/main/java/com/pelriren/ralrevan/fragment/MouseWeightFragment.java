/*
 * Builds a settings page that edits one SlotConfig for a mouse joystick. It has radius and time
 * seekbars, two sensitivity seekbars, links to the wheel and middle mouse buttons (each with a
 * close-or-hold choice) and an optional switch key. The constructor inflates the layout, resets
 * the controls and wires the clicks. resetDefaults resets again, registers a receiver that
 * delivers the switch key, and shows the sensitivity rows only when AppState.bitDepth is at least
 * 34. loadConfig copies the SlotConfig into the controls and state fields, and saveConfig writes
 * them back, rebuilding the child list and unregistering the receiver.
 */
package com.pelriren.ralrevan.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.overlay.FloatKeyboardManager;
import app.overlay.KeyIcons;
import app.gameconfig.SlotConfig;
import app.gameconfig.AppState;
import app.util.Logger;

import java.util.HashMap;

// 鼠标摇杆配置页
public class MouseWeightFragment extends RelativeLayout implements PageConfigurable {
    /**
     * Assigned only by the one-argument constructor, and only after the chained constructor has
     * built the views; the receiver register and unregister methods are the only readers.
     */
    private Context context;
    /**
     * Makes the inflated root view fill the whole page.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private View rootView;
    private SlotConfig keyButton;
    private int pageIndex;

    // 摇杆相关
    private MySeekbar rockerRadiusSeekbar;
    private MySeekbar rockerTimeSeekbar;
    private MySeekbar sightSensitivitySeekbar;
    private MySeekbar pointerSensitivitySeekbar;
    private ImageView waveLinkIcon;
    private ImageView middleLinkIcon;
    private ImageView waveOpenCloseIcon;
    private ImageView waveLiftCloseIcon;
    private ImageView middleOpenCloseIcon;
    private ImageView middleLiftCloseIcon;
    private View switchIconHold;
    private ImageView switchKeyIcon;
    private View sensitivitySwitchLayout;
    private View pointerSensitivityLayout;
    private TextView switchKeyAddText;
    private TextView switchKeyDeleteText;

    /**
     * Masks for buttonState; middleBit is the next bit up, so the two flags never overlap.
     */
    private final int waveBit = 0x01; //1
    private final int middleBit = 0x02; //2
    /**
     * Bitmask of linked buttons built from waveBit and middleBit; for example 3 means both the
     * wheel and the middle button are linked.
     */
    private int buttonState = 0;
    /**
     * 0 means close and 1 means hold, as the setWaveState comment says; saveConfig maps 0 to
     * ATTUP() and 1 to ATTHOLD().
     */
    private int waveLiftState = 0;
    private int middleLiftState = 0;
    /**
     * Key code of the chosen switch key; 0 means none, and saveConfig adds a switch-key child only
     * when this is above 0.
     */
    private int switchKeyCode = 0;
    private boolean configured;
    /**
     * Lets saveConfig and apply both call unregisterKeyReceiver without unregistering twice.
     */
    private boolean receiverRegistered = false;

    // 按键图标资源: 按图标名 / 按键码
    private final HashMap<String, Integer> iconResByName = KeyIcons.getIconsByName();
    private final HashMap<Integer, Integer> iconResByKeyCode = KeyIcons.getIconsByKeyCode();

    public MouseWeightFragment(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Order matters: initViews must find the child views before resetUI sets their values and
     * bindClickListeners attaches handlers to them.
     */
    public MouseWeightFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        resetUI();
        bindClickListeners();
    }

    // 绑定事件
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindClickListeners() {
        // Link rows toggle a button's bit; the close and hold rows below do nothing unless that
        // button is already linked.
        rootView.findViewById(R.id.rl_wave_key_link_pointer).setOnClickListener((View v) -> {
            onWaveLinkClick(v);
        });
        rootView.findViewById(R.id.rl_wave_press_open_or_close).setOnClickListener((View v) -> {
            onWavePressClose(v);
        });
        rootView.findViewById(R.id.rl_wave_press_open_lift_close).setOnClickListener((View v) -> {
            onWavePressLift(v);
        });
        rootView.findViewById(R.id.rl_mouse_middle_key_link_pointer).setOnClickListener((View v) -> {
            onMiddleLinkClick(v);
        });
        rootView.findViewById(R.id.rl_mouse_press_open_or_close).setOnClickListener((View v) -> {
            onMiddlePressClose(v);
        });
        rootView.findViewById(R.id.rl_mouse_press_open_lift_close).setOnClickListener((View v) -> {
            onMiddleLiftClick(v);
        });
        // Add and delete texts swap visibility with each other, so only one of them offers an
        // action at a time.
        switchKeyAddText.setOnClickListener(this::onSwitchKeyAddClick);
        switchKeyDeleteText.setOnClickListener(this::onSwitchKeyDeleteClick);
    }

    // 初始化控件
    private void initViews(Context context) {
        // Inflating with a null parent returns the layout root unattached, which is why the layout
        // params are set by hand before addView.
        rootView = inflate(context, R.layout.fragment_mouse_weight, null); // 这里要从xml中加载view
        rootView.setLayoutParams(layoutParams);
        addView(rootView);

        rockerRadiusSeekbar = (MySeekbar)rootView.findViewById(R.id.rocker_radius_seekbar); // 根据自动生成代码的绑定ID
        rockerTimeSeekbar = (MySeekbar)rootView.findViewById(R.id.rocker_time_seekbar); // 根据自动生成代码的绑定ID
        sightSensitivitySeekbar = (MySeekbar)rootView.findViewById(R.id.sb_sight_sensitivity);
        pointerSensitivitySeekbar = (MySeekbar)rootView.findViewById(R.id.sb_mouse_pointer_sensitivity);
        waveLinkIcon = (ImageView)rootView.findViewById(R.id.iv_wave_key_link_pointer);
        middleLinkIcon = (ImageView)rootView.findViewById(R.id.iv_mouse_middle_key_link_pointer);
        waveOpenCloseIcon = (ImageView)rootView.findViewById(R.id.iv_wave_press_open_or_close);
        waveLiftCloseIcon = (ImageView)rootView.findViewById(R.id.iv_wave_press_open_lift_close);
        middleOpenCloseIcon = (ImageView)rootView.findViewById(R.id.iv_mouse_press_open_or_close);
        middleLiftCloseIcon = (ImageView)rootView.findViewById(R.id.iv_mouse_press_open_lift_close);
        switchIconHold = rootView.findViewById(R.id.rl_switch_icon_hold);
        switchKeyIcon = (ImageView)rootView.findViewById(R.id.iv_switch_key);
        sensitivitySwitchLayout = rootView.findViewById(R.id.ll_sensitivity_switch);
        pointerSensitivityLayout = rootView.findViewById(R.id.ll_mouse_pointer_sensitivity);
        switchKeyAddText = rootView.findViewById(R.id.tv_switch_key_add);
        switchKeyDeleteText = rootView.findViewById(R.id.tv_switch_key_delete);
    }

    // 配置页UI重设
    private void resetUI() {
        // Restores the defaults: radius 1, sight sensitivity 5 and pointer sensitivity 10, no
        // linked buttons, and both buttons on close (ic_shixin on the close icons, ic_kongxin on
        // the hold icons).
        rockerRadiusSeekbar.setRange(1, 255);
        rockerRadiusSeekbar.setProgress(1);
        rockerTimeSeekbar.setRange(1, 30);
        rockerTimeSeekbar.setProgress(0);
        sightSensitivitySeekbar.setRange(1, 30);
        sightSensitivitySeekbar.setProgress(5);
        pointerSensitivitySeekbar.setRange(1, 30);
        pointerSensitivitySeekbar.setProgress(10);
        waveLinkIcon.setImageResource(R.mipmap.ic_noselect);
        middleLinkIcon.setImageResource(R.mipmap.ic_noselect);
        waveOpenCloseIcon.setImageResource(R.mipmap.ic_shixin);
        waveLiftCloseIcon.setImageResource(R.mipmap.ic_kongxin);
        middleOpenCloseIcon.setImageResource(R.mipmap.ic_shixin);
        middleLiftCloseIcon.setImageResource(R.mipmap.ic_kongxin);
        // State fields are reset together with the icons so the two agree; loadMouseVisualData
        // adds bits onto buttonState and expects it to start at 0.
        buttonState = 0;
        waveLiftState = 0;
        middleLiftState = 0;
        configured = false;
    }

    // 滚轮摇杆关联(选中、取消)
    private void onWaveLinkClick(View view) {
        toggleWaveSelected();
    }

    // 摇杆弹起关闭
    private void onWavePressClose(View view) {
        // Ignored while the wheel is unlinked, so close or hold can only be chosen for a linked
        // button.
        if ((buttonState & waveBit) == waveBit) {
            setWaveState(0);
        }
    }

    // 摇杆抬起
    private void onWavePressLift(View view) {
        if ((buttonState & waveBit) == waveBit) {
            setWaveState(1);
        }
    }

    // 鼠标中键关联(选中、取消)
    private void onMiddleLinkClick(View view) {
        toggleMiddleSelected();
    }

    // 鼠标中键弹起关闭
    private void onMiddlePressClose(View view) {
        if ((buttonState & middleBit) == middleBit) {
            setMiddleState(0);
        }
    }

    // 鼠标中键抬起
    private void onMiddleLiftClick(View view) {
        if ((buttonState & middleBit) == middleBit) {
            setMiddleState(1);
        }
    }

    private void onSwitchKeyAddClick(View view) {
        Logger.debug("MouseWeightFragment", "mTvSwitchKeyAdd clicked.");
        // The clicked add text hides itself and the icon and delete text appear; the actual key
        // code arrives later through keyReceiver.
        view.setVisibility(GONE);
        switchKeyIcon.setVisibility(VISIBLE);
        switchKeyDeleteText.setVisibility(VISIBLE);
    }

    private void onSwitchKeyDeleteClick(View view) {
        Logger.debug("MouseWeightFragment", "mTvSwitchKeyDelete clicked.");
        view.setVisibility(GONE);
        // Zeroing the code is what drops the switch-key child on the next saveConfig; the icon
        // falls back to ic_mark.
        switchKeyCode = 0;
        switchKeyIcon.setImageResource(R.mipmap.ic_mark);
        switchKeyIcon.setVisibility(VISIBLE);
        switchKeyAddText.setVisibility(VISIBLE);
    }

    private void initUI() {
        Logger.debug("MouseWeightFragment", "initUI: zkmVersion = " + AppState.bitDepth);
        // Uses the same threshold of 34 as loadMouseVisualData and saveConfig, which pack the two
        // sensitivities into R and D only at that depth.
        if (AppState.bitDepth >= 34) {
            sensitivitySwitchLayout.setVisibility(VISIBLE);
            pointerSensitivityLayout.setVisibility(VISIBLE);
        }
        else {
            sensitivitySwitchLayout.setVisibility(GONE);
            pointerSensitivityLayout.setVisibility(GONE);
        }
    }

    // 设置滚轮摇杆抬起或者关闭
    // 0 为关闭 1为抬起
    private void setWaveState(int staus) {
        if (waveLiftState == staus) {
            return ;
        }
        // First hollows the icon of the current state, then fills the icon of the new one, so
        // exactly one of the pair is filled. For example, going from 0 to 1 turns the open-close
        // icon to ic_kongxin and the lift icon to ic_shixin. A status other than 0 or 1 changes no
        // icon but is still stored.
        switch (waveLiftState) {
            case 0:
                waveOpenCloseIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                waveLiftCloseIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            default:
                break;
        }
        switch (staus) {
            case 0:
                waveOpenCloseIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 1:
                waveLiftCloseIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            default:
                break;
        }
        waveLiftState = staus;
    }

    // 设置鼠标中建松开或者弹起
    // 0 为关闭 1为抬起
    private void setMiddleState(int staus) {
        if (middleLiftState == staus) {
            return ;
        }
        // Same hollow-then-fill swap as setWaveState, applied to the middle-button icon pair.
        switch (middleLiftState) {
            case 0:
                middleOpenCloseIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                middleLiftCloseIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            default:
                break;
        }
        switch (staus) {
            case 0:
                middleOpenCloseIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 1:
                middleLiftCloseIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            default:
                break;
        }
        middleLiftState = staus;
    }

    // 设置选择和取消关联滚轮按键
    private void toggleWaveSelected() {
        // Testing the bit first makes the subtraction and addition act as clear and set; for
        // example buttonState 3 becomes 2 when the wheel is unlinked.
        if ((buttonState & waveBit) == waveBit) {
            buttonState = buttonState - waveBit;
            waveLinkIcon.setImageResource(R.mipmap.ic_noselect);
        } else {
            buttonState = buttonState + waveBit;
            waveLinkIcon.setImageResource(R.mipmap.ic_selected);
        }
    }

    // 设置选择和取消鼠标中建
    private void toggleMiddleSelected() {
        if ((buttonState & middleBit) == middleBit) {
            buttonState = buttonState - middleBit;
            middleLinkIcon.setImageResource(R.mipmap.ic_noselect);
        } else {
            buttonState = buttonState + middleBit;
            middleLinkIcon.setImageResource(R.mipmap.ic_selected);
        }
    }

    /**
     * Copies keyButton into the controls and state fields; the bits are added rather than
     * replaced, so it relies on resetUI having cleared them.
     */
    private void loadMouseVisualData() {
        Logger.debug("MouseWeightFragment", "loadMouseVisualData: R = " + keyButton.R
                + ", D = " + keyButton.D);
        // 新版本: 低8位为半径/时间, 高位为视角/指针灵敏度
        if (AppState.bitDepth >= 34) {
            // Shifting left 24 and then arithmetically right 24 keeps only the low 8 bits,
            // sign-extended; the byte then goes through JavaParserBLEData.byteToInt. For example R
            // = 100 | 5 << 8 = 1380 yields 100.
            byte radius = (byte)(keyButton.R << 24 >> 24);
            rockerRadiusSeekbar.setProgress(JavaParserBLEData.byteToInt(radius));
            // Same low-byte extraction without byteToInt. Times from 1 to 30 stay below 128, so
            // sign extension leaves them intact; for example D = 10 | 12 << 8 = 3082 yields 10.
            rockerTimeSeekbar.setProgress(keyButton.D << 24 >> 24);
        }
        else {
            // Below depth 34, R and D hold only the radius and time, so they are used whole.
            rockerRadiusSeekbar.setProgress(keyButton.R);
            rockerTimeSeekbar.setProgress(keyButton.D);
        }
        // Children are told apart by keyNameIcon first; only a child matching neither icon is
        // checked for M == 51, which marks the switch key, whose code sits in its R.
        for (SlotConfig config : keyButton.childKbtns) {
            if (TextUtils.equals(config.keyNameIcon, "ic_mouse_zhong")) {
                // Adding 0x02 sets middleBit; a P equal to ATTHOLD() selects hold, while any other
                // P leaves close selected.
                buttonState = buttonState + 0x02;
                middleLinkIcon.setImageResource(R.mipmap.ic_selected);
                if (config.P == ConfigJNIParser.ATTHOLD()) {
                    setMiddleState(1);
                }
            } else if (TextUtils.equals(config.keyNameIcon, "ic_bolang")) {
                buttonState++;
                waveLinkIcon.setImageResource(R.mipmap.ic_selected);
                if (config.P == ConfigJNIParser.ATTHOLD()) {
                    setWaveState(1);
                }
            }
            else if (config.M == 51) {
                switchKeyCode = config.R;
            }
        }

        Logger.debug("MouseWeightFragment", "loadMouseVisualData: mSwitchKeyCode = " + switchKeyCode);
        if (switchKeyCode > 0) {
            switchKeyIcon.setImageResource(iconResByKeyCode.get(switchKeyCode));
            switchKeyAddText.setVisibility(GONE);
            switchKeyDeleteText.setVisibility(VISIBLE);
            // Sight sensitivity is read from the bits of R above the low byte only when a switch
            // key exists (R = 1380 gives 5); otherwise the slider keeps its reset value.
            sightSensitivitySeekbar.setProgress(keyButton.R >> 8);
        }
        else {
            switchKeyIcon.setImageResource(R.mipmap.ic_mark);
            switchKeyAddText.setVisibility(VISIBLE);
            switchKeyDeleteText.setVisibility(GONE);
        }
        // A zero high part falls back to 10, the reset default. This happens for the old format,
        // where D holds only the time (D = 10 gives 10), while D = 3082 gives 12.
        pointerSensitivitySeekbar.setProgress(keyButton.D >> 8 == 0
                ? 10
                : keyButton.D >> 8);
    }

    /**
     * Receives the key the user picked: "icon" names an entry in iconResByName and "keycode"
     * becomes switchKeyCode; a missing or zero keycode is ignored.
     */
    private final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String icon = intent.getStringExtra("icon");
            int keyCode = intent.getIntExtra("keycode", 0);
            Logger.debug("MouseWeightFragment", "keyCode = " + keyCode + ", icon-> " + icon);
            if (keyCode != 0) {
                int resId = iconResByName.get(icon);
                switchKeyIcon.setImageResource(resId);
                switchKeyCode = keyCode;
                // Makes sure the delete text is visible, so the newly picked key can be removed
                // again.
                if (!switchKeyDeleteText.isShown()) {
                    switchKeyDeleteText.setVisibility(VISIBLE);
                }
            }
        }
    };

    /**
     * Called from resetDefaults; setting the flag lets unregisterKeyReceiver know there is
     * something to remove.
     */
    private void registerKeyReceiver(Context context) {
        Logger.debug("MouseWeightFragment", "initBroadCastReceiver.");
        IntentFilter keyFilter = new IntentFilter("galbemex.ralrevan.action.KEY");
        context.registerReceiver(keyReceiver, keyFilter);
        receiverRegistered = true;
    }

    private void unregisterKeyReceiver(Context context) {
        // Unregistering only when flagged avoids the IllegalArgumentException Android throws for a
        // receiver that is not registered.
        if (receiverRegistered) {
            context.unregisterReceiver(keyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void resetDefaults() {
        resetUI();
        registerKeyReceiver(context);
        initUI();
        Logger.debug("MouseWeightFragment", "init.");
    }

    @Override
    public void loadConfig(SlotConfig keyButton, int pageIndex) {
        this.pageIndex = pageIndex;
        this.keyButton = keyButton;
        // Cleared before loading so a switch key from a previously loaded config is not kept when
        // the new one has no switch-key child.
        this.switchKeyCode = 0;
        loadMouseVisualData();
        Logger.debug("MouseWeightFragment", "setKeyboardBtn: " + keyButton.toString());
    }

    @Override
    public void saveConfig() {
        Logger.debug("MouseWeightFragment", "save.");
        this.keyButton.pageIndex = this.pageIndex;
        // The parent is always saved with M = 51, whatever it was before.
        this.keyButton.M = 51;
        // 新版本: 高8位保存视角/指针灵敏度
        if (AppState.bitDepth >= 34) {
            // Packs each sensitivity above the low byte; shift binds tighter than |, so no
            // parentheses are needed. For example radius 100 and sight 5 give R = 100 | 1280 =
            // 1380, and time 10 and pointer 12 give D = 3082.
            this.keyButton.R = rockerRadiusSeekbar.getProgress() | sightSensitivitySeekbar.getProgress() << 8;
            this.keyButton.D = rockerTimeSeekbar.getProgress() | pointerSensitivitySeekbar.getProgress() << 8;
        }
        else {
            this.keyButton.R = rockerRadiusSeekbar.getProgress();
            this.keyButton.D = rockerTimeSeekbar.getProgress();
        }
        Logger.debug("MouseWeightFragment", "save: R = " + keyButton.R + ", D = " + keyButton.D);
        // Existing children are found first and reused, so fields this page does not edit survive.
        // The list is then cleared and only the chosen entries are added back, in the order wheel,
        // middle button, switch key.
        SlotConfig lunxingconfig = null;
        SlotConfig zhongjianconfig = null;
        SlotConfig switchKeyConfig = null;
        for (SlotConfig config : this.keyButton.childKbtns) {
            if (TextUtils.equals(config.keyNameIcon, "ic_mouse_zhong")) {
                zhongjianconfig = config;
            } else if (TextUtils.equals(config.keyNameIcon, "ic_bolang")) {
                lunxingconfig = config;
            }
            else if (config.M == 51) {
                switchKeyConfig = config;
            }
        }
        this.keyButton.childKbtns.clear();
        // (buttonState & 1) equals waveBit exactly when the wheel bit is set.
        if ((this.buttonState & 1) == waveBit) {
            if (lunxingconfig == null) {
                lunxingconfig = new SlotConfig();
            }
            // A waveLiftState of 0 saves ATTUP() and 1 saves ATTHOLD(), which is the value
            // loadMouseVisualData reads back as hold.
            if (this.waveLiftState == 0) {
                lunxingconfig.P = ConfigJNIParser.ATTUP();
            } else {
                lunxingconfig.P = ConfigJNIParser.ATTHOLD();
            }
            lunxingconfig.keyNameIcon = "ic_bolang";
            lunxingconfig.M = ConfigJNIParser.MLKMOUSE();
            this.keyButton.childKbtns.add(lunxingconfig);
        }
        if ((this.buttonState & 2) == 2) {
            if (zhongjianconfig == null) {
                zhongjianconfig = new SlotConfig();
            }
            if (this.middleLiftState == 0) {
                zhongjianconfig.P = ConfigJNIParser.ATTUP();
            } else {
                zhongjianconfig.P = ConfigJNIParser.ATTHOLD();
            }
            zhongjianconfig.keyNameIcon = "ic_mouse_zhong";
            zhongjianconfig.M = ConfigJNIParser.MLKMOUSE();
            this.keyButton.childKbtns.add(zhongjianconfig);
        }
        if (this.switchKeyCode > 0) {
            if (switchKeyConfig == null) {
                switchKeyConfig = new SlotConfig();
                // A new switch-key child gets M = 51 so loadMouseVisualData will recognise it; a
                // reused one already carries it.
                switchKeyConfig.M = 51;
            }
            switchKeyConfig.R = switchKeyCode;
            this.keyButton.childKbtns.add(switchKeyConfig);
        }
        // Ends the receiver registration begun in resetDefaults.
        unregisterKeyReceiver(context);
    }

    @Override
    public void apply() {
        Logger.debug("MouseWeightFragment", "onBack.");
        // Hides and reshows the overlay keyboard; the unregister below does nothing if saveConfig
        // already removed the receiver.
        FloatKeyboardManager manager = RalreVan.instance.getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
        unregisterKeyReceiver(context);
    }

}
