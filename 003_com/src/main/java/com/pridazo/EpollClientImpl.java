/*
 * Connects native client code to Java. The constructor gives native init a receiver that wraps
 * each packet callback in a Runnable and hands it to the SingleThreadExecutor instance, so the
 * caller's receiver runs wherever that executor runs its tasks rather than directly inside the
 * native callback. connect, startHeart and sendData go straight to native code, and release frees
 * the native side before shutting the executor down.
 */
package com.pridazo;

import Interface.IUdpReceiver;

import threading.SingleThreadExecutor;

public class EpollClientImpl {
    private SingleThreadExecutor singledataThread = SingleThreadExecutor.getInstance();
    public EpollClientImpl(int port, Interface.IUdpReceiver udpreceiver) {
        init(port, new Interface.IUdpReceiver() {
            @Override
            public void receiveSinglePckString(byte[] data, short PackNum, byte Type, short Count) {
                singledataThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The data array and header values captured from the native callback are
                        // passed on unchanged when the task runs.
                        udpreceiver.receiveSinglePckString(data, PackNum, Type, Count);
                    }
                });
            }
        });
    }
    private native void init(int port, Interface.IUdpReceiver udpreceiver);

    public native int startHeart(int time_ms);
    public native int connect(String ip,int port);
    public native int sendData(byte type, byte[] data);
    public void release() {
        // Native resources are released first, then the executor that delivered their callbacks.
        nativeRelease();
        singledataThread.shutdown();
    }

    private native void nativeRelease();
}
