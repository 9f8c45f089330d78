package android.os;

/**
 * Stand-in for the phone's SystemClock on this machine: the JVM's monotonic clock.
 */
public final class SystemClock {
    private SystemClock() {
    }

    public static long uptimeMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Sleeps the whole time, as the phone's does: an interrupt is kept for later.
     */
    public static void sleep(long ms) {
        long end = uptimeMillis() + ms;
        boolean interrupted = false;
        while (uptimeMillis() < end) {
            try {
                Thread.sleep(end - uptimeMillis());
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
