package LorbeTix;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The frame: 0xA5, length (16 bits, low byte first), PackNum, Count, type, payload, checksum. */
public class ProtocolTest {

    @Test
    public void aFrameCarriesItsLengthAndTheLowBytesOfItsNumbers() {
        byte[] frame = Protocol.CompositeCommunicationArray("abc".getBytes(), (short) 257, (short) 2, (byte) 1);
        assertEquals(10, frame.length);
        assertEquals(10, frame[1]);
        assertEquals(0, frame[2]);
        DataPackage dataPackage = Protocol.parser(frame);
        assertArrayEquals("abc".getBytes(), dataPackage.data);
        assertEquals(1, dataPackage.PackNum);
        assertEquals(2, dataPackage.Count);
        assertEquals(1, dataPackage.Type);
        // bytes after the frame's length are not its own
        assertArrayEquals("abc".getBytes(), Protocol.parser(Arrays.copyOf(frame, 13)).data);
    }

    @Test
    public void aCutOrChangedOrOverLongFrameIsRejected() {
        byte[] frame = Protocol.CompositeCommunicationArray("abc".getBytes(), (short) 0, (short) 1, (byte) 1);
        assertNull(Protocol.parser(Arrays.copyOf(frame, 9)).data);
        frame[7] ^= 1;
        assertNull(Protocol.parser(frame).data);
        // 1472 bytes is the longest frame that gets a checksum
        assertEquals(1472, Protocol.CompositeCommunicationArray(new byte[1465], (short) 0, (short) 1, (byte) 1).length);
        assertArrayEquals(new byte[1465], Protocol.parser(
                Protocol.CompositeCommunicationArray(new byte[1465], (short) 0, (short) 1, (byte) 1)).data);
        assertNull(Protocol.parser(Protocol.CompositeCommunicationArray(new byte[1466], (short) 0, (short) 1, (byte) 1)).data);
    }
}
