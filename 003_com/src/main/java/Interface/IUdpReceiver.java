package Interface;

import LorbeTix.DataPackage;

//回调接口的作用是将接收到的数据包发送出去
public interface IUdpReceiver {
    /**
     * Takes one package per call; its data can be null.
     */
    void receiveSinglePckString(DataPackage dataPackage);
}
