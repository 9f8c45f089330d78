/*
 * Class that app_process starts by name: main(String[]) hands the command line to
 * PairingEntry.runMain, which loads this class again through a loader built over the APK and
 * invokes the four-argument main there to run the pairing.
 */
package com.ralrevan.adb;

import androidx.annotation.Keep;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

@Keep
class PairServer {
    public static void main(int port, String ip, String name, String password) {
        PairingEntry.runPairing(port, ip, name, password);
    }

    public static void main(String[] args) throws
            ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException,
            JSONException {
        PairingEntry.runMain(args);
    }

    private PairServer() {
    }
}
