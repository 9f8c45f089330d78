/*
 * Runs a background link to a helper process that the app starts through the phone's adb daemon. A
 * singleton owns one SocketThread, which waits for a connected device and for a Context, then
 * opens a ReliableUDPServer on port 10010 and loops forever accepting the peer and receiving from
 * it. Link changes reach the InjectHandler as messages 1 (connected) and 2 (not connected).
 * Commands go out through sendCmd as type-1 UTF-8 packets, and incoming packets that match one of
 * four fixed words reach the static ReceiveCallback. setContext must be called before the thread
 * can get past its wait, and before any start request.
 */
package com.galbemex.AISocket;

import Interface.IUdpReceiver;

import android.content.Context;

import app.gameconfig.AppState;
import app.util.Logger;

import com.ralrevan.adb.AdbShell;
import com.wellanex.utils.InjectHandler;

import reliable.ReliableUDPServer;

import utils.Clock;

import java.io.File;
import java.util.Objects;

public class InjectClient {
    private final SocketThread socketThread;
    private static InjectClient instance;
    /**
     * Static so the nested static UdpCommandReceiver can reach it; setCallback writes it through
     * an instance, so the last callback set serves every packet.
     */
    private static ReceiveCallback callback;

    public interface ReceiveCallback {
        void onCommand(String cmd);
    }

    private InjectClient(InjectHandler injectHandler) {
        socketThread = new SocketThread(injectHandler);
    }

    /**
     * The handler matters only on the first call; later calls return the existing instance and use
     * the argument just for the null check. The socket thread is started inside the lock, so it
     * starts exactly once.
     */
    public static InjectClient getInstance(InjectHandler injectHandler) {
        Objects.requireNonNull(injectHandler, "InjectHandler object is null");
        if (instance == null) {
            synchronized (InjectClient.class) {
                if (instance == null) {
                    instance = new InjectClient(injectHandler);
                    instance.socketThread.start();
                }
            }
        }
        return instance;
    }

    public void setCallback(ReceiveCallback callback) {
        this.callback = callback;
    }

    public void sendCmd(String cmd) {
        Logger.debug("InjectClient", "sendCmd: cmd-> " + cmd);
        socketThread.writeCommand(cmd);
    }

    /**
     * Closes the link to the shell-side process; the socket thread accepts it again when it
     * reconnects.
     */
    public void close() {
        // server stays null until run has got past its waits, so before that there is nothing to
        // close.
        if (socketThread.server != null) {
            socketThread.server.close();
        }
    }

    public void setContext(Context context) {
        socketThread.setContext(context);
    }

    /**
     * Posts the state of the shell-side process: 1 while it is connected, 3 while no device is
     * connected, else 2. With isstatrtm it posts 4 instead and has the phone's adb daemon (port
     * AppState.adbPort) start the process, which then connects (1); 2 when adb fails.
     */
    public void TryRunningWisegaProcess(boolean isstatrtm) {
        socketThread.postState(isstatrtm);
    }

    static class SocketThread extends Thread {
        private InjectHandler injectHandler;
        private Context context;
        private ReliableUDPServer server = null;
        private volatile boolean connected = false;

        public SocketThread(InjectHandler injectHandler) {
            this.injectHandler = injectHandler;
        }

