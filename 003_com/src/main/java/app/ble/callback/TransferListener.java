/*
 * Listener for transfer events: total count, progress step, completion, and failure with its
 * writer.
 */
package app.ble.callback;

import app.ble.transfer.PacketWriter;

public interface TransferListener {

    void onStart(int total);

    void onProgress(int progress);

    void onComplete();

    void onFailure(PacketWriter task);
}
