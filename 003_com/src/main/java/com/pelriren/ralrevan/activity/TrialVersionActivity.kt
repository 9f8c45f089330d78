/*
 * Shows the firmware versions published for the connected device's model and lets the user start
 * an over-the-air upgrade from one of them. onCreate builds the GPS prompt dialog and its view,
 * registers two broadcast receivers, loads the list, then wires the prompt's buttons. The
 * firmware-version broadcast reloads the list and, while connected, asks the upgrade manager to
 * check the version. The connectivity broadcast switches between the content root and a
 * network-error image. onDestroy undoes the registrations and releases the upgrade manager.
 */
package com.pelriren.ralrevan.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gameconfig.AppState
import app.ui.ids.ViewIds
import com.pelriren.ralrevan.Interface.IOtaListStatus
import com.pelriren.ralrevan.Interface.IOtaUdate
import com.pelriren.ralrevan.adapter.OtaHistory_VersionAdapter
import com.pelriren.ralrevan.bean.OTAListBean
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.utils.BaseTools
import com.pelriren.ralrevan.utils.OtaDownloadUtils
import com.pelriren.ralrevan.utils.OtaUpgradeManager

class TrialVersionActivity : BaseActivity() {
    /**
     * Created in onCreate and used by the upgrade thread, the firmware receiver and onDestroy, all
     * through !!, so they rely on onCreate having run.
     */
    var otaUpdateUtil: OtaUpgradeManager? = null
    private var mAlertDialog: AlertDialog? = null
    private var mOpenGpsView: View? = null
    /**
     * Assigned at the end of initdata; the GPS check in the row click handler reads it with !!.
     */
    private var mLocationManager: LocationManager? = null
    val bleFirmwareVersionReceiver = BleFirmwareVersionReceiver()
    val networkReceiver = NetworkReceiver()
    /**
     * initOpenGpsView must run before initEvent, which attaches listeners to the inflated view and
     * would fail on a null mOpenGpsView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trial_version)
        otaUpdateUtil = OtaUpgradeManager(this)
        initAlterDialog()
        initOpenGpsView()
        registerBC()
        initdata()
        initEvent()
    }

    /**
     * Builds one reusable dialog with a 0.2 dim behind it; setCancelable(false) keeps the back key
     * from dismissing it, so it closes through one of the two buttons.
     */
    private fun initAlterDialog() {
        mAlertDialog = AlertDialog.Builder(this, R.style.MyDialog).create()
        val window = mAlertDialog!!.window
        val winLp = window!!.attributes
        winLp.dimAmount = 0.2f
        mAlertDialog!!.window!!.attributes = winLp
        mAlertDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        mAlertDialog!!.setCancelable(false)
    }

    private fun initEvent() {
        mOpenGpsView!!.findViewById<View>(ViewIds.tv_refuse).setOnClickListener { // 禁止定位
            mAlertDialog!!.dismiss()
        }
        mOpenGpsView!!.findViewById<View>(ViewIds.tv_allow).setOnClickListener { // 允许定位
            mAlertDialog!!.dismiss()
            //跳转到设置页面---让用户打开GPS
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }
    }

    private fun initOpenGpsView() {
        mOpenGpsView = View.inflate(this, R.layout.open_gps_dialog, null)
    }

    /**
     * Fetches the list only while the BLE link is up; otherwise it empties whatever list is
     * already shown. A failed fetch does nothing, so the previous rows stay.
     */
    private fun initdata() {
        if (AppState.bleConnected) {
            val otaChannel = BaseTools.getOtaChannel(this)
            OtaDownloadUtils.fetchOtaList(otaChannel, AppState.modelName,object : IOtaListStatus {
                override fun downloadFailed(e: Throwable?) {
                }

                override fun downloadSuccess(b: OTAListBean) {
                    // View work is posted to the UI thread, since the callback's thread isn't
                    // assumed.
                    runOnUiThread {
                        //创建默认的线性LayoutManager
                        var mLayoutManager = LinearLayoutManager(this@TrialVersionActivity)
                        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
                        findViewById<RecyclerView>(ViewIds.trial_recycler).setLayoutManager(mLayoutManager)
                        // Each successful fetch installs a new adapter around the freshly fetched
                        // bean instead of updating the old one.
                        findViewById<RecyclerView>(ViewIds.trial_recycler).adapter= OtaHistory_VersionAdapter(this@TrialVersionActivity,b,IOtaUdate { bean->
                            val modelName = AppState.modelName
                            // Model names containing "ZN" or "ZJ" need GPS on before an upgrade:
                            // "AB-ZN2" goes through the GPS check, "AB-X1" goes straight to the
                            // upgrade thread.
                            val b1 = modelName.contains("ZN") || modelName.contains("ZJ")
                            if (b1) {
                                val isGpsProvider = mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                if (!isGpsProvider) {
                                    // GPS 未开启时先提示用户打开定位
                                    try {
                                        // show() comes before setContentView because AlertDialog
                                        // installs its own layout on first show, which would
                                        // replace a view set earlier.
                                        mAlertDialog!!.show()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    mOpenGpsView?.let {
                                        mAlertDialog!!.setContentView(it)
                                    }
                                    // Leaves the click without upgrading; after turning GPS on,
                                    // the user has to tap the row again.
                                    return@IOtaUdate
                                }
                            }
                            // startOtaFromBean runs off the UI thread.
                            object : Thread() {
                                override fun run() {
                                    otaUpdateUtil!!.startOtaFromBean(bean)
                                }
                            }.start()
                        })
                    }
                }
            })
        } else {
            // The adapter is null until a fetch has succeeded at least once, so there may be
            // nothing to clear.
            if (findViewById<RecyclerView>(ViewIds.trial_recycler).adapter != null){
                (findViewById<RecyclerView>(ViewIds.trial_recycler).adapter as OtaHistory_VersionAdapter).clear()
            }
        }

        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private fun registerBC() {
        // Both receivers registered here are unregistered in onDestroy; the two must stay paired.
        registerReceiver(bleFirmwareVersionReceiver, IntentFilter("galbemex.ralrevan.action.BLE_FirmwareVersion"))
        //注册网络状态变化
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * initdata either refetches or clears the list, depending on the connection state at the
     * moment of the broadcast.
     */
    inner class BleFirmwareVersionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            initdata()
            if (AppState.bleConnected){
                otaUpdateUtil!!.checkVersion()
            }
        }
    }

    inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 得到网络管理器
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // Only Wi-Fi and mobile networks show the content. No active network (null) or any
            // other network type shows the error image instead.
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                findViewById<LinearLayout>(ViewIds.ll_root).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.iv_networkerror).visibility = View.GONE
            } else if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                findViewById<LinearLayout>(ViewIds.ll_root).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.iv_networkerror).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(ViewIds.ll_root).visibility = View.GONE
                findViewById<ImageView>(ViewIds.iv_networkerror).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The dialog is dismissed so it doesn't outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(bleFirmwareVersionReceiver)
        unregisterReceiver(networkReceiver)
        mAlertDialog?.dismiss()
        otaUpdateUtil!!.release()
    }

    fun onTrailBack(v: View) {
        finish()
    }

    override fun setListViewAdapter(baseAdapter: BaseAdapter) {
    }

    override fun notifyDataSetChanged(baseAdapter: BaseAdapter) {
    }

    override fun LoadDataFinish() {
    }

    override fun exception(resid: Int) {
    }

}
