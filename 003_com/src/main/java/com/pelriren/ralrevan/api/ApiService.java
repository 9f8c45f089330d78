/*
 * Retrofit interface with one GET endpoint whose JSON body is parsed into a NotificationInfoBean
 * and delivered as an RxJava Observable.
 */
package com.pelriren.ralrevan.api;

import com.pelriren.ralrevan.bean.NotificationInfoBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface ApiService {

    @GET("android_IM/android_notification_bar.json")
    Observable<NotificationInfoBean> getNotificationBarInfo();
}
