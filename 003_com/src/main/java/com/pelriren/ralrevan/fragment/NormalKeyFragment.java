/*
 * Builds a settings page, itself a RelativeLayout, where the user picks one of six key behaviours
 * for a slot, sets that behaviour's option bits and timing sliders, and has the result written
 * into a SlotConfig. The constructor inflates the layout, resets every control and then wires the
 * click handlers. loadConfig stores the config and, for the four M values it handles,
 * refreshFromConfig decodes M, P and D into the mode field, the four flag fields and the seekbars.
 * Clicks change the mode through switchMode or toggle bits in the active mode's flag field, and
 * saveConfig encodes mode, flags and slider progress back into M, P and D. resetAll,
 * refreshFromConfig and saveConfig all read AppState.deviceType to choose between the packed
 * duration/reset sliders and the single old-duration sliders, so all three must see the same
 * value.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.ralrevan.widget.SlowScrollView;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.overlay.FloatKeyboardManager;
import app.overlay.FloatToast;
import app.gameconfig.SlotConfig;
import app.gameconfig.AppState;

/**
 * 普通键模式页。<br>
 * 负责展示普通键/连点/按下/抬起/联动鼠标等模式图标与时长滑块，并通过
 * {@link SlotConfig} 读写按键配置。
 */
public class NormalKeyFragment extends RelativeLayout implements PageConfigurable {
    /**
     * Icon for mode 1. switchMode sets ic_shixin when this mode becomes active and ic_kongxin when
     * it is left; the five icons below follow the same rule for modes 2, 3, 4, 5 and 0 in that
     * order.
     */
    private ImageView continuousClickIcon;
    private ImageView pressClickIcon;
    private ImageView liftUpClickIcon;
    private ImageView pressUpClickIcon;
    private ImageView linkMousePointIcon;
    private ImageView normalKeyIcon;
    /**
     * Duration slider for mode 3 when deviceType is 0, with range 0–200. Its progress is stored in
     * the low byte of D.
     */
    private MySeekbar durationSeekbar1;
    /**
     * Duration slider for mode 4 when deviceType is 0. It is packed into D the same way as
     * durationSeekbar1.
     */
    private MySeekbar durationSeekbar2;
    /**
     * Reset-time sliders for modes 2, 3 and 4 (this one and the next two), with range 0–33. Their
     * progress is stored shifted left by 8 in D, above the duration byte.
     */
    private MySeekbar resetTimeSeekbar1;
    private MySeekbar resetTimeSeekbar2;
    private MySeekbar resetTimeSeekbar3;
    /**
     * Text that switchMode replaces with the description string of whichever mode becomes active.
     */
    private TextView functionIntroductionText;
    private SlowScrollView rootScrollView;
    /**
     * Slider for mode 1, with range 0–33. Its progress is stored in D unshifted.
     */
    private MySeekbar continuousClickSeekbar;
    /**
     * Duration slider for mode 2 when deviceType is 0, with range 0–200. It supplies the low byte
     * of D.
     */
    private MySeekbar durationSeekbar;
    /**
     * Toggles for mode 0 (this one and the next three). They map to normalFlags bits 8 and 16
     * here, and to bits 64 and 32 for the WASD and mouse reset icons.
     */
    private ImageView pressPreventAngleIcon;
    private ImageView liftPreventAngleIcon;
    private ImageView resetWasdIcon;
    private ImageView resetMouseIcon;
    /**
     * Reset slider for mode 0, with range 0–33. saveConfig stores its progress as progress << 8,
     * so the low byte of D stays 0.
     */
    private MySeekbar normalResetSeekbar;
    /**
     * Reset toggles for mode 2 (…1), mode 3 (…2) and mode 4 (…3). Each pair flips bits 64 and 32
     * in the flag field of its own mode.
     */
    private ImageView resetWasdIcon1;
    private ImageView resetMouseIcon1;
    private ImageView resetWasdIcon2;
    private ImageView resetMouseIcon2;
    private ImageView resetWasdIcon3;
    private ImageView resetMouseIcon3;
    /**
     * The constructing context, cast to Service. It is used to show toasts and to reach the
     * application in apply.
     */
    private Service service;
    /**
     * Active mode: 0 normal, 1 continuous click, 2 press, 3 lift, 4 press-and-lift, 5 link mouse.
     * switchMode compares against this value to decide which views to restore.
     */
    private int mode = 0;
    /**
     * Mode-0 option bits: 8 and 16 for the two prevent-angle toggles, 32 for mouse reset, 64 for
     * WASD reset. saveConfig copies it into P unchanged.
     */
    private int normalFlags = 0;
    /**
     * Option bits for modes 2, 3 and 4. refreshFromConfig loads them as P & 0x78, so they can also
     * carry bits 8 and 16 that saveConfig ORs in; the icons toggle only 32 and 64.
     */
    private int triggerFlagsDown = 0;
    private int triggerFlagsUp = 0;
    private int triggerFlagsLift = 0;
    /**
     * Slot index from loadConfig. saveConfig writes it into config.pageIndex.
     */
    private int position;
    /**
     * Set only by loadConfig. saveConfig and refreshFromConfig dereference it, so loadConfig must
     * run first or those calls throw a NullPointerException.
     */
    private SlotConfig config;
    /**
     * Both -1 values are MATCH_PARENT, so the inflated scroll view fills this layout.
     */
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    /**
     * Rows and description block that resetAll shows only when deviceType is 0.
     */
    private View rowLayout1;
    private View rowLayout2;
    private View rowLayout3;
    private View rowLayout4;
    private View oldDescriptionLayout;
    /**
     * Single-duration sliders and labels for modes 2, 3 and 4. resetAll shows them only when
     * deviceType is not 0, and each slider's whole progress is stored as D.
     */
    private MySeekbar oldDurationSeekbar1;
    private TextView oldDurationText1;
    private MySeekbar oldDurationSeekbar2;
    private TextView oldDurationText2;
    private MySeekbar oldDurationSeekbar3;
    private TextView oldDurationText3;

