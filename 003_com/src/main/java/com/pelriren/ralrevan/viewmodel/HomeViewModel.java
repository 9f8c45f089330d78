/*
 * Fetches notification bar info through a Retrofit service and publishes it through homeLiveData.
 * getNotificationInfo runs the request on the RxJava io scheduler and receives the result on the
 * main thread. Only a result whose status flag is true is posted.
 */
package com.pelriren.ralrevan.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelriren.ralrevan.api.ApiService;
import com.pelriren.ralrevan.bean.NotificationInfoBean;
import com.pelriren.ralrevan.utils.RetrofitFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<NotificationInfoBean> homeLiveData = new MutableLiveData<>();

    public MutableLiveData<NotificationInfoBean> getHomeLiveData() {
        return homeLiveData;
    }

    private LifecycleOwner lifecycleOwner;

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * Each call builds a new Retrofit instance and service before it issues the request. An error
     * ends the stream without touching homeLiveData, so observers keep whatever value they last
     * received.
     */
    public void getNotificationInfo() {

        RetrofitFactory.getInstance()
                .buildRetrofit("https://files.example/")
                .build()
                .create(ApiService.class)
                .getNotificationBarInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationInfoBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NotificationInfoBean notificationInfoBean) {
                        // A bean whose status is false is dropped, so observers only receive
                        // successful responses.
                        if (notificationInfoBean.isStatus()) {
                            homeLiveData.postValue(notificationInfoBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
