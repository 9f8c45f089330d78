package standin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's SystemClock.sleep for Robolectric, whose paused clock only moves its time on
 * without sleeping, so that a thread that polls with it spins and drives the phone's clock far
 * ahead: here the calling thread sleeps as long, as on a phone, and the clock goes on with the
 * phone's work (Phone.step). Its other methods are Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // as SystemClock.sleep: the whole time, keeping an interrupt for later
        long end = System.nanoTime() + millis * 1_000_000L;
        boolean interrupted = false;
        for (long left = millis; left > 0; left = (end - System.nanoTime()) / 1_000_000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
