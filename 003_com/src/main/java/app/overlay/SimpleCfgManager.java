/*
 * Shows one of nine option panels inside rootView, chosen by an index, and turns the chosen
 * panel's controls into field values on a SlotConfig. init must run first: it binds the config and
 * collects the panels in a fixed order. showMode then selects a panel, sets mode and loads the
 * current config values into the radio buttons or the speed bar. applyConfig then zeros pageIndex,
 * P, M, R and D and sets only the fields used by that mode.
 */
package app.overlay;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;

import app.gameconfig.SlotConfig;
import app.util.Logger;

import java.util.ArrayList;

public class SimpleCfgManager {

    private final String tag = "SimpleCfgManager";
    private ArrayList<View> cfgViews;
    private View rootView;
    private final Context context;
    private KeySelectDialog dialog;
    private SlotConfig cfg;
    private MySeekbar speedSeekBar;
    /**
     * Initial speed bar position, inside the 0..33 range set in init.
     */
    private final int defaultSpeed = 30;
    /**
     * Mode 0, and any value without a case in applyConfig, leaves every field at zero.
     */
    private int mode = 0;

    private RadioGroup pageCtrlGroup;
    private RadioButton pageOpenRadio;
    private RadioButton pageCloseRadio;

    public SimpleCfgManager(Context _ctx, View _rootView) {
        this.context = _ctx;
        this.rootView = _rootView;
    }

    public void hide() {
        if (this.rootView != null) {
            this.rootView.setVisibility(View.GONE);
        }
    }

    public void init(KeySelectDialog dialog, SlotConfig cfg) {
        Logger.debug(tag, "init: " + cfg.toString());
        this.dialog = dialog;
        this.cfg = cfg;
        // The list order defines the mode numbers: index 0 is the common panel and index 8 is the
        // mouse pointer panel.
        cfgViews = new ArrayList<>();
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_common));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_single_click));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_on_off_car));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_smart_visual_angle));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_stop_ai_weapon));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_smart_click));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_page_click));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_eye_visual));
        cfgViews.add(rootView.findViewById(R.id.simple_cfg_mouse_pointer));
        speedSeekBar = (MySeekbar) rootView.findViewById(R.id.sb_ai_click_speed);
        speedSeekBar.setEnable(true);
        final int min = 0;
        final int max = 33;
        speedSeekBar.setRange(min, max);
        speedSeekBar.setProgress(defaultSpeed);
        pageOpenRadio = (RadioButton) rootView.findViewById(R.id.cb_page_open);
        pageCloseRadio = (RadioButton) rootView.findViewById(R.id.cb_page_close);
        pageCtrlGroup = (RadioGroup) rootView.findViewById(R.id.rg_page_ctrl);
    }

    /**
     * Does nothing before init, because cfg is still null; after that, each call starts from
     * zeroed fields, so values from an earlier mode never carry over.
     */
    public void applyConfig() {
        if (cfg == null) return;
        cfg.pageIndex = 0;
        cfg.P = 0;
        cfg.M = 0;
        cfg.R = 0;
        cfg.D = 0;

        switch (mode) {
            case 1:
                cfg.P = 1;
                cfg.M = 2;
                break;
            case 2:
                cfg.P = 105;
                cfg.M = 2;
                cfg.D = 1536;
                break;
            case 3:
                cfg.M = 15;
                cfg.pageIndex = 1;
                break;
            case 4:
                cfg.M = 21;
                cfg.pageIndex = 4;
                break;
            case 5:
                cfg.M = 1;
                // Stores the raw speed bar value, for example 30 if the user never moved it.
                cfg.D = speedSeekBar.getProgress();
                break;
            case 6:
                cfg.M = 2;
                // Only the open radio gives P = 9. Any other state, including nothing checked
                // (-1), gives 18.
                int checkedId = pageCtrlGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.cb_page_open) {
                    Logger.debug(tag, "Page Open/Close select OPEN.");
                    cfg.P = 9;
                } else {
                    Logger.debug(tag, "Page Open/Close select CLOSE.");
                    cfg.P = 18;
                }
                break;
            case 7:
                cfg.pageIndex = 1;
                cfg.M = 17;
                cfg.D = 10;
                break;
            case 8:
                cfg.P = 2;
                cfg.M = 3;
                break;
        }
    }

    /**
     * Returns without changing mode if init has not run. An index outside 0..8 hides every panel
     * but is still stored as mode.
     */
    public void showMode(int mode) {
        if (cfgViews == null || cfgViews.size() <= 0) return;

        if (!rootView.isShown()) {
            rootView.setVisibility(View.VISIBLE);
        }

        for (int x = 0; x < cfgViews.size(); x++) {
            if (x == mode) {
                cfgViews.get(x).setVisibility(View.VISIBLE);
            } else {
                cfgViews.get(x).setVisibility(View.GONE);
            }
        }

        this.mode = mode;
        if (mode == 6) {
            // Restores the radio choice from an existing config: P equal to 18 checks close, and
            // any other value checks open.
            if (cfg.P == 18) {
                pageCloseRadio.setChecked(true);
            } else {
                pageOpenRadio.setChecked(true);
            }
        } else if (mode == 5) {
            int flag = cfg.D;
            // A D of zero or less keeps the bar's current position rather than moving it to 0.
            if (flag > 0) {
                speedSeekBar.setProgress(flag);
            }
        }
    }
}
