package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the key adapter on Bluetooth LE, as the phone's Bluetooth sees it on Robolectric's
 * Bluetooth shadows: a bonded LE device that connects when it is on. Its GATT has the data service
 * (the app writes frames to ffe1, the adapter notifies frames on ffe2), Device Information (model
 * 2a24, firmware 2a26) and Generic Access (name 2a00), read from its settings. It reads the app's
 * frames (JavaParserBLEData documents them) and answers as the adapter does: the status query
 * (E2), the mode byte (B7, kept as the app sets it), the device mode (E1; a new mode restarts the
 * adapter at its other address, the next or the previous one by bit 0 of the mode byte), the
 * recoil version (0B), the device info (D0), the config rotation (B6, kept as set), the handle
 * side (E3), the new name (06, taken on the restart, 05 00) and the config write (header C0, data
 * C1, apply B4), keeping the last config written. It takes firmware as its chip does: a Beken
 * adapter the MCU image in 88 blocks (answered 88 00 after the closing 88, once flashed) and the
 * Bluetooth image on its OTA service f000ffc0 (start command and 12-byte header on ffc1, 20-byte
 * frames with index and CRC-16/MODBUS on ffc2), a JieLi (ZJ) adapter the bytes of its image on
 * ae01 of service ae00 (whole at the length that the image names; it then restarts), a Nordic
 * (ZN) adapter through its bootloader: told to (05 03), it restarts as "DfuTarg" at the next
 * address, unbonded, advertising every 100 ms to the phone's LE scans, with Generic Access and the
 * Legacy DFU service (control point 1531, packet 1532) and the least ATT MTU (23); it takes the
 * image as Nordic's Legacy DFU protocol describes it (start with the sizes, init packet, image,
 * validate against the init packet's CRC-16, activate or reset) and on activate or reset restarts
 * as the adapter;
 * a whole Bluetooth image becomes its firmware, whose version (2a26) the image names after the
 * model (the images are placeholders). It sends a key press or a mouse move when asked. Its GATT
 * callbacks reach the app in order on a thread of its own, a connection interval (15 ms) after the
 * app's request, as the phone's Bluetooth delivers them.
 */
public final class BleKeyAdapter {
    private static final UUID DATA = uuid("0000"), WRITE = uuid("ffe1"), NOTIFY = uuid("ffe2"),
            CCC = uuid("2902"), INFO = uuid("180a"), MODEL = uuid("2a24"), FIRMWARE = uuid("2a26"),
            ACCESS = uuid("1800"), NAME = uuid("2a00"), JL_OTA = uuid("ae00"), JL_WRITE = uuid("ae01"),
            JL_NOTIFY = uuid("ae02"), BK_OTA = UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            BK_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
            BK_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000"),
            DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123"),
            DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123"),
            DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

    /** The adapter's settings. */
    public String model = "ZW-F6";
    public String firmware = "105";
    public volatile String name = "GK-Pad_01";
    public volatile byte mode = 'P';
    public volatile int flags = 0;
    public int type = 0;
    public int attribute = 0;
    public int recoilVersion = 16;
    public int status = 0;
    public final byte[] rotation = new byte[2];
    public volatile int handle = 1;
    /** The most config data (key records, in bytes) that the adapter holds. */
    public int capacity = 512;
    /** A frame type at which the adapter goes off, before it answers that frame; -1 none. */
    public volatile int offAt = -1;
    /** A frame type whose next frame the radio garbles on its way to the adapter; -1 none. */
    public volatile int noiseAt = -1;

    /** Every frame the app wrote, and the frames of the last config applied (header, data). */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    public volatile List<byte[]> config;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, BluetoothDevice> identities = new LinkedHashMap<>();
    private volatile String address;
    private volatile boolean powered;
    private volatile Link link;
    private final Map<String, Link> waiting = new HashMap<>();
    private String newName;
    private final List<byte[]> writing = new ArrayList<>();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int dataLength;
    private boolean dataOk;
    /** The firmware images taken: the MCU image, the Bluetooth image as it comes in. */
    public final ByteArrayOutputStream mcu = new ByteArrayOutputStream(), image = new ByteArrayOutputStream();
    private boolean mcuOk = true;
    private byte[] imageHeader;
    /** The Nordic bootloader: its device while it runs, the adapter's address, its DFU state. */
    private volatile BluetoothDevice bootloader;
    private String home;
    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    private int dfuStep, dfuSize;

