/*
 * Lets the user choose one of three connection modes, each shown as a row with an icon. Bits of
 * AppState.colorMask decide which containers are shown, and AppState.stepIndex decides which row
 * is marked. The current mode's row is disabled with ic_shixin, and the others are enabled with
 * ic_kongxin. Tapping an enabled row applies the same marking, calls sendPairRequest with that
 * row's phase index and AppState.modelName, and closes the screen. onCreate finds all views before
 * initData and initEvent run, since both use them.
 */
package com.pelriren.ralrevan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;

import app.gameconfig.AppState;

public class SelectModeActivity extends BaseActivity {

    private ImageView mIv_direct_play;
    private ImageView mIv_mapping;
    private ImageView mIv_bluetooth_mt_mode;
    private View mRl_direct_play_mode;
    private View mRl_mapping_mode;
    private View mRl_bluetooth_cab_mode;
    private BlueToothManagerService btmservice;
    private View ll_1;
    private View ll_2;
    private View ll_3;

    /**
     * The service is fetched here, before initEvent attaches the listeners that call it.
     */
    private void initData() {
        btmservice = ((RalreVan) getApplication()).getBlueToothService();

        initModeView();

        // A stepIndex matching none of the three phase indexes leaves each row's enabled state and
        // icon as the layout defines them.
        if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
            // 映射模式
            mRl_bluetooth_cab_mode.setEnabled(true);
            mRl_direct_play_mode.setEnabled(true);
            mRl_mapping_mode.setEnabled(false);
            mIv_bluetooth_mt_mode.setImageResource(R.mipmap.ic_kongxin);
            mIv_direct_play.setImageResource(R.mipmap.ic_kongxin);
            mIv_mapping.setImageResource(R.mipmap.ic_shixin);
        } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE) {
            // 直玩模式
            mRl_bluetooth_cab_mode.setEnabled(true);
            mRl_direct_play_mode.setEnabled(false);
            mRl_mapping_mode.setEnabled(true);
            mIv_bluetooth_mt_mode.setImageResource(R.mipmap.ic_kongxin);
            mIv_direct_play.setImageResource(R.mipmap.ic_shixin);
            mIv_mapping.setImageResource(R.mipmap.ic_kongxin);
        } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE) {
            // AAB Mode
            mRl_bluetooth_cab_mode.setEnabled(false);
            mRl_direct_play_mode.setEnabled(true);
            mRl_mapping_mode.setEnabled(true);
            mIv_bluetooth_mt_mode.setImageResource(R.mipmap.ic_shixin);
            mIv_direct_play.setImageResource(R.mipmap.ic_kongxin);
            mIv_mapping.setImageResource(R.mipmap.ic_kongxin);

        }
    }

    private void initEvent() {
        // A disabled row receives no clicks, so each listener runs only for a mode other than the
        // one marked as current.
        mRl_direct_play_mode.setOnClickListener(v -> {
            mRl_bluetooth_cab_mode.setEnabled(true);
            mRl_direct_play_mode.setEnabled(false);
            mRl_mapping_mode.setEnabled(true);
            mIv_bluetooth_mt_mode.setImageResource(R.mipmap.ic_kongxin);
            mIv_direct_play.setImageResource(R.mipmap.ic_shixin);
            mIv_mapping.setImageResource(R.mipmap.ic_kongxin);

            btmservice.sendPairRequest(JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE, AppState.modelName);
            finish();
        });
        mRl_mapping_mode.setOnClickListener(v -> {
            mRl_bluetooth_cab_mode.setEnabled(true);
            mRl_direct_play_mode.setEnabled(true);
            mRl_mapping_mode.setEnabled(false);
            mIv_bluetooth_mt_mode.setImageResource(R.mipmap.ic_kongxin);
            mIv_direct_play.setImageResource(R.mipmap.ic_kongxin);
            mIv_mapping.setImageResource(R.mipmap.ic_shixin);

            btmservice.sendPairRequest(JavaParserBLEData.PHASE_INDEX_MT_MODE, AppState.modelName);
            finish();
        });
        mRl_bluetooth_cab_mode.setOnClickListener(v -> {
            mRl_bluetooth_cab_mode.setEnabled(false);
            mRl_direct_play_mode.setEnabled(true);
            mRl_mapping_mode.setEnabled(true);
            mIv_bluetooth_mt_mode.setImageResource(R.mipmap.ic_shixin);
            mIv_direct_play.setImageResource(R.mipmap.ic_kongxin);
            mIv_mapping.setImageResource(R.mipmap.ic_kongxin);

            btmservice.sendPairRequest(JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE, AppState.modelName);
            finish();
        });
    }

    /**
     * Each of the low three bits of colorMask shows one container: 0x01 for ll_1, 0x02 for ll_2
     * and 0x04 for ll_3. For example, colorMask 5 (binary 101) shows ll_1 and ll_3, while 0 hides
     * all three; higher bits are ignored.
     */
    private void initModeView() {
        ll_1.setVisibility(View.GONE);
        ll_2.setVisibility(View.GONE);
        ll_3.setVisibility(View.GONE);

        if ((AppState.colorMask & 0x01) == 0x01) {
            ll_1.setVisibility(View.VISIBLE);
        }
        if ((AppState.colorMask & 0x02) == 0x02) {
            ll_2.setVisibility(View.VISIBLE);
        }
        if ((AppState.colorMask & 0x04) == 0x04) {
            ll_3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required BaseActivity callbacks; this screen does nothing on any of them.
     */
    @Override
    public void notifyDataSetChanged(BaseAdapter baseAdapter) {

    }

    @Override
    public void setListViewAdapter(BaseAdapter baseAdapter) {

    }

    @Override
    public void LoadDataFinish() {

    }

    @Override
    public void exception(int EXCTY) {

    }

    /**
     * Back handler taking a View; it closes the screen without sending anything.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);

        mIv_direct_play = findViewById(R.id.iv_direct_play_radio);
        mIv_mapping = findViewById(R.id.iv_mapping_radio);
        mIv_bluetooth_mt_mode = findViewById(R.id.iv_bluetooth_mt_mode);

        mRl_direct_play_mode = findViewById(R.id.rl_direct_play_mode);
        mRl_mapping_mode = findViewById(R.id.rl_mapping_mode);
        mRl_bluetooth_cab_mode = findViewById(R.id.rl_bluetooth_cab_mode);
        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        initData();
        initEvent();
    }
}
