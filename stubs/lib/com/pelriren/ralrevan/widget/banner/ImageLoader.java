package com.pelriren.ralrevan.widget.banner;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the image loader of the vendored banner view (the API of the banner library
 * com.youth.banner 1.4.x, which no registry serves): Banner asks it for one ImageView per page and
 * has it show the page's image there.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
