package com.jieli.jl_bt_ota.model;

/**
 * Stand-in for the JieLi OTA SDK (jl_bt_ota, which no registry serves): the settings of an OTA
 * manager, with the firmware to write.
 */
public class BluetoothOTAConfigure {
    private int priority;
    private boolean useReconnect;
    private boolean useAuthDevice;
    private String scanFilterData;
    private byte[] firmwareFileData;

    public BluetoothOTAConfigure setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BluetoothOTAConfigure setUseReconnect(boolean useReconnect) {
        this.useReconnect = useReconnect;
        return this;
    }

    public BluetoothOTAConfigure setUseAuthDevice(boolean useAuthDevice) {
        this.useAuthDevice = useAuthDevice;
        return this;
    }

    public BluetoothOTAConfigure setScanFilterData(String scanFilterData) {
        this.scanFilterData = scanFilterData;
        return this;
    }

    public BluetoothOTAConfigure setFirmwareFileData(byte[] firmwareFileData) {
        this.firmwareFileData = firmwareFileData;
        return this;
    }

    public byte[] getFirmwareFileData() {
        return firmwareFileData;
    }

    @Override
    public String toString() {
        return "BluetoothOTAConfigure{priority=" + priority + ", useReconnect=" + useReconnect
                + ", useAuthDevice=" + useAuthDevice + ", scanFilterData=" + scanFilterData
                + ", firmware=" + (firmwareFileData == null ? 0 : firmwareFileData.length) + " bytes}";
    }
}
