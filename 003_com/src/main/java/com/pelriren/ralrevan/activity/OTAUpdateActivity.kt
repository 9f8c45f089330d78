/*
 * Shows the device's current firmware version, the newest one on offer and its release notes, and
 * starts over-the-air firmware upgrades through OtaUpgradeManager. onCreate builds the GPS prompt
 * and the bottom history dialog, creates the upgrade manager and registers a receiver. Only then
 * does it fill the labels in initData and wire the clicks in initEvent, because both read views
 * and objects built earlier. The cached OtaDownloadUtils.otaListBean and the AppState fields are
 * shared by the labels, the "update now" button and the history list. Upgrades for model names
 * containing "ZN" or "ZJ" are blocked until the GPS provider is on.
 */
package com.pelriren.ralrevan.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gameconfig.AppState
import app.gameconfig.LocaleUtils
import app.ui.ids.ViewIds
import app.util.Logger
import com.pelriren.ralrevan.Interface.IOtaListStatus
import com.pelriren.ralrevan.Interface.IOtaUdate
import com.pelriren.ralrevan.adapter.OtaHistory_VersionAdapter
import com.pelriren.ralrevan.bean.OTAListBean
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.utils.BaseTools
import com.pelriren.ralrevan.utils.OtaDownloadUtils
import com.pelriren.ralrevan.utils.OtaUpgradeManager

class OTAUpdateActivity : BaseActivity() {
    val TAG = "OTAUpdateActivity"
    /**
     * Non-cancellable GPS prompt whose content is set to mOpenGpsView each time it is shown, not
     * when it is built.
     */
    private var mAlertDialog: AlertDialog? = null
    private var mOpenGpsView: View? = null
    private var mLocationManager: LocationManager? = null
    /**
     * Created in onCreate before initData runs; initData, both upgrade paths and onDestroy
     * dereference it with !!, so it must stay set from onCreate to onDestroy.
     */
    var mOtaUtil: OtaUpgradeManager? = null
    /**
     * Content view of mHistoryDlg; its RecyclerView gets an adapter only after a history fetch
     * succeeds.
     */
    var mLlHistoryView: LinearLayout? = null
    var mHistoryDlg: AlertDialog? = null
    /**
     * Because setCancelable(false) blocks back and outside taps, only the tv_refuse and tv_allow
     * handlers in initEvent can close this dialog.
     */
    private fun initAlterDialog() {
        mAlertDialog = AlertDialog.Builder(this, R.style.MyDialog).create()
        mAlertDialog!!.window!!.attributes.dimAmount = 0.2f
        // Writing the attributes back through the setter makes the window apply the new dimAmount;
        // changing the returned object alone does not notify the window.
        mAlertDialog!!.window!!.attributes = mAlertDialog!!.window!!.attributes
        mAlertDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        mAlertDialog!!.setCancelable(false)
    }

    /**
     * BaseActivity callbacks with no behavior on this screen.
     */
    override fun LoadDataFinish() {
    }

    override fun setListViewAdapter(baseAdapter: BaseAdapter) {
    }

    override fun notifyDataSetChanged(baseAdapter: BaseAdapter) {
    }

    override fun exception(resid: Int) {
    }

    @SuppressLint("SetTextI18n")

