/*
 * Colors the status bar with a solid color, darkened by an alpha amount through blendColor. On
 * Lollipop and newer it sets the window's status bar color directly. On KitKat it makes the status
 * bar translucent and places a StatusBarView, as tall as the status bar, as the last child of the
 * decor view. It then makes the activity's root layout fit system windows so content starts below
 * that view. Below KitKat nothing is changed.
 */
package com.pelriren.ralrevan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * @简述: 状态栏相关工具
 */
public class StatusBarUtils {
    /**
     * 创建一个和statusbar一样高的view
     *
     * @param color 颜色参数值
     * @param alpha color alpha 大于 0 小于 255
     */
    private static StatusBarView createStatusBarView(Activity activity, int color, int alpha) {
        // 绘制一个和状态栏一样高的矩形
        StatusBarView statusBarView = new StatusBarView(activity);
        // Full width, with the height in pixels taken from the framework's status bar dimension,
        // so the view covers exactly the translucent bar area.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColor(color, alpha));
        return statusBarView;
    }

    /**
     * 设置根布局参数
     */
    private static void fitContentToStatusBar(Activity activity) {
        // The first child of the content frame is the layout passed to setContentView, so this
        // must run after the content view is set or getChildAt(0) returns null.
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) contentView.getChildAt(0);
        // Fitting system windows pads the layout by the status bar inset, so it is not drawn under
        // the added StatusBarView.
        parent.setFitsSystemWindows(true);
        //裁剪到padding
        parent.setClipToPadding(true);
    }

    /**
     * @param color 颜色参数值
     * @param alpha 颜色十六进制值0~255
     * @return 按透明度变暗后的不透明颜色
     */
    private static int blendColor(int color, int alpha) {
        // Any alpha bits in color are ignored; alpha only sets how much each channel is darkened.
        // Example: color 0x3366FF with alpha 51 gives a = 0.8, so red 51 becomes 41, green 102
        // becomes 82 and blue 255 becomes 204, for 0xFF2952CC.
        float a = 1f - alpha / 255f;
        int red1 = (color >> 16) & 0xff;
        int green1 = (color >> 8) & 0xff;
        int blue1 = color & 0xff;
        red1 = (int) (red1 * a + 0.5);
        green1 = (int) (green1 * a + 0.5);
        blue1 = (int) (blue1 * a + 0.5);
        // The result is always fully opaque, because 0xff is forced into the top byte.
        color = 0xff << 24 | red1 << 16 | green1 << 8 | blue1;
        return color;
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context activity) {
        // Looks up the platform dimension by name. If the lookup yields 0, getDimensionPixelSize
        // throws Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 初始化 View  的statusbar高度,并设置颜色透明度
     */
    public static void setStatusBarColor2(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing the system bar backgrounds must be enabled and the translucent flag cleared,
            // or the color set on the next line does not show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup androidContent = (ViewGroup) activity.getWindow().getDecorView();
            int count = androidContent.getChildCount();
            // Reusing the trailing StatusBarView keeps repeated calls from stacking one extra view
            // per call.
            if (count > 0) {
                // 获取最后一位,也就是新添加的StatusBarView(如果有)
                View statusBarView = androidContent.getChildAt(count - 1);
                if (statusBarView instanceof StatusBarView) {
                    //已存在时只修改颜色
                    statusBarView.setBackgroundColor(blendColor(color, alpha));
                } else {
                    androidContent.addView(createStatusBarView(activity, color, alpha));
                }
            } else {
                androidContent.addView(createStatusBarView(activity, color, alpha));
            }
            fitContentToStatusBar(activity);
        }
    }
}
