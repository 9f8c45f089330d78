package com.galbemex.inject;

import android.os.Message;

import com.galbemex.AISocket.InjectClient;
import com.pelriren.geekgamerbluetoothnative.utils.JavaParserBLEData;
import com.pelriren.ralrevan.utils.BaseTools;
import com.wellanex.utils.InjectHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.gameconfig.AppState;
import standin.Phone;
import standin.ShellServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's injector channel drives the shell-side touch client, which reports gestures. */
@RunWith(RobolectricTestRunner.class)
public class MinitouchClientTest {
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> gestures = new CopyOnWriteArrayList<>();

    @Test
    public void commandsTouchTheScreenAndATouchOnDunIsReported() throws Exception {
        ShellServer.start("screen-none.png");
        // an adapter in touch (MT) mode is connected, the game runs in landscape on a 1080x2400 phone
        AppState.stepIndex = JavaParserBLEData.PHASE_INDEX_MT_MODE;
        AppState.screenHeight = 1080;
        InjectClient client = InjectClient.getInstance(new InjectHandler() {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.what);
            }
        });
        client.setContext(Phone.app());
        client.setCallback(gestures::add);
        Phone.runUntil(() -> states.contains(InjectHandler.Wisega_IsConnected), 30000);
        assertTrue(states.contains(InjectHandler.Wisega_IsConnected));

        client.sendCmd("r 1\n");
        client.sendCmd("s 1080_2400\n");
        client.sendCmd("i 1\n");
        client.sendCmd(BaseTools.buildGestureConfig("{\"sightRect\":\"2200,500,100,100\","
                + "\"dunRect\":\"2000,700,100,100\",\"paRect\":\"2000,900,100,100\"}", null));
        // a touch on the dun button's centre (2050,750 on the landscape display), as the adapter sends it
        client.sendCmd("d 0 2050 750 50\nc\n");
        Phone.runUntil(() -> gestures.contains("dun"), 5000);
        assertEquals(List.of("dun"), gestures);

        // the touch screen got slot 0 down at (330, 2050) of its natural orientation, then a commit
        List<int[]> events = new ArrayList<>();
        ByteBuffer records = ByteBuffer.wrap(Files.readAllBytes(ShellServer.input().toPath())).order(ByteOrder.nativeOrder());
        for (int at = 0; at + 24 <= records.limit(); at += 24) {
            events.add(new int[]{records.getShort(at + 16), records.getShort(at + 18), records.getInt(at + 20)});
        }
        assertEquals("[3 47 0, 1 330 1, 3 57 0, 3 53 330, 3 54 2050, 3 58 50, 0 0 0]", text(events));
    }

    private static String text(List<int[]> events) {
        List<String> lines = new ArrayList<>();
        for (int[] event : events) {
            lines.add(event[0] + " " + event[1] + " " + event[2]);
        }
        return lines.toString();
    }
}
