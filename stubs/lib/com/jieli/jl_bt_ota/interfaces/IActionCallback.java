package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/**
 * Stand-in for the JieLi OTA SDK (jl_bt_ota, which no registry serves): the answer to one request.
 */
public interface IActionCallback<T> {

    void onSuccess(T message);

    void onError(BaseError error);
}
