/*
 * Settings panel for a rocker slot with two sliders, a radius of 0 to 255 and a time counted in
 * 0.03 s steps, held in a SlotConfig. loadConfig stores the profile and page index and copies R
 * and D into the sliders only when the mode is MROCKER. saveConfig always marks the profile
 * MROCKER and writes the sliders back, so loadConfig must run first. The Context must be a
 * Service, which apply uses to show the keyboard overlay again.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.gameconfig.SlotConfig;
import app.overlay.FloatKeyboardManager;

public class LeftRockerFragment extends RelativeLayout implements PageConfigurable {
    RelativeLayout.LayoutParams layoutParams;

    private Service service;
    private SlotConfig profile;
    private int pageIndex;

    private View contentView;

    /**
     * Progress values are saved unchanged as R and D.
     */
    private MySeekbar radiusSeekbar, timeSeekbar;

    public LeftRockerFragment(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.fragment_rocker, null);
        contentView.setLayoutParams(layoutParams);
        addView(contentView);

        radiusSeekbar = contentView.findViewById(R.id.rocker_radius_seekbar);
        timeSeekbar = contentView.findViewById(R.id.rocker_time_seekbar);
    }

    public LeftRockerFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The cast fails unless the view is built with a Service Context.
        service = ((Service) context);

        initViews(context);

        // Must follow initViews, which assigns the two sliders.
        initSeekbars();
    }

    private void initSeekbars() {
        radiusSeekbar.setRange(0, 255);
        radiusSeekbar.setProgress(0);
        timeSeekbar.setUnit(0.03);
        timeSeekbar.setUnitName("s");
        timeSeekbar.setRange(0, 33); // time between [0.00, 0.99] step = 0.03
        timeSeekbar.setProgress(0);
    }

    /**
     * Profiles with any other mode leave both sliders unchanged.
     */
    private void applyProfile() {
        if(profile.M != ConfigJNIParser.MROCKER()) return;

        radiusSeekbar.setProgress(profile.R);
        timeSeekbar.setProgress(profile.D);
    }

    @Override
    public void resetDefaults() {
        initSeekbars();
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
        applyProfile();
    }

    @Override
    public void saveConfig() {
        profile.pageIndex = pageIndex;
        profile.clear();
        profile.M = ConfigJNIParser.MROCKER();
        profile.R = radiusSeekbar.getProgress();
        // D holds the step count, not seconds: progress 10 means 10 × 0.03 = 0.30 s.
        profile.D = timeSeekbar.getProgress();
    }
}
