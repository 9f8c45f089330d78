package com.galbemex.aiserver;

import Interface.IUdpReceiver;

import ElsaNex.UDPSendException;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galbemex.aiserver.utils.LogUtils;
import com.galbemex.aiserver.utils.VariableData;

import org.json.JSONObject;
import org.opencv.core.Rect;

import reliable.ReliableUDPServer;

public class AIServer {
    public static final String AI_CMD_START = "run AI";
    public static final String AI_CMD_STOP = "stop AI";
    public static final String AI_CMD_TEST = "galbemex-test";
    public static final String AI_CMD_LOG = "galbemex-log";
    public static final String AI_CMD_ACCESSORY_IDENTIFY_COMPLETE = "accessories-identify-complete";
    public static final String AI_CMD_GET_IDENTIFY_SIGHTS_RECT = "get_identify_sights-rect";
    public static final String AI_CMD_AD_BEST_SCALE = "BestIconScale";
    public static final String AI_CMD_SET_RECT_HEAD = "AIIdentifyRect-";
    private static final String TAG = "AIServer";
    static ReliableUDPServer Server = null;


    static class MyAICallback implements AIPresenter.IAICallback {
        private int lastgesture_size = 0;
        private int mCurGesture;
        private String mCurGunName;
        private int mCurSight;

        public MyAICallback() {
            mCurGunName = " ";
            mCurGesture = -1;
            mCurSight = -1;
        }

        @Override
        public void reset() {
            mCurGunName = " ";
            mCurGesture = -1;
            mCurSight = -1;
        }

