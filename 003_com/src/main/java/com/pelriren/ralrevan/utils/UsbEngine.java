/*
 * Talks to one USB device through a claimed interface, with a background read loop and synchronous
 * bulk writes. connect checks permission, calls openPort to claim interface 2 and pick its in and
 * out endpoints, then starts UsbReadTask. The task calls receiveMessage in a loop and hands each
 * valid packet to the callback on a single-thread executor. connect then blocks in wait() until
 * another thread notifies this engine, and afterwards stops the read loop. The AppState flags
 * isHostMode, usbConnected and isUsbPaused are shared with the rest of the program and control
 * whether connecting and reading proceed.
 */
package com.pelriren.ralrevan.utils;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;

import app.gameconfig.AppState;
import app.gameconfig.HexUtils;
import app.util.Logger;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @包名: com.pelriren.ralrevan.utils
 * @简述: 处理usb连接和读写
 */
public class UsbEngine {

    /**
     * 日志TAG.
     */
    public final String tag = "UsbEngine";

    /**
     * 回调.
     */
    public UsbConnector.Callback callback;

    /**
     * 设备列表管理.
     */
    public UsbManager usbManager;

    /**
     * 连接的设备.
     */
    public UsbDevice device;

    /**
     * 连接对象引用.
     */
    public UsbDeviceConnection connection;

    /**
     * 接口.
     */
    public UsbInterface usbInterface;

    /**
     * 输入端口.
     */
    public UsbEndpoint inEndpoint;

    /**
     * 输出端口.
     */
    public UsbEndpoint outEndpoint;

    public Context context;

    public Thread readThread;

    public UsbRequest readRequest;

    /**
     * A single thread delivers the received packets to the callback one at a time, in arrival
     * order, off the read thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 构造.
     * @param context 上下文.
     */
    public UsbEngine(Context context, UsbConnector.Callback callback) {
        this.context = context;
        this.callback = callback;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Permission checks and device listing below rely on this helper being initialised with
        // the context.
        UsbPermissionHelper.getInstance().init(this.context);
    }