    /**
     * Passes a null AttributeSet so that both constructors go through the same setup.
     */
    public NormalKeyFragment(Context context) {
        this(context, null);
    }

    private void bindViews(Context context) {
        // Inflated with no parent and then added explicitly with the match-parent params. The
        // layout root must be a SlowScrollView or this cast throws.
        rootScrollView = (SlowScrollView) inflate(context, R.layout.fragment_normal_key, null);
        rootScrollView.setLayoutParams(layoutParams);
        addView(rootScrollView);
        // Every lookup searches the inflated tree. A missing id leaves its field null, and the
        // first resetAll call on that field then throws.
        functionIntroductionText = rootScrollView.findViewById(R.id.tv_function_introduction);
        normalKeyIcon = rootScrollView.findViewById(R.id.iv_normal_key_mode);
        continuousClickIcon = rootScrollView.findViewById(R.id.iv_continuous_click);
        pressClickIcon = rootScrollView.findViewById(R.id.iv_press_click);
        liftUpClickIcon = rootScrollView.findViewById(R.id.iv_lift_up_click);
        pressUpClickIcon = rootScrollView.findViewById(R.id.iv_press_up_click);
        linkMousePointIcon = rootScrollView.findViewById(R.id.iv_link_mouse_point);
        continuousClickSeekbar = rootScrollView.findViewById(R.id.continuous_click_seekbar);
        durationSeekbar = rootScrollView.findViewById(R.id.duration_seekbar);
        durationSeekbar1 = rootScrollView.findViewById(R.id.duration_seekbar_1);
        durationSeekbar2 = rootScrollView.findViewById(R.id.duration_seekbar_2);
        pressPreventAngleIcon = rootScrollView.findViewById(R.id.iv_press_to_prevent_visual_angle_failure);
        liftPreventAngleIcon = rootScrollView.findViewById(R.id.iv_lift_to_prevent_failure_of_visual_angle);
        resetWasdIcon = rootScrollView.findViewById(R.id.iv_reset_wasd);
        resetMouseIcon = rootScrollView.findViewById(R.id.iv_reset_mouse);
        normalResetSeekbar = rootScrollView.findViewById(R.id.resettime_seekbar);
        resetWasdIcon1 = rootScrollView.findViewById(R.id.iv_reset_wasd_1);
        resetMouseIcon1 = rootScrollView.findViewById(R.id.iv_reset_mouse_1);
        resetTimeSeekbar1 = rootScrollView.findViewById(R.id.resettime_seekbar_1);
        resetWasdIcon2 = rootScrollView.findViewById(R.id.iv_reset_wasd_2);
        resetMouseIcon2 = rootScrollView.findViewById(R.id.iv_reset_mouse_2);
        resetTimeSeekbar2 = rootScrollView.findViewById(R.id.resettime_seekbar_2);
        resetWasdIcon3 = rootScrollView.findViewById(R.id.iv_reset_wasd_3);
        resetMouseIcon3 = rootScrollView.findViewById(R.id.iv_reset_mouse_3);
        resetTimeSeekbar3 = rootScrollView.findViewById(R.id.resettime_seekbar_3);
        rowLayout1 = rootScrollView.findViewById(R.id.rl_1);
        rowLayout2 = rootScrollView.findViewById(R.id.rl_2);
        rowLayout3 = rootScrollView.findViewById(R.id.rl_3);
        rowLayout4 = rootScrollView.findViewById(R.id.rl_4);
        oldDescriptionLayout = rootScrollView.findViewById(R.id.ll_description_old);
        oldDurationSeekbar1 = rootScrollView.findViewById(R.id.old_duration_seekbar_1);
        oldDurationText1 = rootScrollView.findViewById(R.id.tv_old_duration_1);
        oldDurationSeekbar2 = rootScrollView.findViewById(R.id.old_duration_seekbar_2);
        oldDurationText2 = rootScrollView.findViewById(R.id.tv_old_duration_2);
        oldDurationSeekbar3 = rootScrollView.findViewById(R.id.old_duration_seekbar_3);
        oldDurationText3 = rootScrollView.findViewById(R.id.tv_old_duration_3);
    }

