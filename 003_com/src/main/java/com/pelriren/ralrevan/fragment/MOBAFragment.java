/*
 * Settings panel that links a key to the left rocker, the right rocker or the map view, or cancels
 * the link, and stores the choice in a SlotConfig. The selection is held in mode. setMode tears
 * down the outgoing mode's icon, flags and slider before it enables the incoming one and rewrites
 * the introduction text. For the two rocker modes, skillFlags records reverse and exclusive
 * options, shown on icon1 and icon2 for the left rocker and icon3 and icon4 for the right.
 * loadConfig passes the recognised mode types to applyProfile. saveConfig clears the stored
 * profile and writes mode, slider value and flags back, so loadConfig must run first.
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

import app.gameconfig.AppState;
import app.gameconfig.SlotConfig;
import app.overlay.FloatKeyboardManager;

/**
 * The constructor requires a Service Context; apply uses it to reach the application's keyboard
 * overlay.
 */
public class MOBAFragment extends RelativeLayout implements PageConfigurable {
    private final Service service;
    RelativeLayout.LayoutParams layoutParams;

    private SlotConfig profile;
    private int pageIndex;

    /**
     * leftView, rightView and mapView are the row containers whose visibility resetViews sets from
     * AppState.deviceType.
     */
    private View contentView, leftView, rightView, mapView;

    // 0 = cancel, 1 = left rocker, 2 = right rocker, 3 = watch map
    private int mode;
    // bit 1: reverse mode, bit 2: exclusive mode
    private int skillFlags;

    private TextView functionIntro;
    private ImageView cancelIcon;
    private ImageView leftRockerIcon;
    private MySeekbar leftRockerSeekbar;
    private ImageView rightRockerIcon;
    private MySeekbar rightRockerSeekbar;
    private ImageView icon1, icon2, icon3, icon4;
    private ImageView watchMapIcon;
    private MySeekbar mapSeekbar;

    public MOBAFragment(Context context) {
        this(context, null);
    }

    public MOBAFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.mode = 0;
        this.skillFlags = 0;

        // The cast throws ClassCastException for a Context that is not a Service.
        service = ((Service) context);

