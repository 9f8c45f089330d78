package com.pridazo;

import Interface.IUdpReceiver;

import utils.SingleThread;

public class EpollClientImpl {


    private    SingleThread singledataThread = SingleThread.getInstance();

    public  EpollClientImpl(int sendBufSize, IUdpReceiver udpreceiver)
    {
       // received packets are handed to the receiver on a single worker thread
       init(sendBufSize, new IUdpReceiver() {
           @Override
           public void receiveSinglePckString(final byte[] data, final short PackNum, final byte Type, final short Count) {
                        singledataThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                udpreceiver.receiveSinglePckString(data,PackNum,Type,Count);
                            }
                        });
           }
       });
    }

    public  native int connect(String ipaddress, int port);

    public native int startHeart(int timeout);

    public void release() {
        nativeRelease();
        singledataThread.shutdown();
    }

    private native void nativeRelease();

    public native int sendData(byte type, byte[] data);

    private native void init(int sendBufSize, IUdpReceiver udpreceiver);

}
