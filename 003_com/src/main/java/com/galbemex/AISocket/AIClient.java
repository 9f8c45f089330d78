package com.galbemex.AISocket;

import Interface.IUdpReceiver;

import android.content.Context;
import android.os.Message;

import app.util.Logger;

import reliable.ReliableUDPClient;
import reliable.RemoteDevice;

import utils.Clock;

import java.util.Objects;

/**
 * Process-wide client of the AI recognition server (UDP 54545 on this phone). It posts to its
 * handler: 1 connected, 2 connection lost, 4 "run AI" sent, 5 "ai running", 6 "ai stop", 7 an
 * event (msg.obj holds the JSON text), 40 no external cache folder.
 */
public class AIClient {
    private static final String TAG = "AIClient";
    private final SocketThread socketThread;
    private static AIClient instance;

    private AIClient(MainLooperHandler handler) {
        socketThread = new SocketThread(handler);
    }

    /**
     * Only the first handler is kept; the socket thread starts here, once.
     */
    public static AIClient getInstance(MainLooperHandler handler) {
        Objects.requireNonNull(handler, "MainLooperHandler object is null");
        if (instance == null) {
            synchronized (AIClient.class) {
                if (instance == null) {
                    instance = new AIClient(handler);
                    instance.socketThread.start();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        socketThread.context = context;
    }

    public void sendCommand(String cmd) {
        Logger.debug(TAG, "sendCommand: cmd-> " + cmd);
        socketThread.sendCommand(cmd);
    }

    /**
     * @return false when the server is not connected or the command did not get through
     */
    public boolean startAi() {
        if (!socketThread.sendCommand("run AI")) {
            return false;
        }
        socketThread.handler.obtainMessage(4).sendToTarget();
        return true;
    }

    public void stopAi() {
        socketThread.sendCommand("stop AI");
    }

    static class SocketThread extends Thread {
        private final MainLooperHandler handler;
        private volatile Context context;
        private ReliableUDPClient client;
        private volatile RemoteDevice device;

        SocketThread(MainLooperHandler handler) {
            this.handler = handler;
        }

        boolean sendCommand(String cmd) {
            RemoteDevice remoteDevice = device;
            if (remoteDevice == null) {
                Logger.debug(TAG, "sendCommand: not connected, dropped " + cmd);
                return false;
            }
            try {
                // Sent with type byte 1 and the command as UTF-8 bytes.
                client.sendData(remoteDevice, (byte) 1, cmd.getBytes("utf-8"));
                return true;
            } catch (Exception e) {
                Logger.error(TAG, "sendCommand: " + cmd + " failed, msg-> " + e.getMessage());
                return false;
            }
        }

        @Override
        public void run() {
            while (context == null) {
                Clock.sleep(50);
            }
            // The shell-side process takes its files from a folder in shared storage
            // (InjectServer's args[0]): say so when the app has no external cache folder there.
            if (context.getExternalCacheDir() == null) {
                handler.obtainMessage(40).sendToTarget();
            }
            try {
                client = new ReliableUDPClient(new ReplyReceiver(handler));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Connect, then send heartbeats until the server stops answering; then try again.
            while (true) {
                try {
                    device = client.connect("127.0.0.1", 54545);
                    Logger.debug(TAG, "connected to the AI server.");
                    handler.obtainMessage(1).sendToTarget();
                    client.startHeart(device, 1000);
                } catch (Exception e) {
                    Logger.debug(TAG, "no AI server: " + e.getMessage());
                }
                if (device != null) {
                    device = null;
                    handler.obtainMessage(2).sendToTarget();
                }
                Clock.sleep(1000);
            }
        }
    }

    static class ReplyReceiver implements IUdpReceiver {
        private final MainLooperHandler handler;

        ReplyReceiver(MainLooperHandler handler) {
            this.handler = handler;
        }

        @Override
        public void receiveSinglePckString(byte[] data, short PackNum, byte Type, short Count) {
            String reply = new String(data);
            if (reply.equals("ai running")) {
                handler.obtainMessage(5).sendToTarget();
            } else if (reply.equals("ai stop")) {
                handler.obtainMessage(6).sendToTarget();
            } else if (reply.startsWith("{")) {
                Message msg = handler.obtainMessage(7);
                msg.obj = reply;
                msg.sendToTarget();
            }
        }
    }
}
