/*
 * Receives OTA progress and outcomes from OtaManager: two kinds of progress, start, stop,
 * connection, reconnect and failure messages.
 */
package app.ota;

public interface OtaStatusListener {
    void onFileProgress(float progress);

    void onProgress(float progress);

    /**
     * OtaManager passes the first OTA list entry's version here, under the parameter name
     * totalSize.
     */
    void onOtaStarted(int totalSize);

    void onOtaStopped();

    void onConnected();

    void onReconnecting();

    void onFailed(String message);
}
