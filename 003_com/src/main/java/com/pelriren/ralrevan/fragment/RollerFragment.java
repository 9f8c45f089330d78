/*
 * Edits a mapping that is saved with mode MWHEEL. The page has a radius seekbar from 0 to 127 and
 * a time seekbar of 0 to 33 steps, each worth 0.03 s. loadConfig keeps the SlotConfig and page
 * index and copies R and D into the seekbars whatever mode the slot holds. saveConfig writes the
 * page index, mode MWHEEL and both seekbar values back into that same object, so it must follow
 * loadConfig. apply hides and reshows the floating key overlay.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.gameconfig.SlotConfig;
import app.overlay.FloatKeyboardManager;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

public class RollerFragment extends RelativeLayout implements PageConfigurable {
    private Service service;
    private View rootView;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private SlotConfig config;
    private int index;
    private MySeekbar radiusSeekbar;
    private MySeekbar timeSeekbar;

    public RollerFragment(Context context) {
        this(context, null);
    }

    private void initReset() {
        radiusSeekbar.setRange(0, 127);
        radiusSeekbar.setProgress(0);

        // 30 / 1000d is a double division giving 0.03, so progress 33 reads 0.99 s.
        timeSeekbar.setUnit(30 / 1000d);
        timeSeekbar.setUnitName("s");
        timeSeekbar.setRange(0, 33);
        timeSeekbar.setProgress(0);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.fragment_roller, null);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);
        radiusSeekbar = rootView.findViewById(R.id.roller_radius_seekbar);
        timeSeekbar = rootView.findViewById(R.id.roller_time_seekbar);
    }

    public RollerFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Service for this cast, and apply() uses it to reach the RalreVan
        // application. initViews has to run before initReset, which uses the seekbars it looks up.
        service = (Service) context;
        initViews(context);
        initReset();
    }

    /**
     * R and D are copied without checking config.M, so a slot in any mode fills the seekbars with
     * its raw values.
     */
    private void loadWASDData() {
        radiusSeekbar.setProgress(config.R);
        timeSeekbar.setProgress(config.D);
    }

    @Override
    public void resetDefaults() {
        initReset();
    }

    @Override
    public void loadConfig(SlotConfig c, int pagePosition) {
        index = pagePosition;
        config = c;
        loadWASDData();
    }

    @Override
    public void saveConfig() {
        // No clear() precedes these writes. Only pageIndex, M, R and D are assigned, and every
        // other field of the slot keeps its value.
        config.pageIndex = index;
        config.M = ConfigJNIParser.MWHEEL();
        config.R = radiusSeekbar.getProgress();
        config.D = timeSeekbar.getProgress();
    }

    @Override
    public void apply() {
        FloatKeyboardManager manager = ((RalreVan) service.getApplication()).getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
    }
}
