/*
 * Shows a two-image beginner guide whose images follow the device locale, plus a handler that
 * opens a guide web page in an external app. onCreate and MoreSetting apply the same rule: the _cn
 * images and page only for language zh with country CN, and the _en ones for every other locale.
 * The BaseActivity callbacks do nothing here.
 */
package com.pelriren.ralrevan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.gameconfig.LocaleUtils;

public class Xinshouzhiyin extends BaseActivity{


    @Override
    public void exception(int msgid) {

    }

    @Override
    public void setListViewAdapter(BaseAdapter adapter) {

    }

    @Override
    public void notifyDataSetChanged(BaseAdapter adapter) {

    }

    @Override
    public void LoadDataFinish() {

    }

    /**
     * Public and taking a View so it can act as a click handler. The VIEW intent goes to any app
     * that handles the URI; if none exists, the exception is only printed.
     */
    public void MoreSetting(View view){
        String language = LocaleUtils.getLanguage();
        String country = LocaleUtils.getCountry();

        Intent I = new Intent();
        I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(TextUtils.equals(language,"zh") && TextUtils.equals(country,"CN") ){
            I.setData(Uri.parse("https://weibo.com/1000000000/guide_cn"));
        }else{
            I.setData(Uri.parse("https://weibo.com/1000000000/guide_en"));

        }
        I.setAction(Intent.ACTION_VIEW);
        try {
            startActivity(I);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the guide and returns to the previous screen.
     */
    public void onBack(View view){
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelriren.ralrevan.debug.R.layout.activity_xinshouzhiyin);
        ImageView iv_xinshou_first = findViewById(R.id.iv_xinshou_first);
        ImageView iv_xinshou_second = findViewById(R.id.iv_xinshou_second);
        String language = LocaleUtils.getLanguage();
        String country = LocaleUtils.getCountry();
        // Language zh with country CN gets the _cn images; zh with any other country, such as
        // zh-TW, falls back to the _en images.
        if(TextUtils.equals(language,"zh") && TextUtils.equals(country,"CN") ){
            iv_xinshou_first.setImageResource(R.mipmap.xinshou_first_cn);
            iv_xinshou_second.setImageResource(R.mipmap.xinshou_second_cn);
        }else{
            iv_xinshou_first.setImageResource(R.mipmap.xinshou_first_en);
            iv_xinshou_second.setImageResource(R.mipmap.xinshou_second_en);
        }
        TitleBarUtils.setTitleBar(this, getString(R.string.xinshouzhiyin),true);
    }
}