    /**
     * Sets usbInterface, connection, inEndpoint and outEndpoint as side effects. It returns false
     * only when opening or claiming fails after permission is present.
     */
    private boolean openPort(UsbManager manager, UsbDevice device) {

        // 打开设备, 首先要获得和设备之间的连接.
        usbInterface = device.getInterface(2);
        Logger.debug(tag, "当前连接设备的接口数量" + device.getInterfaceCount());
        Logger.debug(tag, "当前连接设备的接口的端口数量" + usbInterface.getEndpointCount());

        // 已有权限时, 打开设备并声明接口.
        if (UsbPermissionHelper.getInstance().hasPermission(manager, device)) {
            connection = manager.openDevice(device);

            if (connection == null) {
                Logger.error(tag, "连接异常");
                return false;
            }
            // Passing true lets Android detach any kernel driver bound to the interface so this
            // app can claim it.
            if (connection.claimInterface(usbInterface, true)) {
                Logger.debug(tag, "找到USB设备接口");
            } else {
                // 连接异常, 把连接关掉.
                connection.close();
                Logger.error(tag, "没有找到USB设备接口");
                return false;
            }
        }

        // 遍历接口内的端口, 区分读和写.
        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            // If the interface has several endpoints in the same direction, the last one found is
            // kept.
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = ep;
                Logger.debug(tag, "usbEndpointIn读数据端口存在");
            } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                outEndpoint = ep;
                Logger.debug(tag, "usbEndpointOut写数据端口存在");
            }
        }
        return true;
    }

    /**
     * 接收数据，同步方式.
     * @param inputData 数据内容.
     * @return 数据接收结果状态
     */
    public int receiveMessage(byte[] inputData) {
        // Both retry limits count the same counter: initialization fails after 7 failed attempts,
        // and queueing stops once the total reaches 11. For example, with 3 failed
        // initializations, only 8 failed queue attempts are allowed. Each retry waits 20 ms.
        final long timeout = 6;
        final long intervalMsec = 20;
        int outMax = outEndpoint.getMaxPacketSize();
        int inMax = inEndpoint.getMaxPacketSize();
        Logger.debug(tag, "AsyncReceiveMessage: outMax = " + outMax);
        Logger.debug(tag, "AsyncReceiveMessage: inMax = " + inMax);
        // A fresh zero-filled buffer is used for each read, so bytes the device did not send read
        // back as 0.
        ByteBuffer byteBuffer = ByteBuffer.allocate(inMax);
        int count = 0;

        // The request is built once and reused until the read loop exits and sets it back to null.
        if (readRequest == null) {
            // 首次读取时初始化请求, 之后复用.
            readRequest = new UsbRequest();
            while (!readRequest.initialize(connection, inEndpoint)) {
                count++;
                if (count > timeout) {
                    Logger.debug(tag, "AsyncReceiveMessage: usbRequest.initialize timeout !!!");
                    // Clearing it makes the next call build and initialize a new request.
                    readRequest = null;
                    return -1;
                }
                SystemClock.sleep(intervalMsec);
            }
        }

        // 重试次数与初始化的重试次数累计计算.
        while (!readRequest.queue(byteBuffer, inMax)) {
            count++;
            if (count > 10) {
                Logger.debug(tag, "AsyncReceiveMessage: usbRequest.queue timeout !!!");
                return -1;
            }
            SystemClock.sleep(intervalMsec);
        }

        Logger.debug(tag, "AsyncReceiveMessage: now to usbConnection.requestWait.");
        // 此处阻塞, 等待请求完成.
        connection.requestWait();

        Logger.debug(tag, "AsyncReceiveMessage: After requestWait.");

        // Copies at most one packet, up to the caller's array length, regardless of how many bytes
        // actually arrived; 0 means a read completed.
        System.arraycopy(byteBuffer.array(), 0, inputData, 0, Math.min(inputData.length, byteBuffer.capacity()));
        return 0;
    }

    // 连接: 交互线程处理逻辑.
    public void connect(UsbDevice device) {
        Logger.debug(tag, "connect: Enter.");
        // A null device only logs and returns.
        if (device != null) {
            // productID 是型号编号.
            if (!UsbPermissionHelper.getInstance().hasPermission(usbManager, device)) {
                // 无设备权限时, 向系统申请权限.
                UsbPermissionHelper.getInstance().requestPermission(usbManager, device, context);
                Logger.debug(tag, "connect: No permission, now to request. productId =  " + device.getProductId());
            } else {
                // 有USB权限时, 打开.
                if (AppState.isHostMode == false) {
                    boolean openResult = openPort(usbManager, device);
                    Logger.debug(tag, "connect: openPort-> " + openResult);
                    if (openResult) {
                        AppState.isHostMode = true;
                        AppState.usbConnected = true;
                        this.device = device;
                        // 启动读取线程.
                        UsbReadTask usbRunnable = new UsbReadTask();
                        readThread = new Thread(usbRunnable);
                        readThread.start();
                        Logger.debug(tag, "connect: RWThread started.");
                        // Polls until the read thread is running, then waits 10 ms more before
                        // reporting the connection, so early data has a reader.
                        while (!readThread.isAlive()) {
                            SystemClock.sleep(5);
                        }
                        SystemClock.sleep(10);
                        Logger.debug(tag, "connect: RWThread isAlive, now to callback.onConnectionEstablished.");
                        callback.onConnectionEstablished(null, device);
                        Logger.debug(tag, "connect: 执行读写操作");
                        // 阻塞直到被唤醒, 然后停止读取线程.
                        synchronized (this) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The read loop checks this flag only between reads, so it exits after the
                        // current receiveMessage returns.
                        usbRunnable.running = false;
                    }
                } else {
                    Logger.error(tag, "connect: !!! VariableData.isHostMode = " + AppState.isHostMode);
                }
            }
        } else {
            Logger.debug(tag, "未识别设备");
        }
        Logger.debug(tag, "connect: Exit.");
    }

    public void tryConnect(UsbDevice usbDevice) {
        // While USB is paused, connection attempts are skipped rather than queued.
        if (AppState.isUsbPaused) {
            return;
        }
        connect(usbDevice);
    }

    /**
     * 获取usb连接列表.
     * @return the device list
     */
    public Vector<UsbDevice> getDevices() {
        return UsbPermissionHelper.getInstance().getDeviceList(usbManager);
    }

    /**
     * 发送数据.
     * @param msg 数据包
     * @return 数据包发送状态.
     */
    public int sendPackage(byte[] msg) {
        int hasWrittenBytes;
        Logger.debug(tag, "sendPackage " + HexUtils.toHex(msg));

        // The lock is on the class, so writes from every UsbEngine instance are serialized. The 20
        // ms pause inside it spaces out consecutive packets.
        synchronized (UsbEngine.class) {
            // Returns the bytes written, or a negative value on failure, after waiting up to 500
            // ms.
            hasWrittenBytes = connection.bulkTransfer(outEndpoint, msg, msg.length, 500);
            SystemClock.sleep(20);
        }

        return hasWrittenBytes;
    }

    /**
     * 同步方式发送多个数据包数据。
     * @param msg 多个数据包数据
     * @return 数据发送状态
     */
    public int sendMultiPackage(byte[][] msg) {
        // The whole batch holds the class lock, so no single packet from another sender can
        // interleave with it.
        synchronized (UsbEngine.class) {
            int ret = 0;
            for (byte[] aPacket : msg) {
                Logger.debug(tag, "sendmultiPackage " + HexUtils.toHex(aPacket));
                ret = connection.bulkTransfer(outEndpoint, aPacket, aPacket.length, 500);
                // Stops at the first short or failed write and returns that result. An empty batch
                // returns 0; otherwise the result is the last packet's length when all succeed.
                if (ret != aPacket.length) {
                    // 发送错误
                    break;
                }
                SystemClock.sleep(20);
            }
            return ret;
        }
    }

    /**
     * description: USB读取.
     **/
    class UsbReadTask implements Runnable {
        /**
         * Volatile so the stop written by the connecting thread is seen by the read thread.
         */
        public volatile boolean running = true;


        private void dispatchData(byte[] data) {
            callback.onDataReceived(data);
        }

        @Override
        public void run() {
            // Reading does not start until the pause is lifted.
            while (AppState.isUsbPaused) {
                SystemClock.sleep(100);
            }
            // Reused for every read; only its first 64 bytes are filled each time.
            byte[] inUsbData = new byte[64];
            int status = 0;

            while (running && AppState.isHostMode) {
                Logger.debug(tag, "AsyncReceiveMessage 遍历执行中");
                status = receiveMessage(inUsbData);
                Logger.debug(tag, "AsyncReceiveMessage status = " + status);
                switch (status) {
                    case -1: {
                        Logger.error(tag, "AsyncReceiveMessage 接收数据出现异常");
                        break;
                    }
                    default: {
                        // 第二个字节为数据长度.
                        int usbDataLen = inUsbData[1];
                        if (usbDataLen < 0 || usbDataLen > inUsbData.length) {
                            Logger.error(tag, "AsyncReceiveMessage 数据长度异常: " + usbDataLen);
                            break;
                        }
                        // A new array for each packet is needed because inUsbData is overwritten
                        // by the next read while the executor may still be dispatching.
                        byte[] usbData = new byte[usbDataLen];
                        System.arraycopy(inUsbData, 0, usbData, 0, usbData.length);
                        Logger.debug(tag, "AsyncReceiveMessage接收的数组 转化后为 " + HexUtils.toHex(usbData));
                        executor.execute(()->{
                            dispatchData(usbData);
                        });
                    }
                }
            }
            // 清空 每次都需要重新初始化.
            readRequest = null;
            Logger.error(tag, "UsbRunnable: Exit.");
        }
    }
}
