/*
 * Holds one key-config page built as a RelativeLayout rather than a Fragment. The constructors
 * inflate the layout, reset the state and bind click handlers, in that order, because the reset
 * and the handlers use views found during inflation. The host calls loadConfig to turn a
 * SlotConfig into a mode and option flags, saveConfig to write them back, resetDefaults to restore
 * the initial state and apply to refresh the floating keyboard. changeMode moves the filled and
 * hollow icons and enables the seekbars. The sprint-close and lift toggles change state only in
 * their own mode.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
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

import app.overlay.FloatKeyboardManager;
import app.gameconfig.SlotConfig;
import app.util.Logger;

/**
 * A RelativeLayout page that edits one key's FPS function. Modes 0–4 are mutually exclusive: anti
 * view-stuck, sprint, link mouse, open map, silence move. State is loaded from and saved into a
 * SlotConfig.
 */
public class FPSFragment extends RelativeLayout implements PageConfigurable{
    private TextView introTextView;
    private ImageView fangzhiShijiaoIcon;
    private ImageView sprintKeyIcon;
    private ImageView sprintCloseIcon;
    private ImageView silenceMoveIcon;
    private ImageView linkMouseIcon;
    private ImageView liftIcon;
    private ImageView openMapIcon;
    private MySeekbar sensitivitySeekbar;//自由灵敏度
    private MySeekbar linkMouseSightSeekbar;
    /**
     * Current selection, 0 to 4, in the order of the class comment. Every change goes through
     * changeMode.
     */
    private int mode = 0;
    /**
     * Toggled between 0 and 2 by the lift icon while in mode 2, and saved for mode 2 only.
     */
    private int linkMouseProperties = 0;
    /**
     * Toggled between 0 and 64 by the sprint-close icon in mode 1, and set to 32 when silence move
     * is picked. It is saved for modes 1 and 4.
     */
    private int sprintKeyProperties = 0;//冲刺键参数
    private View contentView;
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Filled by casting the constructor's context, so a context that is not a Service throws
     * ClassCastException during construction.
     */
    private Service service;
    private SlotConfig profile;
    private int pageIndex;

    public FPSFragment(Context context) {
        this(context, null);
    }

    public FPSFragment(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        initData();
        bindClickListeners();
    }


    private void changeMode(int newMode) {
        Logger.debug("FPSFragment", "changeMode: cur mode = "+mode+", newMode = "+newMode);
        // Returns before touching any view when the mode is unchanged. Re-tapping the current mode
        // therefore keeps the seekbar enable state.
        if(mode == newMode) {
            return;
        }

        // The link-mouse seekbar is disabled on every switch and enabled again only when the new
        // mode is 2.
        linkMouseSightSeekbar.setEnable(false);

        // This switch still sees the old mode and empties its icon. Leaving mode 3 also disables
        // the sensitivity seekbar.
        switch (mode) {
            case 0:
                fangzhiShijiaoIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                sprintKeyIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 2:
                linkMouseIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 3:
                openMapIcon.setImageResource(R.mipmap.ic_kongxin);
                sensitivitySeekbar.setEnable(false);
                break;
            case 4:
                silenceMoveIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
        }

        switch (newMode) {
            case 0:
                introTextView.setText(R.string.fang_zhi_shi_jiao_qia_si_function_introduce);
                fangzhiShijiaoIcon.setImageResource(R.mipmap.ic_shixin);
                break;

            case 1:
                introTextView.setText(R.string.link_shift_function_introduce);
                sprintKeyIcon.setImageResource(R.mipmap.ic_shixin);
                break;

            case 2:
                introTextView.setText(R.string.link_mouse_weight_function_introduce);
                linkMouseIcon.setImageResource(R.mipmap.ic_shixin);
                linkMouseSightSeekbar.setEnable(true);
                break;

            case 3:
                openMapIcon.setImageResource(R.mipmap.ic_shixin);
                sensitivitySeekbar.setEnable(true);
                break;

            case 4:
                introTextView.setText(R.string.link_silence_move_introduce);
                silenceMoveIcon.setImageResource(R.mipmap.ic_shixin);
                break;
        }

        // Assigned last, so the first switch above could act on the previous mode.
        mode = newMode;
    }

    private void initData() {
        Logger.debug("FPSFragment", "initData: Enter.");
        linkMouseProperties = 0;
        sprintCloseIcon.setImageResource(R.mipmap.ic_noselect);
        liftIcon.setImageResource(R.mipmap.ic_noselect);
        // When mode is already 0 this call returns at once. From another mode it moves the
        // highlight back to mode 0.
        changeMode(0);
        sensitivitySeekbar.setProgress(0);
        linkMouseSightSeekbar.setProgress(0);
    }

