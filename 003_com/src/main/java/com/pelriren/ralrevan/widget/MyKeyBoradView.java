/*
 * Builds, entirely in code, a key image with a small white number laid over its bottom centre.
 * setImageResource picks the picture, setNum sets the label and setColorFilter tints the image.
 * getKBVWidth and getKBVHeight report the bitmap's pixel size.
 */
package com.pelriren.ralrevan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

public class MyKeyBoradView extends RelativeLayout {
	private ImageView mIv;
	private TextView mTv;

	public MyKeyBoradView(Context context) {
		this(context, null);
	}

	public MyKeyBoradView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("ResourceType")
	private void initView(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		LayoutParams paramsImagView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIv = new ImageView(context);
		// The image needs an id because the label's ALIGN_BOTTOM rule refers to it. Each instance
		// resolves this id within its own RelativeLayout.
		mIv.setId(0x12345678);
		mIv.setLayoutParams(paramsImagView);
		this.addView(mIv);
		mTv = new TextView(mIv.getContext());
		LayoutParams paramsTextview = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTextview.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label's bottom lines up with the image's bottom, so the number sits inside the image
		// rather than below it.
		paramsTextview.addRule(RelativeLayout.ALIGN_BOTTOM, mIv.getId());
		mTv.setLayoutParams(paramsTextview);
		this.addView(mTv);
		mTv.setTextColor(Color.WHITE);
		// setTextSize(float) uses sp units, so the label scales with the user's font setting.
		mTv.setTextSize(6);
	}

	public void setImageResource(@DrawableRes int resId) {
		mIv.setImageResource(resId);
	}

	public int getKBVWidth() {
		// An image must already be set and be a BitmapDrawable, otherwise this fails. The result
		// is the bitmap's pixel width, not the size shown on screen.
		return ((BitmapDrawable) mIv.getDrawable()).getBitmap().getWidth();
	}

	public int getKBVHeight() {
		return ((BitmapDrawable) mIv.getDrawable()).getBitmap().getHeight();
	}

	public void setColorFilter(int color) {
		mIv.setColorFilter(color);
	}

	public void setNum(int num) {
		// For example, 3 becomes the text "3".
		mTv.setText(num + "");
	}

}
