/*
 * Hides the navigation bar on a view and can keep it hidden by listening for system UI visibility
 * changes and reapplying the flags. Levels 11 and below are left unchanged.
 */
package com.pelriren.ralrevan.utils;

import android.os.Build;
import android.view.View;

public class SystemUiUtils {

    /**
     * 隐藏虚拟键
     */
    public static void setHideSystemUi(View rootView) {

        int version = Build.VERSION.SDK_INT;
        if (version > 11 && version < 19) {
            // Without the immersive flag, the next user touch brings the navigation bar back.
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (version >= 19) {
            // for new api versions.
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    /**
     * 保持虚拟按键的隐藏状态
     */
    public static void keepSystemUiHidden(final View rootView) {
        rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only a visibility of exactly SYSTEM_UI_FLAG_VISIBLE (no flags left) triggers
                // re-hiding, and the hide call itself clears it again.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    setHideSystemUi(rootView);
                }
            }
        });
    }
}
