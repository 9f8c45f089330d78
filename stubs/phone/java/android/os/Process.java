package android.os;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone's Process on this machine: setArgV0 names the process as ps shows it,
 * by the name of its first thread (the kernel keeps 15 characters); is64Bit is the JVM's.
 */
public class Process {
    public static void setArgV0(String name) {
        long pid = ProcessHandle.current().pid();
        try {
            Files.write(Paths.get("/proc/self/task/" + pid + "/comm"), name.getBytes());
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean is64Bit() {
        return "64".equals(System.getProperty("sun.arch.data.model"));
    }
}
