/*
 * Retrofit interface declaring three GET endpoints relative to the client's base URL: a text
 * resource with no declared body type, and two JSON OTA lists parsed into OTAListBean.
 */
package com.pelriren.ralrevan.api;

import com.pelriren.ralrevan.bean.OTAListBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface AliyunOSSApi {

    @GET("press_gun_force.txt")
    Observable<?> getPUBG_PressGunForceBean();

    @GET("release_ota_update_android.json")
    Observable<OTAListBean> getRelease_ota_List();

    @GET("trial_version_ota_update_android.json")
    Observable<OTAListBean> getTrial_version_ota_List();
}