        @Override
        public void onRunning() {
            String data = "ai running";
            try {
                AIServer.Server.sendData((byte) 0x01, data.getBytes());
            } catch (UDPSendException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            String data = "ai stop";
            try {
                AIServer.Server.sendData((byte) 0x01, data.getBytes());
            } catch (UDPSendException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void GunRecognitionResult(String gunName) {
            JSONObject aiObj;
            try {
                aiObj = new JSONObject();
                aiObj.put("event", 1);

                JSONObject eventObj = new JSONObject();
                eventObj.put("gun_index", VariableData.mCurGunIndex);
                eventObj.put("gun_name", gunName);
                aiObj.put("eventObj", eventObj);

                AIServer.Server.sendData((byte) 0x01, aiObj.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void GestureRecognitionResult(int gesture, int kaiJing) {
            JSONObject aiObj;
            try {
                aiObj = new JSONObject();
                aiObj.put("event", 2);
                JSONObject eventObj = new JSONObject();
                eventObj.put("gesture", gesture);
                eventObj.put("iskaijing", kaiJing);
                aiObj.put("eventObj", eventObj);
                AIServer.Server.sendData((byte) 0x01, aiObj.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void accessoresResult(String result) {
            JSONObject aiObj;
            try {
                aiObj = new JSONObject();
                aiObj.put("event", 4);
                JSONObject eventObj = new JSONObject();
                eventObj.put("result", result);
                aiObj.put("eventObj", eventObj);
                AIServer.Server.sendData((byte) 0x01, aiObj.toString().getBytes());
                LogUtils.LOGD(TAG, "Has sent accessores result to APP. result-> " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void sightsIdentifyRect(String sightRectStr) {
            JSONObject aiObj;
            try {
                aiObj = new JSONObject();
                aiObj.put("event", 5);
                JSONObject eventObj = new JSONObject();
                eventObj.put("result", sightRectStr);
                aiObj.put("eventObj", eventObj);
                AIServer.Server.sendData((byte) 0x01, aiObj.toString().getBytes());
                LogUtils.LOGD(TAG, "Has sent sights rect string to APP. result-> " + sightRectStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void peijianScaleResult(String scale) {
            JSONObject aiObj;
            try {
                aiObj = new JSONObject();
                aiObj.put("event", 6);
                JSONObject eventObj = new JSONObject();
                eventObj.put("result", scale);
                aiObj.put("eventObj", eventObj);
                AIServer.Server.sendData((byte) 0x01, aiObj.toString().getBytes());
                LogUtils.LOGD(TAG, "Has sent sights rect string to APP. result-> " + scale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void weaponScaleResult(String scale) {
            JSONObject aiObj;
            try {
                aiObj = new JSONObject();
                aiObj.put("event", 7);
                JSONObject eventObj = new JSONObject();
                eventObj.put("result", scale);
                aiObj.put("eventObj", eventObj);
                AIServer.Server.sendData((byte) 0x01, aiObj.toString().getBytes());
                LogUtils.LOGD(TAG, "Has sent sights rect string to APP. result-> " + scale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class UdpReceiver implements IUdpReceiver {
        private static MyAICallback mAICallback = new MyAICallback();

        @Override
        public void receiveSinglePckString(byte[] data, short PackNum, byte type, short Count) {
            String cmd = new String(data);
            LogUtils.LOGD(TAG, "cmd-> " + cmd + ", pid-> " + Thread.currentThread().getId());
            if (cmd.equals(AI_CMD_START)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AIPresenter instance = AIPresenter.getInstance();
                    instance.setAICallback(mAICallback);
                    mAICallback.reset();
                    VariableData.recoGunTime = 0;
                    instance.start();

                    // Reset identify result flag.
                    AIUtils.resetAccessoriesIdentifyData();
                }

            } else if (cmd.equals(AI_CMD_STOP)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AIPresenter.getInstance().kill();
                    if (mAICallback != null) {
                        mAICallback.reset();
                    }
                }
            } else if (cmd.startsWith(AI_CMD_SET_RECT_HEAD)) {
                aiRectHandle(cmd);
            } else if (cmd.startsWith(AI_CMD_TEST)) {
                LogUtils.LOGD(TAG, "galbemex-test flag set.");
                VariableData.testType = Integer.parseInt(cmd.split(":")[1].split(",")[1]);
                VariableData.testFlag = true;
            } else if (cmd.startsWith(AI_CMD_LOG)) {
                LogUtils.LOGD(TAG, "galbemex-log set.");
                int enable = Integer.parseInt(cmd.split(":")[1]);
                if (enable > 0) {
                    LogUtils.enable();
                } else {
                    LogUtils.disable();
                }
            } else if (cmd.equals(AI_CMD_ACCESSORY_IDENTIFY_COMPLETE)) {
                // Delete generated sights png file.
                AIUtils.deleteSightsPng();
            } else if (cmd.equals(AI_CMD_GET_IDENTIFY_SIGHTS_RECT)) {
                VariableData.sendSightsIdentifyRect = true;
            } else if (cmd.startsWith(AI_CMD_AD_BEST_SCALE)) {
                int scaleType = Integer.parseInt(cmd.split(":")[1]);
                switch (scaleType) {
                    case 0:
                        VariableData.mWeaponScaleAction = true;
                        break;
                    case 1:
                        VariableData.mPeijianScaleAction = true;
                        break;
                    default:
                        break;
                }
            }
        }

        private void aiRectHandle(final String cmd) {
            new Thread() {
                @Override
                public void run() {
                    String rectStr = cmd.substring(AI_CMD_SET_RECT_HEAD.length());
                    LogUtils.LOGD(TAG, "rect str " + rectStr);
                    try {
                        /**
                         * Wait VariableData.sizeCompressRange set.
                         */
                        int count = 0;
                        do {
                            if (VariableData.sizeCompressRange > 0 && VariableData.mScreenEdgeOffset >= 0) {
                                break;
                            } else {
                                count++;
                                // Wait for max about 3 sec.
                                SystemClock.sleep(300);
                            }
                        } while (count <= 10);
                        if (count > 10) {
                            LogUtils.LOGD(TAG, "aiRectHandle: Wait VariableData.sizeCompressRange timeout !!!");
                            return;
                        }

                        LogUtils.LOGD(TAG, "aiRectHandle: sizeCompressRange = " + VariableData.sizeCompressRange + ", edgeOffset = " + VariableData.mScreenEdgeOffset);

                        JSONObject rectObj = new JSONObject(rectStr);
                        String sightRectStr = rectObj.getString("sightRect");
                        VariableData.sightIdentifyRect = covert2Rect(sightRectStr);
                        VariableData.paIdentifyRect = covert2Rect(rectObj.getString("paRect"));
                        VariableData.dunIdentifyRect = covert2Rect(rectObj.getString("dunRect"));
                        VariableData.gunIdentifyRect1 = covert2Rect(rectObj.getString("gunRect1"));
                        VariableData.gunIdentifyRect2 = covert2Rect(rectObj.getString("gunRect2"));

                        VariableData.sights1IdentifyRect = covert2Rect(rectObj.getString("sight1Rect"));
                        if (VariableData.sights1IdentifyRect != null) {
                            VariableData.mIsSightsRectSet = true;
                            VariableData.sights1IdentifyRectFinal = null;
                        }
                        VariableData.sights2IdentifyRect = covert2Rect(rectObj.getString("sight2Rect"));
                        if (VariableData.sights2IdentifyRect != null) {
                            VariableData.mIsSightsRectSet = true;
                            VariableData.sights2IdentifyRectFinal = null;
                        }
                        VariableData.bagTagRect = covert2Rect(rectObj.getString("bagTagRect"));
                        VariableData.muzzleRect1 = covert2Rect(rectObj.getString("muzzle1Rect"));
                        VariableData.muzzleRect2 = covert2Rect(rectObj.getString("muzzle2Rect"));
                        VariableData.gripRect1 = covert2Rect(rectObj.getString("grip1Rect"));
                        VariableData.gripRect2 = covert2Rect(rectObj.getString("grip2Rect"));
                        VariableData.buttRect1 = covert2Rect(rectObj.getString("butt1Rect"));
                        VariableData.buttRect2 = covert2Rect(rectObj.getString("butt2Rect"));

                        VariableData.mWeaponScale = rectObj.getDouble("weaponScale");
                        VariableData.mPeijianScale = rectObj.getDouble("peijianScale");

                        String screenListStr = rectObj.getString("AIWeaponScreenList");
                        if (screenListStr != null) {
                            String[] screenArr = screenListStr.split(",");
                            if (screenArr.length >= VariableData.SCREEN_LIST.length) {
                                VariableData.SCREEN_LIST = new int[screenArr.length];
                                for (int i = 0; i < screenArr.length; i++) {
                                    VariableData.SCREEN_LIST[i] = Integer.parseInt(screenArr[i]);
                                }
                            }
                        }
                        LogUtils.LOGD(TAG, "aiRectHandle: VariableData.mIsSightsRectSet = " + VariableData.mIsSightsRectSet);
                        LogUtils.LOGD(TAG, "aiRectHandle: Adapter screen size " + VariableData.SCREEN_LIST.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.LOGD(TAG, "aiRectHandle: AI rect set Exception. msg-> " + e.getMessage());
                    }
                }
            }.start();
        }
    }


    public static void connectServer() {
        Server = new ReliableUDPServer(54545, new UdpReceiver());
        while (true) {
            try {
                Server.accept(-1);
                Server.startHeart(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AIPresenter.getInstance().kill();
        }

    }

    public static Rect covert2Rect(String rectStr) {
        Rect rect = null;
        if (!TextUtils.isEmpty(rectStr)) {
            String[] rectArr = rectStr.split(",");

            final float paramX = Integer.parseInt(rectArr[0]);
            final float paramY = Integer.parseInt(rectArr[1]);
            final float paramW = Integer.parseInt(rectArr[2]);
            final float paramH = Integer.parseInt(rectArr[3]);

            final int MAX_SCREEN_WIDTH = 1080;
            int screenEdgeOffset = VariableData.mScreenEdgeOffset >= 0 ? VariableData.mScreenEdgeOffset : 0;
            int rectX = (int) (MAX_SCREEN_WIDTH - (paramY + paramH) * VariableData.sizeCompressRange) - screenEdgeOffset;
            if (rectX < 0) {
                rectX = 0;
            }
            int rectY = (int) (paramX * VariableData.sizeCompressRange);
            int rectW = (int) (paramH * VariableData.sizeCompressRange);
            int rectH = (int) (paramW * VariableData.sizeCompressRange);

            rect = new Rect(rectX, rectY, rectW, rectH);
        }
        return rect;
    }
}
