package app.ble.callback;

/**
 * PacketWriter implements this and ignores responses shorter than four bytes.
 */
public interface ResponseCallback {
    /**
     * 当收到外设响应
     *
     * @param value 响应消息
     */
    void onResponse(byte[] value);
}
