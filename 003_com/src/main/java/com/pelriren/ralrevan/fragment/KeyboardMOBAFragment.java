/*
 * Builds a settings panel inside this RelativeLayout where the user links a key to one of four
 * modes and tunes that mode's sliders, reading and writing the choice in a SlotConfig. loadConfig
 * stores the profile and page index, and for the four recognised mode types applyProfile copies
 * its fields into the widgets. saveConfig clears that same profile and writes the widgets back, so
 * loadConfig must run before saveConfig. Mode and skill option each act as a radio group held in
 * mode and skillMode, where setMode and setSkillMode swap ic_kongxin and ic_shixin icons;
 * reverseEnabled is a separate checkbox. The constructor requires the Context to be a Service,
 * which apply uses to reach the keyboard overlay.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.gameconfig.SlotConfig;
import app.overlay.FloatKeyboardManager;

/**
 * Implements PageConfigurable so a caller can drive the panel through resetDefaults, loadConfig,
 * saveConfig and apply.
 */
public class KeyboardMOBAFragment extends RelativeLayout implements PageConfigurable {
    /**
     * Match-parent params given to the inflated content view so it fills this layout.
     */
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Kept from the constructor's Context; apply reaches the application through it.
     */
    private Service service;
    /**
     * The object last passed to loadConfig; saveConfig writes into this same instance, so it is
     * null until loadConfig has run.
     */
    private SlotConfig profile;
    private int pageIndex;
    private View contentView;

    // 0 = cancel, 1 = linked to WASD, 2 = linked to mouse, 3 = linked to mouse sight
    private int mode;
    // 0 = none, otherwise 1, 2 or 4 for the selected skill option
    private int skillMode;

    private TextView functionIntro;
    private ImageView cancelIcon;
    private ImageView wasdIcon;
    private MySeekbar wasdRadiusSeekbar;
    private MySeekbar movingRatioSeekbar;
    private ImageView mouseIcon;
    private MySeekbar mouseSeekbar;
    private MySeekbar skillSeekbar;
    private ImageView icon1, icon2, icon3, icon4;
    private ImageView sightIcon;
    private MySeekbar sightSeekbar;

    /**
     * Changed only by onReverseClick while mode is 2 and by resetViews or applyProfile; saveConfig
     * ORs ATTNEATIVE into P when it is true.
     */
    private boolean reverseEnabled;

    public KeyboardMOBAFragment(Context context) {
        this(context, null);
    }

    public KeyboardMOBAFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.mode = 0;
        this.skillMode = 0;
        this.reverseEnabled = false;

        // The cast throws ClassCastException if the view is built with a Context that is not a
        // Service.
        service = ((Service) context);

