package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app from its manifest, as a phone starts it, with the
 * stand-in servers running. It taps nothing; what each screen shows is kept under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.install("com.tencent.tmgp.pubgmhd", "com.example.game");
        Phone.launch();
        Phone.runUntil(() -> false, 15000);
    }
}
