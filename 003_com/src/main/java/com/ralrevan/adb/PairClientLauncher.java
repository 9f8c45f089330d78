/*
 * Starts PairServer in a separate app_process named pair_client, with this APK as its CLASSPATH,
 * and returns the trimmed text that process prints to stdout. The arguments travel as a JSON array
 * encoded in Base64 without line wraps, so they form one shell word that PairingEntry.runMain
 * decodes on the other side. Returns null if the package lookup or JSON encoding fails.
 */
package com.ralrevan.adb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

class PairClientLauncher {
    static String launch(Context context, Object... args) {
        try {
            final String json = new JSONArray(args).toString();
            final String appSourceDir = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    0).sourceDir;
            final String cmd = "export CLASSPATH=" + appSourceDir + "\n" + "exec app_process /system/bin --nice-name=pair_client" + " " + PairServer.class.getName() + " " + context.getPackageName() + " " + Base64.encodeToString(
                    json.getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);

            final StringWriter stringWriter = new StringWriter();

            // The script goes to sh through stdin and this call blocks until the shell exits;
            // stderr is kept separate, so only stdout, the status line, lands in stringWriter.
            ShellExecutor.executeSynchronized(
                    Collections.singletonList("sh"),
                    cmd,
                    stringWriter,
                    false,
                    false);

            return stringWriter.toString().trim();
        } catch (PackageManager.NameNotFoundException | JSONException ignore) {
        }
        return null;
    }
}
