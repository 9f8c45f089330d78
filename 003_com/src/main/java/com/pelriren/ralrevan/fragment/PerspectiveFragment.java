/*
 * Provides a settings page for a view-angle joystick SlotConfig with a single time seekbar from 0
 * to 30. loadConfig shows D only when M equals MROCKERVISUAL(). saveConfig sets M to that value, R
 * to 0xFF and D to the seekbar progress. apply hides and reshows the overlay keyboard.
 */
package com.pelriren.ralrevan.fragment;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MySeekbar;
import com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser;

import app.overlay.FloatKeyboardManager;
import app.gameconfig.SlotConfig;

// 鼠标视角配置页
public class PerspectiveFragment extends RelativeLayout implements PageConfigurable {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private View rootView;
    private Service service;

    private SlotConfig keyButton;
    private int pageIndex;

    // 摇杆相关
    private MySeekbar timeSeekbar;

    public PerspectiveFragment(Context context) {
        this(context, null);
    }

    public PerspectiveFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Service or this cast throws ClassCastException; apply later
        // reaches the application through it.
        service = (Service)context;
        initViews(context);
        resetSeekbar();
    }

    // 配置页UI重设
    private void resetSeekbar() {
        timeSeekbar.setRange(0, 30);
        timeSeekbar.setProgress(0);
    }

    // 初始化控件
    private void initViews(Context context) {
        rootView = inflate(context, R.layout.fragment_perspective, null); // 这里要从xml中加载view
        rootView.setLayoutParams(layoutParams);
        addView(rootView);

        timeSeekbar = (MySeekbar)rootView.findViewById(R.id.rocker_time_seekbar); // 根据自动生成代码的绑定ID
    }

    private void loadVisualData() {
        // A config of any other type leaves the seekbar at its reset value of 0.
        if(keyButton.M != ConfigJNIParser.MROCKERVISUAL()) return;
        timeSeekbar.setProgress(keyButton.D);
    }

    @Override
    public void resetDefaults() {
        resetSeekbar();
    }

    @Override
    public void loadConfig(SlotConfig keyButton, int pageIndex) {
        this.pageIndex = pageIndex;
        this.keyButton = keyButton;
        loadVisualData();
    }

    @Override
    public void saveConfig() {
        this.keyButton.pageIndex = this.pageIndex;
        this.keyButton.M = ConfigJNIParser.MROCKERVISUAL();
        // R is always saved as 0xFF, whatever was loaded; only D comes from the page.
        this.keyButton.R = 0xFF;
        this.keyButton.D = timeSeekbar.getProgress();
    }


    @Override
    public void apply() {
        // Reaches the keyboard manager through the Service's application rather than a static
        // instance, then hides and reshows the overlay.
        FloatKeyboardManager manager = ((RalreVan)service.getApplication()).getFloatViewService().getKeyboardManager();
        manager.hideViews();
        manager.show(true, true);
    }
}
