/*
 * Edits a WASD mapping using the shared rocker layout, retitled with the WASD properties string
 * and with its time label set to the deferred-response text. The radius seekbar runs from 0 to 127
 * and the time seekbar from 0 to 33 steps of 0.03 s. loadConfig keeps the SlotConfig and page
 * index and copies R and D into the seekbars whatever mode the slot holds. saveConfig clears that
 * same object and writes the values back with mode MWASD, so it must follow loadConfig. apply
 * hides and reshows the floating key overlay.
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
import app.util.Logger;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

public class WASDFragment extends RelativeLayout implements PageConfigurable {
    private Service service;
    private View rootView;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * This is the tv_time label of the rocker layout, which initReset sets to the
     * deferred-response text.
     */
    private TextView responseText;

    private SlotConfig config;
    private int index;
    private MySeekbar radiusSeekbar;
    private MySeekbar timeSeekbar;

    public WASDFragment(Context context) {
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

        // Every reset restores the label text as well as the seekbars.
        responseText.setText(R.string.deferred_response);
    }

    private void initViews(Context context) {
        // This is the same layout the right-rocker page uses. Only the title string and the time
        // label differ.
        rootView = View.inflate(context, R.layout.fragment_rocker, null);
        rootView.setLayoutParams(layoutParams);
        TextView tv = rootView.findViewById(R.id.tv_rocker);
        tv.setText(R.string.WASD_properties);
        addView(rootView);
        responseText = rootView.findViewById(R.id.tv_time);
        radiusSeekbar = rootView.findViewById(R.id.rocker_radius_seekbar);
        timeSeekbar = rootView.findViewById(R.id.rocker_time_seekbar);
    }

    /**
     * The context must be a Service; apply() casts it to reach the RalreVan application.
     * initViews must come first, since initReset uses responseText and both seekbars.
     */
    public WASDFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        service = (Service) context;
        initViews(context);
        initReset();
    }

    private void loadWASDData() {
        // keyNameIcon and R are only logged, under the tag WASDFragment. The seekbars then take R
        // and D whatever config.M holds.
        String KeyName = config.keyNameIcon;
        Logger.debug("WASDFragment", "loadWasdData: KeyName-> " + KeyName + ", R = " + config.R);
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
        config.pageIndex = index;
        // M, R and D are assigned after clear(), so clear() cannot overwrite them.
        config.clear();
        config.M = ConfigJNIParser.MWASD();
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
