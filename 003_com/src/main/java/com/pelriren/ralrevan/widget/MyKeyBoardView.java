/*
 * Builds a key view in code: an ImageView for the key graphic and a small white number label,
 * centered horizontally and aligned to the image's bottom edge. Callers set the image, tint and
 * number, and can read the size of the image's bitmap.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyKeyBoardView extends RelativeLayout {
    private ImageView imageView;
    private TextView numberView;


    public MyKeyBoardView(Context context) {
        this(context, null);
    }

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    @SuppressLint("ResourceType")
    private void initViews(Context context) {
        LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(rParams);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(context);
        // A fixed id is needed because the ALIGN_BOTTOM rule below refers to the image by id.
        imageView.setId(0x12345678);
        imageView.setLayoutParams(lp);
        addView(imageView);

        numberView = new TextView(imageView.getContext());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
        numberView.setLayoutParams(lp);
        addView(numberView);
        numberView.setTextColor(Color.WHITE);
        // A bare number given to setTextSize is read in sp units.
        numberView.setTextSize(6);

    }

    public int getKBVHeight() {
        // Returns the bitmap's pixel height, not the view's size. The cast fails unless the
        // drawable is a BitmapDrawable, and a missing image causes a null dereference.
        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        Bitmap b = bd.getBitmap();
        return b.getHeight();
    }

    public int getKBVWidth() {
        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        Bitmap b = bd.getBitmap();
        return b.getWidth();
    }

    public void setColorFilter(int color) {
        imageView.setColorFilter(color);
    }

    public void setImageResource(int id) {
        imageView.setImageResource(id);
    }

    public void setNum(int num) {
        // Concatenating with a string avoids setText(int), which would treat the number as a
        // string resource id.
        numberView.setText(num + "");
    }

}
