/*
 * Fills in a shared title bar layout: sets its title text and either makes the back icon finish
 * the activity or hides it.
 */
package com.pelriren.ralrevan.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

public class TitleBarUtils {
    /**
     * description: 创建通用标题栏
     **/
    public static void setTitleBar(Activity activity, String title, boolean isFinish) {
        // Both views must exist in the activity's layout, or the calls below fail on null.
        TextView tvTitle = activity.findViewById(R.id.tv_common_titlebar_title);
        tvTitle.setText(title);
        ImageView ivBack = activity.findViewById(R.id.iv_common_titlebar_back);
        if (isFinish) {
            ivBack.setOnClickListener(v -> activity.finish());
        } else{
            ivBack.setVisibility(View.GONE);
        }
    }
}
