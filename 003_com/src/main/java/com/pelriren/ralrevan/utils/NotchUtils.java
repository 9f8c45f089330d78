package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class NotchUtils {
    /**
     * From API 28 the window insets tell of a display cutout. Before that only Huawei's own API
     * does, found by reflection; any failure counts as no notch.
     */
    public static boolean hasNotch(Context context, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return insets != null && insets.getDisplayCutout() != null;
        }
        try {
            Class<?> notchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (boolean) notchSizeUtil.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }
}
