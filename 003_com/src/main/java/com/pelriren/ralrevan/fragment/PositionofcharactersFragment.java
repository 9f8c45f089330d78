/*
 * Provides a settings page for a character-position SlotConfig: one sensitivity seekbar from 1 to
 * 30, plus links to the wheel and middle mouse buttons, each with a close-or-hold choice. The
 * constructor inflates the layout, resets the controls and wires the clicks. loadConfig fills them
 * only from a config whose M is 54, and saveConfig writes M = 54, D and a rebuilt child list back.
 * buttonState, waveLiftState and middleLiftState carry the choices between clicks and saveConfig,
 * and apply hides and reshows the overlay keyboard.
 */
package com.pelriren.ralrevan.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.overlay.FloatKeyboardManager;
import app.gameconfig.SlotConfig;

// 鼠标人物定位
public class PositionofcharactersFragment extends RelativeLayout implements PageConfigurable {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private View rootView;
    private Context context;

    private SlotConfig keyButton;
    private int pageIndex;

    private MySeekbar sensitivitySeekbar;
    private ImageView waveLinkIcon;
    private ImageView middleLinkIcon;
    private ImageView waveOpenCloseIcon;
    private ImageView waveLiftCloseIcon;
    private ImageView middleOpenCloseIcon;
    private ImageView middleLiftCloseIcon;

    /**
     * Masks for buttonState: bit 0 is the wheel link and bit 1 the middle-button link, so 3 means
     * both.
     */
    private final int waveBit = 0x01; //1
    private final int middleBit = 0x02; //2
    private int buttonState = 0;
    /**
     * 0 is close and 1 is hold; saveConfig writes them as ATTUP() and ATTHOLD().
     */
    private int waveLiftState = 0;
    private int middleLiftState = 0;

    public PositionofcharactersFragment(Context context) {
        this(context, null);
    }