        // resetViews and bindClicks use widgets that initViews assigns, so they must run after it.
        initViews(context);
        resetViews();
        bindClicks();
    }

    private void initViews(Context context) {
        // Inflated without a parent, so the match-parent params are set by hand before addView.
        contentView = View.inflate(context, R.layout.fragment_keyboard_moba, null);
        contentView.setLayoutParams(layoutParams);
        addView(contentView);

        functionIntro = (TextView) contentView.findViewById(R.id.tv_function_introduction);
        sightIcon = (ImageView) contentView.findViewById(R.id.iv_link_mouse_sight);
        cancelIcon = (ImageView) contentView.findViewById(R.id.iv_cancellation_of_skills_model);
        wasdIcon = (ImageView) contentView.findViewById(R.id.iv_link_wasd);
        mouseIcon = (ImageView) contentView.findViewById(R.id.iv_link_mouse);
        wasdRadiusSeekbar = contentView.findViewById(R.id.link_wasd_radius_seekbar);
        movingRatioSeekbar = contentView.findViewById(R.id.moving_ratio_seekbar);
        mouseSeekbar = contentView.findViewById(R.id.link_mouse_seekbar);
        skillSeekbar = contentView.findViewById(R.id.skill_seekbar);
        sightSeekbar = contentView.findViewById(R.id.sb_moba_link_mouse_sight);
        icon1 = contentView.findViewById(R.id.iv_1);
        icon2 = contentView.findViewById(R.id.iv_2);
        icon3 = contentView.findViewById(R.id.iv_3);
        icon4 = contentView.findViewById(R.id.iv_4);
    }

    private void onMouseSightClick(View view) {
        setMode(3);
    }

    private void onMouseClick(View view) {
        setMode(2);
    }

    private void onWasdClick(View view) {
        setMode(1);
    }

    private void onCancelClick(View view) {
        setMode(0);
    }

    /**
     * Skill options respond only in mouse mode, the one mode in which saveConfig writes them to P.
     */
    private void onSkill1Click(View view) {
        if (mode != 2) return;
        setSkillMode(1);
    }

    private void onSkill2Click(View view) {
        if (mode != 2) return;
        setSkillMode(2);
    }

    private void onSkill3Click(View view) {
        if (mode != 2) return;
        // The third option stores 4, not 3, because skillMode holds the same bit value that
        // applyProfile reads from P and saveConfig writes to it.
        setSkillMode(4);
    }

    private void onReverseClick(View view) {
        if (mode != 2) return;
        setReverse(!reverseEnabled);
    }

    /**
     * Rows rl_1 to rl_3 pick a skill option and rl_4 toggles reverse; the other four rows select a
     * mode.
     */
    private void bindClicks() {
        contentView.findViewById(R.id.rl_cance_skill_model).setOnClickListener(view -> {
            onCancelClick(view);
        });
        contentView.findViewById(R.id.rl_link_wasd).setOnClickListener(view -> {
            onWasdClick(view);
        });
        contentView.findViewById(R.id.rl_link_mouse).setOnClickListener(view -> {
            onMouseClick(view);
        });
        contentView.findViewById(R.id.rl_link_mouse_sight).setOnClickListener(view -> {
            onMouseSightClick(view);
        });
        contentView.findViewById(R.id.rl_1).setOnClickListener(view -> {
            onSkill1Click(view);
        });
        contentView.findViewById(R.id.rl_2).setOnClickListener(view -> {
            onSkill2Click(view);
        });
        contentView.findViewById(R.id.rl_3).setOnClickListener(view -> {
            onSkill3Click(view);
        });
        contentView.findViewById(R.id.rl_4).setOnClickListener(view -> {
            onReverseClick(view);
        });
    }

    /**
     * Zeroes every slider before setMode(0), so the next entry into a mode finds 0 and applies
     * that mode's default, for example 40 and 43 for WASD.
     */
    private void resetViews() {
        wasdRadiusSeekbar.setRange(0, 127);
        wasdRadiusSeekbar.setProgress(0);

        movingRatioSeekbar.setRange(0, 100);
        movingRatioSeekbar.setProgress(0);

        // The mouse slider is capped at 127, so its value fits in the low byte that saveConfig
        // packs into R for mode 2.
        mouseSeekbar.setRange(0, 127);
        mouseSeekbar.setProgress(0);
        skillSeekbar.setRange(0, 127);
        skillSeekbar.setProgress(0);

        sightSeekbar.setRange(1, 30);
        sightSeekbar.setProgress(0);

        // This is the step that disables the sliders of the previous mode; if mode is already 0 it
        // returns at once.
        setMode(0);
        setSkillMode(0);
        setReverse(false);
    }

    /**
     * First undoes the outgoing mode by setting its icon to ic_kongxin and disabling its sliders,
     * then marks the incoming one with ic_shixin. Disabled sliders keep their values, so returning
     * to a mode restores them. Selecting the current mode returns immediately.
     */
    private void setMode(int mode) {
        if (mode == this.mode) return;

        switch (this.mode) {
            case 1: {
                wasdIcon.setImageResource(R.mipmap.ic_kongxin);
                wasdRadiusSeekbar.setEnable(false);
                movingRatioSeekbar.setEnable(false);
                break;
            }
            case 2: {
                mouseIcon.setImageResource(R.mipmap.ic_kongxin);
                mouseSeekbar.setEnable(false);
                skillSeekbar.setEnable(false);
                break;
            }
            case 3: {
                sightIcon.setImageResource(R.mipmap.ic_kongxin);
                sightSeekbar.setEnable(false);
                break;
            }
            case 0: {
                cancelIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            }
        }

        switch (mode) {
            case 1: {
                wasdIcon.setImageResource(R.mipmap.ic_shixin);
                wasdRadiusSeekbar.setEnable(true);
                movingRatioSeekbar.setEnable(true);
                // A reading of 0 counts as unset: after a reset, WASD gets radius 40 and ratio 43,
                // but a value loaded by applyProfile beforehand is kept.
                if (wasdRadiusSeekbar.getProgress() == 0) wasdRadiusSeekbar.setProgress(40);
                if (movingRatioSeekbar.getProgress() == 0) movingRatioSeekbar.setProgress(43);
                break;
            }
            case 2: {
                mouseIcon.setImageResource(R.mipmap.ic_shixin);
                mouseSeekbar.setEnable(true);
                skillSeekbar.setEnable(true);
                if (mouseSeekbar.getProgress() == 0) mouseSeekbar.setProgress(40);
                if (skillSeekbar.getProgress() == 0) skillSeekbar.setProgress(41);
                // Makes sure a skill option is marked in mouse mode, defaulting to option 1; an
                // option chosen earlier survives leaving and re-entering mode 2.
                if (skillMode == 0) setSkillMode(1);
                break;
            }
            case 3: {
                sightIcon.setImageResource(R.mipmap.ic_shixin);
                if (sightSeekbar.getProgress() == 0) sightSeekbar.setProgress(10);
                sightSeekbar.setEnable(true);
                break;
            }
            case 0: {
                cancelIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            }
        }

        // Assigned last because both switches compare against the previous value still in
        // this.mode.
        this.mode = mode;
    }

    /**
     * Radio-group swap over icon1 to icon3 for the values 1, 2 and 4; the value 0 sets all three
     * to ic_kongxin. Choosing the current value returns early.
     */
    private void setSkillMode(int skillMode) {
        if (skillMode == this.skillMode) return;
        switch (this.skillMode) {
            case 1: {
                icon1.setImageResource(R.mipmap.ic_kongxin);
                break;
            }
            case 2: {
                icon2.setImageResource(R.mipmap.ic_kongxin);
                break;
            }
            case 4: {
                icon3.setImageResource(R.mipmap.ic_kongxin);
                break;
            }
        }

        switch (skillMode) {
            case 1: {
                icon1.setImageResource(R.mipmap.ic_shixin);
                break;
            }
            case 2: {
                icon2.setImageResource(R.mipmap.ic_shixin);
                break;
            }
            case 4: {
                icon3.setImageResource(R.mipmap.ic_shixin);
                break;
            }
            case 0: {
                icon1.setImageResource(R.mipmap.ic_kongxin);
                icon2.setImageResource(R.mipmap.ic_kongxin);
                icon3.setImageResource(R.mipmap.ic_kongxin);
                break;
            }
        }

        this.skillMode = skillMode;
    }

    /**
     * Unlike setSkillMode, this has no early return and always rewrites the icon and the flag.
     */
    private void setReverse(boolean enable) {
        if (enable) {
            icon4.setImageResource(R.mipmap.ic_selected);
        } else {
            icon4.setImageResource(R.mipmap.ic_noselect);
        }
        reverseEnabled = enable;
    }

    /**
     * The sliders are set before setMode, so a non-zero stored value is already in place when the
     * mode changes; a stored 0 is still replaced by that mode's default.
     */
    private void applyProfile() {
        int mode;
        if (profile.M == ConfigJNIParser.MASSOCIATEWASD()) {
            mode = 1;
            wasdRadiusSeekbar.setProgress(profile.R);
            movingRatioSeekbar.setProgress(profile.D);
        } else if (profile.M == ConfigJNIParser.MASSOCIATEMOUSEPOINTING()) {
            mode = 2;
            // Mode 2 packs two sliders into R, the mouse slider in the low byte and the skill
            // slider above it. For R = 10536, 10536 & 0xff = 40 and 10536 >> 8 = 41.
            int mouseProgress = profile.R & 0xff;
            int skillProgress = profile.R >> 8;
            mouseSeekbar.setProgress(mouseProgress);
            skillSeekbar.setProgress(skillProgress);
        } else if (profile.M == ConfigJNIParser.MLKXY()) {
            mode = 3;
            int sightValue = profile.D;
            // A D of 0 or below falls back to 10, the same default setMode uses for this slider.
            if (sightValue <= 0)
                sightSeekbar.setProgress(10);
            else
                sightSeekbar.setProgress(sightValue);
        } else {
            mode = 0;
        }
        setMode(mode);

        // Checked against this.mode after setMode. The branches run in order, so a P with bit 2
        // set picks option 1 even if other option bits are present. If no branch matches, the
        // option setMode chose stays.
        if (this.mode == 2) {
            if ((profile.P & 2) == 2) {
                setSkillMode(1);
            } else if ((profile.P & ConfigJNIParser.ATTIntelligentcastingskills()) == ConfigJNIParser.ATTIntelligentcastingskills()) {
                setSkillMode(2);
            } else if ((profile.P & 4) == 4) {
                setSkillMode(4);
            }
            // Reverse is only switched on here; a P without ATTNEATIVE leaves the checkbox in its
            // current state.
            if ((profile.P & ConfigJNIParser.ATTNEATIVE()) == ConfigJNIParser.ATTNEATIVE()) {
                setReverse(true);
            }
        }
    }


    @Override
    public void resetDefaults() {
        resetViews();
    }

    @Override
    public void apply() {
        // Relies on the Service's application being a RalreVan; it hides the overlay views and
        // then shows them again.
        FloatKeyboardManager manager = ((RalreVan) service.getApplication()).getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
    }

    @Override
    public void loadConfig(SlotConfig profile, int pageIndex) {
        this.pageIndex = pageIndex;
        this.profile = profile;
        // Other mode types leave the widgets as they were, but the new profile is still stored, so
        // the next saveConfig overwrites it.
        if (profile.M == ConfigJNIParser.MLKCANCEL()
                || profile.M == ConfigJNIParser.MASSOCIATEMOUSEPOINTING()
                || profile.M == ConfigJNIParser.MASSOCIATEWASD()
                || profile.M == ConfigJNIParser.MLKXY())
            applyProfile();
    }

    @Override
    public void saveConfig() {
        // Writes into the profile from loadConfig, so this throws a NullPointerException if
        // loadConfig never ran.
        profile.pageIndex = pageIndex;
        profile.clear();
        switch (mode) {
            case 1: {
                profile.M = ConfigJNIParser.MASSOCIATEWASD();
                profile.R = wasdRadiusSeekbar.getProgress();
                profile.D = movingRatioSeekbar.getProgress();
                break;
            }
            case 2: {
                profile.M = ConfigJNIParser.MASSOCIATEMOUSEPOINTING();
                // The inverse of the unpacking in applyProfile: skill 41 and mouse 40 give (41 <<
                // 8) | 40 = 10536.
                profile.R = (skillSeekbar.getProgress() << 8) | mouseSeekbar.getProgress();
                // With skillMode 0 no option value is assigned to P here.
                if (skillMode == 1)
                    profile.P = 2;
                else if (skillMode == 2)
                    profile.P = ConfigJNIParser.ATTIntelligentcastingskills();
                else if (skillMode == 4)
                    profile.P = 4;
                // OR keeps the chosen option bit in P alongside the reverse bit.
                if (reverseEnabled) profile.P |= ConfigJNIParser.ATTNEATIVE();
                break;
            }
            case 3: {
                profile.M = ConfigJNIParser.MLKXY();
                profile.D = sightSeekbar.getProgress();
                break;
            }
            case 0: {
                profile.M = ConfigJNIParser.MLKCANCEL();
                break;
            }
        }

    }
}
