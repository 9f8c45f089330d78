package com.galbemex.aiserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.SurfaceControl;

import com.galbemex.aiserver.utils.AndroidScreenRotateUtils;
import com.galbemex.aiserver.utils.FileUtils;
import com.galbemex.aiserver.utils.IdentifyBean;
import com.galbemex.aiserver.utils.VariableData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import static com.galbemex.aiserver.utils.LogUtils.LOGD;
import static com.galbemex.aiserver.utils.LogUtils.LOGE;

public class AIPresenter {
    private static final String TAG = "AIPresenter";

    private IAICallback aiCallback = null;

    public void setAICallback(IAICallback aiCallback) {
        this.aiCallback = aiCallback;
    }

    private HashMap<String, Mat> mWeaponMaps = null;
    private HashMap<String, Mat> mGestureMaps = null;
    private Mat mSightMaps = null;
    private String mScreenSize = null;
    private int mInitWeaponListFailedCount = 0;
    private int mInitPeijianListFailedCount = 0;

    private static volatile AIPresenter mInstance = null;
    private static Method nativeScreenshot = null;
    private static IBinder displayToken = null;
    private static Object NativeScreenshotMethodLock = new Object();

    private ScreenShotRunnable mScreenShotRunnable = new ScreenShotRunnable();
    private ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(2);

    private AIPresenter(){}

    public static AIPresenter getInstance() {
        if(mInstance == null){ //判断mInstance为null则证明没有创建实例
            synchronized (AIPresenter.class){ //一个线程访问该类就会上锁， 直到线程结束，其他线程才能访问
                if (mInstance == null){     //防止两个线程同时进入上面的 if (mInstance == null) 而同时创建实例，同时中的判断防止本该创建一个实例化对象，最后却创建了两个
                    mInstance = new AIPresenter();
                }
            }
        }
        return mInstance;
    }

    public void start() {
        if(!mInstance.mScreenShotRunnable.ThreadRunning) {
            synchronized (mInstance.mScreenShotRunnable.thisLock) {
                if(!mInstance.mScreenShotRunnable.ThreadRunning) {
                    mInstance.mScreenShotRunnable.ThreadRunning = true;
                    mFixedThreadPool.execute(mInstance.mScreenShotRunnable);
                    if(aiCallback != null) {
                        aiCallback.onRunning();
                    }
                }
            }
        }
    }

