/*
 * Test screen whose buttons load PNG files from /data/local/tmp/galbemex/ into image views or send
 * broadcasts with galbemex actions. Some buttons call loadTestShot directly, and others go through
 * delayLoadTestShot, which posts the same call to the main thread 500 ms later. getLoacalBitmap
 * returns null when the file is missing or can't be decoded, and callers then log and keep the old
 * image. onCreate also shows AppState.bitDepth in hex.
 */
package com.pelriren.ralrevan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.utils.TitleBarUtils;

import app.gameconfig.AppState;
import app.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DebugActivity extends AppCompatActivity {
    private static final String TAG = "DebugActivity";

    /**
     * 延迟500ms读取射击图片
     * @param FileName 图片名字
     */
    private void delayLoadTestShot(String FileName) {
        // The handler is on the main looper, so the delayed load can still set the ImageView.
        Handler handler = new Handler(Looper.getMainLooper());
        // Each call makes its own handler and posts without keeping a reference, so pressing twice
        // queues two loads.
        handler.postDelayed(() -> loadTestShot(FileName), 500);
    }

    //获取本地图片
    public static Bitmap getLoacalBitmap(String url) {
        // url is a file system path, not a URL. Only FileNotFoundException is caught here; an
        // IOException from close is ignored.
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                // BitmapFactory.decodeStream returns null for data it can't decode, so callers
                // must handle null even when the file exists.
                return BitmapFactory.decodeStream(fis);
            } finally {
                // The stream is closed in finally whether or not decoding succeeds.
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Logger.warn(TAG, "getLoacalBitmap: FileNotFoundException, msg-> " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The next four handlers load at once; the ones after them use the 500 ms delay.
     */
    public void accessoriesTagShot1(View view) {
        loadTestShot("screenshot-half.png");
    }

    public void accessoriesTagShot2(View view) {
        loadTestShot("screenshot-line1.png");
    }

    public void accessoriesTagShot3(View view) {
        loadTestShot("screenshot-line2.png");
    }

    public void accessoriesTagShot4(View view) {
        loadTestShot("weapon1.png");
    }

    // 枪口行
    public void accessoriesTagShotQiangkou1(View view) {
        delayLoadTestShot("muzzle1.png");
    }

    public void accessoriesTagShotQiangkou2(View view) {
        delayLoadTestShot("muzzle2.png");
    }

    // 枪托行
    public void accessoriesTagShotQiangtuo1(View view) {
        delayLoadTestShot("butt1.png");
    }

    public void accessoriesTagShotQiangtuo2(View view) {
        delayLoadTestShot("butt2.png");
    }

    // 瞄准镜行
    public void accessoriesTagShotSights1(View view) {
        delayLoadTestShot("sight1.png");
    }

    public void accessoriesTagShotSights2(View view) {
        delayLoadTestShot("sight2.png");
    }

    // 武器行
    public void accessoriesTagShotWeapon1(View view) {
        delayLoadTestShot("gun1.png");
    }

    public void accessoriesTagShotWeapon2(View view) {
        delayLoadTestShot("gun2.png");
    }

    // 握把行
    public void accessoriesTagShotWoba1(View view) {
        delayLoadTestShot("grip1.png");
    }

    public void accessoriesTagShotWoba2(View view) {
        delayLoadTestShot("grip2.png");
    }

    /**
     * 发送广播，延迟清除截图
     */
    public void clearShotPic(View view) {
        // 88 is sent as the broadcast "type". The delay actually sent is delayMs * 5, so 2000
        // becomes 10000 ms.
        int clearAllFlag = 88;
        int delayMs = 2000;

        Intent intent = new Intent();
        // The same action and "type" key as sendShotMsg, plus a "delayMs" extra.
        intent.setAction("galbemex.action.test");
        intent.putExtra("type", clearAllFlag);
        intent.putExtra("delayMs", delayMs * 5);
        this.sendBroadcast(intent);
    }

    /**
     * 发送广播，启用动态广告系统
     */
    public void enableDynamicAd(View v) {
        // Sends the action with no extras.
        Intent intent = new Intent();
        intent.setAction("galbemex.action.DynamicAd");
        this.sendBroadcast(intent);
    }

    public void identifyLie(View view) {
        delayLoadTestShot("pa.png");
    }

    public void identifySightOn(View view) {
        delayLoadTestShot("sight.png");
    }

    public void identifySquat(View view) {
        delayLoadTestShot("dun.png");
    }

    /**
     * 加载测试图片
     * @param FileName 图片名字
     */
    public void loadTestShot(String FileName) {
        try {
            // The single image view is reused, so each load replaces the previous test image.
            ImageView imageView = findViewById(R.id.img_accessoriesTag);

            // Every test image comes from this directory. For example, "sight1.png" becomes
            // /data/local/tmp/galbemex/sight1.png.
            String path = "/data/local/tmp/galbemex/";
            path += FileName;

            Bitmap image = getLoacalBitmap(path);
            // On a null bitmap the view keeps its previous image and only a debug line is logged.
            if (image != null) {
                imageView.setImageBitmap(image);
            }
            else {
                Logger.debug(TAG, "Get tagPic bitmap failed !!!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "loadAccessoriesTag exception. msg-> " + e.getMessage());
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        //标题栏
        TitleBarUtils.setTitleBar(this, "Test", true);

        // 显示zkm_protocol版本号
        TextView tv_version = findViewById(R.id.tv_zkm_protocol_version);
        // Shown as lowercase hex with a 0x prefix; for example, a bitDepth of 255 shows as "0xff".
        tv_version.setText("0x" + Integer.toHexString(AppState.bitDepth));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 发送openMcuBt广播
     * @param view 被点击的控件
     */
    public void openMcuBt(View view) {
        Intent intent = new Intent();
        intent.setAction("galbemex.ralrevan.action.openMcuBt");
        this.sendBroadcast(intent);
    }

    /**
     * Loads step1.png and step2.png into two views separately, so one missing file doesn't stop
     * the other from loading.
     */
    public void refreshGunImg(View view) {
        // 获取枪枝图片
        try {
            ImageView imageView1 = findViewById(R.id.img_gun1);
            ImageView imageView2 = findViewById(R.id.img_gun2);
            String path = "/data/local/tmp/galbemex/step1.png";
            Bitmap image = getLoacalBitmap(path);
            if (image != null) {
                imageView1.setImageBitmap(image);
            }
            else {
                Logger.debug(TAG, "Get gun1 bitmap failed !!!");
            }

            path = "/data/local/tmp/galbemex/step2.png";
            image = getLoacalBitmap(path);
            if (image != null) {
                imageView2.setImageBitmap(image);
            }
            else {
                Logger.debug(TAG, "Get gun2 bitmap failed !!!");
            }
        } catch (Exception e) {
            Logger.debug(TAG, "refreshGunImg exception. msg-> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 发送shotMsg广播
     * @param shotMsgType shot消息的类型
     */
    public void sendShotMsg(int shotMsgType) {
        // Takes an int, not a View, so it is called from code rather than set as a layout click
        // handler. It sends the same action as clearShotPic without the delay extra.
        Intent intent = new Intent();
        intent.setAction("galbemex.action.test");
        intent.putExtra("type", shotMsgType);
        this.sendBroadcast(intent);
    }
}
