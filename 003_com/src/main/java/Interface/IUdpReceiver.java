package Interface;

//回调接口的作用是将接收到的数据包发送出去
public interface IUdpReceiver {
    /**
     * Takes one package per call, as the four fields of a LorbeTix.DataPackage.
     */
    void receiveSinglePckString(byte[] data, short PackNum, byte Type, short Count);
}
