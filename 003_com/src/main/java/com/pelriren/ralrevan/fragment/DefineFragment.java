/*
 * Presents a key-definition panel where one key is set to normal press, a screen slide in one of
 * eight directions, a left or right rocker link, or a mouse-pointing link, and converts those
 * choices to and from a SlotConfig. loadConfig stores the config and page index and calls
 * loadFromPage, which unpacks the D, M, P and R fields into seekbars and selections through the
 * same setters the click handlers use. saveConfig clears the config and packs the widgets back
 * into those fields. The setters keep keyType, slideDirection, rockerMode, rockerOptionMask,
 * skillMode and reverseMode in step with the icons, hollowing the old choice before filling the
 * new one. saveConfig needs loadConfig to have run first, since pageData is assigned only there.
 */
package com.pelriren.ralrevan.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.gameconfig.AppState;
import app.gameconfig.SlotConfig;

/**
 * Each of keyType, slideDirection, rockerMode and skillMode records which icon is filled, and its
 * setter reads the old value to hollow that icon, so assigning one of these fields directly needs
 * the icons reset as well, as resetAll does before zeroing rockerMode and skillMode.
 */
public class DefineFragment extends RelativeLayout implements PageConfigurable {
    private Context context;
    private View rootView;
    /**
     * Makes the inflated layout fill this container in both directions.
     */
    private RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private View linkMouseLayout;
    private ImageView linkMouseIcon;
    private View mouseLayout;
    private MySeekbar linkMouseSeekbar;
    private MySeekbar skillSeekbar;
    private TextView functionIntroText;

    private MySeekbar intervalSeekbar;
    private MySeekbar durationSeekbar;
    private ImageView normalPressIcon;
    private ImageView slidingIcon;
    private ImageView rockerIcon;
    private View slidingLayout;
    private View rockerLayout;
    private ImageView upIcon;
    private ImageView downIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView leftUpIcon;
    private ImageView leftDownIcon;
    private ImageView rightUpIcon;
    private ImageView rightDownIcon;
    private MySeekbar upStep;
    private MySeekbar downStep;
    private MySeekbar leftStep;
    private MySeekbar rightStep;
    private MySeekbar leftUpStep;
    private MySeekbar leftDownStep;
    private MySeekbar rightUpStep;
    private MySeekbar rightDownStep;
    /**
     * Slide direction code: -1 none, 0 up, 1 down, 2 left, 3 right, 4 left-up, 5 right-up, 6
     * left-down, 7 right-down, matching the click handlers and the intro strings chosen in
     * setSlideDirection.
     */
    private int slideDirection = -1;
    private ImageView leftRockerIcon;
    private MySeekbar leftRockerSeekbar;
    private ImageView rightRockerIcon;
    private MySeekbar rightRockerSeekbar;
    /**
     * Active rocker side: 0 none, 1 left, 2 right; saveConfig maps 1 to MLKL and 2 to MLKR.
     */
    private int rockerMode = 0;
    private ImageView linkOption1Icon;
    private ImageView linkOption2Icon;
    private ImageView rightLinkOption1Icon;
    private ImageView rightLinkOption2Icon;
    /**
     * Bit 1 is the first link option and bit 2 the second option of the active rocker side;
     * saveConfig turns bit 1 into ATTNEATIVE and bit 2 into ATTEXCLUSIVE, so 3 means both.
     */
    private int rockerOptionMask = 0;
    private ImageView routineCastingIcon;
    private ImageView quickCastingIcon;
    private ImageView leftMouseCastingIcon;
    /**
     * Casting choice for mouse link: 0 none, 1 routine, 2 quick, 4 left mouse button; 4 is also
     * the literal bit saveConfig ORs into P.
     */
    private int skillMode = 0;
    private boolean reverseMode = false;
    private ImageView reverseModeIcon;
    /**
     * Selected key type: -1 none, 0 normal press, 1 slide, 2 rocker link, 3 mouse link. Holding -1
     * makes the next setKeyType call with any of 0 to 3 go through instead of returning early.
     */
    private int keyType = -1;
    /**
     * Set only by loadConfig; saveConfig writes into this same object, and the rocker seekbars
     * read its R when restoring a side.
     */
    private SlotConfig pageData;
    /**
     * Copied into pageData.pageIndex on each saveConfig.
     */
    private int pageIndex;

    public DefineFragment(Context context) {
        this(context, null);
    }

