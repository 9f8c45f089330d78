package com.pelriren.ralrevan.utils;

import com.pelriren.ralrevan.Interface.IOtaListStatus;
import com.pelriren.ralrevan.api.AliyunOSSApi;
import com.pelriren.ralrevan.bean.OTAListBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 下载OTA列表: the firmware list of one model, OSS bucket ota-public,
 * &lt;channel&gt;/&lt;model&gt;/release_ota_update_android.json.
 */
public class OtaDownloadUtils {
    /**
     * The list last fetched; BlueToothManagerService clears it when the device disconnects.
     */
    public static OTAListBean otaListBean;

    /**
     * Returns at once; the status is called on an io thread, after otaListBean is set.
     */
    public static void fetchOtaList(String channel, String model, IOtaListStatus status) {
        RetrofitFactory.getInstance()
                .buildRetrofit("https://ota-public.oss-cn-shenzhen.aliyuncs.com/" + channel + "/" + model + "/")
                .build()
                .create(AliyunOSSApi.class)
                .getRelease_ota_List()
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<OTAListBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(OTAListBean bean) {
                        otaListBean = bean;
                        status.downloadSuccess(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        status.downloadFailed(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