    private void bindClickListeners() {
        contentView.findViewById(R.id.rl_fangzhi_shijiao_qiasi).setOnClickListener(view -> onFangzhiShijiaoClick(view));

        contentView.findViewById(R.id.rl_sprint_key).setOnClickListener(view -> onSprintKeyClick(view));

        contentView.findViewById(R.id.rl_link_mouse).setOnClickListener(view -> onLinkMouseClick(view));

        contentView.findViewById(R.id.rl_openmap).setOnClickListener(view -> onOpenMapClick(view));

        contentView.findViewById(R.id.rl_silence_move).setOnClickListener(view -> onSilenceMoveClick(view));

        sprintCloseIcon.setOnClickListener(view -> onSprintCloseClick(view));

        liftIcon.setOnClickListener(view -> onLiftClick(view));
    }

    private void initViews(Context context) {
        service = (Service) context;

        // Inflated without a parent and then added with MATCH_PARENT params, so the page fills
        // this layout.
        contentView = inflate(context, R.layout.fragment_fps_key, null);
        contentView.setLayoutParams(layoutParams);
        addView(contentView);

        introTextView = (TextView) contentView.findViewById(R.id.tv_function_introduction);
        fangzhiShijiaoIcon = (ImageView) contentView.findViewById(R.id.iv_fangzhi_shijiao_qiasi);
        sprintKeyIcon = (ImageView) contentView.findViewById(R.id.iv_sprint_key);
        sprintCloseIcon = (ImageView) contentView.findViewById(R.id.iv_sprint_close);
        silenceMoveIcon = (ImageView) contentView.findViewById(R.id.iv_silence_move);
        linkMouseIcon = (ImageView) contentView.findViewById(R.id.iv_link_mouse);
        liftIcon = (ImageView) contentView.findViewById(R.id.iv_lift);
        openMapIcon = (ImageView) contentView.findViewById(R.id.iv_openmap);
        sensitivitySeekbar = (MySeekbar) contentView.findViewById(R.id.sensitivity_seekbar);

        linkMouseSightSeekbar = (MySeekbar) contentView.findViewById(R.id.sb_fps_link_mouse_sight);
        // Limits the link-mouse value to 0 to 30. loadProfile and saveConfig read and write it in
        // this range.
        linkMouseSightSeekbar.setRange(0, 30);
    }

    //防止视角卡死
    private void onFangzhiShijiaoClick(View view) {
        changeMode(0);
    }

    //冲刺键
    private void onSprintKeyClick(View view) {
        changeMode(1);
        // Each entry into sprint mode clears the close option, so a 64 left over from an earlier
        // selection is not saved.
        sprintKeyProperties = 0;
        sprintCloseIcon.setImageResource(R.mipmap.ic_noselect);
    }

    //链接鼠标
    private void onLinkMouseClick(View view) {
        changeMode(2);
    }

    //打开地图
    private void onOpenMapClick(View view) {
        changeMode(3);
    }

    //静默移动
    private void onSilenceMoveClick(View view) {
        changeMode(4);
        // Silence move is saved with the same M value as sprint. loadProfile tells the two apart
        // by a P of 32.
        sprintKeyProperties = 32;
    }

    private void onSprintCloseClick(View view) {
        if(mode == 1) {
            Logger.debug("FPSFragment", "ivShiftClose listener mode is "+mode);
            Logger.debug("FPSFragment", "ivShiftClose sprint_key_properties is "+sprintKeyProperties);

            // Flips between 64 and 0. Any value other than 64 becomes 64.
            if(sprintKeyProperties == 64) {
                sprintCloseIcon.setImageResource(R.mipmap.ic_noselect);
                sprintKeyProperties = 0;
            } else {
                sprintCloseIcon.setImageResource(R.mipmap.ic_selected);
                sprintKeyProperties = 64;
            }
        } else {
            Logger.debug("FPSFragment", "ivShiftClose listener mode is "+mode);
        }
    }

    private void onLiftClick(View view) {
        if(mode == 2) {
            Logger.debug("FPSFragment", "ivLift listener mode is "+mode);
            Logger.debug("FPSFragment", "ivLift link_mouse_properties is "+linkMouseProperties);
            // Flips between 2 and 0. Any value other than 2 becomes 2.
            if(linkMouseProperties == 2) {
                liftIcon.setImageResource(R.mipmap.ic_noselect);
                linkMouseProperties = 0;
            } else {
                liftIcon.setImageResource(R.mipmap.ic_selected);
                linkMouseProperties = 2;
            }
        } else {
            Logger.debug("FPS_Fragment", "ivLift listener mode is "+mode);
        }
    }

