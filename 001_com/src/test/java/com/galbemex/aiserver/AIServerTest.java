package com.galbemex.aiserver;

import android.os.Message;

import com.galbemex.AISocket.AIClient;
import com.galbemex.AISocket.MainLooperHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelriren.ralrevan.utils.BaseTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Phone;
import standin.ShellServer;

import static org.junit.Assert.assertTrue;

/** The app's AI client runs the shell-side server's recognition on the phone's screen. */
@RunWith(RobolectricTestRunner.class)
public class AIServerTest {
    private final List<String> got = new CopyOnWriteArrayList<>();

    @Test
    public void runAiSendsTheWeaponOnTheScreenAndStopAiStopsIt() throws Exception {
        ShellServer.start("screen-weapon.png");
        AIClient client = AIClient.getInstance(new MainLooperHandler() {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + (msg.obj == null ? "" : " " + msg.obj));
            }
        });
        client.setContext(Phone.app());
        Phone.runUntil(() -> got.contains("1"), 30000);
        assertTrue(client.startAi());
        Phone.runUntil(() -> got.contains("5"), 10000);
        assertTrue(got.contains("5"));
        // the weapon slots of the game's screen, as the app sends them (landscape x,y,w,h)
        String posture = "{\"gunRect1\":\"1500,880,360,120\",\"gunRect2\":\"1900,880,360,120\","
                + "\"sightRect\":\"\",\"paRect\":\"\",\"dunRect\":\"\",\"sight1Rect\":\"\",\"sight2Rect\":\"\","
                + "\"bagTagRect\":\"\",\"muzzle1Rect\":\"\",\"muzzle2Rect\":\"\",\"grip1Rect\":\"\","
                + "\"grip2Rect\":\"\",\"butt1Rect\":\"\",\"butt2Rect\":\"\"}";
        client.sendCommand("AIIdentifyRect-" + BaseTools.buildWeaponConfig(posture, 0));
        Phone.runUntil(() -> weapons().contains("M416"), 30000);
        assertTrue(got.contains("7 {\"event\":1,\"eventObj\":{\"gun_index\":0,\"gun_name\":\"M416\"}}"));

        ShellServer.show("screen-none.png");
        Phone.runUntil(() -> weapons().contains(""), 10000);
        got.clear();
        Phone.runUntil(() -> weapons().size() >= 3, 10000);
        assertTrue(weapons().size() >= 3 && weapons().stream().allMatch(String::isEmpty));

        client.stopAi();
        Phone.runUntil(() -> got.contains("6"), 5000);
        assertTrue(got.contains("6"));
        got.clear();
        Phone.runUntil(() -> false, 1000);
        assertTrue(weapons().isEmpty());
    }

    /** The gun names of the weapon events (event 1) that came, in order. */
    private List<String> weapons() {
        List<String> names = new CopyOnWriteArrayList<>();
        for (String message : got) {
            if (message.startsWith("7 ")) {
                JsonObject event = JsonParser.parseString(message.substring(2)).getAsJsonObject();
                if (event.get("event").getAsInt() == 1) {
                    names.add(event.getAsJsonObject("eventObj").get("gun_name").getAsString());
                }
            }
        }
        return names;
    }
}
