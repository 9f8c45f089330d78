/*
 * Runs a BLE firmware upgrade and the dialog that shows its progress. Every dialog change is a
 * handler message on the main looper, whose `what` picks one prepared view and which is dropped
 * while the activity is not resumed. Firmware goes out by one of several paths: the jlOta/jlDevice
 * packet writer, raw 20-byte writes in sendFirmware, jlOtaManager reporting to
 * JlOtaStatusListener, or the DFU service reporting to dfuProgressListener. Each path reports back
 * by posting handler messages, and success ends in onOtaSuccess. The fields bkSp0, bkSp1, cur2,
 * totalSteps and completedSteps keep the images and step counts that retries and the step title
 * reuse. The constructor must build the views before it attaches listeners, and release() undoes
 * the receiver and the data callback.
 */
package com.pelriren.ralrevan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.ble.callback.NotifyCallback;
import app.ble.callback.ResponseCallback;
import app.ble.callback.TransferListener;
import app.ble.transfer.PacketManager;
import app.ble.transfer.PacketWriter;

import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;
import app.gameconfig.PrefsHelper;

import app.overlay.FloatToast;

import app.oss.OssClient;

import app.ota.OtaManager;
import app.ota.OtaStatusListener;

import app.util.Logger;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;

import com.pelriren.ralrevan.activity.BaseActivity;
import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.bean.OTAListBean;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.BlueToothManagerService;
import com.pelriren.ralrevan.service.DFUService;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * 固件OTA升级管理
 */
public class OtaUpgradeManager {

    /**
     * Tag used for every debug log written here.
     */
    private String CheckOTAandMCU = "CheckOTAandMCU";

    /**
     * Owner activity: its isResume flag gates every handler message, and it supplies strings,
     * toasts and the receiver registration.
     */
    private BaseActivity activity;

    /**
     * jlDevice is created by jlOta in initPacketManager and reused for every packet transfer.
     * Failure messages also carry it so that a retry can restart the same writer.
     */
    private PacketWriter jlDevice;
    private PacketManager jlOta;

    // dialog
    public AlertDialog dialog;
    /**
     * Each of these views is one complete dialog content, and the handler swaps it in with
     * setContentView.
     */
    private View enterView, failedView, updateOverView, infoView, logView, reconnectView;
    public View seekBarView;
    private TextView dialogTitle, negativeButton, positiveButton, failNegativeButton, failPositiveButton, progressText,
            overText, cancelRepeatPrompt, tv_version , failTitle;
    public TextView rotateUpdateText;
    private Animation rotateAnimation;
    private SeekBar seekBar;
    public View rotateSeekBarView;
    private ImageView rotateImage;
    private View rotateImage2;

    private BlueToothManagerService blueToothService;
    private Ble<BleDevice> bleClient;

    /**
     * One listener instance is passed to every jlOtaManager call, so its progress field and its
     * step updates carry over between stages.
     */
    private JlOtaStatusListener mOtastatus;

    /**
     * These values are message `what` codes. Several callers pass the bare numbers instead (2
     * progress, 3 failed, 4 over, 8 multi progress), so renumbering them means changing those call
     * sites too.
     */
    private final int STATE_ENTER = 1;
    private final int STATE_PROGRESS = 2;
    private final int STATE_FAILED = 3;     // failed dialog
    private final int STATE_OVER = 4;       // upgrade complete dialog
    private final int STATE_ROTATE = 5;
    private final int STATE_MCU = 6;
    private final int STATE_INFO = 7;
    private final int STATE_MULTI_PROGRESS = 8;
    private final int STATE_ANIMATE = 9;
    private final int STATE_RESERVED = 10;
    private final int STATE_TIMEOUT = 11;

    private final int MODE_NONE = 0;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_THREE = 3;

    /**
     * The last `what` the handler accepted, including STATE_TIMEOUT. onLogBack reposts it to
     * rebuild that view.
     */
    private int cur_state = 0;

    /**
     * Order matters: initTouchListener needs the seek bar and buttons from initDialogView and the
     * jlOta created in initPacketManager.
     */
    public OtaUpgradeManager(BaseActivity activity) {
        this.activity = activity;

        mOtastatus = new JlOtaStatusListener();

        initDialog(activity);
        initDialogView(activity);
        initPacketManager(activity);
        initTouchListener();
    }

    private void initDialog(Activity activity) {
        // The window attributes are only available once create() has built the dialog, so dimming
        // is applied afterwards.
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.2f;// Set the background dimming
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Every show starts the onDialogShown timer thread.
        dialog.setOnShowListener(dialog -> onDialogShown(dialog));
    }

    private void initPacketManager(Activity activity) {
        // The service may not exist yet. In that case bleClient stays null until writeBleCommand
        // or writeBleRequest looks it up again, and sendFirmware stops early.
        blueToothService = RalreVan.instance.getBlueToothService();
        if (blueToothService != null) {
            bleClient = blueToothService.getBleClient();
        }

        jlOta = new PacketManager();
        jlDevice = jlOta.obtainWriter();

        IntentFilter filter = new IntentFilter();
        filter.addAction("CH_OTA_STATE");
        // Registered on the activity and removed in release(). Because it is not exported, only
        // broadcasts from inside the app arrive.
        ContextCompat.registerReceiver(activity, otaStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        jlOtaManager = OtaManager.getInstance(activity.getApplicationContext());

        rotateAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.anim_circle_rotate);
    }

