/*
 * Runs a bound Android service that keeps Bluetooth LE GATT connections to several devices at
 * once, keyed by device address. connect starts a link. The CONNECTED callback registers the gatt
 * and posts service discovery to a main-thread handler with a 3-second timeout. A successful
 * discovery picks the write and OTA characteristics and queues setupGatt on a single-thread
 * executor, which requests the MTU, enables notifications and reports readiness. sendData,
 * sendMultiPackage, readCharacteristic, writeOtaData and setNotification block the caller on a
 * per-connection GattLock until the matching GATT callback or disconnect wakes them. Incoming
 * notifications are filtered by command type against pending commands before reaching the
 * registered callbacks, and disconnect clears every per-connection map.
 */
package cn.com.heaton.blelibrary.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.ble.callback.GattWriteCallback;
import app.ble.callback.NotifyCallback;
import app.ble.callback.ResponseCallback;
import app.ble.util.ArrayUtils;

import app.gameconfig.HexUtils;

import app.util.Logger;

import cn.com.heaton.blelibrary.ble.listener.ConnectionListener;
import cn.com.heaton.blelibrary.ble.listener.ReadListener;
import cn.com.heaton.blelibrary.ble.listener.RssiListener;
import cn.com.heaton.blelibrary.ble.listener.ServiceListener;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callers get the instance through LocalBinder and must call setConfig before connect, because
 * connect, discovery and notification routing all read bleOptions and the connection callbacks are
 * invoked without a null check.
 */
public class BluetoothLeService extends Service {

    static final String BLE_SERVICE_TAG = "BLEService";

    /**
     * Message codes for the main-thread handler: one starts discovery, the other disconnects a
     * device whose discovery has not succeeded in time.
     */
    private static final int GATT_DISCOVERY = 0;
    private static final int GATT_DISCOVERY_TIMEOUT = 1;

    private BluetoothManager bluetoothManager;

    /**
     * Callbacks filled by the setters. valueCallback, dataCallback, changeListener and
     * rssiCallback are skipped when null. serviceCallback is called unchecked when setup succeeds,
     * and connectionCallback is called unchecked on connect and disconnect. readCallback is
     * replaced by each readCharacteristic call.
     */
    NotifyCallback valueCallback;
    ConnectionListener connectionCallback;
    ServiceListener serviceCallback;
    private RssiListener rssiCallback;
    ReadListener readCallback;
    ResponseCallback dataCallback;
    private GattWriteCallback changeListener;


    /**
     * Service-wide statuses of the last write, read and descriptor write from any connection. The
     * blocking methods return the per-connection copies in GattLock instead, while setupGatt
     * checks descriptorStatus.
     */
    int writeStatus;
    int readStatus;
    int descriptorStatus = -1;

    /**
     * The descriptor that setNotification writes with the enable or disable notification value:
     * the standard Bluetooth client characteristic configuration descriptor.
     */
    private final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * addressList is the connected set that isConnected tests, and gattMap maps the same addresses
     * to their gatt. Both are filled only when the CONNECTED callback arrives, not by connect.
     */
    HashMap<String, BluetoothGatt> gattMap = new HashMap<>();
    Vector<String> addressList = new Vector<>();

    /**
     * Set to true for a connection each time a notification passes the type filter; removed on
     * disconnect.
     */
    HashMap<BluetoothGatt, Boolean> receivedMap = new HashMap<>();

    /**
     * Filled by onServicesDiscovered: the command write characteristic, plus the two OTA
     * characteristics that writeOtaData chooses between with its isPrimaryBattery flag.
     */
    HashMap<BluetoothGatt, BluetoothGattCharacteristic> writeCharMap = new HashMap<>();
    HashMap<BluetoothGatt, BluetoothGattCharacteristic> otaCharMap = new HashMap<>();
    HashMap<BluetoothGatt, BluetoothGattCharacteristic> otaAltCharMap = new HashMap<>();
    /**
     * lastCommandMap holds the type byte of the last accepted notification and is used to drop
     * repeats. pendingCommandMap holds one type entry per sent command that still awaits its
     * response, and is created on connect. pendingReadMap holds the characteristic of the read in
     * progress.
     */
    HashMap<BluetoothGatt, Integer> lastCommandMap = new HashMap<>();
    HashMap<BluetoothGatt, Vector<Integer>> pendingCommandMap = new HashMap<>();
    HashMap<BluetoothGatt, BluetoothGattCharacteristic> pendingReadMap = new HashMap<>();

