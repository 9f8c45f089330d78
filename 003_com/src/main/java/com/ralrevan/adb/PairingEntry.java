/*
 * Child-process side of pairing on releases before S. runMain decodes the Base64 JSON argument
 * array; for check it prints whether Conscrypt's keying-material export links, otherwise it builds
 * a PathClassLoader over the APK of the package named in args[0], loads PairServer there and
 * invokes its four-argument main. That main calls runPairing, which pairs and prints one line
 * whose first six characters PairingClient.pairDevice reads as the outcome.
 */
package com.ralrevan.adb;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.org.conscrypt.Conscrypt;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;

class PairingEntry {
    private static void printLoadStatus() {
        System.out.println(canLoadConscrypt());
    }

    /**
     * A null socket is a probe: LinkageError means the class or method cannot be linked in this
     * process, while an SSLException or RuntimeException such as a null check means the call was
     * reached, so it counts as loaded.
     */
    private static boolean canLoadConscrypt() {
        boolean loaded = false;
        try {
            Conscrypt.exportKeyingMaterial(
                    (SSLSocket) null,
                    null,
                    null,
                    0);
        } catch (LinkageError e) {
            return loaded;
        } catch (SSLException | RuntimeException e) {
        }
        loaded = true;
        return loaded;
    }

    /**
     * The library search path lists the installed native library directory, then the lib folder
     * for the primary ABI of this process's bitness inside the base APK and each split APK, joined
     * by the path separator; for example base.apk on arm64-v8a gives base.apk!/lib/arm64-v8a.
     * Parenting on the boot loader makes the APK, not the app_process class path, supply the app
     * classes.
     */
    private static ClassLoader createPairClassLoader(ApplicationInfo info) {
        if (info == null) {
            throw new UnsupportedOperationException();
        }
        final ClassLoader bootClassLoader = ClassLoader.getSystemClassLoader().getParent();
        final List<String> list = new ArrayList<>();
        list.add(info.nativeLibraryDir);
        final String abi;
        if (android.os.Process.is64Bit()) {
            abi = Build.SUPPORTED_64_BIT_ABIS[0];
        } else {
            abi = Build.SUPPORTED_32_BIT_ABIS[0];
        }
        list.add(info.sourceDir + "!/lib/" + abi);
        if (info.splitSourceDirs != null) {
            for (String dir : info.splitSourceDirs) {
                list.add(dir + "!/lib/" + abi);
            }
        }
        final String librarySearchPath = TextUtils.join(
                File.pathSeparator,
                list);
        return new PathClassLoader(
                info.sourceDir,
                librarySearchPath,
                bootClassLoader);
    }

    static void runPairing(int port, String ip, String name, String password) {
        try {
            final PairingSession client = new PairingClient(name, password);
            final String result = client.pair(port, ip);
            // ERROR0 followed by the result marks success; pairDevice strips the prefix and
            // returns the rest.
            System.out.println("ERROR0" + result);
        } catch (ConnectException e) {
            System.out.println("ERROR1" + e.getMessage());
            AdbLog.error("cannot connect", e);
        } catch (GeneralSecurityException | SSLException | UnsupportedOperationException exception) {
            System.out.println("ERROR2" + exception.getMessage());
            AdbLog.error("cannot pair with tls", exception);
        } catch (IOException exception) {
            System.out.println("ERROR3" + exception.getMessage());
            AdbLog.error("cannot pair", exception);
        }
    }

    static void runMain(String[] args) throws
            ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException,
            JSONException {
        String processName = args[0];
        String pairName;
        AdbLog.info("arguments: " + Arrays.toString(args));
        final JSONArray array = new JSONArray(new String(Base64.decode(
                args[1],
                Base64.DEFAULT),
                StandardCharsets.UTF_8));
        // Element 1 picks the branch: the string check selects the load probe; otherwise it is
        // read as the port, with host, name and password at indices 2 to 4 in the order
        // PairClientLauncher.launch sends them after pair.
        if ("check".equals(array.getString(1))) {
            printLoadStatus();
        } else {
            pairName = PairServer.class.getName();
            // args[0] is the package name launch appends after the class name; the lookup uses no
            // flags and user 0.
            final ApplicationInfo info = PackageServiceHelper.getAppInfo(
                    processName,
                    0,
                    0);
            // When the app info lookup fails nothing is printed, so the parent sees empty output
            // and throws cannot pair.
            if (info != null) {
                createPairClassLoader(info).loadClass(pairName).getMethod(
                        "main",
                        int.class,
                        String.class,
                        String.class,
                        String.class).invoke(
                        null,
                        array.getInt(1),
                        array.getString(2),
                        array.getString(3),
                        array.getString(4));
            }
        }
    }
}
