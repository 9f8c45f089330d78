package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for org.opencv.android.Utils, which ships only in OpenCV's Android SDK and not in the
 * served org.openpnp:opencv: the two pixel copies the programs call, done in Java over
 * Bitmap.getPixels/setPixels. Like the original (without alpha premultiplying), an ARGB_8888
 * bitmap becomes a CV_8UC4 RGBA Mat, and an 8-bit Mat of 1, 3 (RGB) or 4 (RGBA) channels fills
 * a bitmap of its size.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        Mat src = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, src, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, src, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(src);
        }
        int w = src.cols(), h = src.rows();
        byte[] rgba = new byte[w * h * 4];
        src.get(0, 0, rgba);
        src.release();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
                    | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
