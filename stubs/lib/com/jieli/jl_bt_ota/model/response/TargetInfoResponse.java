package com.jieli.jl_bt_ota.model.response;

/**
 * Stand-in for the JieLi OTA SDK (jl_bt_ota, which no registry serves): the device's answer to a
 * target-info query. The app only names the type.
 */
public class TargetInfoResponse {
}
