package com.pelriren.ralrevan.Interface;

import com.pelriren.ralrevan.bean.OTAListBean;

/**
 * 更新ota设备接口
 */
public interface IOtaUdate {
    /**
     * @param item 执行更新ota固件
     */
    void update(OTAListBean.OtaBean item);
}