    /**
     * initViews must locate the child views before resetUI and bindClickListeners touch them.
     */
    public PositionofcharactersFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        resetUI();
        bindClickListeners();
    }

    // 配置页UI重设
    private void resetUI() {
        // Defaults: sensitivity 10, no linked buttons, and both buttons on close (ic_shixin on the
        // close icons, ic_kongxin on the hold icons).
        sensitivitySeekbar.setRange(1, 30);
        sensitivitySeekbar.setProgress(10);
        waveLinkIcon.setImageResource(R.mipmap.ic_noselect);
        middleLinkIcon.setImageResource(R.mipmap.ic_noselect);
        waveOpenCloseIcon.setImageResource(R.mipmap.ic_shixin);
        waveLiftCloseIcon.setImageResource(R.mipmap.ic_kongxin);
        middleOpenCloseIcon.setImageResource(R.mipmap.ic_shixin);
        middleLiftCloseIcon.setImageResource(R.mipmap.ic_kongxin);
        // loadVisualData adds bits onto buttonState, so it depends on these zeros.
        buttonState = 0;
        waveLiftState = 0;
        middleLiftState = 0;
    }

    // 绑定事件
    private void bindClickListeners() {
        // Link rows toggle a button's bit; the close and hold rows act only while that button is
        // linked.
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
    }

    // 初始化控件
    private void initViews(Context context) {
        rootView = inflate(context, R.layout.fragment_position_of_characters, null); // 这里要从xml中加载view
        rootView.setLayoutParams(layoutParams);
        addView(rootView);

        sensitivitySeekbar = (MySeekbar)rootView.findViewById(R.id.sensitivity_seekbar);
        waveLinkIcon = (ImageView)rootView.findViewById(R.id.iv_wave_key_link_pointer);
        middleLinkIcon = (ImageView)rootView.findViewById(R.id.iv_mouse_middle_key_link_pointer);
        waveOpenCloseIcon = (ImageView)rootView.findViewById(R.id.iv_wave_press_open_or_close);
        waveLiftCloseIcon = (ImageView)rootView.findViewById(R.id.iv_wave_press_open_lift_close);
        middleOpenCloseIcon = (ImageView)rootView.findViewById(R.id.iv_mouse_press_open_or_close);
        middleLiftCloseIcon = (ImageView)rootView.findViewById(R.id.iv_mouse_press_open_lift_close);
    }

    // 滚轮摇杆关联(选中、取消)
    private void onWaveLinkClick(View view) {
        toggleWaveSelected();
    }

    // 摇杆弹起关闭
    private void onWavePressClose(View view) {
        // Ignored while the wheel is unlinked, so the choice cannot change for an unlinked button.
        if ((buttonState & waveBit) == waveBit) {
            setWaveLiftState(0);
        }
    }

    // 摇杆抬起
    private void onWavePressLift(View view) {
        if ((buttonState & waveBit) == waveBit) {
            setWaveLiftState(1);
        }
    }

    // 鼠标中键关联(选中、取消)
    private void onMiddleLinkClick(View view) {
        toggleMiddleSelected();
    }

    // 鼠标中键弹起关闭
    private void onMiddlePressClose(View view) {
        if ((buttonState & middleBit) == middleBit) {
            setMiddleLiftState(0);
        }
    }

    // 鼠标中键抬起
    private void onMiddleLiftClick(View view) {
        if ((buttonState & middleBit) == middleBit) {
            setMiddleLiftState(1);
        }
    }

    // 设置滚轮摇杆抬起或者关闭
    // 0 为关闭 1为抬起
    private void setWaveLiftState(int staus) {
        if (waveLiftState == staus) {
            return ;
        }
        // Hollows the current state's icon, then fills the new one, keeping exactly one of the
        // pair filled; going from 1 to 0 turns the lift icon to ic_kongxin and the open-close icon
        // to ic_shixin.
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

    // 设置选择和取消关联滚轮按键
    private void toggleWaveSelected() {
        // Checking the bit first turns the subtraction and addition into clear and set; for
        // example buttonState 1 becomes 0 when the wheel is unlinked.
        if ((buttonState & waveBit) == waveBit) {
            buttonState = buttonState - waveBit;
            waveLinkIcon.setImageResource(R.mipmap.ic_noselect);
        } else {
            buttonState = buttonState + waveBit;
            waveLinkIcon.setImageResource(R.mipmap.ic_selected);
        }
    }

    // 设置鼠标中建松开或者弹起
    // 0 为关闭 1为抬起
    private void setMiddleLiftState(int staus) {
        if (middleLiftState == staus) {
            return ;
        }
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

    private void loadVisualData() {
        // Configs of any other type are not shown; D is used whole as the sensitivity.
        if(keyButton.M != 54) return;
        sensitivitySeekbar.setProgress(keyButton.D);
        // Two separate checks rather than else-if; since the two icon names differ, a child still
        // matches at most one of them.
        for (SlotConfig config : keyButton.childKbtns) {
            if (TextUtils.equals(config.keyNameIcon, "ic_mouse_zhong")) {
                buttonState = buttonState + 0x02;
                middleLinkIcon.setImageResource(R.mipmap.ic_selected);
                // A P equal to ATTHOLD() selects hold; any other value leaves close, which is what
                // saveConfig writes as ATTUP().
                if (config.P == ConfigJNIParser.ATTHOLD()) {
                    setMiddleLiftState(1);
                }
            }

            if (TextUtils.equals(config.keyNameIcon, "ic_bolang")) {
                buttonState++;
                waveLinkIcon.setImageResource(R.mipmap.ic_selected);
                if (config.P == ConfigJNIParser.ATTHOLD()) {
                    setWaveLiftState(1);
                }
            }
        }
    }

    @Override
    public void resetDefaults() {
        resetUI();
    }

    @Override
    public void loadConfig(SlotConfig keyButton, int pageIndex) {
        this.pageIndex = pageIndex;
        this.keyButton = keyButton;
        loadVisualData();
    }

    @Override
    public void saveConfig() {

        this.keyButton.pageIndex = this.pageIndex;
        this.keyButton.clear();
        // Sets M to 54, the value loadVisualData requires, and D to the sensitivity.
        this.keyButton.M = 54;
        this.keyButton.D = sensitivitySeekbar.getProgress();
        // Matching children are kept and reused so their other fields survive; the list is then
        // cleared and only linked buttons are added back, wheel first.
        SlotConfig lunxingconfig = null;
        SlotConfig zhongjianconfig = null;
        for (SlotConfig config : this.keyButton.childKbtns) {
            if (TextUtils.equals(config.keyNameIcon, "ic_mouse_zhong")) {
                zhongjianconfig = config;
            }
            if (TextUtils.equals(config.keyNameIcon, "ic_bolang")) {
                lunxingconfig = config;
            }
        }
        this.keyButton.childKbtns.clear();
        if ((this.buttonState & waveBit) == waveBit) {
            if (lunxingconfig == null) {
                lunxingconfig = new SlotConfig();
            }
            // waveLiftState 0 saves ATTUP() and 1 saves ATTHOLD(), the value loadVisualData reads
            // back as hold.
            if (this.waveLiftState == 0) {
                lunxingconfig.P = ConfigJNIParser.ATTUP();
            } else {
                lunxingconfig.P = ConfigJNIParser.ATTHOLD();
            }
            lunxingconfig.keyNameIcon = "ic_bolang";
            lunxingconfig.M = ConfigJNIParser.MLKMOUSE();
            this.keyButton.childKbtns.add(lunxingconfig);
        }
        if ((this.buttonState & middleBit) == middleBit) {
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
    }

    @Override
    public void apply() {
        // Hides and reshows the overlay keyboard through the application's float view service.
        FloatKeyboardManager manager = RalreVan.instance.getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
    }
}
