package com.pelriren.ralrevan.utils;

import j.n;
import j.q.a.h_2;
import j.r.a.a_2;

import java.util.concurrent.TimeUnit;

/**
 * 单例工厂模式
 */
public class RetrofitFactory {
    private static RetrofitFactory instance;

    public static RetrofitFactory getInstance() {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory();
                }
            }
        }
        return instance;
    }

    public    n.b_2 buildRetrofit(String url) {
        return new n.b_2()
                .g(new f.b0.a_2()
                .N(10L, TimeUnit.SECONDS)
                .P(10L, TimeUnit.SECONDS)
                .d(10L, TimeUnit.SECONDS)
                .b())
                .c(url)
                .b(a_2.d())
                .a(h_2.d());
    }
}
