package cn.com.heaton.blelibrary.Interface;

/**
 * Stands for OtaListener of the heaton BLE library: data came back on the OTA path.
 */
public interface OtaListener {
    void onWrite();

    void onChange(byte[] data);
}
