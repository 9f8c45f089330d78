/*
 * Draws a virtual mouse pointer as an untouchable overlay image that follows the coordinates
 * passed to moveTo. The first moveTo adds the window, and later calls only update its position.
 * hidePointer removes it and resets the flag, so the next move adds it again. The pointerShown
 * flag prevents adding or removing the window twice, and currentType chooses between two pointer
 * images.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;

import app.util.Logger;

public class VirtualMouseManager {

    private WindowManager windowManager;
    private WindowManager.LayoutParams pointerParams;
    private ImageView pointerImage;
    /**
     * True while the pointer window counts as attached. moveTo sets it after showPointer, and
     * hidePointer clears it.
     */
    private boolean pointerShown = false;
    /**
     * The last pointer type applied. It starts at 0, so a first move with type 4 or 5 sets that
     * type's image.
     */
    private int currentType = 0;

    public VirtualMouseManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayout(context);
    }

    /**
     * FLAG_NOT_TOUCHABLE lets every touch reach the windows below, and FLAG_LAYOUT_NO_LIMITS lets
     * the pointer sit partly off screen.
     */
    private void initLayout(Context context) {
        Logger.debug("VMouseManager", "initLayout.");
        pointerImage = new ImageView(context);
        pointerImage.setImageResource(R.mipmap.virtual_pointer);

        WindowManager.LayoutParams params = pointerParams = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(params);
        }
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            pointerParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            pointerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            pointerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        pointerParams.format = PixelFormat.RGBA_8888;
        pointerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        pointerParams.gravity = Gravity.LEFT | Gravity.TOP;
        pointerParams.x = 0;
        pointerParams.y = 0;
        pointerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        pointerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Does not set pointerShown; moveTo sets it after this call, even if addView threw.
     */
    private void showPointer() {
        Logger.debug("VMouseManager", "show");
        try {
            windowManager.addView(pointerImage, pointerParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hidePointer() {
        Logger.debug("VMouseManager", "hidePointer");
        if (pointerShown) {
            try {
                windowManager.removeView(pointerImage);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            pointerShown = false;
        }
    }

    /**
     * x and y are the window's top-left corner in pixels, because gravity is top-left. Types other
     * than 4 and 5 keep the current image but are still stored, so a later move with type 4
     * reloads the default pointer.
     */
    public void moveTo(int type, int x, int y) {
        Logger.debug("VMouseManager", "moveWindowView: type = " + type + ", x = " + x + ", y = " + y);
        pointerParams.x = x;
        pointerParams.y = y;
        // Swap the pointer image when the pointer type changes
        if (currentType != type) {
            if (type == 4) {
                pointerImage.setImageResource(R.mipmap.virtual_pointer);
            } else if (type == 5) {
                pointerImage.setImageResource(R.mipmap.lol_mouse);
            }
            currentType = type;
        }
        if (!pointerShown) {
            showPointer();
            pointerShown = true;
        } else {
            try {
                windowManager.updateViewLayout(pointerImage, pointerParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