        // resetViews and bindClicks use views assigned by initViews, so this order must hold.
        initViews(context);
        resetViews();
        bindClicks();
    }

    /**
     * Toggles the bits of slot in skillFlags and updates the icons of the active rocker side;
     * outside modes 1 and 2 it does nothing. It first marks the icons for slot as selected, then
     * clears the slot if all its bits were already set. Example in mode 1: flags 0 and slot 2 mark
     * icon2 and give flags 2; slot 2 again unmarks icon2 and gives flags 0.
     */
    private void toggleSkill(int slot) {
        if (mode == 1) {
            switch (slot) {
                case 1: {
                    icon1.setImageResource(R.mipmap.ic_selected);
                    break;
                }
                case 2: {
                    icon2.setImageResource(R.mipmap.ic_selected);
                    break;
                }
                case 3: {
                    icon1.setImageResource(R.mipmap.ic_selected);
                    icon2.setImageResource(R.mipmap.ic_selected);
                    break;
                }
            }
            // Only the single-bit slots 1 and 2 are cleared here; a slot of 3 with both bits
            // already set leaves the flags and both marked icons unchanged.
            if ((skillFlags & slot) == slot) {
                switch (skillFlags & slot) {
                    case 1: {
                        icon1.setImageResource(R.mipmap.ic_noselect);
                        skillFlags -= slot;
                        break;
                    }
                    case 2: {
                        icon2.setImageResource(R.mipmap.ic_noselect);
                        skillFlags -= slot;
                        break;
                    }
                }
            } else {
                // For a single-bit slot this branch runs only when that bit is clear, so adding it
                // is the same as setting it.
                skillFlags += slot;
            }
        } else if (mode == 2) {
            switch (slot) {
                case 1: {
                    icon3.setImageResource(R.mipmap.ic_selected);
                    break;
                }
                case 2: {
                    icon4.setImageResource(R.mipmap.ic_selected);
                    break;
                }
                case 3: {
                    icon3.setImageResource(R.mipmap.ic_selected);
                    icon4.setImageResource(R.mipmap.ic_selected);
                    break;
                }
            }
            if ((skillFlags & slot) == slot) {
                switch (skillFlags & slot) {
                    case 1: {
                        icon3.setImageResource(R.mipmap.ic_noselect);
                        skillFlags -= slot;
                        break;
                    }
                    case 2: {
                        icon4.setImageResource(R.mipmap.ic_noselect);
                        skillFlags -= slot;
                        break;
                    }
                }
            } else {
                skillFlags += slot;
            }
        }
    }

    private void onCancelClick(View view) {
        setMode(0, true);
    }

    /**
     * reset decides whether a rocker slider left at 0 gets the default of 10. Clicks pass true;
     * applyProfile passes false, so a loaded R of 0 stays 0. Selecting the current mode returns
     * early and changes nothing.
     */
    private void setMode(int mode, boolean reset) {
        if (mode == this.mode) return;

        switch (this.mode) {
            case 0: {
                cancelIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            }
            // Leaving a rocker mode drops its flags and zeroes its slider, so neither survives
            // switching away and back.
            case 1: {
                skillFlags = 0;
                icon1.setImageResource(R.mipmap.ic_noselect);
                icon2.setImageResource(R.mipmap.ic_noselect);
                leftRockerSeekbar.setProgress(0);
                leftRockerIcon.setImageResource(R.mipmap.ic_kongxin);
                leftRockerSeekbar.setEnable(false);
                break;
            }
            case 2: {
                skillFlags = 0;
                icon3.setImageResource(R.mipmap.ic_noselect);
                icon4.setImageResource(R.mipmap.ic_noselect);
                rightRockerSeekbar.setProgress(0);
                rightRockerIcon.setImageResource(R.mipmap.ic_kongxin);
                rightRockerSeekbar.setEnable(false);
                break;
            }
            // Unlike the rocker sliders, the map slider keeps its value when disabled.
            case 3: {
                watchMapIcon.setImageResource(R.mipmap.ic_kongxin);
                mapSeekbar.setEnable(false);
                break;
            }
        }

        switch (mode) {
            case 0: {
                functionIntro.setText(R.string.cancellation_of_skills_model_function_introduce);
                cancelIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            }
            case 1: {
                if (leftRockerSeekbar.getProgress() == 0 && reset) leftRockerSeekbar.setProgress(10);
                functionIntro.setText(R.string.moba_link_left_rocker_function_introduce);
                // The reverse and exclusive explanations are appended below the rocker text,
                // separated by blank lines.
                functionIntro.append("\n\n" + service.getString(R.string.reverse_mode_function_introduce));
                functionIntro.append("\n\n" + service.getString(R.string.exclusive_mode_function_introduce));
                leftRockerIcon.setImageResource(R.mipmap.ic_shixin);
                leftRockerSeekbar.setEnable(true);
                break;
            }
            case 2: {
                if (rightRockerSeekbar.getProgress() == 0 && reset) rightRockerSeekbar.setProgress(10);
                functionIntro.setText(R.string.moba_link_right_rocker_function_introduce);
                functionIntro.append("\n\n" + service.getString(R.string.reverse_mode_function_introduce));
                functionIntro.append("\n\n" + service.getString(R.string.exclusive_mode_function_introduce));
                rightRockerIcon.setImageResource(R.mipmap.ic_shixin);
                rightRockerSeekbar.setEnable(true);
                break;
            }
            // Mode 3 does not touch the introduction text, so the text from the previous mode
            // stays.
            case 3: {
                watchMapIcon.setImageResource(R.mipmap.ic_shixin);
                mapSeekbar.setEnable(true);
                break;
            }
        }

        // Assigned last because the first switch reads the previous value in this.mode.
        this.mode = mode;
    }

    /**
     * Returns to cancel mode and zeroes all three sliders. The mode change runs first, so leaving
     * a rocker mode here also clears its flags and icons.
     */
    private void resetViews() {
        functionIntro.setText(R.string.cancellation_of_skills_model_function_introduce);

        setMode(0, false);

        toggleSkill(0);

        // Rocker values run from 0 to 127 and the map value from 0 to 30.
        leftRockerSeekbar.setRange(0, 127);
        leftRockerSeekbar.setProgress(0);

        rightRockerSeekbar.setRange(0, 127);
        rightRockerSeekbar.setProgress(0);

        mapSeekbar.setRange(0, 30);
        mapSeekbar.setProgress(0);

        // Visibility follows AppState.deviceType: 1 hides right and map, 2 shows all three, 3 hides
        // all three. Any other value leaves visibility unchanged.
        switch (AppState.deviceType) {
            case 1: {
                rightView.setVisibility(GONE);
                mapView.setVisibility(GONE);
                break;
            }
            case 2: {
                rightView.setVisibility(VISIBLE);
                leftView.setVisibility(VISIBLE);
                mapView.setVisibility(VISIBLE);
                break;
            }
            case 3: {
                mapView.setVisibility(GONE);
                rightView.setVisibility(GONE);
                leftView.setVisibility(GONE);
                break;
            }
        }
    }

    /**
     * Each rl_ row is wired to one handler; the four numbered rows route to toggleSkill only in
     * the matching rocker mode.
     */
    private void bindClicks() {
        contentView.findViewById(R.id.rl_cancellation_of_skills_model).setOnClickListener(view -> {
            onCancelClick(view);
        });
        contentView.findViewById(R.id.rl_left_rocker).setOnClickListener(view -> {
            onLeftRockerClick(view);
        });
        contentView.findViewById(R.id.rl_right_rocker).setOnClickListener(view -> {
            onRightRockerClick(view);
        });
        contentView.findViewById(R.id.rl_watch_map).setOnClickListener(view -> {
            onWatchMapClick(view);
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
            onSkill4Click(view);
        });
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.fragment_moba_key, null);
        contentView.setLayoutParams(layoutParams);

        addView(contentView);

        leftView = contentView.findViewById(R.id.rl_left);
        rightView = contentView.findViewById(R.id.rl_right);
        mapView = contentView.findViewById(R.id.rl_map);
        functionIntro = (TextView) contentView.findViewById(R.id.tv_function_introduction);
        cancelIcon = (ImageView) contentView.findViewById(R.id.iv_cancellation_of_skills_model);
        leftRockerIcon = (ImageView) contentView.findViewById(R.id.iv_left_rocker);
        leftRockerSeekbar = contentView.findViewById(R.id.left_rocker_seekbar);
        rightRockerIcon = (ImageView) contentView.findViewById(R.id.iv_right_rocker);
        rightRockerSeekbar = contentView.findViewById(R.id.right_rocker_seekbar);
        watchMapIcon = (ImageView) contentView.findViewById(R.id.iv_watch_map);
        mapSeekbar = contentView.findViewById(R.id.map_seekbar);
        icon1 = contentView.findViewById(R.id.iv_1);
        icon2 = contentView.findViewById(R.id.iv_2);
        icon3 = contentView.findViewById(R.id.iv_3);
        icon4 = contentView.findViewById(R.id.iv_4);
    }

    private void onWatchMapClick(View view) {
        setMode(3, true);
    }

    private void onRightRockerClick(View view) {
        setMode(2, true);
    }

    private void onLeftRockerClick(View view) {
        setMode(1, true);
    }

    /**
     * Left rocker rows: row 1 toggles bit 1 (reverse) and row 2 toggles bit 2 (exclusive).
     */
    private void onSkill1Click(View view) {
        if (mode != 1) return;
        toggleSkill(1);
    }

    private void onSkill2Click(View view) {
        if (mode != 1) return;
        toggleSkill(2);
    }

    /**
     * Right rocker rows use the same two bits, shown on icon3 and icon4.
     */
    private void onSkill3Click(View view) {
        if (mode != 2) return;
        toggleSkill(1);
    }

    private void onSkill4Click(View view) {
        if (mode != 2) return;
        toggleSkill(2);
    }

    /**
     * Sets the slider for the profile's mode before setMode, so the loaded value is in place.
     * Because setMode runs with reset false, a loaded 0 is not replaced by 10.
     */
    private void applyProfile() {
        int mode;
        if (profile.M == ConfigJNIParser.MLKL()) {
            mode = 1;
            leftRockerSeekbar.setProgress(profile.R);
        } else if (profile.M == ConfigJNIParser.MLKR()) {
            mode = 2;
            rightRockerSeekbar.setProgress(profile.R);
        } else if (profile.M == ConfigJNIParser.MRIGHTMAP()) {
            mode = 3;
            mapSeekbar.setProgress(profile.D);
        } else {
            mode = 0;
        }
        setMode(mode, false);
        // P must equal one of the three flag combinations exactly; a P with any other bit maps to
        // no flags. For example, ATTNEATIVE | ATTEXCLUSIVE gives 3, which marks both icons on the
        // active side.
        if (this.mode == 1 || this.mode == 2) {
            int skills;
            if (profile.P == ConfigJNIParser.ATTNEATIVE()) {
                skills = 1;
            } else if (profile.P == ConfigJNIParser.ATTEXCLUSIVE()) {
                skills = 2;
            } else if (profile.P == (ConfigJNIParser.ATTNEATIVE() | ConfigJNIParser.ATTEXCLUSIVE())) {
                skills = 3;
            } else {
                skills = 0;
            }
            // toggleSkill flips bits, so the result matches P when skillFlags is 0 beforehand.
            toggleSkill(skills);
        }
    }

    @Override
    public void resetDefaults() {
        resetViews();
    }

    @Override
    public void apply() {
        FloatKeyboardManager manager = ((RalreVan) service.getApplication()).getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
    }

    @Override
    public void loadConfig(SlotConfig profile, int pageIndex) {
        this.pageIndex = pageIndex;
        this.profile = profile;
        // Other mode types leave the widgets unchanged, but the profile reference is replaced, so
        // saveConfig writes into the new one.
        if (profile.M == ConfigJNIParser.MLKCANCEL()
                || profile.M == ConfigJNIParser.MLKL()
                || profile.M == ConfigJNIParser.MLKR()
                || profile.M == ConfigJNIParser.MRIGHTMAP()) {
            applyProfile();
        }
    }

    @Override
    public void saveConfig() {
        // Writes into the profile from loadConfig, so this throws a NullPointerException if
        // loadConfig never ran.
        profile.pageIndex = pageIndex;
        profile.clear();
        switch (mode) {
            case 1: {
                profile.M = ConfigJNIParser.MLKL();
                profile.R = leftRockerSeekbar.getProgress();
                break;
            }
            case 2: {
                profile.M = ConfigJNIParser.MLKR();
                profile.R = rightRockerSeekbar.getProgress();
                break;
            }
            case 3: {
                profile.M = ConfigJNIParser.MRIGHTMAP();
                // Map mode also stores ATTDOWN in P. The flag block below skips mode 3, so this P
                // is not changed.
                profile.P = ConfigJNIParser.ATTDOWN();
                profile.D = mapSeekbar.getProgress();
                break;
            }
            case 0: {
                profile.M = ConfigJNIParser.MLKCANCEL();
                break;
            }
        }
        // Flags are ORed onto P after the mode fields. skillFlags 1, 2 and 3 map to ATTNEATIVE,
        // ATTEXCLUSIVE and both, the inverse of applyProfile; any other value adds nothing.
        if (this.mode == 1 || this.mode == 2) {
            switch (skillFlags) {
                case 1: {
                    profile.P |= ConfigJNIParser.ATTNEATIVE();
                    break;
                }
                case 2: {
                    profile.P |= ConfigJNIParser.ATTEXCLUSIVE();
                    break;
                }
                case 3: {
                    profile.P |= ConfigJNIParser.ATTNEATIVE();
                    profile.P |= ConfigJNIParser.ATTEXCLUSIVE();
                    break;
                }
            }
        }
    }
}
