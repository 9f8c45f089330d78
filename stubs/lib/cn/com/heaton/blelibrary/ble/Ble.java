package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleConnCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotiftCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.listener.ConnectionListener;
import cn.com.heaton.blelibrary.ble.listener.ServiceListener;

import java.util.UUID;

/**
 * Stands for Ble, the facade of the heaton BLE library (cn.com.heaton.blelibrary), which no
 * registry serves. It binds the program's BluetoothLeService (the GATT client), hands it the
 * options and reports its events to the library callbacks, and scans through the
 * BluetoothAdapter. Without a bound service the GATT calls answer false.
 */
public class Ble<T extends BleDevice> {

    public static class Options {
        public boolean logBleExceptions = true;
        public boolean throwBleException = true;
        public boolean autoConnect = false;
        public int scanPeriod = 10000;
        public UUID[] uuid_services = new UUID[0];
        public UUID[] uuid_write_chas = new UUID[0];
        public UUID[] uuid_read_chas = new UUID[0];
        public UUID[] uuid_ota_services = new UUID[0];
        public UUID[] uuid_ota_notify_chas = new UUID[0];
        public UUID[] uuid_ota_write_chas = new UUID[0];
    }

    private static Ble<?> instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothLeService service;
    private Options options;
    private BleScanCallback<T> scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    @SuppressWarnings("unchecked")
    public static synchronized <T extends BleDevice> Ble<T> getInstance() {
        if (instance == null) {
            instance = new Ble<T>();
        }
        return (Ble<T>) instance;
    }

    /**
     * Binds BluetoothLeService; the data characteristics of the options become its write and
     * notify lists (uuid_read_chas are the notified ones), the OTA write characteristics its
     * primary and the OTA notify characteristics its alternate OTA path.
     */
    public void init(Context context, Options options, final BleConnCallback<T> connCallback,
                     final BleNotiftCallback<T> notifyCallback) {
        this.options = options;
        L.enabled = options.logBleExceptions;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null && options.throwBleException) {
            throw new IllegalStateException("Bluetooth LE is not supported");
        }
        final BleConfig.BleOptions config = new BleConfig.BleOptions();
        config.autoConnect = options.autoConnect;
        config.serviceUuids = options.uuid_services;
        config.writeUuids = options.uuid_write_chas;
        config.notifyUuids = options.uuid_read_chas;
        config.otaServiceUuids = options.uuid_ota_services;
        config.otaUuids = options.uuid_ota_write_chas;
        config.otaAltUuids = options.uuid_ota_notify_chas;
        ServiceConnection connection = new ServiceConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A binding that does not hand over the service's binder leaves the GATT calls off.
                if (!(binder instanceof BluetoothLeService.LocalBinder)) {
                    return;
                }
                BluetoothLeService bleService = ((BluetoothLeService.LocalBinder) binder).getService();
                bleService.setConfig(config, new ConnectionListener() {
                    @Override
                    public void onConnected(BleDevice device) {
                        connCallback.onDeviceConnected((T) device);
                    }

                    @Override
                    public void onDisconnected(BleDevice device) {
                        connCallback.onDeviceDisConnected((T) device);
                    }

                    @Override
                    public void onMtuChanged(BluetoothGatt gatt, int mtu) {
                        L.i("Ble", "onMtuChanged: " + mtu);
                    }
                });
                bleService.setServiceCallback(new ServiceListener() {
                    @Override
                    public void onServicesReady(BluetoothGatt gatt) {
                        notifyCallback.onNotifySuccess(gatt);
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
                        notifyCallback.onChanged(characteristic);
                    }
                });
                service = bleService;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(new Intent(context, BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public BluetoothLeService getBleService() {
        return service;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public boolean isBleEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Scans with the adapter's LE scan for options.scanPeriod ms; a new scan replaces the
     * running one.
     */
    public void startScan(final BleScanCallback<T> callback) {
        stopScan();
        scanCallback = callback;
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (scanCallback == callback) {
                    callback.onLeScan((T) new BleDevice(device), rssi, scanRecord);
                }
            }
        };
        if (adapter != null && adapter.startLeScan(leScanCallback)) {
            handler.postDelayed(this::stopScan, options.scanPeriod);
        }
    }

    public void stopScan() {
        handler.removeCallbacksAndMessages(null);
        if (leScanCallback != null && adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        scanCallback = null;
    }

    public boolean connect(T device) {
        return service != null && service.connect(device);
    }

    public boolean isGattConnected(String address) {
        return service != null && service.isConnected(address);
    }

    public void closegatt(String address) {
        if (service != null) {
            service.disconnect(address);
        }
    }

    public boolean read(T device, BluetoothGattCharacteristic characteristic, final BleReadCallback callback) {
        return service != null && device != null
                && service.readCharacteristic(device.getBleAddress(), characteristic, callback::onReadSuccess);
    }

    public boolean write(T device, byte[] data) {
        return service != null && device != null && service.sendData(device.getBleAddress(), data);
    }
}