    public NormalKeyFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The context must be a Service, or this cast throws a ClassCastException. Order matters
        // here: bindViews fills the fields that resetAll and setupClickListeners use.
        service = (Service) context;
        bindViews(context);
        resetAll();
        setupClickListeners();
    }

    private void setupClickListeners() {
        // Each mode row passes showHint true, so a user click can trigger the mode-1 default and
        // its toast, which a config load cannot.
        rootScrollView.findViewById(R.id.rl_normal_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(0, true);
            }
        });
        rootScrollView.findViewById(R.id.rl_continuous_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(1, true);
            }
        });
        rootScrollView.findViewById(R.id.rl_press_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(2, true);
            }
        });
        rootScrollView.findViewById(R.id.rl_lift_up_click).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switchMode(3, true);
            }
        });
        rootScrollView.findViewById(R.id.rl_press_up_click).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switchMode(4, true);
            }
        });
        // Mode 5 goes through a method reference instead of an inner class, but it lands on the
        // same switchMode call.
        rootScrollView.findViewById(R.id.rl_link_mouse_click).setOnClickListener(view -> onLinkMouseClicked(view));
        // Each toggle tests its bit before adding or subtracting it, so the value never carries
        // into other bits. For example, normalFlags 40 (8|32) with bit 8 set becomes 32. Clicks
        // made while another mode is active are ignored and leave the icon unchanged.
        pressPreventAngleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    if ((normalFlags & 8) == 8) {
                        pressPreventAngleIcon.setImageResource(R.mipmap.ic_noselect);
                        normalFlags -= 8;
                    } else {
                        pressPreventAngleIcon.setImageResource(R.mipmap.ic_selected);
                        normalFlags += 8;
                    }
                }
            }
        });
        liftPreventAngleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    if ((normalFlags & 16) == 16) {
                        liftPreventAngleIcon.setImageResource(R.mipmap.ic_noselect);
                        normalFlags -= 16;
                    } else {
                        liftPreventAngleIcon.setImageResource(R.mipmap.ic_selected);
                        normalFlags += 16;
                    }
                }
            }
        });
        // Bit 64 goes with the WASD reset icon and bit 32 with the mouse reset icon. The mode-2, 3
        // and 4 toggles below use the same pairing.
        resetWasdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    if ((normalFlags & 64) == 64) {
                        resetWasdIcon.setImageResource(R.mipmap.ic_noselect);
                        normalFlags -= 64;
                    } else {
                        resetWasdIcon.setImageResource(R.mipmap.ic_selected);
                        normalFlags += 64;
                    }
                }
            }
        });
        resetMouseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    if ((normalFlags & 32) == 32) {
                        resetMouseIcon.setImageResource(R.mipmap.ic_noselect);
                        normalFlags -= 32;
                    } else {
                        resetMouseIcon.setImageResource(R.mipmap.ic_selected);
                        normalFlags += 32;
                    }
                }
            }
        });
        // This handler acts only in mode 2 and edits only triggerFlagsDown. The pairs below do the
        // same for mode 3 with triggerFlagsUp and mode 4 with triggerFlagsLift.
        resetWasdIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2) {
                    if ((triggerFlagsDown & 64) == 64) {
                        resetWasdIcon1.setImageResource(R.mipmap.ic_noselect);
                        triggerFlagsDown -= 64;
                    } else {
                        resetWasdIcon1.setImageResource(R.mipmap.ic_selected);
                        triggerFlagsDown += 64;
                    }
                }
            }
        });
        resetMouseIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2) {
                    if ((triggerFlagsDown & 32) == 32) {
                        resetMouseIcon1.setImageResource(R.mipmap.ic_noselect);
                        triggerFlagsDown -= 32;
                    } else {
                        resetMouseIcon1.setImageResource(R.mipmap.ic_selected);
                        triggerFlagsDown += 32;
                    }
                }
            }
        });
        resetWasdIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 3) {
                    if ((triggerFlagsUp & 64) == 64) {
                        resetWasdIcon2.setImageResource(R.mipmap.ic_noselect);
                        triggerFlagsUp -= 64;
                    } else {
                        resetWasdIcon2.setImageResource(R.mipmap.ic_selected);
                        triggerFlagsUp += 64;
                    }
                }
            }
        });
        resetMouseIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 3) {
                    if ((triggerFlagsUp & 32) == 32) {
                        resetMouseIcon2.setImageResource(R.mipmap.ic_noselect);
                        triggerFlagsUp -= 32;
                    } else {
                        resetMouseIcon2.setImageResource(R.mipmap.ic_selected);
                        triggerFlagsUp += 32;
                    }
                }
            }
        });
        resetWasdIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 4) {
                    if ((triggerFlagsLift & 64) == 64) {
                        resetWasdIcon3.setImageResource(R.mipmap.ic_noselect);
                        triggerFlagsLift -= 64;
                    } else {
                        resetWasdIcon3.setImageResource(R.mipmap.ic_selected);
                        triggerFlagsLift += 64;
                    }
                }
            }
        });
        resetMouseIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 4) {
                    if ((triggerFlagsLift & 32) == 32) {
                        resetMouseIcon3.setImageResource(R.mipmap.ic_noselect);
                        triggerFlagsLift -= 32;
                    } else {
                        resetMouseIcon3.setImageResource(R.mipmap.ic_selected);
                        triggerFlagsLift += 32;
                    }
                }
            }
        });
    }

    private void onLinkMouseClicked(View view) {
        switchMode(5, true);
    }

    /**
     * Decodes config into the controls, then activates the resulting mode without the hint. Icons
     * are only ever set to ic_selected here, while resetAll sets all of them to ic_noselect, so a
     * cleared bit shows correctly only if a reset ran before this.
     */
    private void refreshFromConfig() {
        int modeIndex = 0;
        // The mode index stays 0 when M matches none of the four branches. loadConfig filters such
        // values out before calling this.
        if (config.M == ConfigJNIParser.MKEYNORMAL()) {
            modeIndex = 0;
            normalFlags = config.P;
            if ((normalFlags & 8) == 8) {
                pressPreventAngleIcon.setImageResource(R.mipmap.ic_selected);
            }
            if ((normalFlags & 16) == 16) {
                liftPreventAngleIcon.setImageResource(R.mipmap.ic_selected);
            }
            if ((normalFlags & 64) == 64) {
                resetWasdIcon.setImageResource(R.mipmap.ic_selected);
            }
            if ((normalFlags & 32) == 32) {
                resetMouseIcon.setImageResource(R.mipmap.ic_selected);
            }
            // D keeps the reset progress above the low byte. For example, D 2560 gives 2560 >> 8 =
            // 10.
            normalResetSeekbar.setProgress(this.config.D >> 8);
        } else if (config.M == ConfigJNIParser.MKEYAUTO()) {
            modeIndex = 1;
            // Mode 1 stores D unshifted, so it is handed to the 0–33 slider directly.
            continuousClickSeekbar.setProgress(config.D);
        } else if (config.M == ConfigJNIParser.MKEYTRI()) {
            // trigger type without the reset/angle option bits
            int triggerType = config.P & ~0x78;
            // P values with ATTDOWN alone select mode 2 and those with ATTUP alone select mode 3.
            // Any other remainder, including the ATTUP | ATTDOWN that saveConfig writes for mode
            // 4, falls through to mode 4.
            if (triggerType == ConfigJNIParser.ATTDOWN()) {
                modeIndex = 2;
                triggerFlagsDown = config.P & 0x78;
                // The seekbars read here must match the deviceType branch saveConfig used. Otherwise
                // the packed value is split, or left whole, the wrong way.
                if (AppState.deviceType == 0) {
                    resetTimeSeekbar1.setProgress(config.D >> 8);
                    durationSeekbar.setProgress(config.D & 0xFF);
                } else {
                    oldDurationSeekbar1.setProgress(config.D);
                }
                // Only bits 64 and 32 have icons here, while bits 8 and 16 stay in the flag field
                // without display.
                if ((triggerFlagsDown & 64) == 64) {
                    resetWasdIcon1.setImageResource(R.mipmap.ic_selected);
                }
                if ((triggerFlagsDown & 32) == 32) {
                    resetMouseIcon1.setImageResource(R.mipmap.ic_selected);
                }
            } else if (triggerType == ConfigJNIParser.ATTUP()) {
                // Same decoding as mode 2, but into the lift-mode sliders and triggerFlagsUp.
                modeIndex = 3;
                triggerFlagsUp = config.P & 0x78;
                if (AppState.deviceType == 0) {
                    resetTimeSeekbar2.setProgress(config.D >> 8);
                    durationSeekbar1.setProgress(config.D & 0xFF);
                } else {
                    oldDurationSeekbar2.setProgress(config.D);
                }
                if ((triggerFlagsUp & 64) == 64) {
                    resetWasdIcon2.setImageResource(R.mipmap.ic_selected);
                }
                if ((triggerFlagsUp & 32) == 32) {
                    resetMouseIcon2.setImageResource(R.mipmap.ic_selected);
                }
            } else {
                // Same decoding again, for the press-and-lift sliders and triggerFlagsLift.
                modeIndex = 4;
                triggerFlagsLift = config.P & 0x78;
                if (AppState.deviceType == 0) {
                    resetTimeSeekbar3.setProgress(config.D >> 8);
                    durationSeekbar2.setProgress(config.D & 0xFF);
                } else {
                    oldDurationSeekbar3.setProgress(config.D);
                }
                if ((triggerFlagsLift & 64) == 64) {
                    resetWasdIcon3.setImageResource(R.mipmap.ic_selected);
                }
                if ((triggerFlagsLift & 32) == 32) {
                    resetMouseIcon3.setImageResource(R.mipmap.ic_selected);
                }
            }
        } else if (config.M == ConfigJNIParser.MLKMOUSE()) {
            modeIndex = 5;
        }
        // showHint is false, so a stored mode-1 value of 0 is shown as 0 rather than being
        // replaced by 30.
        switchMode(modeIndex, false);
        updateModeHint(modeIndex);
    }

    private void updateModeHint(int mode) {
    }

    /**
     * First returns the current mode's icon to ic_kongxin and disables its sliders, then fills in
     * the target mode's icon, enables its sliders and sets its description. The old-duration and
     * packed sliders of a mode are enabled together, whichever set is visible.
     */
    private void switchMode(int targetMode, boolean showHint) {
        // On a fresh instance mode is already 0, so the resetAll call from the constructor returns
        // here without touching the mode-0 icon, text or slider.
        if (this.mode == targetMode) {
            return;
        }
        // restore previous mode icon + disable its seekbars
        switch (mode) {
            case 0:
                normalKeyIcon.setImageResource(R.mipmap.ic_kongxin);
                normalResetSeekbar.setEnable(false);
                break;
            case 1:
                continuousClickIcon.setImageResource(R.mipmap.ic_kongxin);
                continuousClickSeekbar.setEnable(false);
                break;
            case 2:
                pressClickIcon.setImageResource(R.mipmap.ic_kongxin);
                durationSeekbar.setEnable(false);
                resetTimeSeekbar1.setEnable(false);
                oldDurationSeekbar1.setEnable(false);
                break;
            case 3:
                liftUpClickIcon.setImageResource(R.mipmap.ic_kongxin);
                durationSeekbar1.setEnable(false);
                resetTimeSeekbar2.setEnable(false);
                oldDurationSeekbar2.setEnable(false);
                break;
            case 4:
                pressUpClickIcon.setImageResource(R.mipmap.ic_kongxin);
                durationSeekbar2.setEnable(false);
                resetTimeSeekbar3.setEnable(false);
                oldDurationSeekbar3.setEnable(false);
                break;
            case 5:
                linkMousePointIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
        }
        // activate new mode
        switch (targetMode) {
            case 0:
                functionIntroductionText.setText(R.string.normalkey_function_introduce);
                normalKeyIcon.setImageResource(R.mipmap.ic_shixin);
                normalResetSeekbar.setEnable(true);
                break;
            case 1:
                // When the user enters mode 1 with the slider at 0, it is set to 30 of its 0–33
                // range and a long toast is shown.
                if (showHint && continuousClickSeekbar.getProgress() == 0) {
                    continuousClickSeekbar.setProgress(30);
                    FloatToast.makeText(service, R.string.fenghao_tip, Toast.LENGTH_LONG).show();
                }
                functionIntroductionText.setText(R.string.continuous_click_function_introduce);
                continuousClickIcon.setImageResource(R.mipmap.ic_shixin);
                continuousClickSeekbar.setEnable(true);
                break;
            case 2:
                functionIntroductionText.setText(R.string.press_click_function_introduce);
                pressClickIcon.setImageResource(R.mipmap.ic_shixin);
                durationSeekbar.setEnable(true);
                resetTimeSeekbar1.setEnable(true);
                oldDurationSeekbar1.setEnable(true);
                break;
            case 3:
                functionIntroductionText.setText(R.string.lift_up_click_function_introduce);
                liftUpClickIcon.setImageResource(R.mipmap.ic_shixin);
                durationSeekbar1.setEnable(true);
                resetTimeSeekbar2.setEnable(true);
                oldDurationSeekbar2.setEnable(true);
                break;
            case 4:
                functionIntroductionText.setText(R.string.press_up_click_function_introduce);
                pressUpClickIcon.setImageResource(R.mipmap.ic_shixin);
                durationSeekbar2.setEnable(true);
                resetTimeSeekbar3.setEnable(true);
                oldDurationSeekbar3.setEnable(true);
                break;
            case 5:
                functionIntroductionText.setText(R.string.link_mouse_point_function_introduce);
                linkMousePointIcon.setImageResource(R.mipmap.ic_shixin);
                break;
        }
        // Assigned last, because the first switch must still see the mode being left.
        mode = targetMode;
    }

    /**
     * Clears all four flag fields, returns to mode 0, sets ranges, units and zero progress on
     * every slider, sets every toggle icon to ic_noselect, and then applies the deviceType layout.
     */
    private void resetAll() {
        // The flags are zeroed before switchMode so that no bits from the previous mode remain.
        normalFlags = 0;
        triggerFlagsDown = 0;
        triggerFlagsUp = 0;
        triggerFlagsLift = 0;
        switchMode(0, false);
        updateModeHint(0);
        // The 0–33 range here matches the 30 that switchMode puts in as the mode-1 default.
        continuousClickSeekbar.setRange(0, 33);
        continuousClickSeekbar.setProgress(0);
        oldDurationSeekbar1.setUnit(0.03);
        oldDurationSeekbar1.setUnitName("s");
        oldDurationSeekbar1.setRange(0, 200);
        oldDurationSeekbar1.setProgress(0);
        oldDurationSeekbar2.setUnit(0.03);
        oldDurationSeekbar2.setUnitName("s");
        oldDurationSeekbar2.setRange(0, 200);
        oldDurationSeekbar2.setProgress(0);
        oldDurationSeekbar3.setUnit(0.03);
        oldDurationSeekbar3.setUnitName("s");
        oldDurationSeekbar3.setRange(0, 200);
        oldDurationSeekbar3.setProgress(0);
        durationSeekbar.setUnit(0.03);
        durationSeekbar.setUnitName("s");
        durationSeekbar.setRange(0, 200);
        durationSeekbar.setProgress(0);
        durationSeekbar1.setUnit(0.03);
        durationSeekbar1.setUnitName("s");
        durationSeekbar1.setRange(0, 200);
        durationSeekbar1.setProgress(0);
        durationSeekbar2.setUnit(0.03);
        durationSeekbar2.setUnitName("s");
        durationSeekbar2.setRange(0, 200);
        durationSeekbar2.setProgress(0);
        pressPreventAngleIcon.setImageResource(R.mipmap.ic_noselect);
        liftPreventAngleIcon.setImageResource(R.mipmap.ic_noselect);
        resetWasdIcon.setImageResource(R.mipmap.ic_noselect);
        resetMouseIcon.setImageResource(R.mipmap.ic_noselect);
        resetWasdIcon1.setImageResource(R.mipmap.ic_noselect);
        resetMouseIcon1.setImageResource(R.mipmap.ic_noselect);
        resetWasdIcon2.setImageResource(R.mipmap.ic_noselect);
        resetMouseIcon2.setImageResource(R.mipmap.ic_noselect);
        resetWasdIcon3.setImageResource(R.mipmap.ic_noselect);
        resetMouseIcon3.setImageResource(R.mipmap.ic_noselect);
        normalResetSeekbar.setRange(0, 33);
        normalResetSeekbar.setUnit(0.03);
        normalResetSeekbar.setUnitName("s");
        normalResetSeekbar.setProgress(0);
        resetTimeSeekbar1.setRange(0, 33);
        resetTimeSeekbar1.setUnit(0.03);
        resetTimeSeekbar1.setUnitName("s");
        resetTimeSeekbar1.setProgress(0);
        resetTimeSeekbar2.setRange(0, 33);
        resetTimeSeekbar2.setUnit(0.03);
        resetTimeSeekbar2.setUnitName("s");
        resetTimeSeekbar2.setProgress(0);
        resetTimeSeekbar3.setRange(0, 33);
        resetTimeSeekbar3.setUnit(0.03);
        resetTimeSeekbar3.setUnitName("s");
        resetTimeSeekbar3.setProgress(0);
        // With deviceType 0, the link-mouse option, rows rl_1 to rl_4 and the description block are
        // shown, and the old single-duration controls are hidden. Any other deviceType shows the
        // reverse. This choice is made only here, so a change to deviceType takes effect on the next
        // reset.
        if (AppState.deviceType == 0) {
            rootScrollView.findViewById(R.id.rl_link_mouse_click).setVisibility(View.VISIBLE);
            rowLayout1.setVisibility(View.VISIBLE);
            rowLayout2.setVisibility(View.VISIBLE);
            rowLayout3.setVisibility(View.VISIBLE);
            rowLayout4.setVisibility(View.VISIBLE);
            oldDescriptionLayout.setVisibility(View.VISIBLE);
            oldDurationText1.setVisibility(View.GONE);
            oldDurationSeekbar1.setVisibility(View.GONE);
            oldDurationText2.setVisibility(View.GONE);
            oldDurationSeekbar2.setVisibility(View.GONE);
            oldDurationText3.setVisibility(View.GONE);
            oldDurationSeekbar3.setVisibility(View.GONE);
            return;
        }
        rootScrollView.findViewById(R.id.rl_link_mouse_click).setVisibility(View.GONE);
        rowLayout1.setVisibility(View.GONE);
        rowLayout2.setVisibility(View.GONE);
        rowLayout3.setVisibility(View.GONE);
        rowLayout4.setVisibility(View.GONE);
        oldDescriptionLayout.setVisibility(View.GONE);
        oldDurationText1.setVisibility(View.VISIBLE);
        oldDurationSeekbar1.setVisibility(View.VISIBLE);
        oldDurationText2.setVisibility(View.VISIBLE);
        oldDurationSeekbar2.setVisibility(View.VISIBLE);
        oldDurationText3.setVisibility(View.VISIBLE);
        oldDurationSeekbar3.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetDefaults() {
        resetAll();
    }

    @Override
    public void loadConfig(SlotConfig config, int position) {
        this.position = position;
        this.config = config;
        // For any other M, the controls keep whatever state they had before.
        if (config.M != ConfigJNIParser.MKEYNORMAL()
                && this.config.M != ConfigJNIParser.MKEYAUTO()
                && this.config.M != ConfigJNIParser.MKEYTRI()
                && this.config.M != ConfigJNIParser.MLKMOUSE()) {
            return;
        }
        refreshFromConfig();
    }

    @Override
    public void saveConfig() {
        config.pageIndex = position;
        config.clear();
        switch (this.mode) {
            case 0:
                config.M = ConfigJNIParser.MKEYNORMAL();
                config.P = normalFlags;
                // For example, progress 10 gives D = 10 << 8 = 2560, which refreshFromConfig turns
                // back into 10.
                config.D = normalResetSeekbar.getProgress() << 8;
                return;
            case 1:
                config.M = ConfigJNIParser.MKEYAUTO();
                config.D = continuousClickSeekbar.getProgress();
                return;
            case 2:
                config.M = ConfigJNIParser.MKEYTRI();
                // Bit 8 is always added for mode 2 on top of the user's reset bits, and bit 16 for
                // mode 3. Mode 4 carries both bits alongside ATTUP | ATTDOWN. All of these are
                // later removed by the & ~0x78 mask in refreshFromConfig.
                config.P = ConfigJNIParser.ATTDOWN() | triggerFlagsDown | 8;
                // With deviceType 0, the low byte holds the duration progress (0–200, so it fits in
                // 8 bits) and the reset time progress (0–33) sits above it. For example, duration
                // 100 and reset 10 give 100 | (10 << 8) = 2660, which refreshFromConfig splits
                // back with & 0xFF and >> 8. With any other deviceType, the single old-duration
                // progress is stored as the whole value.
                config.D = AppState.deviceType != 0
                        ? oldDurationSeekbar1.getProgress()
                        : durationSeekbar.getProgress() | (resetTimeSeekbar1.getProgress() << 8);
                return;
            case 3:
                config.M = ConfigJNIParser.MKEYTRI();
                // Same packing as mode 2, using the lift-mode sliders and triggerFlagsUp.
                config.P = ConfigJNIParser.ATTUP() | triggerFlagsUp | 0x10;
                config.D = AppState.deviceType != 0
                        ? oldDurationSeekbar2.getProgress()
                        : durationSeekbar1.getProgress() | (resetTimeSeekbar2.getProgress() << 8);
                return;
            case 4:
                config.M = ConfigJNIParser.MKEYTRI();
                // Same packing again, using the press-and-lift sliders and triggerFlagsLift.
                config.P = ConfigJNIParser.ATTUP() | ConfigJNIParser.ATTDOWN() | triggerFlagsLift | 8 | 0x10;
                config.D = AppState.deviceType != 0
                        ? oldDurationSeekbar3.getProgress()
                        : durationSeekbar2.getProgress() | (resetTimeSeekbar3.getProgress() << 8);
                return;
            case 5:
                config.M = ConfigJNIParser.MLKMOUSE();
                // Mode 5 stores ATTUP in P and leaves D as clear() set it.
                config.P = ConfigJNIParser.ATTUP();
                return;
            default:
                return;
        }
    }

    @Override
    public void apply() {
        FloatKeyboardManager fKeyBoardUtils = ((RalreVan) service.getApplication()).getFloatViewService().getKeyboardManager();
        fKeyBoardUtils.hideViews();
        fKeyBoardUtils.show(true, true);
        // Only slider progress is zeroed here. The mode and flag fields keep their values, so a
        // saveConfig without a new loadConfig would write the current flags with zero timings.
        continuousClickSeekbar.setProgress(0);
        oldDurationSeekbar1.setProgress(0);
        oldDurationSeekbar2.setProgress(0);
        oldDurationSeekbar3.setProgress(0);
        durationSeekbar.setProgress(0);
        durationSeekbar1.setProgress(0);
        durationSeekbar2.setProgress(0);
        normalResetSeekbar.setProgress(0);
        resetTimeSeekbar1.setProgress(0);
        resetTimeSeekbar2.setProgress(0);
        resetTimeSeekbar3.setProgress(0);
    }
}
