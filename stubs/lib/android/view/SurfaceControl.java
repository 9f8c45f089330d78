package android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.ServiceManager;

/**
 * Stand-in for the phone's hidden SurfaceControl.screenshot(Rect, int, int, int) of Android 9 to
 * 11, which the shell-side server calls and SDK 35 no longer has. On a phone the platform's class
 * answers; on this machine (README, the phone stand-in of stubs/phone) this one does, from what
 * the display shows, which the phone's `screencap -p` gives: it turns that picture into the
 * panel's natural orientation, a quarter turn clockwise for each step of the display's rotation
 * (so a landscape point (x, y) of rotation 1 lands at (panel width - 1 - y, x)), then turns it
 * as many quarters as the rotation asked for and scales it to width x height. The crop is the
 * whole display.
 */
public class SurfaceControl {

    public static Bitmap screenshot(Rect sourceCrop, int width, int height, int rotation) {
        try {
            java.lang.Process process = Runtime.getRuntime().exec("screencap -p");
            Bitmap shown = BitmapFactory.decodeStream(process.getInputStream());
            process.waitFor();
            int displayRotation = IWindowManager.Stub.asInterface(ServiceManager.getService("window"))
                    .getDefaultDisplayRotation();
            return scale(rotate(rotate(shown, displayRotation), rotation), width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap rotate(Bitmap src, int quarters) {
        int w = src.getWidth(), h = src.getHeight();
        int[] from = new int[w * h];
        src.getPixels(from, 0, w, 0, 0, w, h);
        boolean swap = quarters % 2 == 1;
        int dw = swap ? h : w, dh = swap ? w : h;
        int[] to = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx = quarters == 1 ? h - 1 - y : quarters == 2 ? w - 1 - x : quarters == 3 ? y : x;
                int dy = quarters == 1 ? x : quarters == 2 ? h - 1 - y : quarters == 3 ? w - 1 - x : y;
                to[dy * dw + dx] = from[y * w + x];
            }
        }
        return Bitmap.createBitmap(to, dw, dh, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap scale(Bitmap src, int width, int height) {
        int w = src.getWidth(), h = src.getHeight();
        if (width == 0 || height == 0 || (width == w && height == h)) {
            return src;
        }
        int[] from = new int[w * h];
        src.getPixels(from, 0, w, 0, 0, w, h);
        int[] to = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                to[y * width + x] = from[(y * h / height) * w + x * w / width];
            }
        }
        return Bitmap.createBitmap(to, width, height, Bitmap.Config.ARGB_8888);
    }
}
