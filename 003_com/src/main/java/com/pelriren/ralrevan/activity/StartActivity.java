/*
 * Splash screen that gates entry to the home screen behind the privacy dialog and an optional
 * startup prompt. onStart loads saved preferences and starts an asynchronous config download.
 * onResume then does one of three things: it opens PrivacyDlgActivity for a result, finishes, or
 * schedules startHome once consent is stored. startHome runs a worker thread that starts the
 * application's services and waits until all three exist. It then waits up to about three seconds
 * for prompt text, shows the prompt on the main thread, and polls until the user confirms before
 * opening HomeActivity. The download callback and the worker share mLocalPromt, and the confirm
 * button and the worker share mPromptIsShown, hence both are volatile.
 */
package com.pelriren.ralrevan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.NotchUtils;

import app.gameconfig.AppState;
import app.gameconfig.DeviceModels;
import app.gameconfig.LocaleUtils;
import app.gameconfig.PrefsHelper;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    private static final String TAG = "StartActivity";

    /**
     * Created on the first initCfgOnline call and reused afterwards, since onStart can run more
     * than once.
     */
    private RequestQueue mQueue;
    /**
     * JSON text of this device's startup-prompt config. It is seeded from preferences in
     * initViewData and replaced by the download callback, while the startHome worker polls it.
     */
    private volatile String mLocalPromt;
    private boolean mPrivacyDlgShown;
    private boolean mPrivacyAgree;
    /**
     * Set when the privacy dialog returns the reject code, so the startHome worker stops waiting
     * for services and exits.
     */
    private boolean mUserRejectPrivacy;
    private PrefsHelper mSpUtils;
    private RelativeLayout mLocatonConfireView;
    private TextView mPromptContentTv;
    private TextView mPromptTitleTv;
    /**
     * True while the startup prompt is on screen; the startHome worker spins on it, and
     * locationPermissionAllow clears it to release the worker.
     */
    private volatile boolean mPromptIsShown = false;
    /**
     * Guards startHome so repeated onResume calls do not start a second waiting thread or a second
     * HomeActivity.
     */
    private boolean mHomeStarted = false;
    /**
     * Defaults that remain on screen when the stored prompt JSON lacks the keys for the current
     * language; if no prompt JSON is available at all, the prompt is not shown.
     */
    String promptText = "请完成一下设置：\n" +
            "1.请在手机设置-电池管理中，取消电量管控，允许智游精灵完全后台运行功能\n" +
            "2.不同手机设置路径或名称不一样，请根据不同手机进行设置，管控可能导致智游精灵被系统杀死";
    String promptTitle = "设置提示";
    private void initCfgOnline() {

        Logger.debug(TAG, "initCfgOnline: Enter.");

        if (mQueue == null){
            mQueue = Volley.newRequestQueue(this);
        }

        String addr;

        // The debug package reads a separate config file; every other package name reads the
        // release one.
        if (TextUtils.equals(getPackageName(), "com.pelriren.ralrevan.debug")){
            addr = "https://app-config.example/config-debug.json";
        }else {
            addr = "https://app-config.example/config.json";
        }


        JsonObjectRequest request = new JsonObjectRequest(
                addr,
                null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {

                            Logger.debug(TAG, result.toString());

                            // Picks the startup_prompt entry matching this device's manufacturer.
                            // It is written to preferences only when it differs from the cached
                            // copy, so a later launch can use it without the network.
                            JSONArray tmp0 = result.getJSONArray("startup_prompt");
                            JSONObject tmp1 = BaseTools.findDeviceConfig(Build.MANUFACTURER, tmp0);
                            if (tmp1 != null){
                                if ((mLocalPromt == null) || (!mLocalPromt.equals(tmp1.toString()))){
                                    mLocalPromt = tmp1.toString();
                                    mSpUtils.putString2("startup_prompt_content", tmp1.toString());
                                }

                            }

                            // The remaining values go straight into static AppState and
                            // DeviceModels fields. Each getString throws JSONException on a
                            // missing key, which stops parsing there: earlier fields keep their
                            // new values and later ones stay unchanged.
                            AppState.aiWeaponScreenList = result.getString("AIWeaponScreenList");


                            JSONObject tessCfg = result.getJSONObject("tessCfg");
                            AppState.lastError = tessCfg.getString("version");
                            AppState.zeroDataUrl = tessCfg.getString("url_data0");
                            AppState.oneDataUrl = tessCfg.getString("url_data1");

                            JSONObject aigunCfg = result.getJSONObject("aigunCfg");
                            AppState.cachedPath = aigunCfg.getString("cfgUrl");

                            // Each device list arrives as one comma-separated string; split yields
                            // the names, and an empty value yields a one-element array holding an
                            // empty string.
                            DeviceModels.modelNamesB = result.getString("AIGunDeviceSupportList").split(",");

                            DeviceModels.modelNamesC = result.getString("deviceStatisticList").split(",");
                            DeviceModels.modelNamesA = result.getString("WZDoubleChipDeviceList").split(",");

                            DeviceModels.modelNamesD = result.getString("AIClickDeviceList").split(",");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download is only logged; startHome then relies on the cached
                        // prompt or gives up after its timeout.
                        Logger.debugWithThrowable(TAG, error.getMessage(), error);
                    }

                });

        mQueue.add(request);
    }

    private void initViewData() {
        mLocatonConfireView = (RelativeLayout) findViewById(R.id.location_confire_view);
        mPromptContentTv = (TextView) findViewById(R.id.tv_prompt_content);
        mPromptTitleTv = (TextView) findViewById(R.id.tv_prompt_title);

        mSpUtils = PrefsHelper.getInstance("ini", getApplicationContext());
        // Cached prompt from an earlier successful download, or null on first launch, which makes
        // startHome wait for the network.
        mLocalPromt = mSpUtils.getStringOrDefault("startup_prompt_content", null);

        // Both flags are reset on every onStart, while consent is read back from the PrivacyPolicy
        // preference so it survives restarts.
        mPrivacyDlgShown = false;
        mUserRejectPrivacy = false;
        mPrivacyAgree = mSpUtils.getBooleanOrDefault("PrivacyPolicy", false);
    }

    private void startHome() {
        Logger.debug(TAG, "startHome: Enter.");

        if (mHomeStarted){
            return;
        }
        mHomeStarted = true;

        // Read on the main thread before the worker starts; true means the user ticked the
        // checkbox earlier to skip the prompt.
        boolean locationPromptShown = mSpUtils.getBooleanOrDefault("location_prompt", false);

        // Kept hidden until updatePromptViews has filled in the text.
        mLocatonConfireView.setVisibility(View.INVISIBLE);
        new Thread() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                RalreVan.instance.startServices();
                // Wait until all services are up, unless the user rejected the privacy policy
                while((RalreVan.instance.getUsbService() == null) || (RalreVan.instance.getFloatViewService() == null)|| (RalreVan.instance.getBlueToothService() == null)){
                    // Checked every 100 ms, so a rejection ends the thread without opening
                    // HomeActivity; otherwise this loop has no timeout.
                    if(mUserRejectPrivacy){
                        return;
                    }
                    SystemClock.sleep(100);
                }



                if(!locationPromptShown){
                    long tmp = System.currentTimeMillis();

                    Logger.debug(TAG, "startHome: wait for download prompt cfg.");

                    // Gives the download about 3000 ms, polling every 200 ms; after that the
                    // prompt is shown only if a cached copy exists.
                    while (mLocalPromt == null){
                        if ((System.currentTimeMillis() - tmp) > 3000){
                            Logger.debug(TAG, "Wait prompt info timeout");
                            break;
                        }

                        SystemClock.sleep(200);
                    }

                    String lang = LocaleUtils.getLanguage();

                    if (mLocalPromt != null){
                        try {
                            JSONObject tmp1 = new JSONObject(mLocalPromt);
                            // Only language zh selects the _cn keys; every other language uses the
                            // _en keys. A missing key throws and leaves the remaining defaults in
                            // place.
                            if (lang.equals("zh")){
                                promptText = tmp1.getString("prompt_content_cn");
                                promptTitle = tmp1.getString("prompt_title_cn");
                            }
                            else{
                                promptText = tmp1.getString("prompt_content_en");
                                promptTitle = tmp1.getString("prompt_title_en");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.debug(TAG, "startHome: JSONException, msg-> " + e.getMessage());
                        }

                        // Views may only be touched on the main thread, so the update is posted
                        // there.
                        new Handler(Looper.getMainLooper()).post(() -> updatePromptViews());

                        mPromptIsShown = true;
                    }

                }
                else {
                    mPromptIsShown = false;
                }

                Logger.debug(TAG, "startHome: mPromptIsShown = " + mPromptIsShown);

                Logger.debug(TAG, "Device manufactory: " + Build.MANUFACTURER);
                Logger.debug(TAG, "Device MODEL: " + Build.MODEL);

                Logger.debug(TAG, "startHome: wait for startup prompt confirm.");


                // This wait has no timeout: HomeActivity opens only after the confirm button
                // clears the flag, or at once when no prompt was shown.
                while (mPromptIsShown){
                    SystemClock.sleep(200);

                }


                Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StartActivity.this.startActivity(intent);
                // The splash screen closes itself right after launching home, so going back from
                // HomeActivity does not return here.
                StartActivity.this.finish();

            }

            private void  updatePromptViews(){
                mPromptTitleTv.setText(promptTitle);
                mPromptContentTv.setText(promptText);
                mLocatonConfireView.setVisibility(View.VISIBLE);
            }

        }.start();
    }


    /**
     * Confirm-button handler. If the checkbox is ticked, it stores location_prompt so later
     * launches skip the prompt; clearing mPromptIsShown releases the startHome worker.
     */
    public void locationPermissionAllow(View view){
        mLocatonConfireView.setVisibility(View.INVISIBLE);
        CheckBox tmp2 = (CheckBox) findViewById(R.id.prompt_cb);

        if(tmp2.isChecked()){
            Logger.debug(TAG, "CheckBox is selected.");
            PrefsHelper tmp3 = PrefsHelper.getInstance("ini", getApplicationContext());
            tmp3.putBoolean2("location_prompt", true);
        }

        mPromptIsShown = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // 1000 is the request code used in onResume for PrivacyDlgActivity. Result 1002 means
        // rejection; any other result code is stored as consent.
        if(requestCode == 1000){
            if(resultCode == 1002){
                mUserRejectPrivacy=true;
                finish();

            }else{
                mPrivacyAgree = true;
                mSpUtils.putBoolean2("PrivacyPolicy", true);
            }	}
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow: Enter.");


        // getRootWindowInsets exists from API 23, hence the version check. On a notched screen
        // AppState.searchText is set to this fixed value; otherwise it keeps its current value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            if (NotchUtils.hasNotch(this, insets)) {

                AppState.searchText = "_$";
            }
        }

        Logger.debug(TAG, "onAttachedToWindow: screen_symbol-> " + AppState.searchText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger.debug(TAG, "onCreate: Enter.");
        RalreVan.counter = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume: Enter. mPrivacyAgree = " + mPrivacyAgree);

        // With no consent and the dialog not yet shown, the dialog opens. Stored consent schedules
        // startHome after 500 ms. No consent after the dialog has already been shown closes the
        // splash screen.
        if(!mPrivacyAgree && !mPrivacyDlgShown){

            mPrivacyDlgShown = true;

            Intent intent = new Intent(this, PrivacyDlgActivity.class);
            startActivityForResult(intent, 1000);
        }else if(mPrivacyAgree){
            new Handler(Looper.getMainLooper()).postDelayed(() -> startHome(), 500);
        }else{
            finish();
        }

        Logger.debug(TAG, "onResume: Exit.");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before onResume and onActivityResult, so mSpUtils and the stored flags are ready
        // when those use them, and the config download starts as early as possible.
        initViewData();
        initCfgOnline();

    }
}
