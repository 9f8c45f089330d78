/*
 * Builds the settings screen. onCreate inflates the layout and title bar, registers a receiver for
 * a firmware-version broadcast, sets the first visibility of the other-settings row from shared
 * AppState flags, and then wires click handlers that open further activities, a dialog fragment or
 * external web pages. The other-settings row's visibility is decided twice: once at creation from
 * bleConnected or showOtherSettings, and again on each broadcast from AppState.modelName. The
 * receiver registered in onCreate is released in onDestroy, so the field must hold the same
 * instance between the two calls.
 */
package com.pelriren.ralrevan.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.fragment.MobileInfoFragment;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.gameconfig.AppState;
import app.overlay.FloatToast;
import app.util.Logger;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";
    /**
     * Created and registered in initBroadcast and unregistered in onDestroy; it stays null until
     * onCreate has run.
     */
    private BleFirmwareVersionReceiver bleFirmwareVersionReceiver;

    private void initEvent() {

        View startFeedbackActivity = findViewById(R.id.rl_start_feedback_activity);
        
        // The commit-log entry gets a click handler and is made visible only when the running
        // package name matches this exact value; otherwise it keeps the visibility set in the
        // layout.
        if (getPackageName().equals("com.pelriren.ralrevan.commitlog")) {
            startFeedbackActivity.setVisibility(View.VISIBLE);
            startFeedbackActivity.setOnClickListener(v -> {startActivity(new Intent(this, CommitLogActivity.class));});
        }

        findViewById(R.id.setting_assessory_info).setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, DeviceInfoActivity.class)));
        findViewById(R.id.setting_mobile_info).setOnClickListener(v -> new MobileInfoFragment().show(getSupportFragmentManager(), "Permission_Dialog"));
        // Opening other settings needs a known model name; an empty or null AppState.modelName
        // shows a toast asking the user to connect a device instead.
        findViewById(R.id.rl_start_other_setting_activity).setOnClickListener(v -> {
            if(!TextUtils.isEmpty(AppState.modelName)){
                startActivity(new Intent(SettingActivity.this, OtherSettingActivity.class));
            }else{
                FloatToast.makeText(this, R.string.please_connect_device, Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.rl_start_about_activity).setOnClickListener(v -> startActivity(new Intent(SettingActivity.this, AboutRalreVanActivity.class)));
        findViewById(R.id.rl_xinshouzhiyin).setOnClickListener(v -> startActivity(new Intent(SettingActivity.this,Xinshouzhiyin.class)));
        findViewById(R.id.rl_common_question).setOnClickListener(v -> startActivity(new Intent(SettingActivity.this,CommonQuestionActivity.class)));
        findViewById(R.id.rl_privacy_policy).setOnClickListener(v ->{
            Intent intent= new Intent();
            // Both policy links hand a VIEW intent to whatever app handles the URI; if none is
            // installed, the ActivityNotFoundException is only printed and the tap does nothing
            // visible.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://app-policy.example/policy/privacypolicy.php"));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        findViewById(R.id.rl_user_agreement).setOnClickListener(v ->{
            Intent intent= new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://app-policy.example/policy/agreement-ralrevan.php"));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

    }

    private void initView() {
        // Either flag makes the row visible at startup; a later broadcast handled by
        // BleFirmwareVersionReceiver can override this choice.
        if(AppState.bleConnected || AppState.showOtherSettings){
            findViewById(R.id.rl_start_other_setting_activity).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.rl_start_other_setting_activity).setVisibility(View.GONE);
        }
    }
    private void initBroadcast(){
        bleFirmwareVersionReceiver = new BleFirmwareVersionReceiver();
        IntentFilter intentFilter = new IntentFilter("galbemex.ralrevan.action.BLE_FirmwareVersion");
        registerReceiver(bleFirmwareVersionReceiver,intentFilter);
    }


    /**
     * The BaseActivity list and data callbacks are not used by this screen and do nothing here.
     */
    @Override
    public void LoadDataFinish() {

    }

    @Override
    public void setListViewAdapter(BaseAdapter adapter) {
    }

    @Override
    public void notifyDataSetChanged(BaseAdapter adapter) {
    }

    @Override
    public void exception(final int msgid) {
        // runOnUiThread lets callers on any thread show the toast; msgid is passed to FloatToast
        // as a resource id.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FloatToast.makeText(SettingActivity.this, msgid, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Public and taking a View so it can act as a click handler; it only closes the screen.
     */
    public void onBack(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because initView, initEvent and the receiver all look up
        // views by id.
        setContentView(View.inflate(this, R.layout.activity_setting, null));
        TitleBarUtils.setTitleBar(this, getString(R.string.setting),true);
        initBroadcast();
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(bleFirmwareVersionReceiver);
    }

    class BleFirmwareVersionReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each firmware-version broadcast re-evaluates the row. It is hidden when the model
            // name equals this value and shown for every other model name, including null, since
            // TextUtils.equals(null, ...) is false.
            if(TextUtils.equals(AppState.modelName,"ZN-MG2")){
                findViewById(R.id.rl_start_other_setting_activity).setVisibility(View.GONE);
            }else{
                findViewById(R.id.rl_start_other_setting_activity).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG,"onResume: modelName-> "+ AppState.modelName);
    }

}
