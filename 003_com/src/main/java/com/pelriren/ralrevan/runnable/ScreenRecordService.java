package com.pelriren.ralrevan.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.prirario.utils.VariableData;

import java.nio.ByteBuffer;

/**
 * Thread that mirrors the default display into an ImageReader. It grabs a frame every sleeptime
 * milliseconds, crops the black border and passes the bitmap to the callback.
 */
public class ScreenRecordService extends Thread {

    private static final String TAG = "ScreenRecordService";
    private MediaProjection mMediaProjection;
    private int mWidth;
    private int mHeight;
    private int mDpi;
    public interface MediaCallBack {
        void ScreenCB(Bitmap bitmap);
    }
    private MediaCallBack mMediaCallBack;

    private boolean mQuit = false;

    ImageReader imageReader;
    VirtualDisplay mVirtualDisplay;
    private final int mSleeptime;

    public ScreenRecordService(Context context, MediaProjection mediaProjection, MediaCallBack callBack, int sleeptime) {
        super("ScreenRecordService");
        mSleeptime = sleeptime;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point outsize = new Point();
        defaultDisplay.getRealSize(outsize);
        mWidth = outsize.x;
        mHeight = outsize.y;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // This is the density factor truncated to an int, not densityDpi. For example, 2.75
        // becomes 2.
        mDpi = (int) displayMetrics.density;
        Log.d(TAG,"Dpi:"+mDpi);
        mMediaProjection = mediaProjection;
        mMediaCallBack = callBack;

        // maxImages is 1, so only the latest frame is held.
        imageReader = ImageReader.newInstance(mWidth, mHeight,PixelFormat.RGBA_8888,1);
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecordServicedisplay", mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,imageReader.getSurface(), null, null);

    }

    /**
     * Wakes the thread if it is waiting while capture is off. The loop then exits at its next
     * check.
     */
    public void quit() {
        mQuit = true;
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void run() {
        try {
            recordVirtualDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
    }

    private void recordVirtualDisplay() {
        System.out.println("mQuitmQuitmQuitmQuitmQuitmQuitmQuitmQuitmQuit:"+mQuit);
        while (!mQuit) {
            // While ScreenOpen is false the thread blocks until something calls notify on this
            // object, as quit() does.
            if(VariableData.ScreenOpen == false){
                synchronized (this) {
                    try {
                        wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            SystemClock.sleep(mSleeptime);
            if (mMediaCallBack != null) {
                try {
                    Image image = imageReader.acquireLatestImage();
                    // When no frame is ready yet, the reader is recreated and the grab is retried
                    // after the next sleep.
                    if(image == null){
                        imageReader.getSurface().release();
                        imageReader = ImageReader.newInstance(mWidth, mHeight,PixelFormat.RGBA_8888,1);
                        mVirtualDisplay.setSurface(imageReader.getSurface());
                        continue;
                    }
                    int width = image.getWidth();
                    int height = image.getHeight();
                    final Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    //每个 像素 的间距
                    int pixelStride = planes[0].getPixelStride();
                    //总的间距
                    int rowStride = planes[0].getRowStride();
                    // Rows may be padded. For example, width 1080, pixelStride 4 and rowStride
                    // 4352 give 32 bytes of padding, or 8 extra pixels. The bitmap is then 1088
                    // wide, so copyPixelsFromBuffer matches the buffer layout.
                    int rowPadding = rowStride - pixelStride * width;
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // cropped is null when the border search gives max below min, and the callback
                    // then receives null.
                    Bitmap cropped = CropBitmapTransparency(bitmap);
                    bitmap.recycle();
                    mMediaCallBack.ScreenCB(cropped);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reader is replaced after every attempt, whether it succeeded or failed.
                imageReader.getSurface().release();
                imageReader = ImageReader.newInstance(mWidth, mHeight,PixelFormat.RGBA_8888,1);
                mVirtualDisplay.setSurface(imageReader.getSurface());
            }
        }

    }

    /**
     * 裁剪图片四周RGB为0的边缘（只检测中线上的像素）
     */
    private Bitmap CropBitmapTransparency(Bitmap bitmap) {
        int x = 0, y = 0;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int x_min = 0,x_max = 0;
        int y_min = 0,y_max = 0;
        // 循环检测上边
        for (y = 0; y < height; y++) {
            x = width / 2;
            int color = bitmap.getPixel(x, y) & 0xFFFFFF;
            if (color != 0) {
                y_min = y;
                break;
            }
        }
        // 循环检测下边
        for (y = height-1; y > 0; y--) {
            x = width / 2;
            int color = bitmap.getPixel(x, y) & 0xFFFFFF;
            if (color != 0) {
                y_max = y;
                break;
            }
        }
        // 循环检测左边
        for (x = 0; x < width; x++) {
            y = height / 2;
            int color = bitmap.getPixel(x, y) & 0xFFFFFF;
            if (color != 0) {

                x_min = x;
                break;
            }
        }
        // 循环检测右边
        for (x = width-1; x > 0; x--) {
            y = height / 2;
            int color = bitmap.getPixel(x, y) & 0xFFFFFF;
            if (color != 0) {

                x_max = x;
                break;
            }
        }


        // An all-black centre line leaves all bounds at 0, which passes this check and yields a
        // 1x1 bitmap at (0,0).
        if(x_max < x_min|| y_max < y_min){
            return null;
        }
        Bitmap bit = Bitmap.createBitmap(bitmap, x_min, y_min, x_max - x_min+1, y_max - y_min+1);
        Log.d(TAG,"bitmap:"+bit.getWidth()+" "+bit.getHeight());
        return bit;
    }

    private void release() {

        if(imageReader != null){
            imageReader.getSurface().release();
            imageReader.close();
        }

        if(mVirtualDisplay != null){
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
    }
}