    /**
     * Usable payload bytes per write (MTU minus 3), read and written under the connection's
     * mtuLock.
     */
    private HashMap<BluetoothGatt, Integer> mtuMap = new HashMap<>();

    BleConfig.BleOptions bleOptions;

    /**
     * Setups run one after another on this thread, so a setup blocked in its MTU or descriptor
     * waits holds up the setup of the next connection.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Entries are created in setupGatt, so every blocking method returns false for a connection
     * until setup has started. disconnect removes them.
     */
    HashMap<BluetoothGatt, GattLock> lockMap = new HashMap<>();

    /**
     * Holds the result of the most recent setCharacteristicNotification call for the connection.
     */
    HashMap<BluetoothGatt, Boolean> notifyMap = new HashMap<>();


    /**
     * While set, writeOtaData reports failure even after a successful write; resetOtaFlag clears
     * it.
     */
    private boolean otaCancelled;

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Same-process binding: the binder hands out this service object directly.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a setupGatt blocked in wait; the InterruptedException is caught
        // and printed there.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so discovery start and timeout run on the main thread whichever
     * thread posted them.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GATT_DISCOVERY:
                    BluetoothGatt bluetoothGatt = (BluetoothGatt) msg.obj;
                    // The boolean from discoverServices is only logged, and the timeout is armed
                    // whether or not discovery started.
                    Logger.error(BLE_SERVICE_TAG, "Now to GATT_DISCOVERY " + bluetoothGatt.discoverServices());
                    Message gattDiscoverTimeout = handler.obtainMessage(GATT_DISCOVERY_TIMEOUT);
                    gattDiscoverTimeout.obj = bluetoothGatt.getDevice().getAddress();
                    // The timeout carries the address rather than the gatt, so if the device is
                    // already gone, disconnect finds no gatt and does nothing more.
                    handler.sendMessageDelayed(gattDiscoverTimeout, 3000);
                    break;
                case GATT_DISCOVERY_TIMEOUT:

