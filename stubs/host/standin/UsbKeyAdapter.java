package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the key adapter on USB: its USB Bluetooth dongle (product id 8455; 8200 is the
 * app's other product id; the app checks no vendor id), as the phone's USB host sees it on
 * Robolectric's USB shadows. Its interface 2 has a bulk OUT and a bulk IN endpoint of 64 bytes;
 * each IN packet holds one frame. It reads the app's frames (JavaParserBLEData documents them) and
 * answers as the adapter does: the status query (E2), the mode byte (B7, kept as the app sets it),
 * the device mode (E1), the recoil version (0B), the device info (D0), the config rotation (B6,
 * kept as set) and the config write (header C0, data C1, apply B4), keeping the last config
 * written. PermissionDialog is the phone's USB permission dialog, answered as the adapter's grant
 * says.
 */
public final class UsbKeyAdapter {
    public static final int DONGLE = 8455;

    /** The adapter's settings, and what the user answers when the app asks for permission. */
    public boolean grant = true;
    public byte mode = 'A';
    public int type = 0;
    public int attribute = 0;
    public int recoilVersion = 16;
    /** E2: 1 has the app fetch the server configs. */
    public int status = 0;
    public int flags = 0;
    public final byte[] rotation = new byte[2];
    /** A frame type at which the user pulls the cable, before the adapter answers it; -1 none. */
    public int unplugAt = -1;

    /** How often the app asked for the permission. */
    public volatile int asked;
    /** Every frame the app sent, and the last config applied (its header and data frames). */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    public volatile byte[] config;

    private static final List<UsbKeyAdapter> attached = Collections.synchronizedList(new ArrayList<>());
    private final UsbDevice device;
    private volatile UsbDeviceConnection connection;
    private volatile boolean plugged;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int dataLength;

    public UsbKeyAdapter(int productId) {
        UsbInterface[] interfaces = new UsbInterface[3];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = new UsbInterface(i, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
            interfaces[i].setEndpoints(new UsbEndpoint[]{
                    new UsbEndpoint(UsbConstants.USB_DIR_OUT | (i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(UsbConstants.USB_DIR_IN | (i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 50);
        configuration.setInterfaces(interfaces);
        device = new UsbDevice.Builder("/dev/bus/usb/001/" + productId, 0, productId, 0, 0, 0, null, null, "1.00",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(
                new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    /** The user plugs the adapter in: the phone lists it and broadcasts the attach. */
    public void attach() {
        plugged = true;
        attached.add(this);
        shadowOf(manager()).addOrUpdateUsbDevice(device, false);
        Phone.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The user pulls the cable: the adapter stops and the phone broadcasts the detach. */
    public void detach() {
        plugged = false;
        attached.remove(this);
        shadowOf(manager()).removeUsbDevice(device);
        Phone.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static UsbManager manager() {
        return (UsbManager) Phone.app().getSystemService(Context.USB_SERVICE);
    }

    private static UsbKeyAdapter of(UsbDevice device) {
        synchronized (attached) {
            for (UsbKeyAdapter adapter : attached) {
                if (adapter.device == device) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /** The adapter's side of a link that the app opened: it reads frames until it is unplugged. */
    private void serve(UsbDeviceConnection opened) {
        connection = opened;
        ShadowUsbDeviceConnection usb = shadowOf(opened);
        try {
            // the app reads once it has claimed the interface and queued its first request
            while (plugged && connection == opened) {
                try {
                    usb.writeIncomingData(new byte[0]);
                    break;
                } catch (IllegalStateException e) {
                    Thread.sleep(5);
                }
            }
            InputStream in = usb.getOutgoingDataStream();
            while (plugged && connection == opened) {
                if (read(in, 1)[0] != (byte) 0xA5) {
                    continue;
                }
                byte[] length = read(in, 1);
                byte[] rest = read(in, (length[0] & 0xFF) - 2);
                byte[] frame = new byte[rest.length + 2];
                frame[0] = (byte) 0xA5;
                frame[1] = length[0];
                System.arraycopy(rest, 0, frame, 2, rest.length);
                frames.add(frame);
                if ((frame[2] & 0xFF) == unplugAt) {
                    detach();
                } else if (frame.length >= 4 && frame[frame.length - 1] == sum(frame, frame.length - 1)) {
                    answer(usb, frame);
                }
            }
        } catch (IOException | InterruptedException e) {
            // unplugged, or the app closed the link
        }
    }

    /** Reads n bytes as they come, without the pipe's check of the app's sending threads. */
    private byte[] read(InputStream in, int n) throws IOException, InterruptedException {
        byte[] out = new byte[Math.max(n, 0)];
        int got = 0;
        while (got < out.length) {
            if (!plugged) {
                throw new IOException("unplugged");
            }
            if (in.available() == 0) {
                Thread.sleep(2);
                continue;
            }
            got += in.read(out, got, Math.min(in.available(), out.length - got));
        }
        return out;
    }

    private void answer(ShadowUsbDeviceConnection usb, byte[] frame) {
        int arg = frame.length > 4 ? frame[3] & 0xFF : -1;
        switch (frame[2] & 0xFF) {
            case 0xE2:
                send(usb, 0xE2, status);
                break;
            case 0xB7:
                if (arg >= 0) {
                    flags = arg;
                }
                send(usb, 0xB7, flags);
                break;
            case 0xE1:
                send(usb, 0xE1, mode);
                break;
            case 0x0B:
                send(usb, 0x0B, recoilVersion);
                break;
            case 0xD0:
                send(usb, 0xD0, type, attribute);
                break;
            case 0xB6:
                if (frame.length > 5) {
                    System.arraycopy(frame, 3, rotation, 0, 2);
                }
                send(usb, 0xB6, rotation[0], rotation[1]);
                break;
            case 0xC0:
                if (arg == 0) {
                    written.reset();
                    dataLength = (frame[4] & 0xFF) << 8 | frame[5] & 0xFF;
                }
                written.write(frame, 0, frame.length);
                if (arg == 1) {
                    send(usb, 0xC0, 0);
                }
                break;
            case 0xC1:
                written.write(frame, 0, frame.length);
                dataLength -= frame.length - 5;
                if (dataLength <= 0) {
                    send(usb, 0xC1, 0);
                }
                break;
            case 0xB4:
                config = written.toByteArray();
                send(usb, 0xB4, 0);
                break;
            default:
                break;
        }
    }

    /** One frame in one 64-byte IN packet. */
    private static void send(ShadowUsbDeviceConnection usb, int type, int... payload) {
        byte[] packet = new byte[64];
        packet[0] = (byte) 0xA5;
        packet[1] = (byte) (payload.length + 4);
        packet[2] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            packet[3 + i] = (byte) payload[i];
        }
        packet[payload.length + 3] = sum(packet, payload.length + 3);
        usb.writeIncomingData(packet);
    }

    private static byte sum(byte[] frame, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * The phone's USB host: its permission dialog answers as the adapter's user does, and a
     * device that the app opens gets the adapter's side of the link.
     */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) {
            UsbKeyAdapter adapter = of(device);
            boolean granted = adapter != null && adapter.grant;
            if (adapter != null) {
                adapter.asked++;
            }
            if (granted) {
                grantPermission(device);
            }
            try {
                intent.send(Phone.app(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection opened = super.openDevice(device);
            UsbKeyAdapter adapter = of(device);
            if (adapter != null) {
                new Thread(() -> adapter.serve(opened), "usb-key-adapter").start();
            }
            return opened;
        }
    }
}
