/*
 * Reports how an OTA list fetch ended: with the OTAListBean on success, or with the Throwable on
 * failure.
 */
package com.pelriren.ralrevan.Interface;

import com.pelriren.ralrevan.bean.OTAListBean;

/**
 * Ota列表状态接口
 */
public interface IOtaListStatus {
    void downloadSuccess(OTAListBean otaListBean);

    void downloadFailed(Throwable e);
}