                    String address1 = (String) msg.obj;
                    Logger.debug(BLE_SERVICE_TAG, "GATT_DISCOVERY_TIMEOUT: address-> " + address1);
                    disconnect(address1);
                    break;
            }
        }
    };

    /**
     * Called from setupGatt on the executor. Only services listed in serviceUuids or
     * otaServiceUuids are visited. Writable characteristics are switched to
     * write-without-response, and each notifying characteristic is enabled through
     * setNotification, which blocks until onDescriptorWrite, so the enables happen one at a time.
     */
    void openAllNotifications(BluetoothGatt bluetoothGatt) {
        List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
        Logger.debug(BLE_SERVICE_TAG, "openAllCharacteristicNotify: gattServices size " + gattServices.size());
        for (BluetoothGattService bp : gattServices) {
            if (ArrayUtils.contains(bleOptions.serviceUuids, bp.getUuid())
                    || ArrayUtils.contains(bleOptions.otaServiceUuids, bp.getUuid())) {
                Logger.debug(BLE_SERVICE_TAG, "openAllCharacteristicNotify: UUID-> " + bp.getUuid());

                List<BluetoothGattCharacteristic> gattCharacteristics = bp.getCharacteristics();

                for (BluetoothGattCharacteristic bgc : gattCharacteristics) {
                    if ((bgc.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                        bgc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }

                    if ((bgc.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {

                        setNotification(bluetoothGatt, bgc, true);
                    }

                }
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Runs on the executor. It first creates the connection's GattLock, which unlocks all
        // blocking methods. It then requests a 512-byte MTU and waits on mtuLock until
        // onMtuChanged stores the payload or disconnect wakes it. Only then are notifications
        // enabled, so the descriptor writes do not overlap the MTU exchange.
        private void setupGatt(BluetoothGatt gatt) {

            GattLock lock = new GattLock();
            lockMap.put(gatt, lock);

            synchronized (lock.mtuLock) {
                Logger.debug(BLE_SERVICE_TAG, "requestMtu");
                gatt.requestMtu(512);
                try {
                    lock.mtuLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Seeded false so that a connection with no notifying characteristic, where
            // setNotification never runs, fails the check below and is disconnected.
            notifyMap.put(gatt, false);

            openAllNotifications(gatt);

            // Both values reflect the most recent descriptor write and local enable, not every
            // one. For example, with three notifying characteristics, the third one's outcome
            // decides.
            if (descriptorStatus != BluetoothGatt.GATT_SUCCESS || !notifyMap.get(gatt)) {
                Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: app 主动 disconnect 通知打开失败");
                disconnect(gatt.getDevice().getAddress());
            } else {

                serviceCallback.onServicesReady(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();

            if (value == null) {
                Logger.error(BLE_SERVICE_TAG, "onCharacteristicChanged: value is null !!!");
                return;
            }

            Logger.debug(BLE_SERVICE_TAG, "onCharacteristicChanged: value-> " + HexUtils.toHex(value) + ", address-> " + gatt.getDevice().getAddress());
            // Notifications from an alternate OTA characteristic go straight to changeListener,
            // ahead of the length and type checks, and never touch the pending or last-command
            // state.
            if (ArrayUtils.contains(bleOptions.otaAltUuids, characteristic.getUuid())) {

                if (changeListener != null) {
                    changeListener.onWrite(gatt, characteristic);
                }
                return;
            }

            // Byte 2 carries the command type, so a notification of two bytes or fewer cannot be
            // classified and is dropped.
            if (value.length < 3) {
                Logger.error(BLE_SERVICE_TAG, "onCharacteristicChanged: value too short, length " + value.length);
                return;
            }

            // Apart from the types listed here, data is only accepted as the response to a pending command.
            int type = value[2] & 0xFF;

            if (type != 0 && type != 1 && type != 3 && type != 0x0A
                    && type != 0x80 && type != 0xB3 && type != 0xb8
                    && type != 0x07 && type != 0x08) {

                // Check whether the data is what the command should response
                Vector<Integer> pending = pendingCommandMap.get(gatt);
                if (pending == null || pending.size() == 0) {
                    return;
                }

                // Trace with pending [0x21, 0x22]. For type 0x22, i=0 does not match and is not
                // the last index, then i=1 matches, so that entry is removed and processing
                // continues. For type 0x30, i=1 is the last index and does not match, so the
                // notification is dropped. Only one entry is removed per response, so two sends of
                // one type need two responses.
                for (int i = 0; i < pending.size(); i++) {
                    if (type == pending.get(i)) {
                        pending.remove(i);
                        break;
                    } else if (i == pending.size() - 1) {
                        return;
                    }
                }

                Integer lastCommandInteger = lastCommandMap.get(gatt);
                // A response whose type equals the last accepted type is dropped as a repeat, except
                // 0xB6, unless a command of that type went out since (the send clears it). Its
                // pending entry has already been consumed at this point.
                if (lastCommandInteger != null
                        && lastCommandInteger == type && type != 0xB6) {
                    lastCommandMap.put(gatt, type);
                    return;
                }

            }

            // Accepted notifications mark the connection as having received data and record their
            // type for the repeat check above.
            receivedMap.put(gatt, true);
            lastCommandMap.put(gatt, type);
            Logger.debug(BLE_SERVICE_TAG, "onCharacteristicChanged: address-> " + gatt.getDevice().getAddress());
            // Data from an OTA characteristic and types 0x86 and 0x88 go to dataCallback when one
            // is set. Without one, they fall through to the notify-UUID test, and data from a
            // characteristic in neither list is dropped.
            if ((ArrayUtils.contains(bleOptions.otaUuids, characteristic.getUuid()) || type == 0x86
                    || type == 0x88) && dataCallback != null) {
                dataCallback.onResponse(value);
            } else if (ArrayUtils.contains(bleOptions.notifyUuids, characteristic.getUuid())) {
                if (valueCallback != null) {
                    valueCallback.onNotify(value);
                }

                if (serviceCallback != null) {
                    serviceCallback.onCharacteristicChanged(characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // Only the read that readCharacteristic registered for this connection is handled. A
            // result for a different characteristic, compared by UUID string, is ignored without
            // waking the caller.
            BluetoothGattCharacteristic tmpChar = pendingReadMap.get(gatt);
            if (tmpChar == null) {
                return;
            }

            if (tmpChar.getUuid().toString().compareTo(characteristic.getUuid().toString()) != 0) {
                return;
            }

            Logger.debug(BLE_SERVICE_TAG, "onCharacteristicRead: value-> " + HexUtils.toHex(characteristic.getValue()) + ", status = " + status);

            // The listener is invoked only on success, but the status is handed back to the
            // waiting caller either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readCallback.onRead(characteristic);
            }

            readStatus = status;

            GattLock lock = lockMap.get(gatt);
            if (lock == null) {
                return;
            }

            // The status is stored under commLock before notify, so readCharacteristic sees it
            // when it resumes.
            synchronized (lock.commLock) {
                lock.readStatus = status;
                lock.commLock.notify();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug(BLE_SERVICE_TAG, "onCharacteristicWrite: " + HexUtils.toHex(characteristic.getValue()) + ", status = " + status);
            // Wakes the sender blocked on commLock. Because every blocking method takes
            // longPackageLock first, at most one of them waits there per connection, so a single
            // notify is enough.
            writeStatus = status;

            GattLock lock = lockMap.get(gatt);
            if (lock == null) {
                return;
            }

            synchronized (lock.commLock) {
                lock.writeStatus = status;
                lock.commLock.notify();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            BluetoothDevice device = gatt.getDevice();
            Logger.debug(BLE_SERVICE_TAG, "onConnectionStateChange: status = " + status
                    + ", newState = " + newState);
            if (newState == BluetoothAdapter.STATE_CONNECTED) {

                Logger.debug(BLE_SERVICE_TAG, "onConnectionStateChange: CONNECTED, deviceName-> " + device.getName());
                // A repeated CONNECTED report for an address already in addressList is ignored, so
                // the pending list and discovery are set up once per connection.
                if (!isConnected(device.getAddress())) {
                    Logger.debug(BLE_SERVICE_TAG, "onConnectionStateChange: New gatt comes.");
                    String address = device.getAddress();
                    addressList.add(address);
                    gattMap.put(address, gatt);
                    pendingCommandMap.put(gatt, new Vector<>());

                    connectionCallback.onConnected(new BleDevice(device));
                    Message message = handler.obtainMessage(GATT_DISCOVERY);
                    message.obj = gatt;
                    // Discovery is started from the main-thread handler rather than inside this
                    // callback.
                    handler.sendMessage(message);
                }

                Logger.debug(BLE_SERVICE_TAG, "onConnectionStateChange: CONNECTED gattMap size " + gattMap.size() + ", addrList size " + addressList.size());
            } else if (newState == BluetoothAdapter.STATE_DISCONNECTED) {

                Logger.debug(BLE_SERVICE_TAG, "onConnectionStateChange: DISCONNECTED, now to disconnect. deviceName-> " + device.getName());
                // If disconnect already ran for this address, gattMap no longer holds it and this
                // call does nothing beyond logging.
                disconnect(device.getAddress());
                Logger.debug(BLE_SERVICE_TAG, "onConnectionStateChange: DISCONNECTED gattMap size " + gattMap.size() + ", addrList size " + addressList.size());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.debug(BLE_SERVICE_TAG, "onDescriptorRead.");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logger.debug(BLE_SERVICE_TAG, "onDescriptorWrite: uuid-> " + descriptor.getUuid() + ", status = " + status);
            // Wakes setNotification. descriptorStatus is recorded only for connections that have a
            // lock, and setupGatt reads it once all notifications are set.
            GattLock lock = lockMap.get(gatt);
            if (lock == null) {
                return;
            }

            descriptorStatus = status;

            synchronized (lock.commLock) {
                lock.commLock.notify();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            GattLock lock = lockMap.get(gatt);
            // The stored value subtracts the 3-byte ATT header. For example, a granted MTU of 512
            // stores 509, and 247 stores 244. The listener below still receives the raw MTU.
            final int payload = mtu - 3;
            Logger.debug(BLE_SERVICE_TAG, "onMtuChanged: " + payload + ", status = " + status);

            if (lock == null) {
                return;
            }

            synchronized (lock.mtuLock) {
                // Storing under mtuLock before notify lets setupGatt resume with the payload
                // already in mtuMap.
                mtuMap.put(gatt, payload);
                lock.mtuLock.notify();
            }

            if (connectionCallback != null) {
                connectionCallback.onMtuChanged(gatt, mtu);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            GattLock lock = lockMap.get(gatt);
            if (lock == null) {
                return;
            }

            // Releases a commLock waiter, as the other completion callbacks do.
            synchronized (lock.commLock) {
                lock.commLock.notify();
            }

            if (status == BluetoothGatt.GATT_SUCCESS && rssiCallback != null) {
                throw null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: status = " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Success removes the pending GATT_DISCOVERY_TIMEOUT messages, so the handler will
                // not disconnect this device.
                handler.removeMessages(GATT_DISCOVERY_TIMEOUT);

                // Statuses are reset to a non-success value, so a success left over from an
                // earlier operation cannot satisfy setupGatt's descriptor check.
                descriptorStatus = 0x101;
                writeStatus = 0x101;
                readStatus = 0x101;

                BluetoothGattService bluetoothGattService;
                Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: Services size " + gatt.getServices().size());

                bluetoothGattService = null;

                // The first UUID in serviceUuids that the device offers wins, so the order in the
                // options is the order of priority; the same holds for writeUuids below.
                for (UUID uuid : bleOptions.serviceUuids) {
                    bluetoothGattService = gatt.getService(uuid);

                    if (bluetoothGattService != null) {
                        break;
                    }
                }

                if (bluetoothGattService != null) {
                    Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: Now to get gatt characteristic.");
                    BluetoothGattCharacteristic gattCharacteristic = null;
                    for (UUID uuid : bleOptions.writeUuids) {
                        gattCharacteristic = bluetoothGattService.getCharacteristic(uuid);
                        if (gattCharacteristic != null) {
                            break;
                        }
                    }

                    // Without a write characteristic, the method returns before the OTA lookup and
                    // before setup is queued. No GattLock is then created, and every blocking
                    // method returns false for this connection.
                    if (gattCharacteristic == null) {
                        Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: Get gatt characteristic failed !!!");
                        return;
                    }

                    // Plain writable characteristics are switched to write-without-response; the
                    // senders still wait for onCharacteristicWrite after each write.
                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }

                    writeCharMap.put(gatt, gattCharacteristic);

                } else {
                    Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: Get gattService failed !!!");
                }

                BluetoothGattCharacteristic bluetoothGattCharacteristic;
                // Every OTA service the device offers is searched. When several match, the later
                // service's characteristics overwrite the earlier ones in otaCharMap and
                // otaAltCharMap.
                for (UUID uuid : bleOptions.otaServiceUuids) {
                    BluetoothGattService otaGattService = gatt.getService(uuid);
                    if (otaGattService != null) {

                        bluetoothGattCharacteristic = null;
                        for (UUID id : bleOptions.otaUuids) {
                            bluetoothGattCharacteristic = otaGattService.getCharacteristic(id);
                            if (bluetoothGattCharacteristic != null) {
                                break;
                            }
                        }

                        if (bluetoothGattCharacteristic != null) {
                            if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                                bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }

                            otaCharMap.put(gatt, bluetoothGattCharacteristic);
                        }

                        bluetoothGattCharacteristic = null;
                        for (UUID id : bleOptions.otaAltUuids) {
                            bluetoothGattCharacteristic = otaGattService.getCharacteristic(id);
                            if (bluetoothGattCharacteristic != null) {
                                break;
                            }
                        }

                        if (bluetoothGattCharacteristic != null) {
                            if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                                bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }

                            otaAltCharMap.put(gatt, bluetoothGattCharacteristic);
                        }
                    }
                }

                // setupGatt blocks on the MTU and descriptor waits, so it is handed to the
                // executor and this callback returns at once.
                executor.execute(() -> setupGatt(gatt));

            } else {
                // A failed discovery disconnects immediately instead of waiting for the timeout.
                Logger.debug(BLE_SERVICE_TAG, "onServicesDiscovered: Gatt failed, now to disconnect.");
                disconnect(gatt.getDevice().getAddress());
            }
        }
    };

    /**
     * Returns whether the platform created a BluetoothGatt, not whether the link is up; the
     * connection is registered only when onConnectionStateChange reports CONNECTED. From API 23
     * the LE transport is requested through the overload that exists only from that level.
     */
    public boolean connect(BleDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return (device.getBluetoothDevice().connectGatt(this, bleOptions.autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE) != null);
        } else {
            return (device.getBluetoothDevice().connectGatt(this, bleOptions.autoConnect, gattCallback) != null);
        }
    }

    public void disconnect(String address) {
        Logger.debug(BLE_SERVICE_TAG, "disconnect.");
        // Removing the address first makes isConnected false, so the retry loops in the blocking
        // methods stop. For an address with no gatt, this is all that happens.
        addressList.remove(address);

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();

            gattMap.remove(address);

            connectionCallback.onDisconnected(new BleDevice(gatt.getDevice()));
            receivedMap.remove(gatt);

            // wake up the thread lock.
            GattLock lock = lockMap.get(gatt);
            if (lock != null) {
                // The mtuMap entry is removed before setupGatt is released. The commLock waiter is
                // woken before lockMap forgets the lock, and after that, new calls find no lock
                // and return false.
                synchronized (lock.mtuLock) {
                    mtuMap.remove(gatt);
                    lock.mtuLock.notify();
                }

                synchronized (lock.commLock) {
                    lock.commLock.notify();
                    lockMap.remove(gatt);
                }
            }

            notifyMap.remove(gatt);

            // All per-connection state is dropped, so a reconnect starts with an empty pending
            // list and characteristics from a fresh discovery.
            lastCommandMap.remove(gatt);
            pendingCommandMap.remove(gatt);
            pendingReadMap.remove(gatt);
            Logger.debug(BLE_SERVICE_TAG, "disconnect: close gatt " + gatt.getDevice().getName());
            writeCharMap.remove(gatt);
            otaCharMap.remove(gatt);
            otaAltCharMap.remove(gatt);
        }
    }

    /**
     * Returns 0 when the address has no lock (unknown, or setup not yet started), 20 while a lock
     * exists but no MTU result has arrived, and otherwise the payload stored by onMtuChanged, e.g.
     * 509 after a 512 MTU.
     */
    public int getMtu(String address) {

        final BluetoothGatt gatt = gattMap.get(address);

        GattLock lock = lockMap.get(gatt);
        if (lock == null) {
            return 0;
        }

        synchronized (lock.mtuLock) {
            final Integer mtu = mtuMap.get(gatt);
            if (mtu == null) {
                return 20;
            }
            return mtu;
        }
    }

    public boolean isConnected(String address) {
        return addressList.contains(address);
    }

    public boolean sendMultiPackage(String address, byte[][] multiPackage) {
        BluetoothGatt gatt = gattMap.get(address);

        if (gatt == null) {
            return false;
        }

        GattLock lock = lockMap.get(gatt);
        if (lock == null) {
            return false;
        }
        // longPackageLock is held for the whole sequence, so packets from other calls on this
        // connection cannot interleave. commLock covers one write at a time. Nothing is sent
        // until setupGatt has created the lock for this connection.
        synchronized (lock.longPackageLock) {
            if (!isConnected(address)) {
                return false;
            }

            Logger.debug(BLE_SERVICE_TAG, "multiSendBleData LongPackageLock");

            // Each packet is one write. The loop stops at the first packet whose write callback
            // reports failure. The result is the status of the last write performed, so an empty
            // array returns whatever status the previous operation left.
            for (byte[] data : multiPackage) {

                synchronized (lock.commLock) {
                    Logger.debug(BLE_SERVICE_TAG, "send " + HexUtils.toHex(data));

                    BluetoothGattCharacteristic bgc = null;
                    bgc = writeCharMap.get(gatt);

                    if (bgc == null) {
                        return false;
                    }

                    bgc.setValue(data);

                    // Only packets longer than three bytes register byte 2 as a pending response
                    // type. remove(gatt, type) clears the last accepted type only if it equals
                    // this type, so that response is not dropped as a repeat.
                    if (data.length > 3) {
                        pendingCommandMap.get(gatt).add((int) data[2] & 0xFF);
                        lastCommandMap.remove(gatt, (int) data[2] & 0xFF);
                    }

                    Logger.debug(BLE_SERVICE_TAG, "multiSendBleData synchronized");
                    // A write the stack does not accept is retried every 15 ms until it is
                    // accepted or the device leaves addressList.
                    while (!gatt.writeCharacteristic(bgc) && isConnected(address)) {

                        Logger.debug(BLE_SERVICE_TAG, "multiSendBleData failed");
                        SystemClock.sleep(15);
                    }

                    if (!isConnected(address)) {
                        return false;
                    }

                    try {
                        // Woken by the write callback or by disconnect.
                        lock.commLock.wait();
                        SystemClock.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(BLE_SERVICE_TAG, "multiSendBleData synchronized release");
                // writeStatus is read after leaving commLock, which is why it is volatile in
                // GattLock.
                if (lock.writeStatus != BluetoothGatt.GATT_SUCCESS) {
                    break;
                }
            }
        }

        Logger.debug(BLE_SERVICE_TAG, "multiSendBleData LongPackage unLock");

        return lock.writeStatus == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Uses the same lock order as sendData. The characteristic goes into pendingReadMap and the
     * listener into readCallback under commLock, so onCharacteristicRead can match the result.
     * readCallback is one service field shared by all connections.
     */
    public boolean readCharacteristic(String address, BluetoothGattCharacteristic bgc, ReadListener callback) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: gatt is null !!!");
            return false;
        }

        GattLock lock = lockMap.get(gatt);
        if (lock == null) {
            return false;
        }
        synchronized (lock.longPackageLock) {
            if (!isConnected(address)) {
                Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: gatt is not connect !!!");
                return false;
            }

            Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: multiPackageLock");

            synchronized (lock.commLock) {
                Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: synchronized");

                this.readCallback = callback;
                pendingReadMap.put(gatt, bgc);
                while (!gatt.readCharacteristic(bgc) && isConnected(address)) {

                    Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: read operator failed !!!");
                    SystemClock.sleep(15);
                }

                Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: read operator success.");
                if (!isConnected(address)) {
                    return false;
                }

                try {
                    lock.commLock.wait();
                    SystemClock.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: synchronized release");
        }

        Logger.debug(BLE_SERVICE_TAG, "readCharacteristic: multiPackage unLock");

        // readStatus stays at its non-success start value until a matching read callback arrives,
        // so a wake from disconnect before any read yields false.
        return lock.readStatus == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * data needs at least three bytes, because byte 2 is read before the length check. As in
     * sendMultiPackage, only packets longer than three bytes register a pending response.
     */
    public boolean sendData(String address, byte[] data) {

        BluetoothGatt gatt = gattMap.get(address);

        if (gatt == null) {
            return false;
        }

        GattLock lock = lockMap.get(gatt);
        if (lock == null) {
            return false;
        }
        synchronized (lock.longPackageLock) {
            if (!isConnected(address)) {
                return false;
            }

            Logger.debug(BLE_SERVICE_TAG, "sendBleData: LongPackageLock");

            synchronized (lock.commLock) {

                BluetoothGattCharacteristic bgc = null;
                bgc = writeCharMap.get(gatt);
                if (bgc == null) {
                    return false;
                }
                bgc.setValue(data);

                int type = data[2] & 0xFF;

                Vector<Integer> pending;
                if (data.length > 3) {
                    pending = pendingCommandMap.get(gatt);
                    pending.add(type);
                    lastCommandMap.remove(gatt, type);
                }

                Logger.debug(BLE_SERVICE_TAG, "sendBleData synchronized");

                while (!gatt.writeCharacteristic(bgc) && isConnected(address)) {

                    Logger.debug(BLE_SERVICE_TAG, "sendBleData failed");

                    // Commands of type 0x88 use 30 ms for both the retry pause and the pause after
                    // completion; all other types use 15 ms.
                    if (type == 0x88) {
                        SystemClock.sleep(30);
                    } else {
                        SystemClock.sleep(15);
                    }
                }

                Logger.debug(BLE_SERVICE_TAG, "sendBleData: " + HexUtils.toHex(data));

                if (!isConnected(address)) {
                    return false;
                }

                try {
                    lock.commLock.wait();

                    if (type == 0x88) {
                        SystemClock.sleep(30);
                    } else {
                        SystemClock.sleep(15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(BLE_SERVICE_TAG, "sendBleData synchronized release");
        }
        Logger.debug(BLE_SERVICE_TAG, "sendBleData LongPackage unLock");

        return lock.writeStatus == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * bleOptions supplies autoConnect and every UUID list used in discovery and routing, so this
     * must run before connect.
     */
    public void setConfig(BleConfig.BleOptions options, ConnectionListener callback) {
        this.connectionCallback = callback;
        bleOptions = options;
    }

    /**
     * Writes the configuration descriptor under both per-connection locks and blocks until
     * onDescriptorWrite or disconnect wakes it, then enables the characteristic locally. Without a
     * descriptor, the write is skipped but local enabling still runs. Without a lock, or with the
     * device gone, it returns before local enabling and leaves notifyMap unchanged.
     */
    public void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic, boolean enable) {
        BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(clientConfigUuid);
        if (gattDescriptor != null) {
            if (enable) {
                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                gattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            GattLock gattLock = lockMap.get(gatt);
            if (gattLock == null) {
                return;
            }
            synchronized (gattLock.longPackageLock) {
                String mac = gatt.getDevice().getAddress();
                if (!addressList.contains(mac)) {
                    return;
                }
                Logger.debug(BLE_SERVICE_TAG, "Notification multiPackage Lock");

                synchronized (gattLock.commLock) {
                    Logger.debug(BLE_SERVICE_TAG, "Notification synchronized");
                    boolean written = gatt.writeDescriptor(gattDescriptor);
                    Logger.debug(BLE_SERVICE_TAG, "setCharacteristicNotification: writeDescriptor " + written);
                    // A rejected descriptor write is retried every 15 ms while the device stays in
                    // addressList.
                    while (!written && addressList.contains(mac)) {
                        SystemClock.sleep(15);
                        written = gatt.writeDescriptor(gattDescriptor);
                    }
                    if (!addressList.contains(mac)) {
                        return;
                    }
                    try {
                        gattLock.commLock.wait();

                        SystemClock.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(BLE_SERVICE_TAG, "Notification synchronized release");
            }

            Logger.debug(BLE_SERVICE_TAG, "Notification multiPackage unLock");
        }

        // The local enable result overwrites the connection's notifyMap value, so only the latest
        // call counts in setupGatt.
        notifyMap.put(gatt, gatt.setCharacteristicNotification(gattCharacteristic, enable));
    }

    public void setServiceCallback(ServiceListener callback) {
        this.serviceCallback = callback;
    }

    /**
     * This listener receives notifications from alternate OTA characteristics ahead of all type
     * filtering.
     */
    public void setChangeListener(GattWriteCallback changeListener) {
        this.changeListener = changeListener;
    }

    public void setValueCallback(NotifyCallback valueCallback) {
        this.valueCallback = valueCallback;
    }

    public void setDataCallback(ResponseCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void resetOtaFlag() {
        otaCancelled = false;
    }

    /**
     * Works like sendData, but writes to otaCharMap's characteristic when isPrimaryBattery is true
     * and to otaAltCharMap's otherwise. Packets over three bytes add a pending type but, unlike
     * sendData, leave lastCommandMap as it is. The result is false when the write failed or
     * otaCancelled is set.
     */
    public boolean writeOtaData(String address, byte[] data, boolean isPrimaryBattery) {

        BluetoothGatt gatt = gattMap.get(address);

        if (gatt == null) {
            Logger.debug(BLE_SERVICE_TAG, "writeOtaData: There is no gatt in the gatt map !!! address-> " + address);
            return false;
        }

        GattLock lock = lockMap.get(gatt);
        if (lock == null) {
            return false;
        }
        synchronized (lock.longPackageLock) {
            if (!isConnected(address)) {
                Logger.debug(BLE_SERVICE_TAG, "writeOtaData: gatt is not connect, address-> " + address);
                return false;
            }

            Logger.debug(BLE_SERVICE_TAG, "writeOtaData: multiPackage Lock");

            synchronized (lock.commLock) {
                BluetoothGattCharacteristic bgc;
                if (isPrimaryBattery) {
                    bgc = otaCharMap.get(gatt);
                } else {
                    bgc = otaAltCharMap.get(gatt);
                }


                if (bgc == null) {
                    Logger.debug(BLE_SERVICE_TAG, "writeOtaData: bgc is null !!! address-> " + address);
                    return false;
                }
                bgc.setValue(data);

                if (data.length > 3) {
                    int type = data[2] & 0xFF;
                    pendingCommandMap.get(gatt).add(type);
                }

                Logger.debug(BLE_SERVICE_TAG, "writeOtaData: synchronized");
                while (!gatt.writeCharacteristic(bgc) && isConnected(address)) {

                    Logger.debug(BLE_SERVICE_TAG, "writeOtaData: operator failed");
                    SystemClock.sleep(15);
                }

                Logger.debug(BLE_SERVICE_TAG, "writeOtaData: data-> " + HexUtils.toHex(data));
                if (!isConnected(address)) {
                    Logger.debug(BLE_SERVICE_TAG, "writeOtaData: Address error !!! address-> " + address);
                    return false;
                }

                try {
                    lock.commLock.wait();
                    SystemClock.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(BLE_SERVICE_TAG, "writeOtaData: synchronized release");
        }
        Logger.debug(BLE_SERVICE_TAG, "writeOtaData: multiPackage unLock");

        return lock.writeStatus == BluetoothGatt.GATT_SUCCESS && !otaCancelled;
    }


    /**
     * Plain holder of UUID lists with public fields, all null until assigned.
     */
    public static class UuidConfig {
        public UUID[] serviceUuids = null;
        public UUID[] characteristicUuids = null;
        public UUID[] descriptorUuids = null;
        public UUID writeUuid = null;
        public UUID notifyUuid = null;
        public UUID[] secondaryServiceUuids = null;
        public UUID[] otaCharacteristicUuids = null;
        public UUID[] notifyCharacteristicUuids = null;
    }

    // Per-connection monitors: a whole command sequence, a single GATT operation, and the MTU request.
    class GattLock {
        public final Object longPackageLock = new Object();
        public final Object commLock = new Object();
        public final Object mtuLock = new Object();
        /**
         * Both start at a non-success value and are volatile because GATT callbacks write them
         * while senders read them after leaving commLock.
         */
        public volatile int writeStatus = 0x101;
        public volatile int readStatus = 0x101;
    }

}
