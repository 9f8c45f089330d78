package android.os;

/**
 * Stand-in for the phone's Build on this machine: the SDK level is the phone stand-in's setting
 * PHONE_SDK (the one its getprop answers for ro.build.version.sdk), 30 unless set; the ABI is this
 * machine's, as its getprop names it (ro.product.cpu.abi), of the process's bitness.
 */
public class Build {
    private static final String ABI = System.getProperty("os.arch").equals("aarch64") ? "arm64-v8a"
            : System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
    public static final String[] SUPPORTED_64_BIT_ABIS = Process.is64Bit() ? new String[]{ABI} : new String[0];
    public static final String[] SUPPORTED_32_BIT_ABIS = Process.is64Bit() ? new String[0] : new String[]{ABI};

    public static class VERSION {
        public static final int SDK_INT = Integer.parseInt(System.getenv().getOrDefault("PHONE_SDK", "30"));
    }
}