    private fun initData() {
            if(AppState.bleConnected) {
                try {
                    mOtaUtil!!.checkVersion()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val now = OtaDownloadUtils.otaListBean
            now?.let {
                var current_version = findViewById<TextView>(ViewIds.tv_current_version)
                current_version.text = AppState.firmwareVersion
                var tv_new_version = findViewById<TextView>(ViewIds.tv_new_version)
                // With an empty version_list, tv_new_version keeps whatever text it already had.
                if (now.version_list.size > 0) {
                    tv_new_version.text = now.version_list[0].toString() + ""
                }
                var lang = LocaleUtils.getLanguage()
                var ctry = LocaleUtils.getCountry()
                // The journal starts as the no_firmware string and is replaced by the first
                // entry's English journal. The Chinese journal is used only for language "zh" with
                // country "CN", so "zh" with "TW" still shows journal_en.
                var journal: String = getString(R.string.no_firmware)
                if (now.ota_list.size > 0) {
                    journal = now.ota_list[0].journal_en
                }
                if (TextUtils.equals(lang, "zh") && TextUtils.equals(ctry, "CN")) {
                    if (now.ota_list.size > 0) {
                        journal = now.ota_list[0].journal_cn
                    }
                }
                val tv_update_content = findViewById<TextView>(ViewIds.tv_update_content)
                tv_update_content.text = journal
            } ?: run {
                var current_version = findViewById<TextView>(ViewIds.tv_current_version)
                current_version.text = ""
                var tv_new_version = findViewById<TextView>(ViewIds.tv_new_version)
                tv_new_version.text = ""
                val tv_update_content = findViewById<TextView>(ViewIds.tv_update_content)
                tv_update_content.text = ""
                // The adapter stays null until a history fetch has succeeded once, so clearing is
                // skipped before that.
                val rv = mLlHistoryView!!.findViewById<RecyclerView>(ViewIds.history_version_recyclerview)
                rv.adapter?.let {
                    (rv.adapter as OtaHistory_VersionAdapter).clear()
                }
            }
    }

    private fun initEvent() {
        // Refuse only closes the prompt. Allow also opens the system location settings, and no
        // result is read back, so the user has to press update again after returning.
        mOpenGpsView!!.findViewById<TextView>(ViewIds.tv_refuse)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mAlertDialog!!.dismiss()
                }
            })
        mOpenGpsView!!.findViewById<TextView>(ViewIds.tv_allow)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mAlertDialog!!.dismiss()
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
            })
        // Ignored while no model name is known, since the trial screen is opened only for a known
        // model.
        findViewById<TextView>(ViewIds.tv_showTrialVersion).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(AppState.modelName)) {
                    return
                }
                if (AppState.modelName.equals("")) {
                    return
                }
                jumpTrialVerActivity()
            }
        })
        // Fetches the release list for the current model on the channel given by
        // BaseTools.getOtaChannel, and shows it in the bottom dialog on success.
        findViewById<TextView>(ViewIds.tv_view_historyVersion).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(
                        AppState.modelName
                    ) || AppState.modelName.equals("")
                ) {
                } else {
                    val otaPath = BaseTools.getOtaChannel(this@OTAUpdateActivity)
                    Logger.debug(
                        TAG,
                        "Now to download rls list. otaPath-> " + otaPath +
                                ", modelName-> " + AppState.modelName
                    )
                    OtaDownloadUtils.fetchOtaList(otaPath, AppState.modelName,
                        object : IOtaListStatus {
                            override fun downloadSuccess(fw: OTAListBean) {
                                // The result is applied on the UI thread and dropped if the
                                // activity is finishing or destroyed, because showing a dialog on
                                // a dead window fails. Each success builds a fresh layout manager
                                // and adapter.
                                runOnUiThread {
                                    if (isFinishing || isDestroyed) return@runOnUiThread
                                    val linearLayoutManager = LinearLayoutManager(
                                        this@OTAUpdateActivity
                                    )
                                    linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
                                    val rv: RecyclerView = mLlHistoryView!!.findViewById(
                                        ViewIds.history_version_recyclerview
                                    )
                                    rv.layoutManager = linearLayoutManager
                                    val adapter = OtaHistory_VersionAdapter(this@OTAUpdateActivity,
                                        fw, object : IOtaUdate {
                                            override fun update(bean: OTAListBean.OtaBean) {
                                                // A row's update action goes through upgradeAction,
                                                // which applies the same GPS gate as the main
                                                // button.
                                                upgradeAction(bean)
                                            }
                                        })
                                    rv.adapter = adapter
                                    mHistoryDlg!!.show()
                                }
                            }

                            override fun downloadFailed(e: Throwable?) {
                                // The toast is posted to the main looper because a Toast needs a
                                // thread with a looper, and this callback may arrive on another
                                // thread.
                                Handler(Looper.getMainLooper()).post(object : Runnable {
                                    override fun run() {
                                        Toast.makeText(
                                            applicationContext,
                                            "下载版本信息失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                            }
                        })
                }
            }
        })
        // The back arrow inside the history sheet only closes the dialog; the fetched list stays
        // on the adapter.
        mLlHistoryView!!.findViewById<ImageView>(ViewIds.iv_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mHistoryDlg!!.dismiss()
                }
            })

        // Upgrades to the first ota_list entry of the cached list. It does nothing when no list is
        // cached or ota_list is empty.
        findViewById<Button>(ViewIds.bt_now_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val modelName: String = AppState.modelName
                // these models need location services enabled before upgrading
                if (modelName.contains("ZN") || modelName.contains("ZJ")) {
                    if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        try {
                            // show() is wrapped so that a failure is only printed. The custom view
                            // is set after show() because the AlertDialog installs its own layout
                            // when first shown, and that would replace an earlier content view.
                            mAlertDialog!!.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mAlertDialog!!.setContentView(mOpenGpsView!!)
                        return
                    }
                }
                OtaDownloadUtils.otaListBean?.let {
                    if (it.ota_list.size > 0) {
                        // The upgrade runs on a new thread so the click handler returns at once;
                        // nothing here updates the UI afterwards.
                        object : Thread() {
                            override fun run() {
                                mOtaUtil!!.startOtaFromBean(OtaDownloadUtils.otaListBean!!.ota_list[0])
                            }
                        }.start()
                    }
                }
            }
        })
    }

    private fun initOpenGpsView() {
        // Inflated once with no parent and reused every time the GPS prompt is shown.
        mOpenGpsView = View.inflate(this, R.layout.open_gps_dialog, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota_update)

        initAlterDialog()

        initOpenGpsView()

        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager


        //历史固件页面
        mLlHistoryView = LayoutInflater.from(this)
            .inflate(R.layout.ll_history_ota, null) as LinearLayout
        // The history dialog has zero view spacing, bottom gravity, a slide animation style and
        // screen-wide width, so it appears as a bottom sheet.
        mHistoryDlg = AlertDialog.Builder(this).create()
        mHistoryDlg!!.setView(mLlHistoryView, 0, 0, 0, 0)
        val window = mHistoryDlg!!.window
        window?.let {
            window.setWindowAnimations(R.style.ota_animation)
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)
            val lp: WindowManager.LayoutParams = window.attributes
            // Changed before the first show(), so the window picks up this width when it is added.
            lp.width = AppState.screenWidth
        }

        // Must exist before initData, which calls checkVersion on it when BLE is connected.
        mOtaUtil = OtaUpgradeManager(this)
        registerBC()

        initData()
        initEvent()
    }

    fun onUpdateBack(v: View) {
        finish()
    }

    /**
     * CONNECTIVITY_ACTION is sent as a sticky broadcast, so the receiver gets the current state
     * right after registering and sets the initial visibility. The receiver is unregistered in
     * onDestroy.
     */
    private fun registerBC() {
        val filter = IntentFilter()
        filter.addAction("galbemex.ralrevan.action.BLE_FirmwareVersion")
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mReceiver, filter)
    }

    /**
     * A property initializer that runs during construction, before onCreate, so registerBC never
     * sees it unset.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            Logger.debug(TAG, "onReceive: action-> $action")
            // Kotlin's equals on a nullable String returns false for a null action, so an intent
            // without an action matches neither branch.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                val connectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connectivityManager.activeNetworkInfo
                // Wi-Fi and mobile data both show the OTA layout and the trial link. Any other
                // network type, such as Ethernet, or no active network hides them and shows the
                // error image.
                if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {

                    findViewById<TextView>(ViewIds.tv_showTrialVersion).visibility = View.VISIBLE

                    findViewById<RelativeLayout>(ViewIds.rl_ota_root).visibility = View.VISIBLE

                    findViewById<ImageView>(ViewIds.iv_networkerror).visibility = View.GONE
                } else if (info != null && info.type == ConnectivityManager.TYPE_MOBILE) {

                    findViewById<TextView>(ViewIds.tv_showTrialVersion).visibility = View.VISIBLE

                    findViewById<RelativeLayout>(ViewIds.rl_ota_root).visibility = View.VISIBLE

                    findViewById<ImageView>(ViewIds.iv_networkerror).visibility = View.GONE
                } else {

                    findViewById<TextView>(ViewIds.tv_showTrialVersion).visibility = View.GONE

                    findViewById<RelativeLayout>(ViewIds.rl_ota_root).visibility = View.GONE

                    findViewById<ImageView>(ViewIds.iv_networkerror).visibility = View.VISIBLE
                }
            } else if (action.equals("galbemex.ralrevan.action.BLE_FirmwareVersion")) {
                // When bleConnected is set, the refresh waits 200 ms on the main looper. Otherwise it
                // runs immediately.
                if (AppState.bleConnected) {
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            initData()
                        }
                    }, 200)
                } else {
                    initData()
                }
            }
        }
    }

    /**
     * Upgrades to a version picked in the history list rather than to the newest cached entry.
     */
    private fun upgradeAction(bean: OTAListBean.OtaBean) {
        Logger.debug(TAG, "upgradeAction: $bean")
        val modelName = AppState.modelName
        if (modelName.contains("ZN") || modelName.contains("ZJ")) {
            if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    mAlertDialog!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mAlertDialog!!.setContentView(mOpenGpsView!!)
                return
            }
        }
        // startOtaFromBean runs off the main thread. The labels are only updated, and the history
        // dialog closed, after it returns.
        object : Thread() {
            @SuppressLint("SetTextI18n")
            override fun run() {
                Logger.debug(TAG, "upgradeAction: Now to start OTA.")
                mOtaUtil!!.startOtaFromBean(bean)
                runOnUiThread {
                    var tv_new_version = findViewById<TextView>(ViewIds.tv_new_version)
                    // The labels then show the chosen version and its journal, using the same
                    // zh/CN rule as initData.
                    tv_new_version!!.text = bean.version.toString() + ""
                    var lang = LocaleUtils.getLanguage()
                    var ctry = LocaleUtils.getCountry()
                    var journal = bean.journal_en
                    if (TextUtils.equals(lang, "zh") && TextUtils.equals(ctry, "CN")) {
                        journal = bean.journal_cn
                    }
                    val tv_update_content = findViewById<TextView>(ViewIds.tv_update_content)

                    tv_update_content.text = journal
                    mHistoryDlg!!.dismiss()
                }
            }
        }.start()
    }

    fun jumpTrialVerActivity() {
        TrialVersionActivity()
        startActivity(Intent(this, TrialVersionActivity::class.java))
    }

    /**
     * Unregisters the receiver registered in onCreate and dismisses both dialogs so no window
     * outlives the activity, then releases the upgrade manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
        mAlertDialog?.dismiss()
        mHistoryDlg?.dismiss()
        mOtaUtil!!.release()
    }
}
