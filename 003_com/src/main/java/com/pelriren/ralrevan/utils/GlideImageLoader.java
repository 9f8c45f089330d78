package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.q.f.c_2;
import com.pelriren.ralrevan.widget.banner.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        com.bumptech.glide.b_2.t(context).u(path).B0(c_2.h(1000)).u0(imageView);
    }
}
