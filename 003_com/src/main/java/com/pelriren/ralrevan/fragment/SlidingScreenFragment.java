/*
 * Edits a screen-slide mapping in one of eight directions: up, down, left, right and the four
 * diagonals, numbered 0 to 7 in the mode field. Each direction has an arrow icon, a step seekbar
 * from 1 to 127 and a time seekbar of 0 to 33 steps of 0.03 s. selectButton marks one direction,
 * enables its two seekbars and disables the pair of the direction it leaves. loadConfig decodes
 * the stored R into a direction and step and selects it. saveConfig encodes the selected
 * direction's step into R as two signed bytes, horizontal in the high byte and vertical in the low
 * byte, and puts the time in D.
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

import app.gameconfig.SlotConfig;
import app.overlay.FloatKeyboardManager;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

public class SlidingScreenFragment extends RelativeLayout implements PageConfigurable {
    private Service service;
    private View rootView;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Selected direction: 0 up, 1 down, 2 left, 3 right, 4 left-up, 5 right-up, 6 left-down, 7
     * right-down. It starts at 0, and saveConfig encodes only this direction's seekbars.
     */
    private int mode = 0;

    private SlotConfig config;
    private int index;

    /**
     * There is one arrow and one step/time seekbar pair per direction.
     */
    private ImageView upArrow, downArrow, leftArrow, rightArrow, leftUpArrow, leftDownArrow, rightUpArrow, rightDownArrow;
    private MySeekbar upStep, upTime, downStep, downTime, leftStep, leftTime, rightStep, rightTime, leftUpStep, leftUpTime, leftDownStep, leftDownTime, rightUpStep, rightUpTime, rightDownStep, rightDownTime;
    private TextView introText;

    public SlidingScreenFragment(Context context) {
        this(context, null);
    }

    /**
     * Moves the selection from mode to newMode. A call with the current mode returns at once and
     * changes nothing, not even the intro text. applyDefaults is true for taps and false when
     * loading, so stored values are never replaced when a slot is loaded.
     */
    private void selectButton(int newMode, boolean applyDefaults) {
        if (mode == newMode) return;

        // Sets the old direction's arrow to the ic_kongxin icon and disables its two seekbars.
        // This runs before mode is updated.
        switch (mode) {
            case 0:
                upArrow.setImageResource(R.mipmap.ic_kongxin);
                upStep.setEnable(false);
                upTime.setEnable(false);
                break;
            case 1:
                downArrow.setImageResource(R.mipmap.ic_kongxin);
                downStep.setEnable(false);
                downTime.setEnable(false);
                break;
            case 2:
                leftArrow.setImageResource(R.mipmap.ic_kongxin);
                leftStep.setEnable(false);
                leftTime.setEnable(false);
                break;
            case 3:
                rightArrow.setImageResource(R.mipmap.ic_kongxin);
                rightStep.setEnable(false);
                rightTime.setEnable(false);
                break;
            case 4:
                leftUpArrow.setImageResource(R.mipmap.ic_kongxin);
                leftUpStep.setEnable(false);
                leftUpTime.setEnable(false);
                break;
            case 5:
                rightUpArrow.setImageResource(R.mipmap.ic_kongxin);
                rightUpStep.setEnable(false);
                rightUpTime.setEnable(false);
                break;
            case 6:
                leftDownArrow.setImageResource(R.mipmap.ic_kongxin);
                leftDownStep.setEnable(false);
                leftDownTime.setEnable(false);
                break;
            case 7:
                rightDownArrow.setImageResource(R.mipmap.ic_kongxin);
                rightDownStep.setEnable(false);
                rightDownTime.setEnable(false);
                break;
        }

        // Sets the new direction's arrow to the ic_shixin icon, shows its intro text and enables
        // its seekbars.
        switch (newMode) {
            case 0:
                introText.setText(R.string.up_sliding_screen_function_introduce);
                upArrow.setImageResource(R.mipmap.ic_shixin);
                // On a tap, a step still at its minimum of 1 becomes 25, and a time still at 0
                // becomes 5, which is 0.15 s. The two checks are separate, so a step the user
                // already moved keeps its value while a zero time still gets 5.
                if (upStep.getProgress() == 1 && applyDefaults) {
                    upStep.setProgress(25);
                }
                if (upTime.getProgress() == 0 && applyDefaults) {
                    upTime.setProgress(5);
                }
                upStep.setEnable(true);
                upTime.setEnable(true);
                break;
            case 1:
                introText.setText(R.string.down_sliding_screen_function_introduce);
                downArrow.setImageResource(R.mipmap.ic_shixin);
                if (downStep.getProgress() == 1 && applyDefaults) {
                    downStep.setProgress(25);
                }
                if (downTime.getProgress() == 0 && applyDefaults) {
                    downTime.setProgress(5);
                }
                downStep.setEnable(true);
                downTime.setEnable(true);
                break;
            case 2:
                introText.setText(R.string.left_sliding_screen_function_introduce);
                leftArrow.setImageResource(R.mipmap.ic_shixin);
                if (leftStep.getProgress() == 1 && applyDefaults) {
                    leftStep.setProgress(25);
                }
                if (leftTime.getProgress() == 0 && applyDefaults) {
                    leftTime.setProgress(5);
                }
                leftStep.setEnable(true);
                leftTime.setEnable(true);
                break;
            case 3:
                introText.setText(R.string.right_sliding_screen_function_introduce);
                rightArrow.setImageResource(R.mipmap.ic_shixin);
                if (rightStep.getProgress() == 1 && applyDefaults) {
                    rightStep.setProgress(25);
                }
                if (rightTime.getProgress() == 0 && applyDefaults) {
                    rightTime.setProgress(5);
                }
                rightStep.setEnable(true);
                rightTime.setEnable(true);
                break;
            case 4:
                introText.setText(R.string.left_up_sliding_screen_function_introduce);
                leftUpArrow.setImageResource(R.mipmap.ic_shixin);
                if (leftUpStep.getProgress() == 1 && applyDefaults) {
                    leftUpStep.setProgress(25);
                }
                if (leftUpTime.getProgress() == 0 && applyDefaults) {
                    leftUpTime.setProgress(5);
                }
                leftUpStep.setEnable(true);
                leftUpTime.setEnable(true);
                break;
            case 5:
                introText.setText(R.string.right_up_sliding_screen_function_introduce);
                rightUpArrow.setImageResource(R.mipmap.ic_shixin);
                if (rightUpStep.getProgress() == 1 && applyDefaults) {
                    rightUpStep.setProgress(25);
                }
                if (rightUpTime.getProgress() == 0 && applyDefaults) {
                    rightUpTime.setProgress(5);
                }
                rightUpStep.setEnable(true);
                rightUpTime.setEnable(true);
                break;
            case 6:
                introText.setText(R.string.left_down_sliding_screen_function_introduce);
                leftDownArrow.setImageResource(R.mipmap.ic_shixin);
                if (leftDownStep.getProgress() == 1 && applyDefaults) {
                    leftDownStep.setProgress(25);
                }
                if (leftDownTime.getProgress() == 0 && applyDefaults) {
                    leftDownTime.setProgress(5);
                }
                leftDownStep.setEnable(true);
                leftDownTime.setEnable(true);
                break;
            case 7:
                introText.setText(R.string.right_down_sliding_screen_function_introduce);
                rightDownArrow.setImageResource(R.mipmap.ic_shixin);
                if (rightDownStep.getProgress() == 1 && applyDefaults) {
                    rightDownStep.setProgress(25);
                }
                if (rightDownTime.getProgress() == 0 && applyDefaults) {
                    rightDownTime.setProgress(5);
                }
                rightDownStep.setEnable(true);
                rightDownTime.setEnable(true);
                break;
        }
        // mode is stored last, so the first switch above reads the direction being left.
        mode = newMode;
    }

    /**
     * Steps start at 1, the range minimum, and times start at 0. selectButton treats exactly these
     * values as untouched when it fills in defaults. The step ceiling of 127 keeps each step
     * within a signed byte for saveConfig.
     */
    private void initReset() {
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

        upTime.setRange(0, 33);
        // 30 / 1000d is a double division giving 0.03. Integer division would give 0.
        upTime.setUnit(30 / 1000d);
        upTime.setUnitName("s");
        upTime.setProgress(0);

        downTime.setRange(0, 33);
        downTime.setUnit(30 / 1000d);
        downTime.setUnitName("s");
        downTime.setProgress(0);

        leftTime.setRange(0, 33);
        leftTime.setUnit(30 / 1000d);
        leftTime.setUnitName("s");
        leftTime.setProgress(0);

        rightTime.setRange(0, 33);
        rightTime.setUnit(30 / 1000d);
        rightTime.setUnitName("s");
        rightTime.setProgress(0);

        leftUpTime.setRange(0, 33);
        leftUpTime.setUnit(30 / 1000d);
        leftUpTime.setUnitName("s");
        leftUpTime.setProgress(0);

        leftDownTime.setRange(0, 33);
        leftDownTime.setUnit(30 / 1000d);
        leftDownTime.setUnitName("s");
        leftDownTime.setProgress(0);

        rightUpTime.setRange(0, 33);
        rightUpTime.setUnit(30 / 1000d);
        rightUpTime.setUnitName("s");
        rightUpTime.setProgress(0);

        rightDownTime.setRange(0, 33);
        rightDownTime.setUnit(30 / 1000d);
        rightDownTime.setUnitName("s");
        rightDownTime.setProgress(0);
    }

    private void initOnClick() {
        // Each tap area selects its direction with defaults on. ru maps to 5 and ld to 6, matching
        // the case order in selectButton.
        rootView.findViewById(R.id.rl_u).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(0, true);
            }
        });
        rootView.findViewById(R.id.rl_d).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(1, true);
            }
        });
        rootView.findViewById(R.id.rl_l).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(2, true);
            }
        });
        rootView.findViewById(R.id.rl_r).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(3, true);
            }
        });
        rootView.findViewById(R.id.rl_lu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(4, true);
            }
        });
        rootView.findViewById(R.id.rl_ru).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(5, true);
            }
        });
        rootView.findViewById(R.id.rl_ld).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(6, true);
            }
        });
        rootView.findViewById(R.id.rl_rd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(7, true);
            }
        });
    }

    private void initViews(Context context) {
        // This method only finds views. Ranges, units and unit names are set in initReset, which
        // resetDefaults runs.
        rootView = View.inflate(context, R.layout.fragment_slidingscreen, null);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);

        introText = rootView.findViewById(R.id.tv_function_introduction);

        upArrow = rootView.findViewById(R.id.iv_u);
        downArrow = rootView.findViewById(R.id.iv_d);
        leftArrow = rootView.findViewById(R.id.iv_l);
        rightArrow = rootView.findViewById(R.id.iv_r);

        leftUpArrow = rootView.findViewById(R.id.iv_lu);
        leftDownArrow = rootView.findViewById(R.id.iv_ld);
        rightUpArrow = rootView.findViewById(R.id.iv_ru);
        rightDownArrow = rootView.findViewById(R.id.iv_rd);

        upStep = rootView.findViewById(R.id.u_step);
        upTime = rootView.findViewById(R.id.u_time);

        downStep = rootView.findViewById(R.id.d_step);
        downTime = rootView.findViewById(R.id.d_time);

        leftStep = rootView.findViewById(R.id.l_step);
        leftTime = rootView.findViewById(R.id.l_time);

        rightStep = rootView.findViewById(R.id.r_step);
        rightTime = rootView.findViewById(R.id.r_time);

        leftUpStep = rootView.findViewById(R.id.lu_step);
        leftUpTime = rootView.findViewById(R.id.lu_time);

        leftDownStep = rootView.findViewById(R.id.ld_step);
        leftDownTime = rootView.findViewById(R.id.ld_time);

        rightUpStep = rootView.findViewById(R.id.ru_step);
        rightUpTime = rootView.findViewById(R.id.ru_time);

        rightDownStep = rootView.findViewById(R.id.rd_step);
        rightDownTime = rootView.findViewById(R.id.rd_time);
    }

    public SlidingScreenFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Service, because apply() casts it to reach the RalreVan
        // application.
        service = (Service) context;
        // initViews must come first, because initOnClick attaches listeners to children of the
        // rootView it inflates.
        initViews(context);
        initOnClick();
    }

    /**
     * Turns the packed R into a direction and a step, fills that direction's seekbars with the
     * step and config.D, then selects the direction without defaults. Diagonals take their step
     * from the high byte alone. Example: R = 0xE719 gives high -25 and low 25, so the page loads
     * as left-up with step 25.
     */
    private void loadSlideScreenData() {
        // R packs the direction: signed high byte = horizontal step (right positive), signed low byte = vertical step (up positive)
        byte high = (byte) (config.R >> 8), low = (byte) (config.R);
        int newMode;

        // With no horizontal part, a low byte of 0 or more means up, so R = 0 loads as up with
        // step 0.
        if (high == 0) {
            if (low >= 0) {
                upStep.setProgress(low);
                upTime.setProgress(config.D);
                newMode = 0;
            } else {
                // Down is stored as a negative vertical byte, so the step is its negation; low -25
                // gives step 25.
                downStep.setProgress(-low);
                downTime.setProgress(config.D);
                newMode = 1;
            }
        } else if (high < 0) {
            if (low == 0) {
                leftStep.setProgress(-high);
                leftTime.setProgress(config.D);
                newMode = 2;
            } else if (low < 0) {
                leftDownStep.setProgress(-high);
                leftDownTime.setProgress(config.D);
                newMode = 6;
            } else {
                leftUpStep.setProgress(-high);
                leftUpTime.setProgress(config.D);
                newMode = 4;
            }
        } else if (low == 0) {
            rightStep.setProgress(high);
            rightTime.setProgress(config.D);
            newMode = 3;
        } else if (low < 0) {
            rightDownStep.setProgress(high);
            rightDownTime.setProgress(config.D);
            newMode = 7;
        } else {
            rightUpStep.setProgress(high);
            rightUpTime.setProgress(config.D);
            newMode = 5;
        }
        // applyDefaults is false, so the loaded step and time are kept.
        selectButton(newMode, false);
    }

    @Override
    public void resetDefaults() {
        initReset();
    }

    /**
     * Stores the page index and the SlotConfig that saveConfig later writes back to. A slot not in
     * slide mode is not decoded: the up seekbars get 25 and 5, and the selection stays where it
     * was.
     */
    @Override
    public void loadConfig(SlotConfig c, int pagePosition) {
        index = pagePosition;
        config = c;
        if (c.M != ConfigJNIParser.MSLIDE()) {
            upStep.setProgress(25);
            upTime.setProgress(5);
            return;
        }
        loadSlideScreenData();
    }

    @Override
    public void saveConfig() {
        // clear() runs before M, R and D are set, so it cannot overwrite them. Only the selected
        // direction is saved, and the other seven seekbar pairs are ignored.
        config.pageIndex = index;
        config.clear();
        config.M = ConfigJNIParser.MSLIDE();

        switch (mode) {
            case 0:
                config.R = upStep.getProgress();
                config.D = upTime.getProgress();
                break;
            case 1:
                // Down puts the negated step, masked to one byte, in the low byte. For example
                // step 25 gives 0xE7, which is -25 as a signed byte, and the high byte stays 0.
                config.R = (-downStep.getProgress()) & 0xff;
                config.D = downTime.getProgress();
                break;
            case 2:
                // Shift binds tighter than &, so this is 0xff00 & ((-step) << 8). Step 25 gives
                // 0xE700, which is high byte -25 and low byte 0.
                config.R = 0xff00 & (-leftStep.getProgress()) << 8;
                config.D = leftTime.getProgress();
                break;
            case 3:
                // Right puts the step in the high byte; step 25 gives 0x1900.
                config.R = 0xff00 & rightStep.getProgress() << 8;
                config.D = rightTime.getProgress();
                break;
            case 4:
                // Left-up puts the step in the low byte for up and its negation in the high byte
                // for left. Step 25 gives 0x0019 | 0xE700 = 0xE719.
                config.R = (leftUpStep.getProgress());
                config.R = config.R | ((0xff00 & (-leftUpStep.getProgress()) << 8));
                config.D = leftUpTime.getProgress();
                break;
            case 5:
                // Right-up puts the step in both bytes; step 25 gives 0x1919.
                config.R = (rightUpStep.getProgress());
                config.R = config.R | (0xff00 & (rightUpStep.getProgress()) << 8);
                config.D = rightUpTime.getProgress();
                break;
            case 6:
                // Left-down makes both bytes negative; step 25 gives 0xE7E7.
                config.R = ((-leftDownStep.getProgress()) & 0xff);
                config.R = config.R | (0xff00 & (-leftDownStep.getProgress()) << 8);
                config.D = leftDownTime.getProgress();
                break;
            case 7:
                // Right-down uses a negative low byte and a positive high byte; step 25 gives
                // 0x19E7.
                config.R = ((-rightDownStep.getProgress()) & 0xff);
                config.R = config.R | (0xff00 & rightDownStep.getProgress() << 8);
                config.D = rightDownTime.getProgress();
                break;
        }
    }

    @Override
    public void apply() {
        // After the overlay is hidden and reshown, the page returns to the up direction without
        // defaults. If up is already selected, selectButton changes nothing.
        FloatKeyboardManager manager = ((RalreVan) service.getApplication()).getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
        selectButton(0, false);
    }
}
