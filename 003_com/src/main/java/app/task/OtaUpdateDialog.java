/*
 * Checks whether the connected device's firmware is older than the newest version in the remote
 * OTA list, and if so shows a non-cancelable prompt on the main thread. The prompt can open
 * OTAUpdateActivity, close for now, or store a preference that hides it for this model and latest
 * version. run first filters out states where no prompt is wanted and then fetches the list.
 * checkVersion compares the versions and reads the ignore flag before posting showDialog.
 */
package app.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.activity.OTAUpdateActivity;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.utils.BaseTools;
import com.pelriren.ralrevan.utils.OtaDownloadUtils;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;

public class OtaUpdateDialog implements Runnable {

    private AlertDialog dialog;
    private View view;
    private BaseActivity activity;
    private View negative;
    private TextView tv_dialog_cancel_repeat_prompt;
    private String ossDir;

    public OtaUpdateDialog(BaseActivity activity) {
        this.activity = activity;
        // The OTA channel selects the remote folder the list is fetched from.
        ossDir = BaseTools.getOtaChannel(this.activity);
        dialog = setDialogWindow(this.activity);

        view = View.inflate(this.activity, R.layout.dialog_ota_enter, null);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(R.string.OTA_update);
        tv_dialog_cancel_repeat_prompt = view.findViewById(R.id.tv_dialog_cancel_repeat_prompt);
        // The ignore-this-version option is always shown in this dialog.
        tv_dialog_cancel_repeat_prompt.setVisibility(View.VISIBLE);
        negative = view.findViewById(R.id.tv_dialog_negative);
        negative.setBackgroundResource(R.drawable.ota_dialog_button_selector);
        this.setListener();
    }


    /**
     * Dims the background to 0.2 and turns off back-key and outside-touch dismissal, so only the
     * three buttons close the dialog.
     */
    private AlertDialog setDialogWindow(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        return dialog;
    }

    private void setListener() {
        view.findViewById(R.id.tv_dialog_positive).setOnClickListener(this::onPositive);
        negative.setOnClickListener(this::onNegative);
        tv_dialog_cancel_repeat_prompt.setOnClickListener(this::onCancel);
    }

    /**
     * Opens the update screen and closes the dialog; nothing is stored, so the prompt can appear
     * again.
     */
    private void onPositive(View v) {
        Intent intent = new Intent(activity, OTAUpdateActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * 忽略本次升级提示
     *
     * @param v 无用
     */
    private void onNegative(View v) {
        dialog.dismiss();
    }

    /**
     * 忽略本固件版本升级提示
     *
     * @param v 无用
     */
    private void onCancel(View v) {
        // The key combines AppState.loadRetries, the model and the latest version; for example 2,
        // M and 25 give "Version:2;M_cancel_ota:version:25". checkVersion builds the same key, so
        // both must change together, and a newer latest version makes a new key that brings the
        // prompt back.
        PrefsHelper.getInstance("ini", activity).putBoolean2("Version:" + AppState.loadRetries + ";" + AppState.modelName + "_cancel_ota:version:" + AppState.latestOtaVersion, true);
        dialog.dismiss();
    }

    /**
     * 展示对话框
     */
    private void showDialog() {
        // The inflated view is set after show and replaces the dialog's content; exceptions while
        // showing are printed and dropped.
        try {
            dialog.show();
            dialog.setContentView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the activity is resumed. Under the BlueToothManagerService class lock it
     * stores the first entry of version_list as the latest version and returns if that version was
     * ignored. Otherwise it posts the dialog to the main looper only when the device version is
     * lower: 3919 against 3920 prompts, 3920 against 3920 does not.
     */
    private void checkVersion(OTAListBean bean, int version) {
        if (!activity.isResume) return;
        try {
            synchronized (BlueToothManagerService.class) {
                AppState.latestOtaVersion = bean.getVersion_list().get(0);
                // 已经忽略升级提示
                if (PrefsHelper.getInstance("ini", activity).getBoolean("Version:" + AppState.loadRetries + ";" + AppState.modelName + "_cancel_ota:version:" + AppState.latestOtaVersion))
                    return;
                if (version < AppState.latestOtaVersion)
                    new Handler(Looper.getMainLooper()).post(this::showDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // 如果固件版本为空
        if (AppState.firmwareVersion.equals("")) return;
        // USB已连接且蓝牙未连接
        if (!AppState.bleConnected && AppState.usbConnected) return;
        // CJ007-P13当前软件版本为3919才提示固件升级
        if (!AppState.bleConnected && TextUtils.equals(AppState.modelName, "CJ007-P13") && !TextUtils.equals(AppState.firmwareVersion, "3919"))
            return;

        // Reached only when the firmware is non-empty and not both USB-connected and
        // Bluetooth-disconnected. Without Bluetooth, model CJ007-P13 also gets here only with
        // firmware 3919.
        int version;
        try {
            // Non-numeric firmware text ends the check with no prompt.
            version = Integer.parseInt(AppState.firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // For a Bluetooth name containing ZYL-G5 and model CJ007-P13, only versions ending in 19
        // continue: 3919 % 100 is 19 and goes on, while 3920 gives 20 and returns.
        if (version % 100 != 19 && AppState.bluetoothName.contains("ZYL-G5")) {
            if (TextUtils.equals(AppState.modelName, "CJ007-P13")) return;
        }

        OtaDownloadUtils.fetchOtaList(ossDir, AppState.modelName, new IOtaListStatus() {
            @Override
            public void downloadSuccess(OTAListBean bean) {
                // This broadcast is sent on every successful fetch, before and regardless of the
                // version check.
                activity.sendBroadcast(new Intent("galbemex.ralrevan.action.OTAListBeandownloadSuccess"));

                // 判断固件版本不再不支持列表，提升固件版本提示升级
                if (!bean.getUnsupported_version_list().contains(version)) {
                    checkVersion(bean, version);
                }
            }

            // Fetch failures are ignored: no prompt and no broadcast.
            @Override
            public void downloadFailed(Throwable e) {
            }
        });
    }
}
