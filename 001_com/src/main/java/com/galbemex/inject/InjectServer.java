package com.galbemex.inject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import com.galbemex.aiserver.AIServer;
import com.galbemex.aiserver.utils.IdentifyBean;
import com.galbemex.aiserver.utils.LogUtils;
import com.galbemex.aiserver.utils.VariableData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class InjectServer {
    private static final String TAG = "GeekServer";
    
    private static String localpath;
    private static String arch;

	public static void main(String[] args) throws Exception {
        android.os.Process.setArgV0("com.galbemex.geekserver");

        LogUtils.LOGD(TAG, "Ralrevan server start.");

        localpath = args[0];
        VariableData.localPath = localpath;

        Process ps = Runtime
                .getRuntime().exec("getprop ro.product.cpu.abi");
        BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
        arch = br.readLine().trim();
        br.close();
        ps.destroy();

        if (Build.VERSION.SDK_INT >= 23) {
            try{
                loadAIlib();

                loadEpollLib();
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.LOGE(TAG, "Exception !!! msg-> " + e.getMessage());
            }

            new Thread() {
                public void run() {
                    LogUtils.LOGD(TAG, "Now to init minitouchClient.");
                    new MinitouchClient();
                }
            }.start();

            new Thread() {
                public void run() {
                	LogUtils.LOGD(TAG, "Now to init AI server.");
                    AIServer.connectServer();
                }
            }.start();

            new Thread(){
                public void run(){
                    LogUtils.LOGD(TAG, "Now to delete old AI directory.");

                    String aiBaseDir = VariableData.localPath.substring(0, VariableData.localPath.lastIndexOf('/'));
                    String curVerAiDir = VariableData.localPath.substring(VariableData.localPath.lastIndexOf('/') + 1);

                    LogUtils.LOGD(TAG, "aiBaseDir-> " + aiBaseDir + ", curVerAiDir-> " + curVerAiDir);

                    File aiDir = new File(aiBaseDir);
                    if(aiDir.exists() && aiDir.isDirectory()){
                        File[] filelist = aiDir.listFiles();
                        for(File f : filelist){
                            String tmpFileName = f.getName();
                            if(tmpFileName.equals(".") || tmpFileName.equals("..") || tmpFileName.equals(curVerAiDir)){
                                continue;
                            }

                            if(deleteDir(f)){
                                LogUtils.LOGD(TAG, "Delete " + tmpFileName + " success.");
                            }else{
                                LogUtils.LOGD(TAG, "Delete " + tmpFileName + " failed !!!");
                            }
                        }
                    }else{
                        LogUtils.LOGD(TAG, "AI Base dir not exist !!!");
                    }
                }
            }.start();

            while (true) {
                SystemClock.sleep(0x7fffffff);
            }
        }
	}

    private static void loadEpollLib() {
        LogUtils.LOGD(TAG, "loadEpollLib.");
        System.load(localpath + "/" + arch + "/libwisega_inject.so");
        System.load(localpath + "/" + arch + "/libreliableUdp.so");
    }

    private static void loadAIlib() throws Exception {
        LogUtils.LOGD(TAG, "loadAIlib.");
        System.load(localpath + "/" + arch + "/libc++_shared.so");
        System.load(localpath + "/" + arch + "/libopencv_java4.so");
    }

    private static void initAiPic() {
        LogUtils.LOGD(TAG, "initAiPic: Enter.");
        BitmapFactory.Options m = new BitmapFactory.Options();
        m.inPreferredConfig = Bitmap.Config.ARGB_8888;
        m.inScaled = false;
        VariableData.gun_templateNames.add("M16A4");
        VariableData.gun_templateNames.add("Mini14");
        VariableData.gun_templateNames.add("Mk14");
        VariableData.gun_templateNames.add("Mk47");
        VariableData.gun_templateNames.add("QBU");
        VariableData.gun_templateNames.add("SKS");
        VariableData.gun_templateNames.add("SLR");
        VariableData.gun_templateNames.add("AKM");
        VariableData.gun_templateNames.add("AUG");
        VariableData.gun_templateNames.add("DP-28");
        VariableData.gun_templateNames.add("G36C");
        VariableData.gun_templateNames.add("GROZA");
        VariableData.gun_templateNames.add("M249");
        VariableData.gun_templateNames.add("M416");
        VariableData.gun_templateNames.add("M762");
        VariableData.gun_templateNames.add("MP5K");
        VariableData.gun_templateNames.add("QBZ");
        VariableData.gun_templateNames.add("SCAR-L");
        VariableData.gun_templateNames.add("Tangmx");
        VariableData.gun_templateNames.add("UMP45");
        VariableData.gun_templateNames.add("UZI");
        VariableData.gun_templateNames.add("Vector");
        VariableData.gun_templateNames.add("Yeniu");
        VariableData.gun_templateNames.add("VSS");
        VariableData.gun_templateNames.add("MG3");
        VariableData.gun_templateNames.add("DBS");
        VariableData.gun_templateNames.add("Kar98K");
        VariableData.gun_templateNames.add("M24");
        VariableData.gun_templateNames.add("AWM");
        VariableData.gun_templateNames.add("MX");
        VariableData.gun_templateNames.add("S12K");
        VariableData.gun_templateNames.add("S686");
        VariableData.gun_templateNames.add("S1897");
        VariableData.gun_templateNames.add("Win94");
        VariableData.gun_templateNames.add("Xssq");
        VariableData.gun_templateNames.add("Mk12");
        VariableData.gun_templateNames.add("P90");

        VariableData.gesture_templateNames.add("pa");
        VariableData.gesture_templateNames.add("dun");
        VariableData.gesture_templateNames.add("tiao");
        File flocalpath = new File(localpath);
        File[] files = flocalpath.listFiles();
        for (File f : files) {
            String pathname = f.getName();
            if (pathname.contains("pics_")) {

                HashMap<String, Mat> gunmap = new HashMap<>();
                for (String pic_name : VariableData.gun_templateNames) {
                    Mat srcMat = new Mat();
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath() + "/" + pic_name + ".png", m);
                    Utils.bitmapToMat(bitmap, srcMat);
                    Mat dstMat = new Mat();
                    Imgproc.resize(srcMat, dstMat, new Size(srcMat.width() / VariableData.SCALE_RANGE, srcMat.height() / VariableData.SCALE_RANGE));
                    srcMat.release();

                    Imgproc.cvtColor(dstMat, dstMat, Imgproc.COLOR_BGR2GRAY);
                    gunmap.put(pic_name, dstMat);
                }
                VariableData.gun_templateMaps.put(pathname, gunmap);
            }
        }
        LogUtils.LOGD(TAG, "initAiPic: Weapon maps size " + VariableData.gun_templateMaps.size());
    }

    private void initPeijianPic(){
        LogUtils.LOGD(TAG, "initPeijianPic: Enter.");
        VariableData.buttList = new ArrayList<>();
        VariableData.gripList = new ArrayList<>();
        VariableData.muzzleList = new ArrayList<>();

        BitmapFactory.Options m = new BitmapFactory.Options();
        m.inPreferredConfig = Bitmap.Config.ARGB_8888;
        m.inScaled = false;

        File flocalpath = new File(localpath);
        File[] files = flocalpath.listFiles();
        for (File f : files) {
            String pathname = f.getName();
            if (pathname.startsWith("peijian_")) {

                LogUtils.LOGD(TAG, "initPeijianPic: peijian base path " + f.getAbsolutePath());

                String tmpDir = f.getAbsolutePath() + "/butts";
                File buttsDir = new File(tmpDir);
                if(buttsDir.exists() && buttsDir.isDirectory()){
                    File[] buttsList = buttsDir.listFiles();
                    for(File tmpButt : buttsList){
                        LogUtils.LOGD(TAG, "initPeijianPic: butts-> " + tmpButt.getName());
                        if(tmpButt.getName().endsWith(".png")){
                            Mat srcMat = new Mat();
                            Bitmap bitmap = BitmapFactory.decodeFile(tmpButt.getAbsolutePath(), m);
                            Utils.bitmapToMat(bitmap, srcMat);
                            bitmap.recycle();

                            Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGR2GRAY);

                            IdentifyBean tmpPeijian = new IdentifyBean();
                            tmpPeijian.setName(tmpButt.getName());
                            tmpPeijian.setMat(srcMat);

                            VariableData.buttList.add(tmpPeijian);
                        }
                    }

                    LogUtils.LOGD(TAG, "initPeijianPic: buttList size " + VariableData.buttList.size());
                }else{
                    LogUtils.LOGD(TAG, "initPeijianPic: butts dir not exist. " + tmpDir);
                }

                tmpDir = f.getAbsolutePath() + "/grips";
                File gripsDir = new File(tmpDir);
                if(gripsDir.exists() && gripsDir.isDirectory()){
                    File[] gripsList = gripsDir.listFiles();
                    for(File tmpButt : gripsList){
                        LogUtils.LOGD(TAG, "initPeijianPic: grips-> " + tmpButt.getName());
                        if(tmpButt.getName().endsWith(".png")){
                            Mat srcMat = new Mat();
                            Bitmap bitmap = BitmapFactory.decodeFile(tmpButt.getAbsolutePath(), m);
                            Utils.bitmapToMat(bitmap, srcMat);
                            bitmap.recycle();

                            Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGR2GRAY);

                            IdentifyBean tmpPeijian = new IdentifyBean();
                            tmpPeijian.setName(tmpButt.getName());
                            tmpPeijian.setMat(srcMat);

                            VariableData.gripList.add(tmpPeijian);
                        }
                    }

                    LogUtils.LOGD(TAG, "initPeijianPic: gripList size " + VariableData.gripList.size());
                }else{
                    LogUtils.LOGD(TAG, "initPeijianPic: grips dir not exist. " + tmpDir);
                }

                tmpDir = f.getAbsolutePath() + "/muzzles";
                File muzzlesDir = new File(tmpDir);
                if(muzzlesDir.exists() && muzzlesDir.isDirectory()){
                    File[] muzzlesList = muzzlesDir.listFiles();
                    for(File tmpButt : muzzlesList){
                        LogUtils.LOGD(TAG, "initPeijianPic: muzzles-> " + tmpButt.getName());
                        if(tmpButt.getName().endsWith(".png")){
                            Mat srcMat = new Mat();
                            Bitmap bitmap = BitmapFactory.decodeFile(tmpButt.getAbsolutePath(), m);
                            Utils.bitmapToMat(bitmap, srcMat);
                            bitmap.recycle();

                            Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_BGR2GRAY);

                            IdentifyBean tmpPeijian = new IdentifyBean();
                            tmpPeijian.setName(tmpButt.getName());
                            tmpPeijian.setMat(srcMat);

                            VariableData.muzzleList.add(tmpPeijian);
                        }
                    }

                    LogUtils.LOGD(TAG, "initPeijianPic: muzzleList size " + VariableData.muzzleList.size());
                }else{
                    LogUtils.LOGD(TAG, "initPeijianPic: muzzles dir not exist. " + tmpDir);
                }
            }
        }

        LogUtils.LOGD(TAG, "initPeijianPic: Exit.");
    }

    private static void initTestWeaponPic(){
        File localpath = new File("/sdcard/galbemex/weapon");

        BitmapFactory.Options m = new BitmapFactory.Options();
        m.inPreferredConfig = Bitmap.Config.ARGB_8888;
        m.inScaled = false;

        if(localpath.exists() && localpath.isDirectory()){
            for(File f : localpath.listFiles()){
                if(f.getName().endsWith(".png")){
                    Mat srcMat = new Mat();
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), m);
                    Utils.bitmapToMat(bitmap, srcMat);

                    Mat dstMat = new Mat();
                    Imgproc.resize(srcMat, dstMat, new Size(srcMat.width() / VariableData.TEST_SCALE_RANGE, srcMat.height() / VariableData.TEST_SCALE_RANGE));
                    srcMat.release();

                    bitmap.recycle();

                    String weaponName = f.getName().substring(0, f.getName().indexOf("."));
                    VariableData.weaponNameList.add(weaponName);

                    Imgproc.cvtColor(dstMat, dstMat, Imgproc.COLOR_BGR2GRAY);
                    VariableData.testWeaponMatMap.put(weaponName, dstMat);
                }
            }
        }
        LogUtils.LOGD(TAG, "initTestWeaponPic: testWeaponMatMapSize = " + VariableData.testWeaponMatMap.size());
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            if(children != null){
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

}