    public BleKeyAdapter(String address) {
        this.address = address;
    }

    /** The phone's Bluetooth is on and bonded with the adapter, which comes on. */
    public BleKeyAdapter on() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        run(() -> up(address));
        return this;
    }

    /** The adapter goes off: its link drops. */
    public void off() {
        run(this::down);
    }

    /** A key on the adapter is pressed (kind 0 key, 1 function key, 2 mouse button, 3 handle). */
    public void press(int kind, int code) {
        run(() -> send(0x01, kind, code));
    }

    /** The adapter's mouse moves to x, y (0..4096 each), as its mouse mode reports it. */
    public void mouse(int x, int y) {
        run(() -> send(0x03, x >> 8, x & 0xFF, y >> 8, y & 0xFF));
    }

    public String address() {
        return address;
    }

    /** The keys of the last config applied, as the adapter reads them: keycode, P, M, X, Y, R, D. */
    public List<List<Integer>> keys() {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (byte[] f : config.subList(2, config.size())) {
            records.write(f, 4, f.length - 5);
        }
        byte[] r = records.toByteArray();
        List<List<Integer>> keys = new ArrayList<>();
        for (int i = 0; i < r.length; ) {
            boolean wide = (r[i + 2] & 0x80) != 0;
            keys.add(Arrays.asList(r[i] & 0xFF, r[i + 1] & 0xFF, r[i + 2] & 0x7F, u16(r, i + 3), u16(r, i + 5),
                    wide ? u16(r, i + 7) : 0, wide ? u16(r, i + 9) : 0));
            i += wide ? 11 : 7;
        }
        return keys;
    }

    /** GATT events take a connection interval on the air. */
    private void later(Runnable work) {
        radio.schedule(work, 15, TimeUnit.MILLISECONDS);
    }

    private void run(Runnable work) {
        try {
            radio.submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void up(String at) {
        address = at;
        shadowOf(identity(at)).setName(name);
        shadowOf(identity(at)).setConnected(true);
        powered = true;
        answer(at);
    }

    /** The adapter's device at the address; the phone is bonded with it at each of its addresses. */
    private BluetoothDevice identity(String at) {
        return identities.computeIfAbsent(at, a -> {
            BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(a);
            shadowOf(d).setType(BluetoothDevice.DEVICE_TYPE_LE);
            shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(d).setGattConnectionInterceptor(gatt -> connecting(a, gatt));
            Set<BluetoothDevice> bonded = new LinkedHashSet<>(identities.values());
            bonded.add(d);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
            return d;
        });
    }

    private void down() {
        powered = false;
        shadowOf(bootloader != null ? bootloader : identities.get(address)).setConnected(false);
        Link l = link;
        link = null;
        if (l != null) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
    }

    /** Restarts, after a second, at the given address, with the name it was given. */
    private void restart(String at) {
        down();
        if (newName != null) {
            name = newName;
            newName = null;
        }
        identity(at);
        radio.schedule(() -> up(at), 1, TimeUnit.SECONDS);
    }

    /**
     * The app connects to the adapter at the address: the link comes up when the adapter is on
     * there, at once or when it comes on, as a phone's connection attempt waits for the device.
     */
    private void connecting(String at, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        for (BluetoothGattService service : l.services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.setGattCallback(l);
        later(() -> {
            waiting.put(at, l);
            answer(at);
        });
    }

    private void answer(String at) {
        Link l = waiting.get(at);
        if (l != null && at.equals(address) && powered && link == null) {
            waiting.remove(at);
            if (!shadowOf(l.gatt).isClosed()) {
                link = l;
                shadowOf(l.gatt).notifyConnection(at);
            }
        }
    }

    /** A frame from the app. */
    private void received(byte[] f) {
        int command = f.length > 2 ? f[2] & 0xFF : -1;
        if (command == noiseAt && f.length > 4) {
            noiseAt = -1;
            f[4] ^= 1;
        }
        frames.add(f);
        if (command == offAt) {
            down();
            return;
        }
        boolean whole = f.length >= 4 && (f[0] & 0xFF) == 0xA5 && (f[1] & 0xFF) == f.length
                && f[f.length - 1] == (byte) sum(f, f.length - 1);
        if (command == 0xC0) {
            header(f, whole);
        } else if (command == 0xC1) {
            data(f, whole);
        } else if (command == 0x88) {
            mcuOk &= whole;
            if (f.length > 4) {
                mcu.write(f, 3, f.length - 4);
            } else {
                // the MCU writes the image to its flash before it answers
                int result = mcuOk ? 0 : 1;
                radio.schedule(() -> send(0x88, result), 200, TimeUnit.MILLISECONDS);
                mcuOk = true;
            }
            return;
        } else if (!whole) {
            return;
        }
        int arg = f.length > 4 ? f[3] & 0xFF : -1;
        switch (command) {
            case 0xE2:
                send(0xE2, status);
                break;
            case 0xB7:
                if (arg >= 0) {
                    flags = arg;
                }
                send(0xB7, flags);
                break;
            case 0xE1:
                if (arg < 0) {
                    send(0xE1, mode);
                } else {
                    mode = (byte) arg;
                    String[] octets = address.split(":");
                    octets[3] = String.format("%02X", (Integer.parseInt(octets[3], 16) + ((flags & 1) == 1 ? 1 : -1)) & 0xFF);
                    restart(String.join(":", octets));
                }
                break;
            case 0x0B:
                send(0x0B, recoilVersion);
                break;
            case 0xD0:
                send(0xD0, type, attribute);
                break;
            case 0xB6:
                if (f.length == 6) {
                    rotation[0] = f[3];
                    rotation[1] = f[4];
                }
                send(0xB6, rotation[0], rotation[1]);
                break;
            case 0xE3:
                if (arg >= 0) {
                    handle = arg;
                }
                break;
            case 0x06:
                int end = 3;
                while (end < f.length - 1 && f[end] != 0) {
                    end++;
                }
                newName = new String(f, 3, end - 3, StandardCharsets.UTF_8);
                break;
            case 0x05:
                if (arg == 0) {
                    restart(address);
                } else if (arg == 3 && model.contains("ZN")) {
                    toBootloader();
                }
                break;
            case 0xB4:
                boolean applied = dataOk && data.size() == dataLength && writing.size() > 2;
                if (applied) {
                    config = new ArrayList<>(writing);
                }
                send(0xB4, applied ? 0 : 1);
                break;
            default:
                break;
        }
    }

    /** The two header frames of a config: the data length, then the rest; 2 if it is too long. */
    private void header(byte[] f, boolean whole) {
        if (f.length > 3 && f[3] == 0) {
            writing.clear();
            writing.add(f);
            dataLength = whole ? u16(f, 4) : -1;
            return;
        }
        writing.add(f);
        data.reset();
        dataOk = true;
        send(0xC0, !whole || dataLength < 0 || writing.size() != 2 ? 1 : dataLength > capacity ? 2 : 0);
    }

    /** A data frame of a config: its payload, in order; after the last, whether all came whole. */
    private void data(byte[] f, boolean whole) {
        if (writing.size() < 2) {
            return;
        }
        if (data.size() == 0) {
            writing.subList(2, writing.size()).clear();
            dataOk = true;
        }
        dataOk &= whole && (f[3] & 0xFF) == writing.size() - 2;
        writing.add(f);
        data.write(f, 4, Math.max(0, f.length - 5));
        if (data.size() >= dataLength) {
            send(0xC1, dataOk && data.size() == dataLength ? 0 : 1);
            if (!dataOk) {
                data.reset();
            }
        }
    }

    /** Restarts, after a second, in the bootloader at the next address, which advertises. */
    private void toBootloader() {
        down();
        home = address;
        String[] octets = address.split(":");
        octets[5] = String.format("%02X", (Integer.parseInt(octets[5], 16) + 1) & 0xFF);
        String at = String.join(":", octets);
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(at);
        shadowOf(d).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(d).setName("DfuTarg");
        shadowOf(d).setGattConnectionInterceptor(gatt -> connecting(at, gatt));
        radio.schedule(() -> {
            bootloader = d;
            address = at;
            powered = true;
            advertise();
        }, 1, TimeUnit.SECONDS);
    }

    /** The bootloader's advertisement (flags, name), to each LE scan on the phone, until the app connects. */
    private void advertise() {
        BluetoothDevice d = bootloader;
        if (d == null || link != null) {
            return;
        }
        byte[] record = {2, 1, 6, 8, 9, 'D', 'f', 'u', 'T', 'a', 'r', 'g'};
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(d, -50, record);
            }
        });
        radio.schedule(this::advertise, 100, TimeUnit.MILLISECONDS);
    }

    /** A write to the bootloader's DFU service: an op code on the control point, or data. */
    private void dfu(UUID at, byte[] f) {
        if (at.equals(DFU_PACKET)) {
            if (dfuStep == 1 && f.length == 12) {
                // the SoftDevice, bootloader and application sizes: this bootloader takes an application
                dfuSize = u32le(f, 8);
                respond(1, u32le(f, 0) == 0 && u32le(f, 4) == 0 && dfuSize > 0 ? 1 : 3);
            } else if (dfuStep == 2) {
                init.write(f, 0, f.length);
            } else if (dfuStep == 3) {
                image.write(f, 0, f.length);
                if (image.size() >= dfuSize) {
                    respond(3, image.size() == dfuSize ? 1 : 4);
                }
            }
            return;
        }
        switch (f[0]) {
            case 1:
                dfuStep = 1;
                image.reset();
                break;
            case 2:
                if (f.length > 1 && f[1] == 1) {
                    respond(2, init.size() >= 2 ? 1 : 2);
                } else {
                    dfuStep = 2;
                    init.reset();
                }
                break;
            case 3:
                dfuStep = 3;
                break;
            case 4:
                byte[] i = init.toByteArray();
                respond(4, i.length >= 2 && image.size() == dfuSize && crc16ccitt(image.toByteArray()) == u16le(i, i.length - 2) ? 1 : 5);
                break;
            case 5:
                String named = named(image.toByteArray());
                firmware = named != null ? named : firmware;
                fromBootloader();
                break;
            case 6:
                fromBootloader();
                break;
            default:
                break;
        }
    }

    /** A response on the control point: 10, the op code, the status (1 success). */
    private void respond(int op, int status) {
        changed(link, new byte[]{0x10, (byte) op, (byte) status});
    }

    /** The bootloader resets: its link drops and the adapter starts again at its address. */
    private void fromBootloader() {
        down();
        bootloader = null;
        dfuStep = 0;
        radio.schedule(() -> up(home), 1, TimeUnit.SECONDS);
    }

    /** A write to the OTA service: BK start command, header and frames, or JieLi image bytes. */
    private void ota(UUID at, byte[] f) {
        if (bootloader != null) {
            dfu(at, f);
        } else if (at.equals(JL_WRITE)) {
            image.write(f, 0, f.length);
            byte[] img = image.toByteArray();
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("jieli ufw of (\\d+) bytes")
                    .matcher(new String(img, StandardCharsets.ISO_8859_1));
            // a whole image: the adapter restarts with it
            if (size.find() && img.length == Integer.parseInt(size.group(1)) && named(img) != null) {
                firmware = named(img);
                restart(address);
            }
        } else if (at.equals(BK_IDENTIFY) && f.length == 12) {
            imageHeader = f;
            image.reset();
        } else if (at.equals(BK_BLOCK) && imageHeader != null && f.length == 20 && crc16(f, 18) == u16le(f, 18)
                && u16le(f, 0) == image.size() / 16) {
            image.write(f, 2, 16);
            int length = u16le(imageHeader, 2) * 4;
            byte[] img = image.toByteArray();
            if (img.length == length && crc16(Arrays.copyOfRange(img, 16, length), length - 16) == u16le(imageHeader, 8)
                    && named(img) != null) {
                firmware = named(img);
                link.version.setValue(firmware.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The firmware version that an image names after the model, else null. */
    private String named(byte[] img) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(model + " (\\d+)")
                .matcher(new String(img, StandardCharsets.ISO_8859_1));
        return m.find() ? m.group(1) : null;
    }

    private static int crc16(byte[] f, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= f[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static int u16le(byte[] f, int i) {
        return f[i] & 0xFF | (f[i + 1] & 0xFF) << 8;
    }

    private static int u32le(byte[] f, int i) {
        return u16le(f, i) | u16le(f, i + 2) << 16;
    }

    /** CRC-16/CCITT-FALSE, as Nordic's bootloader checks the image against its init packet. */
    private static int crc16ccitt(byte[] f) {
        int crc = 0xFFFF;
        for (byte b : f) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
            }
        }
        return crc;
    }

    /** Notifies a frame, when the app has turned the notifications on. */
    private void send(int type, int... payload) {
        Link l = link;
        if (l == null || !Arrays.equals(l.notify.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5;
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        f[f.length - 1] = (byte) sum(f, f.length - 1);
        changed(l, f);
    }

    /** The notify characteristic of the link changes to the value. */
    private static void changed(Link l, byte[] f) {
        l.notify.setValue(f);
        if (Build.VERSION.SDK_INT >= 33) {
            l.app.onCharacteristicChanged(l.gatt, l.notify, f);
        } else {
            // before Android 13 the phone hands the value over in the characteristic alone
            l.app.onCharacteristicChanged(l.gatt, l.notify);
        }
    }

    private static int sum(byte[] f, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += f[i] & 0xFF;
        }
        return sum;
    }

    private static int u16(byte[] f, int i) {
        return (f[i] & 0xFF) << 8 | f[i + 1] & 0xFF;
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * One GATT link to the app: the adapter's services, read from its settings when the app
     * connects, and the phone's side, which hands each GATT event to the app's callback on the
     * radio, in order.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final List<BluetoothGattService> services = new ArrayList<>();
        final BluetoothGattCharacteristic notify, version;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            if (bootloader != null) {
                BluetoothGattService dfu = new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                notify = new BluetoothGattCharacteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
                notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
                dfu.addCharacteristic(notify);
                dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE));
                BluetoothGattService access = new BluetoothGattService(ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                access.addCharacteristic(readable(NAME, "DfuTarg"));
                services.add(access);
                services.add(dfu);
                version = null;
                return;
            }
            BluetoothGattService data = new BluetoothGattService(DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            data.addCharacteristic(notify);
            services.add(data);
            BluetoothGattService info = new BluetoothGattService(INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            info.addCharacteristic(readable(MODEL, model));
            version = readable(FIRMWARE, firmware);
            info.addCharacteristic(version);
            services.add(info);
            boolean jieli = model.contains("ZJ");
            BluetoothGattService ota = new BluetoothGattService(jieli ? JL_OTA : BK_OTA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID u : jieli ? new UUID[]{JL_WRITE, JL_NOTIFY} : new UUID[]{BK_IDENTIFY, BK_BLOCK}) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
                ota.addCharacteristic(c);
            }
            services.add(ota);
            BluetoothGattService access = new BluetoothGattService(ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            access.addCharacteristic(readable(NAME, name));
            services.add(access);
        }

        private BluetoothGattCharacteristic readable(UUID uuid, String value) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(value.getBytes(StandardCharsets.UTF_8));
            return c;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(() -> app.onConnectionStateChange(g, status, newState));
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                later(() -> {
                    if (link == this) {
                        link = null;
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            // the Legacy DFU bootloader keeps the least ATT MTU, 23
            int agreed = notify.getUuid().equals(DFU_CONTROL) ? 23 : mtu;
            later(() -> app.onMtuChanged(g, agreed, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            later(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            later(() -> app.onCharacteristicWrite(g, c, status));
            later(() -> {
                if (link == this && c.getUuid().equals(WRITE)) {
                    received(frame);
                } else if (link == this) {
                    ota(c.getUuid(), frame);
                }
            });
        }
    }
}