    public void kill() {
        if(mInstance.mScreenShotRunnable.ThreadRunning) {
            synchronized (mInstance.mScreenShotRunnable.thisLock) {
                if(mInstance.mScreenShotRunnable.ThreadRunning) {
                    mInstance.mScreenShotRunnable.ThreadRunning = false;
                    try {
                        mInstance.mScreenShotRunnable.thisLock.notify();
                        if(aiCallback != null) {
                            aiCallback.onStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        SystemClock.sleep(200);
    }

    private static Method getNativeScreenshotMethod() {
        if(nativeScreenshot == null) {
            synchronized(NativeScreenshotMethodLock) {
                if(nativeScreenshot == null) {
                    try {
                        Class SurfaceControl = SurfaceControl.class;
                        nativeScreenshot = SurfaceControl.getDeclaredMethod("nativeScreenshot", IBinder.class, Rect.class,
                                Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE);
                        nativeScreenshot.setAccessible(true);

                        Method nativeGetBuiltInDisplay = SurfaceControl.getDeclaredMethod("nativeGetBuiltInDisplay", Integer.TYPE);
                        nativeGetBuiltInDisplay.setAccessible(true);
                        displayToken = (IBinder) nativeGetBuiltInDisplay.invoke(null, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return nativeScreenshot;
    }

    private static Bitmap screenshot(int width, int height, int rotation) throws Exception {
        // swap 90 and 270 degree rotations for SurfaceFlinger
        if(rotation == 1 || rotation == 3) {
            rotation = (rotation == 1)?3:1;
        }

        Rect rect = new Rect();
        rotateCropForSF(rect, rotation);
        nativeScreenshot = getNativeScreenshotMethod();
        return (Bitmap)nativeScreenshot.invoke(null, new Object[]{displayToken, rect, Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(true), Boolean.valueOf(false), Integer.valueOf(rotation)});
    }

    private static void rotateCropForSF(Rect crop, int rot) {
        if(rot == 1 || rot == 3) {
            int tmp = crop.top;
            crop.top = crop.left;
            crop.left = tmp;
            tmp = crop.right;
            crop.right = crop.bottom;
            crop.bottom = tmp;
        }
    }

    public interface IAICallback {
        void reset();

        void onStop();

        void onRunning();

        void GunRecognitionResult(String gunName);

        void GestureRecognitionResult(int gesture, int sightsphase);

        void accessoresResult(String result);

        void peijianScaleResult(String result);

        void weaponScaleResult(String result);

        void sightsIdentifyRect(String result);
    }

    private class ScreenShotRunnable implements Runnable {
        public boolean ThreadRunning = false;
        private Object thisLock = new Object();

        @Override
        public synchronized void run() {
            synchronized (thisLock) {
                if(!ThreadRunning) {
                    return;
                }
            }

            //read screen width height
            try {
                Process process = Runtime.getRuntime().exec("wm size");
                InputStream inStream = process.getInputStream();
                BufferedReader inStreamReader = new BufferedReader(new InputStreamReader(inStream));
                String line = null;
                for ( ; ; ) {
                    String temp = inStreamReader.readLine();
                    if (temp == null) {
                        break;
                    }
                    line = temp;
                    if (temp.contains("Override size")) {
                        break;
                    }
                }
                inStreamReader.close();
                process.destroy();

                String[] sizes = line.split(":");
                String size = sizes[1];
                size = size.trim();

                String[] size1 = size.split("x");

                VariableData.screenWidth = Integer.parseInt(size1[0]);
                VariableData.screenHeight = Integer.parseInt(size1[1]);

                LOGD("ShotRunnable", "VariableData.screenWidth:" + VariableData.screenWidth + " VariableData.screenHeight:" + VariableData.screenHeight);

            } catch (Exception e) {
                e.printStackTrace();
                LOGD(TAG, "wm size Exception, msg-> " +e.getMessage());
            }

            Bitmap screenshot;
            AndroidScreenRotateUtils instance = AndroidScreenRotateUtils.getInstance();
            long enterTimsMs;
            int rotate;
            for (; ; ) {
                synchronized (thisLock) {
                    if (!ThreadRunning) {
                        break;
                    }

                    LOGD("ShotRunnable", "thread running:" + ThreadRunning);

                    enterTimsMs = System.currentTimeMillis();
                    rotate = instance.getRotate();
                    // only landscape rotations are captured
                    if (rotate != 1 && rotate != 3) {
                        if(ThreadRunning) {
                            try {
                                thisLock.wait(100);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }

                        continue;
                    }
                }
                if (Build.VERSION.SDK_INT > 27) {
                    screenshot = SurfaceControl.screenshot(new Rect(), VariableData.screenWidth, VariableData.screenHeight, rotate - 1);
                } else {
                    try {
                        screenshot = screenshot(VariableData.screenWidth, VariableData.screenHeight, rotate - 1);
                    } catch (Exception e){
                        e.printStackTrace();
                        screenshot = null;
                    }
                }

                synchronized (thisLock) {
                    if(!ThreadRunning) {
                        break;
                    }
                    if(screenshot == null) {
                        try {
                            thisLock.wait(50);
                        } catch (Exception e2){
                            e2.printStackTrace();
                        }
                        continue;
                    }
                }

                LOGD("ShotRunnable", "screenShot costTimeMs " + ((System.currentTimeMillis() - enterTimsMs)));

                enterTimsMs = System.currentTimeMillis();
                Bitmap temp = screenshot.copy(Bitmap.Config.ARGB_8888, true);

                screenshot.recycle();

                LOGD("ShotRunnable", "Bitmap copy and recycle costTimeMs " + (System.currentTimeMillis() - enterTimsMs));

                execAINew(temp);

                synchronized (thisLock) {
                    if(ThreadRunning) {
                        try {
                            thisLock.wait(100);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                break;
            }
        }
    }

    private void execAINew(Bitmap screenshot) {
        LOGD(TAG, "execAI: Enter.");
        float fheight = screenshot.getHeight() * 1080 / (screenshot.getWidth() * 1.0f);
        int tmpHeight;

        if(VariableData.sizeCompressRange != (1080.0f / screenshot.getWidth())) {
            VariableData.sizeCompressRange = (1080.0f / screenshot.getWidth());
            LOGD(TAG, "size compress range " + VariableData.sizeCompressRange);
        }

        tmpHeight = Math.round(fheight);
        LOGD(TAG, "height = " + screenshot.getHeight() + ", width = " + screenshot.getWidth());

        if(VariableData.weaponList == null) {
            tmpHeight = getAdaptedScreen(tmpHeight);
            if(mInitWeaponListFailedCount > 20) {
                LOGD(TAG, "Already try initWeaponPic many times, but failed !!!");
                SystemClock.sleep(1000);
                return;
            }
            if(!initWeaponPic(tmpHeight)) {
                SystemClock.sleep(1000);
                mInitWeaponListFailedCount++;
                return;
            }
        }

        if(VariableData.buttList == null || VariableData.gripList == null || VariableData.muzzleList == null) {
            if(mInitPeijianListFailedCount < 20) {
                tmpHeight = getAdaptedScreen(tmpHeight);
                if (!initPeijianPic(tmpHeight)) {
                    SystemClock.sleep(1000);
                    mInitPeijianListFailedCount++;
                    return;
                }
            }
        }

        LOGD(TAG, "Now to identify.");
        AIUtils aiUtils = new AIUtils(screenshot);

        if(VariableData.weaponList != null) {
            AIUtils.ImageIdentify gunRecognition = aiUtils.identifySelectGun(VariableData.weaponList);
            String gunName = "";
            if(gunRecognition != null) {
                gunName = gunRecognition.pic_name;
            }
            if(aiCallback != null) {
                aiCallback.GunRecognitionResult(gunName);
            }
            if(!aiUtils.isAccessoriesPageOpen()) {
                String result = aiUtils.identifyAccessories();
                if(aiCallback != null && result != null) {
                    aiCallback.accessoresResult(result);
                }
            }
            if(VariableData.sendSightsIdentifyRect) {
                aiCallback.sightsIdentifyRect(aiUtils.getSightsIdentifyRectStr());
                VariableData.sendSightsIdentifyRect = false;
            }
        }


        if(VariableData.mPeijianScaleAction) {
            String result = aiUtils.calculatePeijianPicScale();
            if(aiCallback != null && result != null) {
                aiCallback.peijianScaleResult(result);
            }
            VariableData.mPeijianScaleAction = false;
        }

        if(VariableData.mWeaponScaleAction) {
            String result = aiUtils.calculateWeaponPicScale();
            if(aiCallback != null && result != null) {
                aiCallback.weaponScaleResult(result);
            }
            VariableData.mWeaponScaleAction = false;
        }

        aiUtils.screenShotByTestFlag();

        Vector<String> gestures = aiUtils.identifyGesture();
        gestures.add(aiUtils.identifySightStatus());
        aiUtils.releasebg();

        int gesture = 0;
        int iskaijing = 0;

        for (String name : gestures) {
            switch (name) {
                case "kaijing":
                    iskaijing = 1;
                    break;
                case "dun":
                    gesture = 1;
                    break;
                case "pa":
                    gesture = 2;
                    break;
            }
        }

        if(aiCallback !=null) {
            aiCallback.GestureRecognitionResult(gesture, iskaijing);
        }
        LOGD(TAG, "Identify exit.");
    }

    private boolean initWeaponPic(int height) {
        boolean isOk = false;

        String picskey = "pics_1080_" + height;
        LOGE(TAG, "initWeaponPic: Enter.");
        try {
            String weaponPath = VariableData.localPath + "/" + picskey;
            File weaponDir = new File(weaponPath);
            if(!weaponDir.exists()) {
                LOGE(TAG, "initWeaponPic: Now to download.");
                String zipFileName = picskey + ".zip";
                File weaponZip = new File(VariableData.localPath, zipFileName);
                if(!weaponZip.exists()) {
                    weaponZip.createNewFile();
                }
                String urlStr = VariableData.RESOURCE_BASE_URL + zipFileName;
                FileUtils.downloadFile(urlStr, weaponZip);
                FileUtils.zipUncompress(weaponZip.getAbsolutePath());
                weaponZip.delete();
                LOGE(TAG, "initWeaponPic: Download complete.");
            }

            if(weaponDir.exists()) {
                LOGE(TAG, "initWeaponPic: Now to load pic into list.");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                File[] listFiles = weaponDir.listFiles();
                String name;
                for(File f : listFiles) {
                    name = f.getName();
                    if(name.endsWith(".png")) {
                        Mat srcMat = new Mat();
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                        Utils.bitmapToMat(bitmap, srcMat);
                        bitmap.recycle();
                        Mat dstMat = new Mat();
                        Imgproc.resize(srcMat, dstMat, new Size(srcMat.width()/2, srcMat.height()/2));
                        srcMat.release();
                        Imgproc.cvtColor(dstMat, dstMat, Imgproc.COLOR_BGR2GRAY);
                        IdentifyBean tmpPeijian = new IdentifyBean();
                        tmpPeijian.setName(name.substring(0, name.length() - 4));
                        tmpPeijian.setMat(dstMat);
                        if(VariableData.weaponList == null) {
                            VariableData.weaponList = new ArrayList<>();
                        }
                        VariableData.weaponList.add(tmpPeijian);
                    }
                }

                isOk = true;
            } else {
                LOGE(TAG, "initWeaponPic: Resource dir not exist !!! " + weaponPath);
            }

        } catch (Exception e) {
            LOGE(TAG, "initWeaponPic: IOException !!! msg-> " + e.getMessage());
            e.printStackTrace();
        }

        LOGE(TAG, "initWeaponPic: Exit. isOk-> " + isOk);
        return isOk;
    }

    private boolean initPeijianPic(int height) {
        LOGD(TAG, "initPeijianPic: Enter.");
        boolean isOk = false;
        String picskey = "peijian_1080_" + height;

        try {
            String weaponPath = VariableData.localPath + "/" + picskey;
            File weaponDir = new File(weaponPath);
            if(!weaponDir.exists()) {
                LOGE(TAG, "initPeijianPic: Now to download.");
                String zipFileName = picskey + ".zip";
                File weaponZip = new File(VariableData.localPath, zipFileName);
                if(!weaponZip.exists()) {
                    weaponZip.createNewFile();
                }
                String urlStr = VariableData.RESOURCE_BASE_URL + zipFileName;
                FileUtils.downloadFile(urlStr, weaponZip);
                FileUtils.zipUncompress(weaponZip.getAbsolutePath());
                weaponZip.delete();
                LOGE(TAG, "initPeijianPic: Download complete.");
            }

            if(weaponDir.exists()) {
                VariableData.buttList = null;
                VariableData.gripList = null;
                VariableData.muzzleList = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inScaled = false;
                File[] listFiles = weaponDir.listFiles();
                String name;
                for(File f : listFiles) {
                    name = f.getName();
                    if(name.endsWith(".png")) {
                        Mat srcMat = new Mat();
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                        Utils.bitmapToMat(bitmap, srcMat);
                        bitmap.recycle();

                        Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGR2GRAY);
                        IdentifyBean tmpPeijian = new IdentifyBean();
                        tmpPeijian.setName(name);
                        tmpPeijian.setMat(srcMat);
                        if(name.startsWith("butts")) {
                            if (VariableData.buttList == null) {
                                VariableData.buttList = new ArrayList<>();
                            }
                            VariableData.buttList.add(tmpPeijian);
                        } else if(name.startsWith("grips")) {
                            if (VariableData.gripList == null) {
                                VariableData.gripList = new ArrayList<>();
                            }
                            VariableData.gripList.add(tmpPeijian);
                        } else if(name.startsWith("muzzles")) {
                            if (VariableData.muzzleList == null) {
                                VariableData.muzzleList = new ArrayList<>();
                            }
                            VariableData.muzzleList.add(tmpPeijian);
                        }

                    }
                }

                isOk = VariableData.buttList != null && VariableData.gripList != null && VariableData.muzzleList != null;
            } else {
                LOGE(TAG, "initPeijianPic: Resource dir not exist !!! " + weaponPath);
            }

        } catch (Exception e) {
            LOGE(TAG, "initPeijianPic: Exception !!! msg-> " + e.getMessage());
            e.printStackTrace();
        }

        LOGE(TAG, "initPeijianPic: Exit. isOk-> " + isOk);
        return isOk;
    }


    private int getAdaptedScreen(int srcHeight) {
        for(int i : VariableData.SCREEN_LIST) {
            if(i == srcHeight) {
                return i;
            }
        }

        // otherwise take the nearest supported height within the allowed offset
        for(int offset = 0; offset < VariableData.SIZE_OFFSET_MAX; offset++) {
            for(int item : VariableData.SCREEN_LIST) {
                if(item == (srcHeight + offset) || item == (srcHeight - offset)) {
                    return item;
                }
            }
        }

        return 0;
    }
}
