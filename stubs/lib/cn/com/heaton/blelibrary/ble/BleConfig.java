package cn.com.heaton.blelibrary.ble;

import java.util.UUID;

/**
 * Stands for BleConfig of the heaton BLE library: the options BluetoothLeService works with
 * (which services and characteristics carry data, notifications and OTA).
 */
public class BleConfig {
    public static class BleOptions {
        public boolean autoConnect;
        public UUID[] serviceUuids = new UUID[0];
        public UUID[] writeUuids = new UUID[0];
        public UUID[] notifyUuids = new UUID[0];
        public UUID[] otaServiceUuids = new UUID[0];
        public UUID[] otaUuids = new UUID[0];
        public UUID[] otaAltUuids = new UUID[0];
    }
}
