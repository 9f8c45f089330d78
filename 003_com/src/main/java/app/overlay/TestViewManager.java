/*
 * Shows a full-screen test overlay holding a MultiPointView, with a close button whose handler the
 * caller supplies. The constructor inflates the view and builds its window parameters. addTestView
 * clears the points and attaches the window, and removeTestView detaches it.
 */
package app.overlay;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.MultiPointView;

public class TestViewManager {

    private WindowManager windowManager;

    private WindowManager.LayoutParams params;

    private MultiPointView multiPointView;

    private View testView;

    private View closeButton;

    public TestViewManager(Service service) {
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        testView = LayoutInflater.from(service).inflate(R.layout.floatview_testview, null);
        multiPointView = (MultiPointView) testView.findViewById(R.id.multi_point_view);
        closeButton = testView.findViewById(R.id.rl_close);
        initLayoutParams();
    }

    /**
     * Builds a centred, full-screen, non-focusable overlay. The window type is the application
     * overlay type on API 26 and above and the older system type below that.
     */
    private void initLayoutParams() {
        WindowManager.LayoutParams params = this.params = new WindowManager.LayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            RalreVan.addHuaweiNotchFlag(params);
        }
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            this.params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            this.params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        this.params.format = PixelFormat.RGBA_8888;
        this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        this.params.gravity = Gravity.CENTER;
        this.params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * An exception, for example from removing a window that was never added, is printed and
     * ignored.
     */
    public void removeTestView() {
        try {
            windowManager.removeView(testView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setCloseListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        closeButton.setOnClickListener(listener);
    }

    /**
     * Points are cleared before attaching, so each showing starts empty; if the view is already
     * attached, the addView exception is printed and ignored.
     */
    public void addTestView() {
        multiPointView.clearPoints();
        try {
            windowManager.addView(testView, params);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
