package app.ble.callback;

/**
 * Kept apart from ResponseCallback, which PacketWriter uses for transfer errors.
 */
public interface NotifyCallback {
    /**
     * App收到外设通知
     *
     * @param value 响应消息
     */
    void onNotify(byte[] value);
}
