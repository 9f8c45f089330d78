/*
 * Prepares a full-screen overlay window but never displays it. The constructor fetches the window
 * manager from the given context, inflates the dialog layout into a view with no parent, and
 * builds centred, screen-filling layout parameters that suit each Android version. Both show and
 * dismiss have empty bodies.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

public class ConfigDialog {
    private WindowManager windowManager;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;

    public ConfigDialog(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A null root leaves the inflated view without a parent, which it must not have if it is
        // to be added as its own window.
        contentView = View.inflate(context, R.layout.active_config_dialog, null);
        initLayoutParams();
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            RalreVan.addHuaweiNotchFlag(layoutParams);
        // Cutout mode exists only from API 28, so older systems skip this line. Short-edges mode
        // lets the window draw into a notch on the short sides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            layoutParams.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Application overlay windows need API 26 or later, so older systems fall back to the
        // older system window type.
        if (Build.VERSION.SDK_INT < 26)
            layoutParams.type = TYPE_SYSTEM_ERROR;
        else
            layoutParams.type = TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the window pass through to the windows behind it, with an outside event
        // reported. Because the window is not focusable, it never takes key or keyboard input. The
        // layout flags place it against the whole screen.
        layoutParams.flags = FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH
                | FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_INSET_DECOR | FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void show() {
    }

    public void dismiss() {
    }
}
