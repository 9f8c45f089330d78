package com.pelriren.ralrevan.service;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelriren.ralrevan.activity.HomeActivity;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.gameconfig.AppState;
import app.gameconfig.PrefsHelper;
import reliable.ReliableUDPServer;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The AI handler of the AI gun reads the AI server's events: the weapon (a gap of fewer than three empty
 * ones keeps it), the gesture with the scope, the icon scales and the sight areas it was asked for.
 * This test plays the server on its port, as the shell-side server does.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerServiceAiTest {
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final ReliableUDPServer server = new ReliableUDPServer(54545,
            (data, packNum, type, count) -> commands.add(new String(data, StandardCharsets.UTF_8)));

    @Test
    public void eventsSetTheWeaponGestureScalesAndSightAreas() throws Exception {
        new Thread(() -> {
            while (true) {
                try {
                    server.accept(-1);
                    server.startHeart(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        Phone.returningUser();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.runUntil(() -> AppState.paused && AppState.weaponList != null, 20000);

        event(1, "{\"gun_index\":1,\"gun_name\":\"AKM\"}");
        Phone.runUntil(() -> AppState.pendingCount == 75, 5000);
        assertEquals("AKM", AppState.dataDir);
        assertEquals(1, AppState.loadState);
        event(2, "{\"gesture\":1,\"iskaijing\":1}");
        Phone.runUntil(() -> AppState.pendingCount == 80, 5000);    // scope open 100 x crouch 0.8
        assertTrue(AppState.isRunning);
        assertEquals(1, AppState.selectedIndex);

        event(1, "{\"gun_index\":1,\"gun_name\":\"\"}");
        event(1, "{\"gun_index\":1,\"gun_name\":\"\"}");
        Phone.runUntil(() -> false, 1000);
        assertEquals("AKM", AppState.dataDir);
        event(1, "{\"gun_index\":1,\"gun_name\":\"\"}");
        Phone.runUntil(() -> AppState.dataDir.isEmpty(), 5000);
        assertEquals(0, AppState.pendingCount);
        event(1, "{\"gun_index\":0,\"gun_name\":\"No Bullet\"}");
        Phone.runUntil(() -> !AppState.dataDir.isEmpty(), 5000);
        assertEquals(home.getString(R.string.aigun_gun_no_bullet), AppState.dataDir);

        event(7, "{\"result\":\"M416,1,0.85\"}");
        event(6, "{\"result\":\"zjqwb,1,0.9\"}");
        Phone.runUntil(() -> AppState.ratioG0 == 0.9f, 5000);
        assertEquals(0.85f, AppState.ratioF0, 0);
        assertEquals(0.85f, PrefsHelper.getDefault(home).getFloat("WeaponScale", 0f), 0);

        home.sendBroadcast(new Intent("galbemex.ralrevan.action.show.IdentifyRectPage"));
        Phone.runUntil(() -> commands.contains("get_identify_sights-rect"), 5000);
        event(5, "{\"result\":\"[{\\\"x\\\":1000,\\\"y\\\":300,\\\"width\\\":150,\\\"height\\\":140},"
                + "{\\\"x\\\":1200,\\\"y\\\":300,\\\"width\\\":150,\\\"height\\\":140}]\"}");
        Phone.runUntil(() -> area(R.id.tv_rect_sight2).leftMargin == 1200, 5000);
        FrameLayout.LayoutParams sight1 = area(R.id.tv_rect_sight1);
        assertEquals("1000,300,150,140", sight1.leftMargin + "," + sight1.topMargin + "," + sight1.width + "," + sight1.height);
    }

    private void event(int event, String eventObj) throws Exception {
        server.sendData((byte) 1, ("{\"event\":" + event + ",\"eventObj\":" + eventObj + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static FrameLayout.LayoutParams area(int id) {
        for (View window : Phone.windows()) {
            if (window.findViewById(id) != null) {
                return (FrameLayout.LayoutParams) window.findViewById(id).getLayoutParams();
            }
        }
        throw new AssertionError("no recognition page");
    }
}
