/*
 * Fills a screen of phone, connected-device and permission facts and lets the user copy them as
 * one text block. onCreate inflates the layout, sets the title and, on HarmonyOS only, reveals the
 * platform-version row. onResume then refills three groups of rows from Build, the shared AppState
 * object, system settings and the application's bluetooth service. Because onResume runs again
 * each time the screen returns to the foreground, a setting changed elsewhere shows up on return.
 * The copy handler reads most values back from the filled TextViews, so it copies whatever the
 * latest onResume wrote, including rows that are hidden.
 */
package com.pelriren.ralrevan.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.gameconfig.AppState

import com.pelriren.ralrevan.application.RalreVan
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.utils.BaseTools
import com.pelriren.ralrevan.utils.ClipboardUtils
import com.pelriren.ralrevan.utils.DeviceInfo
import com.pelriren.ralrevan.utils.TitleBarUtils
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData

import app.util.FileUtils2

import java.io.BufferedReader
import java.io.InputStreamReader

class MobileInfoActivity : AppCompatActivity() {
    var content = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_info)
        TitleBarUtils.setTitleBar(this@MobileInfoActivity, getString(R.string.mobile_local_information), true)
        // The Harmony row is only ever made visible here. On other systems tv_harmony_ver keeps
        // its layout text, which the copy handler still includes.
        if (BaseTools.isHarmonyOs()) {
            findViewById<RelativeLayout>(R.id.rv_harmony_system).visibility = View.VISIBLE
            val tvHarmonyVer = findViewById<TextView>(R.id.tv_harmony_ver)
            tvHarmonyVer.text = BaseTools.getPlatformVersion()
        }
    }

    override fun onResume() {
        super.onResume()
        // The rows are refilled on every resume rather than once in onCreate, so returning from a
        // settings screen after granting a permission updates them. Rows that a branch below does
        // not touch keep the text from the previous pass.
        executeMobileInfo()
        executeDevicesInfo()
        executePermissionInfo()
        val btnCopy = findViewById<Button>(R.id.mobile_info_copy)
        // A new listener replaces the previous one on each resume. The handler builds the text at
        // click time instead of caching it, so it always matches the rows as last filled.
        btnCopy.setOnClickListener(object : View.OnClickListener {
            // Each entry is a label, " : ", the value, " ; " and a newline. Brand, model, system
            // and display come straight from Build and AppState, and cpuInfo is recomputed. So the
            // copied brand line uses Build.MANUFACTURER while the on-screen brand row shows
            // Build.BRAND. Every other value is the current text of its TextView.
            override fun onClick(v: View?) {
                // 复制硬件、权限信息
                val text = "" + applicationContext.getString(R.string.mobile_brands) +
                        " : " + Build.MANUFACTURER + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_model) +
                        " : " + Build.MODEL + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_system) +
                        " : " + "Android " + Build.VERSION.RELEASE + " ; " + "\n" +
                        applicationContext.getString(R.string.harmony_system_ver) +
                        " : " + findViewById<TextView>(R.id.tv_harmony_ver).text + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_cpu) +
                        " : " + cpuInfo + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_display) +
                        " : " + AppState.screenWidth.toString() +
                        " * " + AppState.screenHeight.toString() + " ; " + "\n" +

                        applicationContext.getString(R.string.devices_model) +
                        " : " + findViewById<TextView>(R.id.devices_model_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.devices_name) +
                        " : " + findViewById<TextView>(R.id.devies_name_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.devices_firmware) +
                        " : " + findViewById<TextView>(R.id.devies_firmware_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.devices_mode) +
                        " : " + findViewById<TextView>(R.id.devies_mode_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.devices_activation) +
                        " : " + findViewById<TextView>(R.id.devies_activation_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.app_version) +
                        " : " + findViewById<TextView>(R.id.app_version_content).text + " ; " + "\n" +

                        applicationContext.getString(R.string.mobile_developer_option) +
                        " : " + findViewById<TextView>(R.id.mobile_developer_option_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_usb_debugging) +
                        " : " + findViewById<TextView>(R.id.mobile_usb_debugging_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_usb_debugging_secure) +
                        " : " + findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_floatview_permission) +
                        " : " + findViewById<TextView>(R.id.mobile_floatview_content).text + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_usage_stats) +
                        " : " + findViewById<TextView>(R.id.mobile_usage_stats).text + " ; " + "\n" +
                        applicationContext.getString(R.string.mobile_battery_optimization) +
                        " : " + findViewById<TextView>(R.id.mobile_attery_optimization_content).text + " ; " + "\n"

                ClipboardUtils.copyText(this@MobileInfoActivity, text)
                Toast.makeText(this@MobileInfoActivity, getString(R.string.copy_success), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Fills the phone rows directly from Build and AppState. Unlike the device rows, each of these
     * is overwritten on every call.
     */
    @SuppressLint("SetTextI18n")
    private fun executeMobileInfo() {
        findViewById<TextView>(R.id.mobile_brands_content).text = Build.BRAND
        findViewById<TextView>(R.id.mobile_model_content).text = Build.MODEL
        findViewById<TextView>(R.id.mobile_system_content).text = "Android " + Build.VERSION.RELEASE
        // Reading cpuInfo runs its getter here, which starts a getprop process or reads
        // /proc/cpuinfo on the main thread. The copy handler runs it again.
        findViewById<TextView>(R.id.mobile_cpu_content).text = cpuInfo
        // Shown as screenWidth * screenHeight; the copy button builds the same string.
        findViewById<TextView>(R.id.mobile_display_content).text =
            AppState.screenWidth.toString() + " * " + AppState.screenHeight.toString()
    }

    /**
     * Fills the connected-device rows from AppState. Model, name and firmware depend only on the
     * link flags. The mode row is chosen from deviceType and stepIndex and may then be overridden
     * by the USB check. Activation depends on the bluetooth service, and the version row always
     * gets AppState.lastTip.
     */
    private fun executeDevicesInfo() {
        // Here and in the next two blocks, bleConnected wins over a live USB or alt link. With
        // neither, the field keeps its layout or earlier text.
        if (AppState.bleConnected) {
            findViewById<TextView>(R.id.devices_model_content).text =
                AppState.modelName
        } else if (AppState.usbConnected || AppState.usbAccessoryConnected) {
            // Over USB or the accessory link, the model, name and firmware rows show defaultKey,
            // statusText and userId instead of the BLE fields.
            findViewById<TextView>(R.id.devices_model_content).text =
                AppState.defaultKey
        }
        if (AppState.bleConnected) {
            findViewById<TextView>(R.id.devies_name_content).text =
                AppState.bluetoothName
        } else if (AppState.usbConnected || AppState.usbAccessoryConnected) {
            findViewById<TextView>(R.id.devies_name_content).text =
                AppState.statusText
        }
        if (AppState.bleConnected) {
            findViewById<TextView>(R.id.devies_firmware_content).text =
                AppState.firmwareVersion
        } else if (AppState.usbConnected || AppState.usbAccessoryConnected) {
            findViewById<TextView>(R.id.devies_firmware_content).text =
                AppState.userId
        }
        // deviceType 0 and 2 both map stepIndex to direct play or mapping, and only 0 also handles
        // bluetooth MT. Any other code, or an unmatched stepIndex, leaves the mode text as it was.
        if (AppState.deviceType == 0.toByte()) {
            // Example: deviceType 0 with stepIndex equal to PHASE_INDEX_BLE_MT_MODE shows
            // bluetooth_mt_mode. deviceType 2 with the same stepIndex leaves the mode row
            // unchanged.
            if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE) {
                findViewById<TextView>(R.id.devies_mode_content).setText(R.string.direct_play_mode)
            } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                findViewById<TextView>(R.id.devies_mode_content).setText(R.string.mapping_mode)
                // The activation row is made visible only for mapping mode here and for deviceType 1
                // or 3 below. Nothing hides it again, so it stays shown for the life of this
                // activity.
                findViewById<RelativeLayout>(R.id.devices_activation_container).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.devices_activation_line).visibility = View.VISIBLE
            } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_BLE_MT_MODE) {
                findViewById<TextView>(R.id.devies_mode_content).setText(R.string.bluetooth_mt_mode)
            }
        } else if (AppState.deviceType == 1.toByte() || AppState.deviceType == 3.toByte()) {
            // deviceType 1 and 3 ignore stepIndex entirely and always show mut_contorl_mode
            // together with the activation row.
            findViewById<TextView>(R.id.devies_mode_content).setText(R.string.mut_contorl_mode)
            findViewById<RelativeLayout>(R.id.devices_activation_container).visibility = View.VISIBLE
            findViewById<View>(R.id.devices_activation_line).visibility = View.VISIBLE
        } else if (AppState.deviceType == 2.toByte()) {
            if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_DIRECT_PC_MODE) {
                findViewById<TextView>(R.id.devies_mode_content).setText(R.string.direct_play_mode)
            } else if (AppState.stepIndex == JavaParserBLEData.PHASE_INDEX_MT_MODE) {
                findViewById<TextView>(R.id.devies_mode_content).setText(R.string.mapping_mode)
                findViewById<RelativeLayout>(R.id.devices_activation_container).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.devices_activation_line).visibility = View.VISIBLE
            }
        }
        // This check runs after the deviceType block, so with USB connected and BLE not connected
        // it overwrites whatever mode was just set. Only usbConnected counts here, so an
        // accessory-only link never gets usb_line_mode.
        if (!AppState.bleConnected && AppState.usbConnected) {
            findViewById<TextView>(R.id.devies_mode_content).setText(R.string.usb_line_mode)
        } else if (!AppState.usbConnected && TextUtils.equals(
                findViewById<TextView>(R.id.devies_mode_content)
                    .text.toString(),
                getString(R.string.usb_line_mode)
            )
        ) {
            // The disconnect text depends on the row still holding usb_line_mode from a previous
            // resume. Trace: a resume with USB only shows usb_line_mode. After unplugging, a
            // resume with deviceType 1 first writes mut_contorl_mode, so the comparison fails and
            // usb_disconnect is not shown.
            findViewById<TextView>(R.id.devies_mode_content).setText(R.string.usb_disconnect)
        }
        // Activation mirrors adbNetworkPortOpen. True gives activated in black; false, or no
        // bluetooth service at all, gives inactivated in red. The row is filled even while its
        // container is hidden, and the copy handler includes it either way.
        if (RalreVan.instance.blueToothService != null) {
            if (RalreVan.instance.blueToothService.adbNetworkPortOpen) {
                findViewById<TextView>(R.id.devies_activation_content).text =
                    getString(R.string.activated)
                findViewById<TextView>(R.id.devies_activation_content).setTextColor(
                    ContextCompat.getColor(
                        this@MobileInfoActivity,
                        R.color.black
                    )
                )
            } else {
                findViewById<TextView>(R.id.devies_activation_content).text =
                    getString(R.string.inactivated)
                findViewById<TextView>(R.id.devies_activation_content).setTextColor(
                    ContextCompat.getColor(
                        this@MobileInfoActivity,
                        android.R.color.holo_red_light
                    )
                )
            }
        } else {
            findViewById<TextView>(R.id.devies_activation_content).text =
                getString(R.string.inactivated)
            findViewById<TextView>(R.id.devies_activation_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    android.R.color.holo_red_light
                )
            )
        }
        // The row copied under the app_version label holds AppState.lastTip.
        findViewById<TextView>(R.id.app_version_content).text =
            AppState.lastTip
    }

    /**
     * Each check below follows one pattern. A positive result sets black text with the positive
     * string, and a negative one sets holo_red_light with the negative string. The strings are
     * looked up through the TextView's own context.
     */
    private fun executePermissionInfo() {
        if (DeviceInfo.getInstance(this@MobileInfoActivity).isDevelopmentSettingsEnabled) {
            findViewById<TextView>(R.id.mobile_developer_option_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    R.color.black
                )
            )
            findViewById<TextView>(R.id.mobile_developer_option_content).text =
                findViewById<TextView>(R.id.mobile_developer_option_content).getContext()
                    .getString(R.string.turn_on)
        } else {
            findViewById<TextView>(R.id.mobile_developer_option_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    android.R.color.holo_red_light
                )
            )
            findViewById<TextView>(R.id.mobile_developer_option_content).text =
                findViewById<TextView>(R.id.mobile_developer_option_content).getContext()
                    .getString(R.string.turn_off)
        }
        if (DeviceInfo.getInstance(this@MobileInfoActivity).isAdbEnabled) {
            findViewById<TextView>(R.id.mobile_usb_debugging_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    R.color.black
                )
            )
            findViewById<TextView>(R.id.mobile_usb_debugging_content).text =
                findViewById<TextView>(R.id.mobile_usb_debugging_content).getContext()
                    .getString(R.string.turn_on)
        } else {
            findViewById<TextView>(R.id.mobile_usb_debugging_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    android.R.color.holo_red_light
                )
            )
            findViewById<TextView>(R.id.mobile_usb_debugging_content).text =
                findViewById<TextView>(R.id.mobile_usb_debugging_content).getContext()
                    .getString(R.string.turn_off)
        }
        // The manufacturer is lowercased before comparing, so "Xiaomi" and "XIAOMI" both match,
        // and only these two brands get the secure-debugging row. Elsewhere the row is hidden and
        // its TextView is never set, yet the copy handler still copies its layout text.
        if (Build.MANUFACTURER.lowercase() == "xiaomi" || Build.MANUFACTURER.lowercase() == "blackshark") {
            findViewById<RelativeLayout>(R.id.mobile_usb_debugging_secure_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.mobile_usb_debugging_secure_dividing_line).visibility =
                View.VISIBLE
            if (DeviceInfo.getInstance(this@MobileInfoActivity).isXiaomiAdbInputEnabled) {
                findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).setTextColor(
                    ContextCompat.getColor(
                        this@MobileInfoActivity,
                        R.color.black
                    )
                )
                findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).text =
                    findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).getContext()
                        .getString(R.string.turn_on)
            } else {
                findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).setTextColor(
                    ContextCompat.getColor(
                        this@MobileInfoActivity,
                        android.R.color.holo_red_light
                    )
                )
                findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).text =
                    findViewById<TextView>(R.id.mobile_usb_debugging_secure_content).getContext()
                        .getString(R.string.turn_off)
            }
        } else {
            findViewById<RelativeLayout>(R.id.mobile_usb_debugging_secure_layout).visibility = View.GONE
            findViewById<View>(R.id.mobile_usb_debugging_secure_dividing_line).visibility = View.GONE
        }
        if (hasFloatViewPermission()) {
            findViewById<TextView>(R.id.mobile_floatview_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    R.color.black
                )
            )
            findViewById<TextView>(R.id.mobile_floatview_content).text =
                findViewById<TextView>(R.id.mobile_floatview_content).getContext()
                    .getString(R.string.already_owned)
        } else {
            findViewById<TextView>(R.id.mobile_floatview_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    android.R.color.holo_red_light
                )
            )
            findViewById<TextView>(R.id.mobile_floatview_content).text =
                findViewById<TextView>(R.id.mobile_floatview_content).getContext()
                    .getString(R.string.not_owned)
        }
        if (BaseTools.hasUsageStatsPermission(this)) {
            findViewById<TextView>(R.id.mobile_usage_stats).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    R.color.black
                )
            )
            findViewById<TextView>(R.id.mobile_usage_stats).text =
                findViewById<TextView>(R.id.mobile_usage_stats).getContext()
                    .getString(R.string.already_owned)
        } else {
            findViewById<TextView>(R.id.mobile_usage_stats).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    android.R.color.holo_red_light
                )
            )
            findViewById<TextView>(R.id.mobile_usage_stats).text =
                findViewById<TextView>(R.id.mobile_usage_stats).getContext()
                    .getString(R.string.not_owned)
        }
        // The labels read the opposite way from the check. Being exempt from battery optimization
        // (true) shows not_optimized in black, while an app still under optimization shows
        // optimized in red.
        if (BaseTools.checkIgnoringBatteryOptimizations(this@MobileInfoActivity)) {
            findViewById<TextView>(R.id.mobile_attery_optimization_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    R.color.black
                )
            )
            findViewById<TextView>(R.id.mobile_attery_optimization_content).text =
                findViewById<TextView>(R.id.mobile_attery_optimization_content).getContext()
                    .getString(R.string.not_optimized)
        } else {
            findViewById<TextView>(R.id.mobile_attery_optimization_content).setTextColor(
                ContextCompat.getColor(
                    this@MobileInfoActivity,
                    android.R.color.holo_red_light
                )
            )
            findViewById<TextView>(R.id.mobile_attery_optimization_content).text =
                findViewById<TextView>(R.id.mobile_attery_optimization_content).getContext()
                    .getString(R.string.optimized)
        }
    }

    // Huawei: vendor brand property; others: value after ':' on the last line of /proc/cpuinfo
    private val cpuInfo: String get() {
            val result: String
            // The comparison is an exact match on the lowercased manufacturer, so only "huawei"
            // takes the getprop path.
            if (Build.MANUFACTURER.lowercase() == "huawei") {
                // Only the first line of the getprop output is read, so on Huawei the CPU row
                // shows the vendor brand property rather than any /proc/cpuinfo entry.
                val process = Runtime.getRuntime().exec("getprop ro.product.vendor.brand")
                result = BufferedReader(InputStreamReader(process.inputStream)).readLine()
            } else {
                val s = FileUtils2.readLines("/proc/cpuinfo").last()
                // Example: a last line of "Hardware : Example SoC" splits into two pieces and
                // yields " Example SoC" with its leading space, since nothing is trimmed. A value
                // containing ':' keeps only the part after its final colon, and a line without ':'
                // is returned whole.
                result = s.split(":").last()
            }
            return result
        }

    /**
     * Below API 23 (Build.VERSION_CODES.M) this always reports true without asking the system.
     * From API 23 on, it asks Settings.canDrawOverlays for this activity's package.
     */
    private fun hasFloatViewPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this@MobileInfoActivity)
        } else {
            true
        }
    }
}