    public DefineFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Inflating without a parent drops the root's layout params, so layoutParams is applied by
        // hand before addView.
        rootView = View.inflate(context, R.layout.fragment_macro_key, null);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);
        linkMouseLayout = rootView.findViewById(R.id.rl_link_mouse);
        linkMouseIcon = (ImageView) rootView.findViewById(R.id.iv_link_mouse);
        mouseLayout = rootView.findViewById(R.id.rl_mouse);
        linkMouseSeekbar = (MySeekbar) rootView.findViewById(R.id.link_mouse_seekbar);
        skillSeekbar = (MySeekbar) rootView.findViewById(R.id.skill_seekbar);
        functionIntroText = (TextView) rootView.findViewById(R.id.tv_function_introduction);
        intervalSeekbar = (MySeekbar) rootView.findViewById(R.id.interval_time_seekbar);
        durationSeekbar = (MySeekbar) rootView.findViewById(R.id.continued_time_seekbar);
        normalPressIcon = (ImageView) rootView.findViewById(R.id.iv_normalpress);
        slidingIcon = (ImageView) rootView.findViewById(R.id.iv_sliding);
        rockerIcon = (ImageView) rootView.findViewById(R.id.iv_rocker);
        slidingLayout = rootView.findViewById(R.id.ll_slidingmode);
        rockerLayout = rootView.findViewById(R.id.ll_rocker);
        upIcon = (ImageView) rootView.findViewById(R.id.iv_u);
        downIcon = (ImageView) rootView.findViewById(R.id.iv_d);
        leftIcon = (ImageView) rootView.findViewById(R.id.iv_l);
        rightIcon = (ImageView) rootView.findViewById(R.id.iv_r);
        leftUpIcon = (ImageView) rootView.findViewById(R.id.iv_lu);
        leftDownIcon = (ImageView) rootView.findViewById(R.id.iv_ld);
        rightUpIcon = (ImageView) rootView.findViewById(R.id.iv_ru);
        rightDownIcon = (ImageView) rootView.findViewById(R.id.iv_rd);
        upStep = (MySeekbar) rootView.findViewById(R.id.u_step);
        downStep = (MySeekbar) rootView.findViewById(R.id.d_step);
        leftStep = (MySeekbar) rootView.findViewById(R.id.l_step);
        rightStep = (MySeekbar) rootView.findViewById(R.id.r_step);
        leftUpStep = (MySeekbar) rootView.findViewById(R.id.lu_step);
        leftDownStep = (MySeekbar) rootView.findViewById(R.id.ld_step);
        rightUpStep = (MySeekbar) rootView.findViewById(R.id.ru_step);
        rightDownStep = (MySeekbar) rootView.findViewById(R.id.rd_step);
        leftRockerIcon = (ImageView) rootView.findViewById(R.id.iv_left_rocker);
        leftRockerSeekbar = (MySeekbar) rootView.findViewById(R.id.left_rocker_seekbar);
        rightRockerIcon = (ImageView) rootView.findViewById(R.id.iv_right_rocker);
        rightRockerSeekbar = (MySeekbar) rootView.findViewById(R.id.right_rocker_seekbar);
        linkOption1Icon = (ImageView) rootView.findViewById(R.id.iv_1);
        linkOption2Icon = (ImageView) rootView.findViewById(R.id.iv_2);
        rightLinkOption1Icon = (ImageView) rootView.findViewById(R.id.iv_3);
        rightLinkOption2Icon = (ImageView) rootView.findViewById(R.id.iv_4);
        routineCastingIcon = (ImageView) rootView.findViewById(R.id.iv_routine_casting_skills);
        quickCastingIcon = (ImageView) rootView.findViewById(R.id.iv_quick_casting_skills);
        leftMouseCastingIcon = (ImageView) rootView.findViewById(R.id.iv_Left_mouse_button_casting);
        reverseModeIcon = (ImageView) rootView.findViewById(R.id.iv_reverse_mode);
        // resetAll touches almost every widget, so it runs only after all fields above are looked
        // up; it sets seekbar ranges and the normal-press default before the listeners are bound
        // and any click can arrive.
        resetAll();
        bindClickListeners();
    }

    /**
     * Option rows of the left side respond only while the left rocker is active (rockerMode 1), so
     * clicks on an inactive side change neither its icons nor the shared mask.
     */
    private void onLeftRockerOption1Click(View view) {
        if (rockerMode != 1) {
            return;
        }
        toggleRockerOption(1);
    }

    private void onLeftRockerOption2Click(View view) {
        if (rockerMode != 1) {
            return;
        }
        toggleRockerOption(2);
    }

    /**
     * Same guard for the right side: only rockerMode 2 lets the right options toggle the shared
     * mask.
     */
    private void onRightRockerOption1Click(View view) {
        if (rockerMode != 2) {
            return;
        }
        toggleRockerOption(1);
    }

    private void onRightRockerOption2Click(View view) {
        if (rockerMode != 2) {
            return;
        }
        toggleRockerOption(2);
    }

    /**
     * Casting rows map to skill codes 1, 2 and 4; setSkillMode has no key-type check, so these
     * clicks change the choice whatever type is active.
     */
    private void onRoutineCastingClick(View view) {
        setSkillMode(1);
    }

    private void onQuickCastingClick(View view) {
        setSkillMode(2);
    }

    /**
     * Choosing the rocker type first selects the left side with the default 10, then shows the
     * rocker panel; the order matters because setKeyType(2) writes the intro text from rockerMode.
     * If the left side is already active, setRockerMode returns early and its value and options
     * stay.
     */
    private void onRockerClick(View view) {
        setRockerMode(1, true);
        setKeyType(2);
    }

    private void onLeftMouseCastingClick(View view) {
        setSkillMode(4);
    }

    private void onReverseModeClick(View view) {
        setReverseMode(!reverseMode);
    }

    private void clickLinkMouse(View view) {
        setKeyType(3);
    }

    private void clickLeftUp(View view) {
        setSlideDirection(4, true);
    }

    private void clickLeftDown(View view) {
        setSlideDirection(6, true);
    }

    /**
     * Hollows the icon of the current mode, then fills the icon for the new one; mode 0 hollows
     * all three instead. A mode other than 0, 1, 2 or 4 fills nothing but is still stored.
     */
    private void setSkillMode(int mode) {
        switch (skillMode) {
            case 1:
                routineCastingIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 2:
                quickCastingIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 4:
                leftMouseCastingIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
        }

        switch (mode) {
            case 0:
                routineCastingIcon.setImageResource(R.mipmap.ic_kongxin);
                quickCastingIcon.setImageResource(R.mipmap.ic_kongxin);
                leftMouseCastingIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                routineCastingIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 2:
                quickCastingIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 4:
                leftMouseCastingIcon.setImageResource(R.mipmap.ic_shixin);
                break;
        }
        skillMode = mode;
    }

    /**
     * Switches the active rocker side (1 left, 2 right). The old side's options, mask, seekbar
     * value and enable state are cleared first. init true puts 10 in the new side's seekbar, and
     * false restores pageData.R. Choosing the current side returns early and leaves the
     * mask and seekbar untouched.
     */
    private void setRockerMode(int mode, boolean init) {
        // The early return also skips rewriting the intro text, so reselecting the active side
        // keeps whatever text is shown.
        if (rockerMode == mode) {
            return;
        }
        // Leaving a side drops its options, zeroes its seekbar and disables it, so the side left
        // behind keeps neither a value nor selected options.
        switch (rockerMode) {
            case 1:
                rockerOptionMask = 0;
                linkOption1Icon.setImageResource(R.mipmap.ic_noselect);
                linkOption2Icon.setImageResource(R.mipmap.ic_noselect);
                leftRockerSeekbar.setProgress(0);
                leftRockerIcon.setImageResource(R.mipmap.ic_kongxin);
                leftRockerSeekbar.setEnable(false);
                break;
            case 2:
                rockerOptionMask = 0;
                rightLinkOption1Icon.setImageResource(R.mipmap.ic_noselect);
                rightLinkOption2Icon.setImageResource(R.mipmap.ic_noselect);
                rightRockerSeekbar.setProgress(0);
                rightRockerIcon.setImageResource(R.mipmap.ic_kongxin);
                rightRockerSeekbar.setEnable(false);
                break;
        }

        switch (mode) {
            case 1:
                LeftSeekBarSetProgress(init);
                functionIntroText.setText(R.string.moba_link_left_rocker_function_introduce);
                leftRockerIcon.setImageResource(R.mipmap.ic_shixin);
                leftRockerSeekbar.setEnable(true);
                break;
            case 2:
                RightSeekBarSetProgerss(init);
                functionIntroText.setText(R.string.define_link_right_rocker_function_introduce);
                rightRockerIcon.setImageResource(R.mipmap.ic_shixin);
                rightRockerSeekbar.setEnable(true);
                break;
        }

        // Appended after setText so the side description comes first, followed by the reverse and
        // exclusive notes.
        functionIntroText.append("\n\n" + context.getString(R.string.reverse_mode_function_introduce));
        functionIntroText.append("\n\n" + context.getString(R.string.exclusive_mode_function_introduce));
        // Stored last, since the first switch reads the old side to clear it.
        rockerMode = mode;
    }

    /**
     * Gives the right seekbar its start value: 10 when there is no pageData or when init is true,
     * otherwise pageData.R, so a loaded R of 37 restores 37.
     */
    private void RightSeekBarSetProgerss(boolean init) {
        if (pageData != null) {
            if (init) {
                rightRockerSeekbar.setProgress(10);
            } else {
                rightRockerSeekbar.setProgress(pageData.R);
            }
        } else {
            rightRockerSeekbar.setProgress(10);
        }
    }

    /**
     * Left-side twin of RightSeekBarSetProgerss with the same 10 or pageData.R rule.
     */
    private void LeftSeekBarSetProgress(boolean init) {
        if (pageData != null) {
            if (init) {
                leftRockerSeekbar.setProgress(10);
            } else {
                leftRockerSeekbar.setProgress(pageData.R);
            }
        } else {
            leftRockerSeekbar.setProgress(10);
        }
    }

    private void setKeyType(int type) {
        // Returns early on the current type, which also leaves the intro text as it is.
        if (type == keyType) {
            return;
        }
        // Hollows the old type's icon and hides its panel; normal press has no panel, and with
        // keyType -1 nothing is hidden.
        switch (keyType) {
            case 0:
                normalPressIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 1:
                slidingIcon.setImageResource(R.mipmap.ic_kongxin);
                slidingLayout.setVisibility(View.GONE);
                break;
            case 2:
                rockerIcon.setImageResource(R.mipmap.ic_kongxin);
                rockerLayout.setVisibility(View.GONE);
                break;
            case 3:
                linkMouseIcon.setImageResource(R.mipmap.ic_kongxin);
                mouseLayout.setVisibility(View.GONE);
                break;
        }

        switch (type) {
            case 0:
                functionIntroText.setText(R.string.normalkey_function_introduce);
                normalPressIcon.setImageResource(R.mipmap.ic_shixin);
                break;
            case 1:
                // Entering slide with no direction yet picks up with init true, so an up step
                // still at 1 becomes 25.
                if (slideDirection == -1) {
                    setSlideDirection(0, true);
                }
                // Rewritten here because setSlideDirection returns early when the direction is
                // unchanged, so returning to slide after another type would otherwise keep that
                // type's text.
                switch (slideDirection) {
                    case 0:
                        functionIntroText.setText(R.string.up_sliding_screen_function_introduce);
                        break;
                    case 1:
                        functionIntroText.setText(R.string.down_sliding_screen_function_introduce);
                        break;
                    case 2:
                        functionIntroText.setText(R.string.left_sliding_screen_function_introduce);
                        break;
                    case 3:
                        functionIntroText.setText(R.string.right_sliding_screen_function_introduce);
                        break;
                    case 4:
                        functionIntroText.setText(R.string.left_up_sliding_screen_function_introduce);
                        break;
                    case 5:
                        functionIntroText.setText(R.string.right_up_sliding_screen_function_introduce);
                        break;
                    case 6:
                        functionIntroText.setText(R.string.left_down_sliding_screen_function_introduce);
                        break;
                    case 7:
                        functionIntroText.setText(R.string.right_down_sliding_screen_function_introduce);
                        break;
                }
                slidingIcon.setImageResource(R.mipmap.ic_shixin);
                slidingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // The rocker description follows the active side, then the same two notes
                // setRockerMode adds are appended.
                switch (rockerMode) {
                    case 1:
                        functionIntroText.setText(R.string.moba_link_left_rocker_function_introduce);
                        break;
                    case 2:
                        functionIntroText.setText(R.string.define_link_right_rocker_function_introduce);
                        break;
                }

                functionIntroText.append("\n\n" + context.getString(R.string.reverse_mode_function_introduce));
                functionIntroText.append("\n\n" + context.getString(R.string.exclusive_mode_function_introduce));

                rockerIcon.setImageResource(R.mipmap.ic_shixin);
                rockerLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                linkMouseIcon.setImageResource(R.mipmap.ic_shixin);
                mouseLayout.setVisibility(View.VISIBLE);
                // Mouse link needs a casting choice, so routine casting is filled when none is
                // set; an existing choice is kept.
                if (skillMode == 0) {
                    setSkillMode(1);
                    break;
                }
                break;
        }
        // Stored after both switches, since the first one reads the old type.
        keyType = type;
    }

    private void clickUp(View view) {
        setSlideDirection(0, true);
    }

    private void clickRightDown(View view) {
        setSlideDirection(7, true);
    }

    private void clickDown(View view) {
        setSlideDirection(1, true);
    }

    private void clickRight(View view) {
        setSlideDirection(3, true);
    }

    private void clickLeft(View view) {
        setSlideDirection(2, true);
    }

    private void clickSliding(View view) {
        setKeyType(1);
    }

    private void clickRightUp(View view) {
        setSlideDirection(5, true);
    }

    private void clickNormalPress(View view) {
        setKeyType(0);
    }

    /**
     * Rebuilds the widgets from pageData, so pageData must be set. The key type comes from
     * pageData.M: slide gives 1, left or right link gives 2, mouse pointing gives 3, and
     * anything else gives 0. i first holds a direction or option code, then that key type.
     */
    private void loadFromPage() {
        int i;
        // D keeps the interval in its high byte and the duration in its low byte, the layout
        // saveConfig writes; D 0x0A05 gives interval 10 and duration 5.
        intervalSeekbar.setProgress(pageData.D >> 8);
        durationSeekbar.setProgress(pageData.D & 255);
        if (pageData.M == ConfigJNIParser.MSLIDE()) {
            // High byte: horizontal step (negative = left), low byte: vertical step (negative = down)
            byte vx = (byte)(pageData.R >> 8);
            // Casting to byte sign-extends each half, so R 0xFB00 gives vx -5 and vy 0, which
            // selects left with step 5.
            byte vy = (byte)pageData.R;
            // Zero horizontal means up or down; vy 0 counts as up.
            if (vx == (byte) 0) {
                if (vy >= (byte) 0) {
                    upStep.setProgress(vy);
                    i = 0;
                } else {
                    downStep.setProgress(-vy);
                    i = 1;
                }
            } else if (vx < (byte) 0) {
                if (vy == (byte) 0) {
                    leftStep.setProgress(-vx);
                    i = 2;
                } else if (vy < (byte) 0) {
                    // For diagonals only the horizontal magnitude is restored, since saveConfig
                    // writes the same step into both bytes; 0xFB05 gives vx -5 and vy 5, which is
                    // left-up with step 5.
                    i = 6;
                    leftDownStep.setProgress(-vx);
                } else {
                    leftUpStep.setProgress(-vx);
                    i = 4;
                }
            } else if (vy == (byte) 0) {
                rightStep.setProgress(vx);
                i = 3;
            } else if (vy < (byte) 0) {
                i = 7;
                rightDownStep.setProgress(vx);
            } else {
                i = 5;
                rightUpStep.setProgress(vx);
            }
            // init false keeps the restored step even when it is 1, instead of lifting it to 25.
            setSlideDirection(i, false);
            // From here i holds key type 1 for setKeyType.
            i = 1;
        } else if (pageData.M == ConfigJNIParser.MLKL() || pageData.M == ConfigJNIParser.MLKR()) {
            // init false restores pageData.R into the chosen side's seekbar instead of
            // the default 10.
            setRockerMode(pageData.M == ConfigJNIParser.MLKL() ? 1 : 2, false);
            // Removes the ATTDEFINE base that saveConfig starts P with, leaving the option flags
            // it ORed on.
            i = pageData.P - ConfigJNIParser.ATTDEFINE();
            // Turns the flags into the rocker mask: reverse gives 1, exclusive 2, both 3. Any
            // other value is passed on unchanged; 0 matches no case in toggleRockerOption and
            // leaves the options as they are.
            if (i == ConfigJNIParser.ATTNEATIVE()) {
                i = 1;
            } else if (i == ConfigJNIParser.ATTEXCLUSIVE()) {
                i = 2;
            } else if (i == (ConfigJNIParser.ATTNEATIVE() | ConfigJNIParser.ATTEXCLUSIVE())) {
                i = 3;
            }
            // With an empty mask this fills the matching icons and adds the bits, so 3 selects
            // both options and sets the mask to 3.
            toggleRockerOption(i);
            i = 2;
        } else if (pageData.M == ConfigJNIParser.MASSOCIATEMOUSEPOINTING()) {
            // Same base removal as the rocker branch; the remaining bits choose the casting mode.
            i = pageData.P - ConfigJNIParser.ATTDEFINE();
            // No flags, or only the reverse flag, mean routine casting, which saveConfig stores as
            // no bit.
            if (i == ConfigJNIParser.ATTNEATIVE() || i == 0) {
                setSkillMode(1);
            } else if ((ConfigJNIParser.ATTIntelligentcastingskills() & i) == ConfigJNIParser.ATTIntelligentcastingskills()) {
                setSkillMode(2);
            } else if ((i & 4) == 4) {
                setSkillMode(4);
            }
            // Reverse is read separately, so it can combine with any casting mode.
            if ((i & ConfigJNIParser.ATTNEATIVE()) == ConfigJNIParser.ATTNEATIVE()) {
                setReverseMode(true);
            }
            // R carries the mouse link amount in its low byte and the skill amount in its high
            // byte, as saveConfig packs them; R 0x0C20 gives link 32 and skill 12.
            linkMouseSeekbar.setProgress(pageData.R & 255);
            skillSeekbar.setProgress(pageData.R >> 8);
            i = 3;
        } else {
            // Any other M, including normal press, falls back to key type 0.
            i = 0;
        }
        // Called last so the type panel opens after its options are in place; setKeyType reads
        // slideDirection and rockerMode for the intro text.
        setKeyType(i);
    }

    /**
     * Only updates the icon and flag; saveConfig reads the flag for mouse link alone.
     */
    private void setReverseMode(boolean enabled) {
        if (enabled) {
            reverseModeIcon.setImageResource(R.mipmap.ic_selected);
        } else {
            reverseModeIcon.setImageResource(R.mipmap.ic_noselect);
        }
        reverseMode = enabled;
    }

    /**
     * Flips option bits of the active side only; with rockerMode 0 nothing happens. The icons for
     * option are filled first, then cleared again if the mask already held those bits.
     */
    private void toggleRockerOption(int option) {
        switch (rockerMode) {
            case 1:
                switch (option) {
                    case 1:
                        linkOption1Icon.setImageResource(R.mipmap.ic_selected);
                        break;
                    case 2:
                        linkOption2Icon.setImageResource(R.mipmap.ic_selected);
                        break;
                    case 3:
                        linkOption1Icon.setImageResource(R.mipmap.ic_selected);
                        linkOption2Icon.setImageResource(R.mipmap.ic_selected);
                        break;
                }

                // Mask 0 and option 1: icon filled, mask 1. Option 1 again: bit present, icon set
                // back to ic_noselect and mask 0. Option 2 next with mask 1 gives mask 3.
                if ((rockerOptionMask & option) == option) {
                    switch (rockerOptionMask & option) {
                        case 1:
                            linkOption1Icon.setImageResource(R.mipmap.ic_noselect);
                            rockerOptionMask -= option;
                            break;
                        case 2:
                            linkOption2Icon.setImageResource(R.mipmap.ic_noselect);
                            rockerOptionMask -= option;
                            break;
                    }
                } else {
                    rockerOptionMask = rockerOptionMask + option;
                }
                break;
            case 2:
                switch (option) {
                    case 1:
                        rightLinkOption1Icon.setImageResource(R.mipmap.ic_selected);
                        break;
                    case 2:
                        rightLinkOption2Icon.setImageResource(R.mipmap.ic_selected);
                        break;
                    case 3:
                        rightLinkOption1Icon.setImageResource(R.mipmap.ic_selected);
                        rightLinkOption2Icon.setImageResource(R.mipmap.ic_selected);
                        break;
                }

                // Right-side copy of the same toggle, sharing rockerOptionMask with the left side.
                if ((rockerOptionMask & option) == option) {
                    switch (rockerOptionMask & option) {
                        case 1:
                            rightLinkOption1Icon.setImageResource(R.mipmap.ic_noselect);
                            rockerOptionMask -= option;
                            break;
                        case 2:
                            rightLinkOption2Icon.setImageResource(R.mipmap.ic_noselect);
                            rockerOptionMask -= option;
                            break;
                    }
                } else {
                    rockerOptionMask = rockerOptionMask + option;
                }
                break;
        }
    }

    private void setSlideDirection(int direction, boolean init) {
        // Returns early on the current direction. Otherwise the old direction's icon and step are
        // cleared first, then the new one is filled and enabled.
        if (direction == slideDirection) {
            return;
        }
        resetSlideDirection();
        switch (direction) {
            case 0:
                functionIntroText.setText(R.string.up_sliding_screen_function_introduce);
                upIcon.setImageResource(R.mipmap.ic_shixin);
                upStep.setEnable(true);
                // A step still at 1, the value resetAll and apply leave, is taken as untouched and
                // lifted to 25 when init is true; loading passes false so a stored 1 stays 1.
                if (upStep.getProgress() == 1 && init) {
                    upStep.setProgress(25);
                    break;
                }
                break;
            case 1:
                functionIntroText.setText(R.string.down_sliding_screen_function_introduce);
                downIcon.setImageResource(R.mipmap.ic_shixin);
                downStep.setEnable(true);
                if (downStep.getProgress() == 1 && init) {
                    downStep.setProgress(25);
                    break;
                }
                break;
            case 2:
                functionIntroText.setText(R.string.left_sliding_screen_function_introduce);
                leftStep.setEnable(true);
                leftIcon.setImageResource(R.mipmap.ic_shixin);
                if (leftStep.getProgress() == 1 && init) {
                    leftStep.setProgress(25);
                    break;
                }
                break;
            case 3:
                functionIntroText.setText(R.string.right_sliding_screen_function_introduce);
                rightStep.setEnable(true);
                rightIcon.setImageResource(R.mipmap.ic_shixin);
                if (rightStep.getProgress() == 1 && init) {
                    rightStep.setProgress(25);
                    break;
                }
                break;
            case 4:
                functionIntroText.setText(R.string.left_up_sliding_screen_function_introduce);
                leftUpIcon.setImageResource(R.mipmap.ic_shixin);
                leftUpStep.setEnable(true);
                if (leftUpStep.getProgress() == 1 && init) {
                    leftUpStep.setProgress(25);
                    break;
                }
                break;
            case 5:
                functionIntroText.setText(R.string.right_up_sliding_screen_function_introduce);
                rightUpIcon.setImageResource(R.mipmap.ic_shixin);
                rightUpStep.setEnable(true);
                if (rightUpStep.getProgress() == 1 && init) {
                    rightUpStep.setProgress(25);
                    break;
                }
                break;
            case 6:
                functionIntroText.setText(R.string.left_down_sliding_screen_function_introduce);
                leftDownStep.setEnable(true);
                leftDownIcon.setImageResource(R.mipmap.ic_shixin);
                if (leftDownStep.getProgress() == 1 && init) {
                    leftDownStep.setProgress(25);
                    break;
                }
                break;
            case 7:
                functionIntroText.setText(R.string.right_down_sliding_screen_function_introduce);
                rightDownStep.setEnable(true);
                rightDownIcon.setImageResource(R.mipmap.ic_shixin);
                if (rightDownStep.getProgress() == 1 && init) {
                    rightDownStep.setProgress(25);
                    break;
                }
                break;
        }
        // Stored last because resetSlideDirection reads it to know which row to clear.
        slideDirection = direction;
    }

    /**
     * Leaves slideDirection unchanged; callers either set a new direction afterwards or let
     * resetViews set -1. With -1 nothing is cleared.
     */
    private void resetSlideDirection() {
        switch (slideDirection) {
            case 0:
                upIcon.setImageResource(R.mipmap.ic_kongxin);
                upStep.setEnable(false);
                break;
            case 1:
                downIcon.setImageResource(R.mipmap.ic_kongxin);
                downStep.setEnable(false);
                break;
            case 2:
                leftStep.setEnable(false);
                leftIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 3:
                rightStep.setEnable(false);
                rightIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 4:
                leftUpIcon.setImageResource(R.mipmap.ic_kongxin);
                leftUpStep.setEnable(false);
                break;
            case 5:
                rightUpIcon.setImageResource(R.mipmap.ic_kongxin);
                rightUpStep.setEnable(false);
                break;
            case 6:
                leftDownStep.setEnable(false);
                leftDownIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
            case 7:
                rightDownStep.setEnable(false);
                rightDownIcon.setImageResource(R.mipmap.ic_kongxin);
                break;
        }
    }

    private void resetAll() {
        // Must run before resetViews, which sets slideDirection to -1 and does not disable the
        // step bars, so the old row would stay enabled.
        resetSlideDirection();
        resetViews();
        // With keyType -1 the setKeyType(0) below never returns early, so normal press ends up
        // selected.
        keyType = -1;
        // deviceType 0 and 3 hide the rocker row, 1 shows only the left rocker, and other values
        // show both. The mouse-link row below is shown only for deviceType 0.
        if (AppState.deviceType == 0 || AppState.deviceType == 3) {
            rootView.findViewById(R.id.rl_rocker).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.rl_rocker).setVisibility(View.VISIBLE);
            View rocker = rockerLayout.findViewById(R.id.right_rocker);
            rocker.setVisibility(View.VISIBLE);
            if (AppState.deviceType == 1) {
                rocker.setVisibility(View.GONE);
            }
        }
        if (AppState.deviceType == 0) {
            linkMouseLayout.setVisibility(View.VISIBLE);
        } else {
            linkMouseLayout.setVisibility(View.GONE);
        }
        // Zeroed directly because resetViews already reset these icons; going through the setters
        // would act on the old values.
        rockerOptionMask = 0;
        rockerMode = 0;
        skillMode = 0;
        setKeyType(0);
        // 0 to 200 fits one byte, which D needs since interval and duration share it.
        intervalSeekbar.setRange(0, 200);
        intervalSeekbar.setUnit(0.03d);
        intervalSeekbar.setUnitName("s");
        intervalSeekbar.setProgress(0);
        durationSeekbar.setRange(0, 200);
        durationSeekbar.setUnit(0.03d);
        durationSeekbar.setUnitName("s");
        durationSeekbar.setProgress(0);
        // Step bars run 1 to 127 so a negated step still fits a signed byte in R: 127 is saved as
        // 0x81 and read back as -127. Progress 1 is also the untouched value setSlideDirection
        // replaces with 25.
        upStep.setRange(1, 127);
        upStep.setProgress(1);
        downStep.setRange(1, 127);
        downStep.setProgress(1);
        leftStep.setRange(1, 127);
        leftStep.setProgress(1);
        rightStep.setRange(1, 127);
        rightStep.setProgress(1);
        leftUpStep.setRange(1, 127);
        leftUpStep.setProgress(1);
        leftDownStep.setRange(1, 127);
        leftDownStep.setProgress(1);
        rightUpStep.setRange(1, 127);
        rightUpStep.setProgress(1);
        rightDownStep.setRange(1, 127);
        rightDownStep.setProgress(1);
        // Both mouse link bars share R, one per byte, so a top of 127 keeps each within its byte.
        linkMouseSeekbar.setRange(0, 127);
        linkMouseSeekbar.setProgress(0);
        skillSeekbar.setRange(0, 127);
        skillSeekbar.setProgress(0);
        // With skillMode already 0 this only hollows the three casting icons that resetViews set
        // to ic_noselect.
        setSkillMode(0);
        setReverseMode(false);
        linkMouseSeekbar.setEnable(true);
        skillSeekbar.setEnable(true);
    }

    private void bindClickListeners() {
        // Every row is routed to one handler; rows map to key types, slide directions, rocker
        // sides, rocker options, casting modes and reverse mode.
        rootView.findViewById(R.id.rl_normalpress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickNormalPress(view);
            }
        });
        rootView.findViewById(R.id.rl_sliding).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickSliding(view);
            }
        });
        rootView.findViewById(R.id.rl_rocker).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onRockerClick(view);
            }
        });
        linkMouseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickLinkMouse(view);
            }
        });
        rootView.findViewById(R.id.rl_u).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickUp(view);
            }
        });
        rootView.findViewById(R.id.rl_d).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickDown(view);
            }
        });
        rootView.findViewById(R.id.rl_l).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickLeft(view);
            }
        });
        rootView.findViewById(R.id.rl_r).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickRight(view);
            }
        });
        rootView.findViewById(R.id.rl_lu).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickLeftUp(view);
            }
        });
        rootView.findViewById(R.id.rl_ru).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickRightUp(view);
            }
        });
        rootView.findViewById(R.id.rl_ld).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickLeftDown(view);
            }
        });
        rootView.findViewById(R.id.rl_rd).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                clickRightDown(view);
            }
        });
        // Side rows choose left or right with the default 10 without changing keyType.
        rootView.findViewById(R.id.rl_left_rocker).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onLeftRockerClick(view);
            }
        });
        rootView.findViewById(R.id.rl_right_rocker).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onRightRockerClick(view);
            }
        });
        rootView.findViewById(R.id.rl_1).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onLeftRockerOption1Click(view);
            }
        });
        rootView.findViewById(R.id.rl_2).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onLeftRockerOption2Click(view);
            }
        });
        rootView.findViewById(R.id.rl_3).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onRightRockerOption1Click(view);
            }
        });
        rootView.findViewById(R.id.rl_4).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onRightRockerOption2Click(view);
            }
        });
        rootView.findViewById(R.id.rl_routine_casting_skills).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onRoutineCastingClick(view);
            }
        });
        rootView.findViewById(R.id.rl_quick_casting_skills).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onQuickCastingClick(view);
            }
        });
        rootView.findViewById(R.id.rl_Left_mouse_button_casting).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onLeftMouseCastingClick(view);
            }
        });
        rootView.findViewById(R.id.rl_reverse_mode).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onReverseModeClick(view);
            }
        });
    }

    private void resetViews() {
        // Clears text, panels and highlights and resets slideDirection and rockerOptionMask, but
        // leaves keyType, rockerMode, skillMode and reverseMode to the caller.
        functionIntroText.setText("");
        slidingLayout.setVisibility(View.GONE);
        rockerLayout.setVisibility(View.GONE);
        normalPressIcon.setImageResource(R.mipmap.ic_kongxin);
        slidingIcon.setImageResource(R.mipmap.ic_kongxin);
        rockerIcon.setImageResource(R.mipmap.ic_kongxin);

        slideDirection = -1;
        rockerOptionMask = 0;
        linkOption1Icon.setImageResource(R.mipmap.ic_noselect);
        linkOption2Icon.setImageResource(R.mipmap.ic_noselect);
        leftRockerSeekbar.setProgress(0);
        leftRockerIcon.setImageResource(R.mipmap.ic_kongxin);
        leftRockerSeekbar.setEnable(false);
        rightLinkOption1Icon.setImageResource(R.mipmap.ic_noselect);
        rightLinkOption2Icon.setImageResource(R.mipmap.ic_noselect);
        rightRockerSeekbar.setProgress(0);
        rightRockerIcon.setImageResource(R.mipmap.ic_kongxin);
        rightRockerSeekbar.setEnable(false);

        linkMouseIcon.setImageResource(R.mipmap.ic_kongxin);
        routineCastingIcon.setImageResource(R.mipmap.ic_noselect);
        quickCastingIcon.setImageResource(R.mipmap.ic_noselect);
        leftMouseCastingIcon.setImageResource(R.mipmap.ic_noselect);
        mouseLayout.setVisibility(View.GONE);
    }

    private void onLeftRockerClick(View view) {
        setRockerMode(1, true);
    }

    private void onRightRockerClick(View view) {
        setRockerMode(2, true);
    }

    @Override
    public void resetDefaults() {
        // Full reset, including seekbar ranges, device-dependent rows and the normal-press
        // default.
        resetAll();
    }

    @Override
    public void loadConfig(SlotConfig data, int pageIndex) {
        // pageIndex is kept for saveConfig, and pageData is assigned before loadFromPage because
        // every branch there reads it.
        this.pageIndex = pageIndex;
        pageData = data;
        loadFromPage();
    }

    @Override
    public void saveConfig() {
        // Each save starts with clear(), then writes only the fields the chosen key type uses.
        pageData.clear();
        pageData.pageIndex = this.pageIndex;
        // Interval fills the high byte and duration the low byte, both within 0 to 200; 10 and 5
        // give 0x0A05.
        pageData.D = (intervalSeekbar.getProgress() << 8) | durationSeekbar.getProgress();
        // P starts at ATTDEFINE and option flags are ORed onto it, which loadFromPage undoes by
        // subtracting ATTDEFINE.
        pageData.P = ConfigJNIParser.ATTDEFINE();
        int mask;
        int value;
        switch (keyType) {
            case 0:
                pageData.M = ConfigJNIParser.MKEYNORMAL();
                break;
            case 1:
                pageData.M = ConfigJNIParser.MSLIDE();
                // R holds the horizontal step in its high byte and the vertical step in its low
                // byte, negatives as two's-complement bytes; down 5 gives -5 & 255 = 0xFB, left 5
                // gives 0xFB00.
                switch (slideDirection) {
                    case 0:
                        pageData.R = upStep.getProgress();
                        break;
                    case 1:
                        pageData.R = -downStep.getProgress() & 255;
                        break;
                    case 2:
                        pageData.R = (-leftStep.getProgress() << 8) & 65280;
                        break;
                    case 3:
                        pageData.R = (rightStep.getProgress() << 8) & 65280;
                        break;
                    // Diagonals write the same step into both bytes with the signs of the
                    // direction: left-up 5 gives 0xFB05, left-down 5 gives 0xFBFB, right-down 5
                    // gives 0x05FB.
                    case 4:
                        pageData.R = leftUpStep.getProgress();
                        mask = pageData.R;
                        value = (-leftUpStep.getProgress() << 8) & 65280;
                        pageData.R = mask | value;
                        break;
                    case 5:
                        pageData.R = rightUpStep.getProgress();
                        mask = pageData.R;
                        value = (rightUpStep.getProgress() << 8) & 65280;
                        pageData.R = mask | value;
                        break;
                    case 6:
                        pageData.R = -leftDownStep.getProgress() & 255;
                        mask = pageData.R;
                        value = (-leftDownStep.getProgress() << 8) & 65280;
                        pageData.R = mask | value;
                        break;
                    case 7:
                        pageData.R = -rightDownStep.getProgress() & 255;
                        mask = pageData.R;
                        value = (rightDownStep.getProgress() << 8) & 65280;
                        pageData.R = mask | value;
                        break;
                }
                break;
            case 2:
                // M names the active side and R is that side's seekbar value.
                switch (rockerMode) {
                    case 1:
                        pageData.M = ConfigJNIParser.MLKL();
                        pageData.R = leftRockerSeekbar.getProgress();
                        break;
                    case 2:
                        pageData.M = ConfigJNIParser.MLKR();
                        pageData.R = rightRockerSeekbar.getProgress();
                        break;
                }

                // Mask bits become attribute flags: 1 adds ATTNEATIVE, 2 ATTEXCLUSIVE, 3 both, and
                // 0 adds none.
                switch (rockerOptionMask) {
                    case 1:
                        pageData.P = pageData.P | ConfigJNIParser.ATTNEATIVE();
                        break;
                    case 2:
                        pageData.P = pageData.P | ConfigJNIParser.ATTEXCLUSIVE();
                        break;
                    case 3:
                        pageData.P = pageData.P | ConfigJNIParser.ATTNEATIVE();
                        pageData.P = pageData.P | ConfigJNIParser.ATTEXCLUSIVE();
                        break;
                }
                break;
            case 3:
                pageData.M = ConfigJNIParser.MASSOCIATEMOUSEPOINTING();
                // Skill amount in the high byte and link amount in the low byte, each at most 127.
                pageData.R = (skillSeekbar.getProgress() << 8) | linkMouseSeekbar.getProgress();
                // Routine casting (1) adds no flag; loadFromPage reads a bare ATTDEFINE back as
                // routine.
                switch (skillMode) {
                    case 2:
                        pageData.P = pageData.P | ConfigJNIParser.ATTIntelligentcastingskills();
                        break;
                    case 4:
                        pageData.P = pageData.P | 4;
                        break;
                }
                // Reverse is written only for mouse link; the rocker's reverse option comes from
                // the mask instead.
                if (reverseMode) {
                    pageData.P = pageData.P | ConfigJNIParser.ATTNEATIVE();
                    break;
                }
                break;
        }
    }

    @Override
    public void apply() {
        // Same order as resetAll: clear the direction row before resetViews sets slideDirection to
        // -1.
        resetSlideDirection();
        resetViews();
        // Steps return to 1 so choosing a direction again lifts its step to 25; seekbar ranges,
        // keyType, rockerMode, skillMode and reverseMode are left as they are.
        upStep.setProgress(1);
        downStep.setProgress(1);
        leftStep.setProgress(1);
        rightStep.setProgress(1);
        leftUpStep.setProgress(1);
        rightUpStep.setProgress(1);
        leftDownStep.setProgress(1);
        rightDownStep.setProgress(1);
    }
}
