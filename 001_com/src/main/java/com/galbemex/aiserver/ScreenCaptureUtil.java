package com.galbemex.aiserver;

import com.galbemex.aiserver.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ScreenCaptureUtil {
    private static ScreenCaptureUtil instance ;
    private byte[] tempBuffer;
    private StringBuilder buffer;

    private ScreenCaptureUtil() {

    }

    public static ScreenCaptureUtil getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureUtil();
            instance.tempBuffer = new byte[1024*100];
            instance.buffer = new StringBuilder(1024*100);
        }
        return instance;
    }


    public byte[] getScreenCapBytes() {
        try {
            Process execProcess = Runtime.getRuntime().exec("/system/bin/screencap -p");
            try {
                InputStream stdout = execProcess.getInputStream();
                BufferedInputStream buffer_in = new BufferedInputStream(stdout);
                int npngSize = 0;
                this.buffer.setLength(0);
                long startTime = System.currentTimeMillis();
                while (true) {
                    int temp = buffer_in.read(this.tempBuffer);
                    if (temp <= 0) {
                        break;
                    }
                    npngSize += temp;
                    this.buffer.append(new String(this.tempBuffer, 0, temp, "ISO-8859-1"));
                }
                LogUtils.LOGD("ShotRunnable", "Cost tmieMs " + (System.currentTimeMillis() - startTime) + "ms png size " + npngSize);
                buffer_in.close();
                execProcess.waitFor();
                execProcess.destroy();


            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                LogUtils.LOGD("ShotRunnable", "Exception 1111 " + e.getMessage());
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            LogUtils.LOGD("ShotRunnable", "Exception 2222 " + e2.getMessage());
        }
        try {
            this.tempBuffer = this.buffer.toString().getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
            LogUtils.LOGD("ShotRunnable", "Exception 3333 " + e3.getMessage());
        }
        return this.tempBuffer;
    }
}
