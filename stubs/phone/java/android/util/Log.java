package android.util;

/**
 * Stand-in for the phone's log (logcat) on this machine: a line a message on standard error
 * (standard output stays the program's own, as on a phone).
 */
public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return println("D", tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return println("D", tag, msg + '\n' + java.util.Objects.toString(tr));
    }

    public static int i(String tag, String msg) {
        return println("I", tag, msg);
    }

    public static int w(String tag, String msg) {
        return println("W", tag, msg);
    }

    public static int e(String tag, String msg) {
        return println("E", tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return println("E", tag, msg + '\n' + java.util.Objects.toString(tr));
    }

    private static int println(String level, String tag, String msg) {
        String line = level + "/" + tag + ": " + msg;
        System.err.println(line);
        return line.length();
    }
}