    /**
     * Registered by startDfuService, and it unregisters itself on disconnect or completion. Only
     * progress and completion change the dialog; errors and aborts are logged and leave the
     * progress view as it is.
     */
    private DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        private void updateProgress(int percent) {
            // Runs on the main looper. startDfuService set the seek bar maximum to 100, so the
            // percentage maps directly onto it.
            seekBar.setProgress(percent);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDeviceConnected");
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDeviceConnecting");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDeviceDisconnected");
            // `this` here is the anonymous listener itself, the same object that is stored in
            // dfuProgressListener.
            DfuServiceListenerHelper.unregisterProgressListener(activity, this);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDeviceDisconnecting");
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDfuAborted");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDfuCompleted");
            DfuServiceListenerHelper.unregisterProgressListener(activity, OtaUpgradeManager.this.dfuProgressListener);
            // Leads to STATE_OVER with arg1 0, which also schedules readVersionAgain.
            onOtaSuccess();
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDfuProcessStarted");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onDfuProcessStarting");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onEnablingDfuMode");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener onError:" + error + " " + errorType + " " + message);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:onFirmwareValidating");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                      int currentPart, int partsTotal) {
            Logger.debug(CheckOTAandMCU, "DfuProgressListener:" + percent);
            // The callback can arrive off the main thread, so the seek bar update is posted to the
            // handler.
            handler.post(() -> updateProgress(percent));
        }
    };

    private void initTouchListener() {
        // BtOtaCallback turns jlOta's start, progress, completion and failure into dialog
        // messages.
        jlOta.setListener(new BtOtaCallback());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the position to a percentage of the current maximum. For example, 512
                // of 1024 becomes "50.00%". String.format uses the default locale, so the decimal
                // separator can vary.
                float index = progress * 100.0f / seekBar.getMax();
                progressText.setText(String.format("%.2f", index) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // These handlers are fixed. positiveButton and failPositiveButton instead get a fresh
        // listener each time the handler shows their state.
        negativeButton.setOnClickListener(this::onEnterCancel);
        failNegativeButton.setOnClickListener(this::onFailCancel);
        infoView.findViewById(R.id.tv_dialog_positive).setOnClickListener(this::onInfoConfirm);
        logView.findViewById(R.id.iv_back).setOnClickListener(this::onLogBack);
        updateOverView.findViewById(R.id.tv_sure).setOnClickListener(this::onOverConfirm);
    }


    private void initDialogView(Activity activity) {
        enterView = View.inflate(activity, R.layout.dialog_ota_enter, null);
        failedView = View.inflate(activity, R.layout.dialog_ota_failed, null);
        seekBarView = View.inflate(activity, R.layout.updateseekbar, null);
        // The warning line is visible in both progress layouts.
        seekBarView.findViewById(R.id.tv_waring).setVisibility(View.VISIBLE);
        tv_version = seekBarView.findViewById(R.id.tv_version);
        updateTitle = seekBarView.findViewById(R.id.tv_update_title);
        rotateSeekBarView = View.inflate(activity, R.layout.rotateseekbar, null);
        rotateSeekBarView.findViewById(R.id.tv_waring).setVisibility(View.VISIBLE);
        // Same layout as rotateSeekBarView but a separate instance, so the reconnect text and
        // animation do not disturb the rotate view.
        reconnectView = View.inflate(activity, R.layout.rotateseekbar, null);
        ((TextView) reconnectView.findViewById(R.id.tv_update)).setText(R.string.jl_boot_device_reconnecting);
        rotateImage2 = reconnectView.findViewById(R.id.iv_rotate);
        updateOverView = View.inflate(activity, R.layout.updateover, null);
        infoView = View.inflate(activity, R.layout.info_dialog, null);
        ((TextView)infoView.findViewById(R.id.tv_dialog_title)).setText(R.string.device_version_is_new);
        rotateImage = rotateSeekBarView.findViewById(R.id.iv_rotate);

        dialogTitle = enterView.findViewById(R.id.tv_dialog_title);
        negativeButton = enterView.findViewById(R.id.tv_dialog_negative);
        positiveButton = enterView.findViewById(R.id.tv_dialog_positive);
        cancelRepeatPrompt = enterView.findViewById(R.id.tv_dialog_cancel_repeat_prompt);
        seekBar = seekBarView.findViewById(R.id.seekbar);
        progressText = seekBarView.findViewById(R.id.tv_progress);
        overText = updateOverView.findViewById(R.id.updateover);
        rotateUpdateText = rotateSeekBarView.findViewById(R.id.tv_update);

        logView = View.inflate(activity, R.layout.dialog_ota_update_log, null);

        // The bar only displays progress; disabling it stops the user dragging the value.
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        seekBar.setSelected(false);
        seekBar.setFocusable(false);

        failTitle = failedView.findViewById(R.id.tv_dialog_title);
        failNegativeButton = failedView.findViewById(R.id.tv_dialog_negative);
        failPositiveButton = failedView.findViewById(R.id.tv_dialog_positive);
        failPositiveButton.setText(R.string.retry);
        failTitle.setTextColor(Color.parseColor("#808080"));
        failNegativeButton.setTextColor(Color.parseColor("#808080"));
        failPositiveButton.setTextColor(Color.parseColor("#808080"));
    }

    /**
     * Shown as "(completedSteps/totalSteps)" in the progress title. The start methods set them,
     * the listener callbacks raise completedSteps, and nothing here sets totalSteps back to 0
     * after a multi-step run.
     */
    private int totalSteps = 0;
    private int completedSteps = 0;
    private TextView updateTitle;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(final Message msg) {

            // A message that arrives while the activity is paused is discarded rather than
            // delayed, so its view never appears and cur_state keeps the earlier value.
            if (!activity.isResume) {

                return;
            }
            cur_state = msg.what;
            //for boot device ota
            if (cur_state != STATE_TIMEOUT) {
                try {
                    // show() can throw when the activity window is gone. The exception is caught
                    // so the switch still runs.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The step title is hidden by default; only the progress cases turn it back on.
            updateTitle.setVisibility(View.GONE);
            Logger.debug(CheckOTAandMCU, "handleMessage: what = " + cur_state);
            switch (cur_state) {
                case STATE_ENTER: // Warning dialog
                    dialog.setCancelable(false);
                    // The positive button re-sends the device query through RetryClickListener.
                    positiveButton.setOnClickListener(new RetryClickListener());
                    dialogTitle.setText(R.string.MCU_update);
                    cancelRepeatPrompt.setVisibility(View.GONE);
                    dialog.setContentView(enterView);
                    break;
                case STATE_PROGRESS: //  upgrade dialog
                    dialog.setCancelable(false);
                    // arg1 is the bar maximum: the packet count from BtOtaCallback.onStart, the
                    // byte length from sendFirmware, or 100 from startDfuService.
                    seekBar.setMax(msg.arg1);
                    seekBar.setProgress(0);
                    progressText.setText("0%");
                    //multi
                    if (totalSteps > 0) {
                        updateTitle.setVisibility(View.VISIBLE);
                        String upgradeTitle = activity.getString(R.string.upgrade_title) + "(" + completedSteps + "/" + totalSteps + ")";
                        updateTitle.setText(upgradeTitle);
                    }
                    dialog.setContentView(seekBarView);
                    break;
                case STATE_FAILED: // Fail dialog
                    dialog.setCancelable(false);
                    PacketWriter writer = null;
                    // arg1 is the fail type read by RetryStepClickListener. Only types 0 and 2
                    // retry on a writer; types 1 and 3 rebuild from the stored images, so their
                    // obj is not used.
                    if (msg.arg1 == 0 || msg.arg1 == 2) {
                        writer = (PacketWriter) msg.obj;
                    }
                    failPositiveButton.setOnClickListener(new RetryStepClickListener(msg.arg1, writer));
                    failTitle.setText(R.string.OTA_update_failed);
                    dialog.setContentView(failedView);
                    break;
                case STATE_OVER:  // Upgrade complete dialog
                    // arg1 is 0 from onOtaSuccess and 1 from onFailed. Only success rereads the
                    // device version, two seconds later.
                    int state = msg.arg1;
                    final String s = (String) msg.obj;
                    overText.setText(s);
                    if (state == 0)
                        postDelayed(()-> readVersionAgain(), 2_000L);

                    // The finished view is the only one the user can close with back or an outside
                    // tap.
                    dialog.setCancelable(true);
                    dialog.setContentView(updateOverView);

                    break;
                case STATE_ROTATE:
                    dialog.setCancelable(false);
                    dialog.setContentView(rotateSeekBarView);
                    break;
                case STATE_MCU:  //  failed dialog for MCU
                    dialog.setCancelable(false);
                    failPositiveButton.setOnClickListener(new RetryClickListener());
                    failTitle.setText(R.string.MCU_update_failed);
                    dialog.setContentView(failedView);
                    break;
                case STATE_INFO:
                    dialog.setCancelable(false);
                    dialog.setContentView(infoView);
                    break;
                case STATE_MULTI_PROGRESS: // upgrade  multi dialog
                    dialog.setCancelable(false);
                    seekBar.setMax(msg.arg1);
                    seekBar.setProgress(0);
                    progressText.setText("0%");
                    updateTitle.setVisibility(View.VISIBLE);
                    // Stops the title from showing more done than the total. For example, if
                    // onConnected raises completedSteps to 3 while totalSteps is 2, the title
                    // shows (3/3).
                    if (totalSteps < completedSteps) {
                        totalSteps = completedSteps;
                    }
                    String title = activity.getString(R.string.upgrade_title) + "(" + completedSteps + "/" + totalSteps + ")";
                    updateTitle.setText(title);

                    dialog.setContentView(seekBarView);
                    break;
                case STATE_ANIMATE: {
                    dialog.setCancelable(false);
                    // Animates the image in reconnectView; rotateImage is the one in
                    // rotateSeekBarView.
                    rotateImage2.setAnimation(rotateAnimation);
                    dialog.setContentView(reconnectView);
                    break;
                }
                // The dialog is still shown above, with whatever content it had.
                case STATE_RESERVED:
                    break;
                case STATE_TIMEOUT: {
                    FloatToast.makeText(activity, R.string.boot_device_connect_timeout, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    /**
     * The version is reread off the main thread, then a broadcast tells listeners to refresh the
     * shown firmware version.
     */
    private void readVersionAgain() {
        new Thread() {
            @Override
            public void run() {
                RalreVan.instance.getBlueToothService().rereadVersion();
                Intent intent = new Intent("galbemex.ralrevan.action.BLE_FirmwareVersion");
                activity.sendBroadcast(intent);
            }
        }.start();
    }

    /**
     * AppState.dialogSuppressed is cleared one second after any dialog show, on a background thread.
     */
    private void onDialogShown(DialogInterface dialog) {
        // Clears the flag after one second without blocking the UI thread.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(1_000L);
                synchronized (AppState.class) {
                    AppState.dialogSuppressed = false;
                }
            }
        }.start();
    }

    private void onEnterCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Used by the enter dialog and the MCU-failed dialog.
     */
    class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retry is refused, with a disconnect toast, while AppState.bleConnected is false.
            if (!AppState.bleConnected) {
                FloatToast.makeText(activity, R.string.device_disconnect, Toast.LENGTH_LONG).show();
                return;
            }
            dialog.dismiss();
            // Prepares the rotate view's spinner for when the rotate dialog is shown.
            rotateImage.setAnimation(rotateAnimation);
            new Thread() {
                @Override
                public void run() {
                    // Sent on a new thread so the BLE write stays off the main thread.
                    blueToothService.sendBleData(CommandBytes.cmdQuery);
                }
            }.start();
        }
    }

    /**
     * failType comes from the STATE_FAILED message. 0 restarts the writer, 1 resends bkSp0 raw, 2
     * restarts a single write, and 3 reruns MCU then Bluetooth.
     */
    class RetryStepClickListener implements View.OnClickListener {
        int failType;
        private PacketWriter writer;

        public RetryStepClickListener(int failType, PacketWriter writer) {
            this.failType = failType;
            this.writer = writer;
        }

        @Override
        public void onClick(View v) {
            if (!AppState.bleConnected) {
                FloatToast.makeText(activity, R.string.device_disconnect, Toast.LENGTH_LONG).show();
                return;
            }
            switch (failType) {
                case 0:
                    // Reuses the writer that BtOtaCallback.onFailure passed in.
                    jlOta.startWriter(writer);
                    break;
                case 1:
                    // Resends the whole image. sendFirmware shows the progress dialog again from
                    // 0.
                    sendFirmware(bkSp0);
                    break;
                case 2:
                    jlOta.startSingle(writer);
                    break;
                case 3:
                    // runMcuThenBtOta sleeps and blocks, so it runs on its own thread with the
                    // stored images and version. If the MCU step had already succeeded, bkSp1 is
                    // null and only the Bluetooth part runs again.
                    new Thread(() -> runMcuThenBtOta(bkSp0, bkSp1, cur2)).start();
                    break;
                default:
                    break;
            }
        }
    }

    private void onFailCancel(View v) {
        dialog.dismiss();
    }

    private void onInfoConfirm(View v) {
        dialog.dismiss();
    }

    private void onLogBack(View v) {
        dialog.dismiss();
        // Only the state code is resent, so arg1 and obj arrive as 0 and null.
        handler.obtainMessage(cur_state).sendToTarget();
    }

    private void onOverConfirm(View v) {
        try {
            // dismiss() can throw if the window has already gone, so it is guarded.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BtOtaCallback implements TransferListener {

        @Override
        public void onStart(int packetCount) {
            // 2 is STATE_PROGRESS, and the packet count becomes the bar maximum.
            Message msg = handler.obtainMessage(2, packetCount, 0);
            msg.sendToTarget();
        }

        @Override
        public void onProgress(int position) {
            // The position starts at 0, so adding 1 lets the last packet (count − 1) fill the bar.
            seekBar.setProgress(position + 1);
        }

        @Override
        public void onComplete() {
            onOtaSuccess();
        }

        @Override
        public void onFailure(PacketWriter wr) {
            // 3 is STATE_FAILED with fail type 0, so Retry calls startWriter on this same
            // writer.
            Message msg = handler.obtainMessage(3, 0, 0, wr);
            msg.sendToTarget();
        }
    }

    /**
     * 计算数据累加
     */
    private int sumBytesUnsigned(byte[] data) {
        // Adds every byte as unsigned. For example, {0x01, 0xFF} gives 1 + (−1 + 256) = 256.
        int sum = 0;
        for (byte foo : data) {
            sum += foo;
            if(foo < 0)
                sum += 256;
        }
        return sum;
    }


    /**
     * An 8-bit wrapping sum of bkSp0. For example, {0xFF, 0x02} gives 0x01, the low byte of what
     * sumBytesUnsigned returns.
     */
    private byte checksumBt() {
        byte sum = 0;

        for (byte foo : bkSp0) {
            sum +=(byte) foo;
        }

        return (byte)sum;
    }

    public void sendEnterOtaCommand() {
        blueToothService.sendOtaData(CommandBytes.cmdEmpty);
    }

    /**
     * 发送包头
     */
    public void sendPacketHeader(byte[] dataArray, int size) {
        //计算数据的累加
        int sum = sumBytesUnsigned(dataArray);
        // The header is written into the shared static cmdSetId. Byte 3 is the size, bytes 4–5 are
        // the sum big-endian, and bytes 6–7 are the length big-endian, keeping only 16 bits: a
        // length of 0x1234 gives 0x12, 0x34.
        CommandBytes.cmdSetId[3] = (byte) size;
        CommandBytes.cmdSetId[4] = (byte) (sum >> 8);
        CommandBytes.cmdSetId[5] = (byte) sum;
        //发送总包长
        CommandBytes.cmdSetId[6] = (byte) (dataArray.length >> 8);
        CommandBytes.cmdSetId[7] = (byte) (dataArray.length);
        byte[] cmd_data = CommandBytes.appendChecksum(CommandBytes.cmdSetId);
        blueToothService.sendBleData(cmd_data);
    }

    /**
     * bkSp0 is the main image and bkSp1 the second (MCU or sub-Bluetooth) image. cur2 is the
     * version passed to MCU writes. All three are kept for retries.
     */
    private byte[] bkSp0;
    private byte[] bkSp1;
    private int cur2 = 0;

    public void startBtOta(byte[] firmware, byte[] firmware2, int j) {

        Logger.debug("CheckOTAandMCU", "BKNewOtaStart");
        bkSp0 = firmware;
        bkSp1 = firmware2;

        // j is passed through unchanged. Results come back through BtOtaCallback.
        jlOta.startTransfer(jlDevice, blueToothService.getConnectedBleDevice(), bleClient, bkSp0, bkSp1, j);
    }

    public void startBtOtaCancelable(byte[] firmware) {

        bkSp0 = firmware;

        // Removes the stored entry whose key is built from the load retries, the model name and
        // the latest OTA version, before the single write starts.
        PrefsHelper.getInstance("ini", activity).remove2("Version:" + AppState.loadRetries + ";" + AppState.modelName + "_cancel_ota:version:" + AppState.latestOtaVersion);

        jlOta.writeSingle(jlDevice, blueToothService.getConnectedBleDevice(), bleClient, bkSp0);
    }

    /**
     * 发送固件
     */
    public void sendFirmware(byte[] firmware) {
        // A null image returns before any dialog change.
        if (firmware == null)
            return;
        bkSp0 = firmware;

        // The bar maximum is the byte length, so progress counts bytes.
        handler.obtainMessage(2, bkSp0.length, 0).sendToTarget();

        new Thread() {

            int total = 0;

            @Override
            public void run() {

                // Returning here leaves the progress dialog just posted sitting at 0.
                if (bleClient == null)
                    return;

                bleClient.getBleService().resetOtaFlag();

                // Bytes 3–6 hold the length little-endian, and byte 7 holds checksumBt. For
                // example, a length of 0x00012345 gives 45 23 01 00.
                CommandBytes.cmdSetKey[3] = (byte) bkSp0.length;
                CommandBytes.cmdSetKey[4] = (byte) (bkSp0.length >> 8);
                CommandBytes.cmdSetKey[5] = (byte) (bkSp0.length >> 16);
                CommandBytes.cmdSetKey[6] = (byte) (bkSp0.length >> 24);
                CommandBytes.cmdSetKey[7] = (byte) checksumBt();
                byte[] bytes = CommandBytes.appendChecksum(CommandBytes.cmdSetKey);

                blueToothService.sendBleData(bytes);

                // Bytes sent so far. The posted updates read it when they run on the main thread,
                // so they may show a later value.
                total = 0;

                byte[] buf = new byte[20];
                // Sends whole 20-byte chunks first. For example, 45 bytes go out as two chunks (40
                // bytes), then a 5-byte tail through buf2.
                for (int i = 0; i < (bkSp0.length / 20); i++) {
                    total += 20;
                    System.arraycopy(bkSp0, i * 20, buf, 0, 20);

                    // A failed write posts STATE_FAILED with fail type 1, whose retry resends the
                    // whole image.
                    if (!blueToothService.sendOtaData(buf)) {
                        Message msg = handler.obtainMessage(3, 1, 0, null);
                        msg.sendToTarget();
                        return;
                    }
                    handler.post(()-> updateProgress());
                }
                if (bkSp0.length - total > 0) {
                    byte[] buf2 = new byte[bkSp0.length - total];
                    System.arraycopy(bkSp0, total, buf2, 0, bkSp0.length - total);
                    total = bkSp0.length;
                    if (!blueToothService.sendOtaData(buf2)) {
                        Message msg = handler.obtainMessage(3, 1, 0, null);
                        msg.sendToTarget();
                        return;
                    }
                    handler.post(()-> updateFinalProgress());
                }

                // Alters the already-sent header array in place (byte 2 set to 0x24, byte 8
                // incremented) and reuses it as the closing command.
                packet_fix(bytes);
                // The failure message is armed before the send so that a fast reply can cancel it.
                // OtaStateReceiver removes pending what-3 messages, so the failure shows only if
                // no state arrives within 3 seconds.
                handler.sendMessageDelayed(handler.obtainMessage(3, 1, 0, null), 3_000);
                blueToothService.sendBleData(bytes);
            }

            private void packet_fix(byte[] bytes) {
                bytes[2] = (byte)0x24;
                bytes[8]++;
            }

            private void updateFinalProgress() {
                seekBar.setProgress(total);
            }

            private void updateProgress() {
                seekBar.setProgress(total);
            }
        }.start();
    }

    private OtaManager jlOtaManager;

    /**
     * Blocks until the MCU write ends, so callers run it on a worker thread. The MCU image goes
     * first through jlOta, then the Bluetooth image through jlOtaManager.
     */
    public void runMcuThenBtOta(byte[] firmware, byte[] firmware2, int j) {
        Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: Enter.");
        bkSp0 = firmware;

        cur2 = j;
        bkSp1 = firmware2;

        // The count starts at 1 done of 1, or of 3 when a Bluetooth image is present.
        totalSteps = 1;
        completedSteps = 1;
        if (firmware != null) {
            totalSteps = 3;
        }
        boolean updateSuccess = true;
        if (firmware2 != null) {
            Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: mcuBin size " + firmware2.length);
            // writeBlocks returns whether the MCU write succeeded. Without an MCU image the run
            // counts as a success.
            updateSuccess = jlOta.writeBlocks(jlDevice, blueToothService.getConnectedBleDevice(), bleClient, bkSp1, j);
        } else {
            Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: mcuBin is null !!!");
        }
        if (updateSuccess) {
            if (firmware2 != null) {
                Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: MCU upgrade success, now to check BT upgrade.");
                // Cleared so that a type-3 retry after a later failure skips the MCU part.
                bkSp1 = null;
            }
            if (firmware != null) {
                Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: jlBtBin size " + firmware.length);
                completedSteps++;
                // 8 is STATE_MULTI_PROGRESS with a maximum of 100. The handler ignores arg2 and
                // reads completedSteps from the field.
                handler.obtainMessage(8, 100, completedSteps).sendToTarget();   // update jieli ota info
                jlOtaManager.checkAndStartOta(bkSp0, mOtastatus, AppState.modelName);
            } else {
                Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: Bt version no change.");
                onOtaSuccess();
            }
        } else {
            Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: MCU upgrade failed !!!");
            // Fail type 3 retries the full run with the stored images and version.
            handler.obtainMessage(3, 3, 0, jlDevice).sendToTarget();
        }
        Logger.debug(CheckOTAandMCU, "JLOtaAndMucCheck: Exit.");
    }

    public void startJlOta(byte[] jlData) {
        Logger.debug(CheckOTAandMCU, "JLOtaCheck: Enter.");
        bkSp1 = null;
        bkSp0 = jlData;

        // Shows step 1 of 2 before jlOtaManager takes over.
        totalSteps = 2;
        completedSteps = 1;
        handler.obtainMessage(8, 100, 1).sendToTarget();
        jlOtaManager.checkAndStartOta(jlData, mOtastatus, AppState.modelName);
        Logger.debug(CheckOTAandMCU, "JLOtaCheck: Exit.");
    }

    /**
     * Set by the listener when the sub-Bluetooth stage ends. startDoubleBtOta reads it once that
     * stage stops running.
     */
    private boolean mSubBtUpgradeOk = true;

    /**
     * Blocks for seconds to minutes and must run on a worker thread. Sequence: the sub device is
     * upgraded first, then the master reconnects and is upgraded. totalSteps is 4 when both images
     * exist, else 2.
     */
    public void startDoubleBtOta(byte[] firmware, byte[] tempPath) {
        Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Enter.");
        bkSp0 = firmware;
        bkSp1 = tempPath;
        if (firmware == null) {
            totalSteps = 2;
        } else {
            totalSteps = 4;
        }
        completedSteps = 1;
        Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: mJlOtaStepTotal = " + totalSteps);

        // Without a sub image, only the counts change and nothing is shown or sent.
        if (bkSp1 == null) {
            Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Exit.");
            return;
        }
        handler.obtainMessage(8, 100, completedSteps).sendToTarget();
        // Sends cmdSetButton and then waits 3 seconds before the connection is changed.
        blueToothService.sendBleData(CommandBytes.appendChecksum(CommandBytes.cmdSetButton));
        SystemClock.sleep(3_000);

        String subBtMode = AppState.modelName;
        // The sub device is looked up by the model name with "*" appended.
        if (!subBtMode.contains("*")) {
            subBtMode = AppState.modelName + "*";
        }

        // JlOtaStatusListener reads this flag to tell the end of the sub stage from the end of the
        // whole run; the loop below polls it.
        AppState.subBtOtaRunning = true;

        AppState.masterBtAddress = blueToothService.getConnectedBleDevice().getBleAddress();

        // close the master gatt
        Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: To close master Gatt by address-> " + AppState.masterBtAddress);
        // The master GATT is closed before startOta so that the sub device can connect.
        blueToothService.getBleClient().closegatt(AppState.masterBtAddress);
        SystemClock.sleep(600);

        blueToothService.startOta(null, null, subBtMode);
        Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: To wait connect MCU BT. subBtMode-> " + subBtMode);
        int reconnectCount = 0;
        int count = 0;
        // Polls once a second and gives up after 101 checks, about 100 seconds.
        while (blueToothService.connectedDevice == null) {
            SystemClock.sleep(1_000);
            count ++;
            if (count > 100) {
                break;
            }
        }

        if (blueToothService.connectedDevice == null) {
            Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Connect MCU BT failed !!!");
            AppState.subBtOtaRunning = false;
            mOtastatus.onFailed("Connect MCU BT Failed");
            return;
        }
        // Now to OTA MCU jl ble.
        Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: MCU BT connected, now to OTA. model");
        jlOtaManager.checkAndStartOta(bkSp1, mOtastatus, subBtMode);

        if (firmware != null) {
            // Waits with no time limit until onOtaStopped or onFailed clears the flag.
            while (AppState.subBtOtaRunning) {
                Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Wait mcu ota.");
                SystemClock.sleep(1_000);
            }

            Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: mSubBtUpgradeOk = " + mSubBtUpgradeOk);
            if (mSubBtUpgradeOk) {
                Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Wait master BT connect.");
                // The master counts as reconnected when modelName is non-empty and has no "*". The
                // loop gives up after 11 two-second sleeps.
                while ((AppState.modelName.contains("*")) || TextUtils.isEmpty(AppState.modelName)) {
                    Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Wait master BT connect.");
                    SystemClock.sleep(2_000);

                    reconnectCount ++;
                    if (reconnectCount > 10) {
                        // master ble not connected within 20s
                        break;
                    }
                }

                SystemClock.sleep(2000);    // wait master ble scanning

                Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: DataReading = " + AppState.bleDataReading + ", modelName-> " + AppState.modelName);
                // The condition is tested again because the loop also ends on its counter.
                if (!AppState.modelName.contains("*") && !TextUtils.isEmpty(AppState.modelName)) {    // now to master verify ota info.
                    Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Now to start master BT OTA.");
                    jlOtaManager.checkAndStartOta(firmware, mOtastatus, AppState.modelName);
                } else {
                    Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Master BT reconnect timeout !!!");
                    mOtastatus.onFailed("Reconnect Master BT Timeout");
                }
            }
        } else {
            Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Master BT no need OTA.");
        }
        Logger.debug(CheckOTAandMCU, "JLOtaDoubleBt: Exit.");
    }

    public void stopJlOta() {
        jlOtaManager.cleanup();
    }

    public void reportMcuStatus() {
        // The writer is stopped first, then the failed dialog is shown. Models containing "ZJ" get
        // fail type 3 (rerun MCU then Bluetooth); others get type 2 (startSingle on the writer).
        jlDevice.stop();
        if (AppState.modelName.contains("ZJ")) {
            handler.obtainMessage(3, 3, 0, jlDevice).sendToTarget();
        } else {
            handler.obtainMessage(3, 2, 0, jlDevice).sendToTarget();
        }
    }

    public void resetJlDevice() {
        // Resumes the writer after the device reports the MCU image as written.
        jlDevice.start();
    }

    /**
     * Runs on a worker thread. A Nordic (ZN) device restarts in its DFU mode on cmdWrite and the
     * scan finds it (OtaDownloadRunnable). The others take the firmware of otaBean from OSS over
     * this link, after the MCU image when the list names one: JieLi (ZJ) through jlOtaManager,
     * Beken through jlOta.
     */
    public void startOtaFromBean(OTAListBean.OtaBean otaBean) {
        if (!AppState.modelName.contains("ZN")) {
            String dir = BaseTools.getOtaChannel(activity) + "/" + AppState.modelName + "/";
            OssClient client = new OssClient(activity, "https://oss-cn-shenzhen.aliyuncs.com");
            byte[] firmware = client.downloadObject("ota-public", dir + otaBean.getOTA_A());
            // The MCU image is optional; an empty name skips its download.
            byte[] mcu = TextUtils.isEmpty(otaBean.getMcu_bin()) ? null : client.downloadObject("ota-public", dir + otaBean.getMcu_bin());
            // A failed download is only logged, as in OtaDownloadRunnable.
            if (firmware == null) {
                Logger.debug(CheckOTAandMCU, "startOtaFromBean: no firmware " + dir + otaBean.getOTA_A());
                return;
            }
            // The version is shown before the transfer starts, so the progress view carries it.
            postVersionText(otaBean.getVersion());
            // Device answers go to OtaResponseCallback before anything is written.
            writeBleRequest(new OtaResponseCallback());
            // The MCU version is the low two digits of the firmware version.
            if (!AppState.modelName.contains("ZJ")) {
                // For example, version 1234 passes 34.
                startBtOta(firmware, mcu, otaBean.getVersion() % 100);
            } else if (mcu != null) {
                runMcuThenBtOta(firmware, mcu, otaBean.getVersion() % 100);
            } else {
                startJlOta(firmware);
            }
            return;
        }
        // The OTA itself then continues from blueToothService.startOta.
        blueToothService.sendBleData(CommandBytes.cmdWrite);
        blueToothService.startOta(activity, otaBean, "");
    }

    /**
     * The device's answers while the firmware goes out: 0x86 takes the MCU header, 0x88 ends the
     * MCU image (0: written, so the Bluetooth image follows). The rest goes to the writer, which
     * watches for the OTA error.
     */
    class OtaResponseCallback implements ResponseCallback {
        @Override
        public void onResponse(byte[] value) {
            // The type is read from byte 2 only when more than 3 bytes arrived, so value[3] below
            // always exists. Shorter answers fall through to the writer.
            int type = value.length > 3 ? value[2] & 0xFF : -1;
            if (type == 0x86) {
                wakeWaitingThread();
            } else if (type == 0x88 && value[3] == 0) {
                resetJlDevice();
            } else if (type == 0x88) {
                reportMcuStatus();
            } else {
                jlDevice.onResponse(value);
            }
        }
    }

    /**
     * The firmware version (AppState.firmwareVersion) against the cached list: on the newest listed
     * version the "version is new" notice shows, unless a dialog of an update is on screen.
     */
    public void checkVersion() {
        OTAListBean bean = OtaDownloadUtils.otaListBean;
        // The first entry of the list is treated as the newest version.
        if (bean == null || bean.getVersion_list().isEmpty() || dialog.isShowing()) return;
        try {
            // A firmware version that is not a number is caught below, and no notice is shown.
            if (Integer.parseInt(AppState.firmwareVersion) >= bean.getVersion_list().get(0))
                handler.obtainMessage(STATE_INFO).sendToTarget();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The owner activity ends: the dialog closes, its receiver goes and the device's answers no
     * longer come here.
     */
    public void release() {
        dialog.dismiss();
        activity.unregisterReceiver(otaStateReceiver);
        // Passing null removes the data callback that startOtaFromBean installed.
        writeBleRequest(null);
    }

    public void scanJlDevice() {
        Logger.debug(CheckOTAandMCU, "ScanJLOtaDevice.");
        jlOtaManager.startScan(mOtastatus);
    }

    /**
     * Looks up the service and client again if construction ran before the service existed. If the
     * client is still missing, the callback is silently not set.
     */
    public void writeBleCommand(NotifyCallback notifyCallback) {
        if (bleClient == null) {
            blueToothService = RalreVan.instance.getBlueToothService();
            if (blueToothService != null) {
                bleClient = blueToothService.getBleClient();
            }
        }
        if (bleClient != null) {
            bleClient.getBleService().setValueCallback(notifyCallback);
        }
    }

    /**
     * Same lazy lookup as writeBleCommand, but it sets the data callback instead of the value
     * callback.
     */
    public void writeBleRequest(ResponseCallback responseCallback) {
        if (bleClient == null) {
            blueToothService = RalreVan.instance.getBlueToothService();
            if (blueToothService != null) {
                bleClient = blueToothService.getBleClient();
            }
        }
        if (bleClient != null) {
            bleClient.getBleService().setDataCallback(responseCallback);
        }
    }

    public void postVersionText(int ver) {
        // Posted because it is called from worker threads and the listener.
        handler.post(()-> setVersionText(ver));
    }

    private void setVersionText(int ver) {
        tv_version.setText(ver + "");
    }

    private OtaStateReceiver otaStateReceiver = new OtaStateReceiver();

    class OtaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the 3-second failure that sendFirmware armed, along with any other pending
            // what-3 message.
            handler.removeMessages(3);
            // A missing extra counts as 1 (failure). States other than 0 and 1 only cancel the
            // timer.
            byte state = intent.getByteExtra("state", (byte) 1);
            Logger.debug(CheckOTAandMCU, "CHOtaState.onReceive: state = " + state);
            if (state == 0) {
                onOtaSuccess();
            } else if (state == 1) {
                Message msg = handler.obtainMessage(3, 1, 0, null);
                msg.sendToTarget();
            }
        }
    }

    public void showEnterDialog() {
        handler.obtainMessage(STATE_ENTER).sendToTarget();
    }

    public void showMcuFailedDialog() {
        handler.obtainMessage(STATE_MCU).sendToTarget();
    }

    public void showRotateDialog() {
        handler.obtainMessage(STATE_ROTATE).sendToTarget();
    }

    public void startDfuService(String address, String name, String filePath) {
        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setKeepBond(true);
        starter.setZip(filePath);
        starter.disableResume();
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // On API 26 and later the service runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            starter.setForeground(false);
            starter.setDisableNotification(true);
        }

        // A progress dialog with a maximum of 100, matching the percentages from
        // dfuProgressListener.
        handler.obtainMessage(2, 100, 0).sendToTarget();
        // Registered before start so that the first progress events are not missed.
        DfuServiceListenerHelper.registerProgressListener(activity, dfuProgressListener);
        DFUService.notificationActivity = activity;
        starter.start(activity, DFUService.class);
    }

    class JlOtaStatusListener implements OtaStatusListener {
        /**
         * The last logged percentage, shared by onProgress and onFileProgress.
         */
        private int progress;

        private void showScanSuccess() {
            FloatToast.makeText(activity, R.string.scan_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onOtaStarted(int verCode) {
            Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.JLOtaUpdate: verCode = " + verCode);
            postVersionText(verCode);
            // The count restarts at 1 of 1 whenever jlOtaManager starts a transfer.
            completedSteps = 1;
            totalSteps = 1;
            handler.obtainMessage(8, 100, 0).sendToTarget();
        }

        @Override
        public void onConnected() {
            Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.JLOtaUpdate.");
            // Cancels the timeout toast that onReconnecting armed.
            handler.removeMessages(STATE_TIMEOUT);
            handler.post(()-> showScanSuccess());
            completedSteps++;
            handler.obtainMessage(8, 100, 0).sendToTarget();
        }

        @Override
        public void onReconnecting() {
            Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.onConnectJLBootDevice.");
            // If onConnected does not follow within 10 seconds, the handler shows the timeout
            // toast.
            handler.sendEmptyMessageDelayed(STATE_TIMEOUT, 10_000);
        }

        @Override
        public void onOtaStopped() {
            Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.JLOtaSuccess.");
            // End of the sub-device stage. With no master image the whole run is done; otherwise
            // the count advances and the waiting startDoubleBtOta thread carries on.
            if (AppState.subBtOtaRunning) {
                AppState.subBtOtaRunning = false;
                mSubBtUpgradeOk = true;
                if (bkSp0 == null) {
                    onOtaSuccess();
                } else {
                    completedSteps++;
                    handler.obtainMessage(8, 100, completedSteps).sendToTarget();
                }
            } else {
                onOtaSuccess();
            }
        }

        @Override
        public void onFailed(String reason) {
            Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.JLOtaStop.");
            if (AppState.subBtOtaRunning) {
                AppState.subBtOtaRunning = false;
                mSubBtUpgradeOk = false;
            }
            // 4 is STATE_OVER. arg1 1 skips the version reread.
            Message msg = handler.obtainMessage(4);
            msg.obj = reason != null ? activity.getString(R.string.jl_ota_stop) + "\n" + reason : activity.getString(R.string.jl_ota_stop);
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }

        @Override
        public void onProgress(float p) {
            int cur_progress = (int) p;
            // Logs only at multiples of 5 or above 95, and only when the value changed. The bar is
            // updated on every call.
            if (cur_progress % 5 == 0 || cur_progress > 95) {
                if (cur_progress != this.progress) {    //sync
                    this.progress = cur_progress;
                    Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.sendJLOtaProgress: progress = " + p);
                }
            }
            handler.post(()-> setOtaProgress(cur_progress));
        }

        private void setOtaProgress(int progress) {
            seekBar.setProgress(progress);
        }

        @Override
        public void onFileProgress(float p) {
            int check_progress = (int) p;
            if (check_progress % 5 == 0 || check_progress > 95) {
                if (check_progress != this.progress) {
                    this.progress = check_progress;
                    Logger.debug(CheckOTAandMCU, "MyJLOtaStatus.checkJLOta: progress = " + progress);
                }
            }
            handler.post(()-> setCheckProgress(check_progress));
        }

        private void setCheckProgress(int progress) {
            seekBar.setProgress(progress);
        }

    }

    /**
     * STATE_OVER with arg1 0 shows the success text and rereads the version after two seconds.
     */
    public void onOtaSuccess() {
        String s3 = activity.getString(R.string.upgrade_success);
        Message msg5 = handler.obtainMessage(4);
        msg5.obj = s3;
        msg5.arg1 = 0;
        handler.sendMessage(msg5);
    }

    public void wakeWaitingThread() {
        // Called when the device acknowledges the MCU header (type 0x86), releasing the writer
        // that waits for it.
        jlDevice.wake();
    }
}