    private void loadProfile() {
        // Defaults to sprint mode. It stays 1 when the loaded P is 64 or 0.
        int newMode = 1;

        // Maps P back to a mode: 64 gives mode 1 with the close icon selected, 0 gives mode 1
        // without it, 32 gives mode 4, and any other value gives mode 0.
        if(profile.M == ConfigJNIParser.MLKRUN()) {
            sprintKeyProperties = profile.P;
            Logger.debug("FPS_Fragment", "load sprint_key_properties is "+sprintKeyProperties);
            if(sprintKeyProperties == 64) {
                sprintCloseIcon.setImageResource(R.mipmap.ic_selected);
            } else if(sprintKeyProperties == 0) {
                sprintCloseIcon.setImageResource(R.mipmap.ic_noselect);
            } else if(sprintKeyProperties == 32) {
                newMode = 4;
            } else {
                newMode = 0;
            }

        } else if(profile.M == ConfigJNIParser.MLKXY())  {
            int weightProgress = profile.D;
            // A stored D of zero or less is shown as 10. For example, 0 gives 10 and 15 stays 15.
            if (weightProgress <= 0) weightProgress = 10;

            linkMouseSightSeekbar.setProgress(weightProgress);//链接鼠标灵敏度拖动条

            linkMouseProperties = profile.P;
            Logger.debug("FPS_Fragment", "load link_mouse_properties is "+linkMouseProperties);
            if(linkMouseProperties == 2) {
                liftIcon.setImageResource(R.mipmap.ic_selected);
            } else {
                liftIcon.setImageResource(R.mipmap.ic_noselect);
            }

            newMode = 2;
        } else {
            newMode = 0;
        }

        // Called after the flags and seekbar are restored, so the highlight and seekbar enabling
        // match the loaded mode.
        changeMode(newMode);
    }

    @Override
    public void resetDefaults() {
        initData();
    }

    @Override
    public void loadConfig(SlotConfig profile, int pageIndex) {
        this.pageIndex = pageIndex;
        this.profile = profile;

        // Only these three M values are read. Any other slot leaves the page's current state as it
        // is, while the slot and page index are still stored for saveConfig.
        if(this.profile.M == ConfigJNIParser.MVDEAD() ||
                this.profile.M == ConfigJNIParser.MLKRUN() ||
                this.profile.M == ConfigJNIParser.MLKXY() ) {

            loadProfile();
        }
    }

    @Override
    public void saveConfig() {
        Logger.debug("FPSFragment", "save: Enter.");

        profile.pageIndex = pageIndex;
        // pageIndex is set and clear() is called before the switch. Each case then writes only the
        // fields its mode uses.
        profile.clear();

        switch (mode) {
            case 0:
                profile.M = ConfigJNIParser.MVDEAD();
                break;

            case 1:
                profile.M = ConfigJNIParser.MLKRUN();
                profile.P = sprintKeyProperties;
                Logger.debug("FPS_Fragment", "save sprint_key_properties is "+sprintKeyProperties);
                break;

            case 2:
                profile.M = ConfigJNIParser.MLKXY();
                profile.P = linkMouseProperties;
                profile.D = linkMouseSightSeekbar.getProgress();
                Logger.debug("FPS_Fragment", "save link_mouse_properties is "+linkMouseProperties);
                break;

            // Mode 3 writes no fields after clear().
            case 3:
                break;

            // Shares M with mode 1. The 32 stored in P is what loadProfile uses to restore mode 4.
            case 4:
                profile.M = ConfigJNIParser.MLKRUN();
                profile.P = sprintKeyProperties;
                Logger.debug("FPSFragment", "SilenceMove save. M = "+profile.M+", P = "+profile.P);
                break;
        }
    }

    @Override
    public void apply() {
        Logger.debug("FPSFragment", "onBack.");

        // Hides and re-shows the floating keyboard through the application's float view service.
        // This relies on the service's application being RalreVan.
        FloatKeyboardManager keyboardManager = ((RalreVan)service.getApplication()).getFloatViewService().getKeyboardManager();
        // Hides the keyboard views first and then shows them again, so the keyboard is rebuilt
        // after editing.
        keyboardManager.hideViews();
        keyboardManager.show(true, true);
    }

}