        /**
         * server is checked outside and again inside the lock; while it is still null (the thread
         * is waiting for a device or a Context), the command is only logged and dropped.
         */
        public void writeCommand(String cmd) {
            Logger.debug("InjectClient", "sendCmd: Enter.");
            if (server != null) {
                Logger.debug("InjectClient", "Ready to sendCmd cmd-> " + cmd);
                synchronized (this) {
                    if (server != null)
                        try {
                            Logger.debug("InjectClient", "sendCmd cmd-> " + cmd);
                            // Type byte 1 marks a command packet, and the text is encoded as
                            // UTF-8; a send error is printed and not passed back to the caller.
                            server.sendData((byte)1, cmd.getBytes("utf-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else
                        Logger.error("InjectClient", "server is null !!!");
                }
            } else {
                Logger.debug("InjectClient", "sendCmd: server is null !!!");
            }
            Logger.debug("InjectClient", "sendCmd: Exit.");
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void postState(boolean start) {
            // connected is volatile, so this read from another thread sees the socket thread's
            // latest value; a live link wins over every other case.
            if (connected) {
                injectHandler.obtainMessage(InjectHandler.Wisega_IsConnected).sendToTarget();
            } else if (AppState.stepIndex == 0 && AppState.phaseIndex == 0) {
                injectHandler.obtainMessage(InjectHandler.Please_Connect_DeviceUSB).sendToTarget();
            } else if (start) {
                injectHandler.obtainMessage(InjectHandler.Activing).sendToTarget();
                // The adb call blocks, so it runs on its own thread and the caller returns at
                // once.
                new Thread(this::startProcess).start();
            } else {
                injectHandler.obtainMessage(InjectHandler.Wisega_Process_NoRunning).sendToTarget();
            }
        }

        /**
         * The process runs from the APK as the shell user, with its files in a folder of the
         * app's external cache (ai/<version>: it deletes the other versions there).
         */
        private void startProcess() {
            // The folder path becomes the process's only command-line argument, and
            // AppState.lastTip names the version folder.
            String dir = new File(context.getExternalCacheDir(), "ai/" + AppState.lastTip).getPath();
            // CLASSPATH points app_process at this APK so it loads InjectServer from it; nohup,
            // output to /dev/null and the trailing & let the shell command return while the
            // process keeps running.
            String command = "CLASSPATH=" + context.getPackageCodePath()
                    + " nohup app_process /system/bin com.galbemex.inject.InjectServer " + dir + " > /dev/null 2>&1 &";
            try {
                AdbShell.execute("127.0.0.1", AppState.adbPort, command);
            } catch (Exception e) {
                Logger.error("InjectClient", "cannot start the process, msg-> " + e.getMessage());
                // A failed adb call posts the not-running state, replacing the Activing state
                // posted before the thread started.
                injectHandler.obtainMessage(InjectHandler.Wisega_Process_NoRunning).sendToTarget();
            }
        }

        @Override
        public void run() {
            // Message 1: connected, message 2: not connected
            injectHandler.obtainMessage(2).sendToTarget();
            Logger.debug("InjectClient", "SocketThread run: VariableData.DEVICE_MODE = " + AppState.stepIndex);
            // Wait until a device is connected
            while (AppState.stepIndex == 0 && AppState.phaseIndex == 0) {
                Logger.debug("InjectClient", "SocketThread run: Wait devices connect ? deviceMode = " + AppState.stepIndex + ", usbMode = " + AppState.phaseIndex);
                Clock.sleep(50);
            }
            // A Context from setContext is needed before the server opens; until one is set, the
            // thread keeps sleeping here.
            while (context == null) {
                Clock.sleep(50);
            }
            // The server is created once and reused across every reconnect; from here on
            // writeCommand can send.
            server = new ReliableUDPServer(10010, new UdpCommandReceiver());
            // Each failure posts status 2 and the loop retries. accept waits 800 ms for the peer;
            // receive returns by its exception once the peer stops answering (see
            // ReliableUDPServer.receive).
            while (true) {
                try {
                    server.accept(200 * 4);
                    Logger.debug("InjectClient", "SocketThread run: accept. Now to notify connect OK.");
                    // Set before message 1 is posted, so postState already agrees with the message
                    // the UI receives.
                    connected = true;
                    injectHandler.obtainMessage(1).sendToTarget();
                    server.receive(250 * 4);
                } catch (Exception e) {
                    connected = false;
                    e.printStackTrace();
                    injectHandler.obtainMessage(2).sendToTarget();
                    Logger.error("InjectClient", "SocketThread run: Exception, msg-> " + e.getMessage());
                }
            }
        }

        /**
         * Passes on only the four listed words and ignores any other payload; the bytes are
         * decoded with the platform default charset, which is UTF-8 on Android.
         */
        static class UdpCommandReceiver implements IUdpReceiver {
            @Override
            public void receiveSinglePckString(byte[] pckData, short type, byte act, short toIP) {
                String cmd = new String(pckData);
                if (cmd.equals("dun") || cmd.equals("pa") || cmd.equals("kaijing") || cmd.equals("tiao") ) {
                    if (callback != null) {
                        callback.onCommand(cmd);
                    }
                }
            }
        }
    }
}
