package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.service.FloatViewManagerService;
import com.ralrevan.adb.NsdDiscoverer;
import com.ralrevan.adb.PairingClient;

import app.util.Logger;

/**
 * Overlay dialog that takes the wireless-debugging pairing code and port and pairs with the
 * phone's adb daemon. While it shows, the pairing port that the phone announces fills the port
 * field, and the connect port goes to the service's listener; once paired, the shell-side
 * process is started through that port.
 */
public class AdbPairManager {
    private static final String TAG = "AdbPairManager";
    private final FloatViewManagerService service;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private final View rootView;
    private final EditText codeInput;
    private final EditText portInput;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final NsdDiscoverer pairingPorts;
    private final NsdDiscoverer connectPorts;

    public AdbPairManager(FloatViewManagerService service) {
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(service).inflate(R.layout.float_adb_pair, null);
        codeInput = rootView.findViewById(R.id.edt_adb_pair_code);
        portInput = rootView.findViewById(R.id.edt_adb_pair_port);
        rootView.findViewById(R.id.confirm_button).setOnClickListener(v -> onConfirmClick());
        rootView.findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());
        pairingPorts = new NsdDiscoverer(service, "_adb-tls-pairing._tcp", (type, port) -> {
            if (port > 0) {
                mainHandler.post(() -> portInput.setText(String.valueOf(port)));
            }
        });
        connectPorts = new NsdDiscoverer(service, "_adb-tls-connect._tcp", service.adbPortListener);

        RalreVan.addHuaweiNotchFlag(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Focusable for the two fields, but not touch modal: the settings page below stays usable
        // to open its pairing dialog, which the top-aligned window leaves uncovered.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void show() {
        try {
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pairingPorts.startDiscovery();
        connectPorts.startDiscovery();
    }

    public void dismiss() {
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pairingPorts.stopDiscovery();
        connectPorts.stopDiscovery();
    }

    /**
     * Pairing talks to the daemon over the network, so it runs off the main thread; the result
     * comes back as a toast, and a success closes the dialog.
     */
    private void onConfirmClick() {
        final String code = codeInput.getText().toString().trim();
        final String port = portInput.getText().toString().trim();
        if (code.isEmpty() || port.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                PairingClient.pairDevice(service, Integer.parseInt(port), "127.0.0.1",
                        service.getPackageName(), code);
                mainHandler.post(() -> onPaired(null));
            } catch (Exception e) {
                Logger.error(TAG, "pair failed: " + e.getMessage());
                mainHandler.post(() -> onPaired(e.getMessage()));
            }
        }).start();
    }

    private void onPaired(String error) {
        if (error == null) {
            FloatToast.makeText(service, R.string.adb_pair_success, Toast.LENGTH_LONG).show();
            dismiss();
            RalreVan.instance.getBlueToothService().TryRunningWisegaProcess(true);
        } else {
            FloatToast.makeToast(service, service.getString(R.string.adb_pair_failed) + " " + error,
                    Toast.LENGTH_LONG).show();
        }
    }
}
