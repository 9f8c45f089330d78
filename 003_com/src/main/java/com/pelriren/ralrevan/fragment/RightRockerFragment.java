/*
 * Edits a right-rocker key mapping. The page is inflated from the shared rocker layout and shows a
 * radius seekbar from 0 to 255 and a time seekbar of 0 to 33 steps, each step worth 0.03 s.
 * loadConfig keeps the SlotConfig and page index, and copies R and D into the seekbars only when
 * the stored mode is MROCKER. saveConfig writes the seekbar values back into that same object with
 * mode MROCKER, so loadConfig must be called first or config is still null. apply hides and then
 * reshows the floating key overlay.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gameconfig.SlotConfig;
import app.overlay.FloatKeyboardManager;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

public class RightRockerFragment extends RelativeLayout implements PageConfigurable {
    private Service service;
    private View rootView;
    /**
     * Makes the inflated root fill the whole fragment; it is applied before addView.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private SlotConfig config;
    private int index;
    private MySeekbar radiusSeekbar;
    private MySeekbar timeSeekbar;

    public RightRockerFragment(Context context) {
        this(context, null);
    }

    private void initReset() {
        // The radius reaches 255, twice the 127 used by the wheel and WASD pages.
        radiusSeekbar.setRange(0, 255);
        radiusSeekbar.setProgress(0);

        // The d suffix makes this a double division, giving 0.03. In int arithmetic 30 / 1000
        // would be 0. With 33 steps the top of the range reads 0.99 s.
        timeSeekbar.setUnit(30 / 1000d);
        timeSeekbar.setUnitName("s");
        timeSeekbar.setRange(0, 33);
        timeSeekbar.setProgress(0);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.fragment_rocker, null);
        rootView.setLayoutParams(layoutParams);
        TextView tv = rootView.findViewById(R.id.tv_rocker);
        tv.setText(R.string.link_right_rocker);
        addView(rootView);
        radiusSeekbar = rootView.findViewById(R.id.rocker_radius_seekbar);
        timeSeekbar = rootView.findViewById(R.id.rocker_time_seekbar);
    }

    /**
     * The context must be a Service: the cast fails otherwise, and apply() reaches the RalreVan
     * application through it. initViews must run before initReset, because initReset uses the
     * seekbars that initViews looks up.
     */
    public RightRockerFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        service = (Service) context;
        initViews(context);
        initReset();
    }

    private void loadWASDData() {
        // Only a slot already in rocker mode is read. Any other mode leaves the seekbars at their
        // current values, such as the zeros set by initReset.
        if (config.M == ConfigJNIParser.MROCKER()) {
            radiusSeekbar.setProgress(config.R);
            timeSeekbar.setProgress(config.D);
        }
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
        config.pageIndex = index;
        // M, R and D are assigned after clear(), so clear() cannot overwrite them.
        config.clear();
        config.M = ConfigJNIParser.MROCKER();
        config.R = radiusSeekbar.getProgress();
        config.D = timeSeekbar.getProgress();
    }

    @Override
    public void apply() {
        // The Service's application must be a RalreVan, or this cast throws. The overlay is hidden
        // and then shown again.
        FloatKeyboardManager manager = ((RalreVan) service.getApplication()).getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
    }
}
