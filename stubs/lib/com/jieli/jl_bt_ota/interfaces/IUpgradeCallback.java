package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/**
 * Stand-in for the JieLi OTA SDK (jl_bt_ota, which no registry serves): what an upgrade reports.
 * onProgress: type 0 checks the file, type 1 upgrades; progress in percent.
 */
public interface IUpgradeCallback {

    void onStartOTA();

    void onNeedReconnect(String address);

    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
