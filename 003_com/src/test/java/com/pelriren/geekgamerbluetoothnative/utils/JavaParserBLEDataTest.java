package com.pelriren.geekgamerbluetoothnative.utils;

import com.pelriren.geekgamerbluetoothnative.Interface.IBLEParserEvent;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.config.callback.ConfigStateListener;

import static org.junit.Assert.assertEquals;

/**
 * The adapter's replies to the config write as the parser takes them: only whole frames (0xA5,
 * their length, the sum last), and the status byte chooses the handshake's next step.
 */
public class JavaParserBLEDataTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void wholeRepliesChooseTheNextStep() {
        JavaParserBLEData parser = new JavaParserBLEData(recorder(IBLEParserEvent.class));
        ConfigStateListener listener = recorder(ConfigStateListener.class);
        int[][] replies = {{0xC0, 0}, {0xC0, 2}, {0xC0, 1}, {0xC1, 0}, {0xC1, 1}, {0xB4, 0}, {0xB4, 1}};
        for (int[] reply : replies) {
            parser.parser(frame(reply[0], reply[1]), listener);
        }
        byte[] badSum = frame(0xB4, 0);
        badSum[4]++;
        parser.parser(badSum, listener);
        byte[] badLength = frame(0xB4, 0);
        badLength[1] = 6;
        parser.parser(badLength, listener);
        assertEquals("[start_writeConfig, onDisconnected, retrywriteC0, start_writeSynConfig, retry_writeConfig,"
                + " SynConfigSuccess, retry_writeConfig]", calls.toString());
    }

    private static byte[] frame(int type, int status) {
        byte[] f = {(byte) 0xA5, 5, (byte) type, (byte) status, 0};
        f[4] = (byte) (0xA5 + 5 + type + status);
        return f;
    }

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }
}
