/*
 * Builds a full-screen overlay that holds the rotate seek bar layout and has a red close icon. The
 * constructor inflates the layout, finds and tints the close button, builds centred,
 * screen-filling window parameters for each Android version, and then wires the button to dismiss.
 * dismiss removes the view from the window manager and logs any failure instead of throwing.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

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

public class RotateSeekbarOverlay {
    private WindowManager windowManager;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;

    private ImageView closeButton;

    public RotateSeekbarOverlay(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        contentView = View.inflate(context, R.layout.activing_rotateseekbar, null);
        // The button must be found here, before bindListeners runs, or attaching the click handler
        // would fail with a null reference.
        closeButton = contentView.findViewById(R.id.iv_close);
        // The filter tints the icon with a solid red.
        closeButton.setColorFilter(Color.parseColor("#ff4444"));
        initLayoutParams();
        bindListeners();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click goes through the same removal path as an outside call to dismiss.
                dismiss();
            }
        });
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            RalreVan.addHuaweiNotchFlag(layoutParams);
        // Cutout mode exists only from API 28. Short-edges mode lets the overlay draw into a
        // notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            layoutParams.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Before API 26 the application overlay type does not exist, so the older system window
        // type is used.
        if (Build.VERSION.SDK_INT < 26) layoutParams.type = TYPE_SYSTEM_ERROR;
        else layoutParams.type = TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The overlay passes outside touches to the windows behind it, is told about them, never
        // takes key focus and is laid out against the full screen.
        layoutParams.flags = FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH
                | FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_INSET_DECOR | FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void dismiss() {
        try {
            // removeView throws if the view is not attached to this window manager, for example
            // when dismiss runs twice. The catch turns that into a logged stack trace.
            windowManager.removeView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
