package android.os;

/**
 * Stand-in for the phone's Build on this machine: the SDK level is the phone stand-in's setting
 * PHONE_SDK (the one its getprop answers for ro.build.version.sdk), 30 unless set.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = Integer.parseInt(System.getenv().getOrDefault("PHONE_SDK", "30"));
    }
}
