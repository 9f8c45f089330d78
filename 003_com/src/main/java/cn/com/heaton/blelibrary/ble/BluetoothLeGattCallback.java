/*
 * Turns Android GATT callbacks into updates on a shared BluetoothLeService: connection
 * bookkeeping, finding characteristics after service discovery, storing status codes, and
 * filtering incoming notifications. A connect event registers the device and starts discovery.
 * Discovery picks the write and OTA characteristics, then opens notifications on an executor. Each
 * write, read or descriptor-write callback stores its status on the service and notifies that
 * gatt's commLock. Those lookups need the lock that onServicesDiscovered stores in lockMap, so
 * discovery must succeed before they are used.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import cn.com.heaton.blelibrary.utils.Arrays;

import java.util.UUID;
import java.util.Vector;

/**
 * Runs on the Bluetooth callback thread. It records results in the service and wakes the caller
 * waiting on commLock.
 */
class BluetoothLeGattCallback extends BluetoothGattCallback {

    /**
     * Owner of all shared state touched here: address list, per-gatt maps, status fields and
     * callbacks.
     */
    final BluetoothLeService service;

    BluetoothLeGattCallback(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

    }

    // 连接发生变化时调用
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothDevice device = gatt.getDevice();
        // Only newState is checked; status is ignored. A repeated connected event for an address
        // already known to isConnected does nothing, so the maps are not overwritten.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (!service.isConnected(device.getAddress())) {
                String address = device.getAddress();
                service.addressList.add(address);
                service.gattMap.put(address, gatt);
                service.pendingCommandMap.put(gatt, new Vector<Integer>());
                service.connectionCallback.onConnected(new BleDevice(device));
                // Discovery is started only after the address, gatt and an empty pending-command
                // vector are registered, so onServicesDiscovered and onCharacteristicChanged find
                // them.
                Log.i(BluetoothLeService.BLE_SERVICE_TAG, " STATE_CONNECTED discoverServices:" + gatt.discoverServices());
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Any disconnected event is handed to the service's disconnect, whatever the status.
            service.disconnect(device.getAddress());
            Log.i(BluetoothLeService.BLE_SERVICE_TAG, "STATE_DISCONNECTED bledisconnect");
        }
    }


    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onServicesDiscovered:" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Resets the shared status fields to failure so a success left from an earlier
            // connection is not mistaken for a fresh result; later callbacks overwrite them.
            service.descriptorStatus = BluetoothGatt.GATT_FAILURE;  //257
            service.writeStatus = BluetoothGatt.GATT_FAILURE;
            service.readStatus = BluetoothGatt.GATT_FAILURE;
            Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onServicesDiscovered getServices size:" + gatt.getServices().size());
            BluetoothGattService bgs = null;
            // First match wins: the first UUID in serviceUuids order that the device offers is
            // used, even if later entries also exist.
            for (UUID service_uuid : service.bleOptions.serviceUuids) {
                bgs = gatt.getService(service_uuid);
                if (bgs != null)
                    break;
            }

            // With no matching service, or no matching write characteristic below, this returns
            // silently: no lock, no notifications, no onServicesReady and no disconnect.
            if (bgs == null) return;
            Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onServicesDiscovered bgs:" + bgs);
            BluetoothGattCharacteristic bluetoothGattcharacteristic = null;
            for (UUID service_uuid : service.bleOptions.writeUuids) {
                bluetoothGattcharacteristic = bgs.getCharacteristic(service_uuid);
                if (bluetoothGattcharacteristic != null)
                    break;
            }
            if (bluetoothGattcharacteristic == null)
                return;

            // 更改写入模式,默认是有回调的
            bluetoothGattcharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // 写入特征值
            service.writeCharMap.put(gatt, bluetoothGattcharacteristic);

            // The OTA service is optional; its absence still lets setup continue to the
            // notification step.
            bgs = null;
            for (UUID service_uuid : service.bleOptions.otaServiceUuids) {
                bgs = gatt.getService(service_uuid);
                if (bgs != null)
                    break;
            }

            if (bgs != null) {
                Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onServicesDiscovered bgs:" + bgs);

                BluetoothGattCharacteristic otabluetoothGattcharacteristic = null;
                for (UUID service_uuid : service.bleOptions.otaUuids) {
                    otabluetoothGattcharacteristic = bgs.getCharacteristic(service_uuid);
                    if (otabluetoothGattcharacteristic != null)
                        break;
                }

                if (otabluetoothGattcharacteristic != null) {
                    otabluetoothGattcharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    service.otaCharMap.put(gatt, otabluetoothGattcharacteristic);
                }

                BluetoothGattCharacteristic otaNotifybluetoothGattcharacteristic = null;
                for (UUID service_uuid : service.bleOptions.otaAltUuids) {
                    otaNotifybluetoothGattcharacteristic = bgs.getCharacteristic(service_uuid);
                    if (otaNotifybluetoothGattcharacteristic != null)
                        break;
                }

                // Unlike the OTA characteristic, the alternate one is kept only if its
                // PROPERTY_WRITE bit is set.
                if (otaNotifybluetoothGattcharacteristic != null && (otaNotifybluetoothGattcharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                    otaNotifybluetoothGattcharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE); // 更改传听模式,默认是有回调的 //
                    service.otaAltCharMap.put(gatt, otaNotifybluetoothGattcharacteristic);
                }
            }



            // The lock is stored before openAllNotifications because onDescriptorWrite looks up
            // this gatt's lock to notify it. Running on the executor lets this callback return.
            service.executor.execute(() -> {
                service.lockMap.put(gatt, service.new GattLock());
                service.notifyMap.put(gatt, false);
                service.openAllNotifications(gatt);
                //打开通知2.0
                //写描述 gatt.writeDescriptor(descriptor)
                //注册本地监听 mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                //实现写描述
                if ((service.descriptorStatus == BluetoothGatt.GATT_SUCCESS && service.notifyMap.get(gatt))) {
                    service.serviceCallback.onServicesReady(gatt);
                } else {
                    service.disconnect(gatt.getDevice().getAddress());
                    Log.i(BluetoothLeService.BLE_SERVICE_TAG, "app 主动 bledisconnect 通知打开失败");
                }
            });
        } else {
            // Failed discovery disconnects the device.
            service.disconnect(gatt.getDevice().getAddress());
        }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onCharacteristicWrite" + Arrays.toHexString(characteristic.getValue()) + " statusstatusstatusstatus:" + status);
        // One field shared by all connections, so it holds the status of the most recent write
        // from any gatt.
        service.writeStatus = status; // 确认发送是否成功 BluetoothGatt.GATT_SUCCESS //0 成功 非0失败
        BluetoothLeService.GattLock mylock = service.lockMap.get(gatt);
        // notify wakes one thread waiting on this gatt's commLock, which can then read
        // writeStatus.
        synchronized (mylock.commLock) {
            mylock.commLock.notify();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // Byte 2 holds the frame type, so frames shorter than 3 bytes are only logged and dropped.
        if (data == null || data.length < 3) {
            L.i(BluetoothLeService.BLE_SERVICE_TAG, gatt.getDevice().getAddress() + " bluetooth_rawdata rx: " + (data != null ? Arrays.toHexString(data) : ""));
            return;
        }
        // Masking gives an unsigned value: byte 0xB3 would be negative as a signed byte, but
        // becomes 179 and matches case 0xB3.
        int type = ((int) data[2]) & 0xFF;
        L.i(BluetoothLeService.BLE_SERVICE_TAG, gatt.getDevice().getAddress() + " bluetooth_rawdata rx: " + (data != null ? Arrays.toHexString(data) : ""));
        switch (type) {
            // These types skip the pending-command check and always go on to delivery.
            case 0x00:
            case 0x01:
            case 0x03:
            case 0x07:
            case 0x08:
            case 0x80:
            case 0xB3:
            case 0xB8:
                break;
            default:
                // Any other type must be pending. The loop removes the first matching entry;
                // reaching the last index without a match drops the frame. Example: pending [0x86,
                // 0x88] with type 0x88 leaves [0x86].
                Vector<Integer> types = service.pendingCommandMap.get(gatt);
                if (types == null || types.size() == 0)
                    return;
                for (int i = 0; i < types.size(); i++) {
                    if (type == types.get(i)) {
                        types.remove(i);
                        break;
                    } else {
                        if (i == types.size() - 1)
                            return;
                    }
                }
                // A frame whose type equals the last accepted type for this gatt is dropped as a
                // repeat, except 0xB6, which may repeat.
                Integer onCharacteristicChangedType = service.lastCommandMap.get(gatt);
                if (onCharacteristicChangedType != null && onCharacteristicChangedType == type && type != 0xB6)
                    return;

                service.lastCommandMap.put(gatt, type);

                break;
        }

        // Marks that this gatt received a frame that passed the filters.
        service.receivedMap.put(gatt, true); //true 成功,false代表失败
        service.lastCommandMap.put(gatt, type);
        L.i(BluetoothLeService.BLE_SERVICE_TAG,gatt.getDevice().getAddress() + " bluetooth_rawdata rx: " + (data != null ? Arrays.toHexString(data) : ""));

        // OTA-characteristic frames and types 0x86/0x88 go to dataCallback. If dataCallback is
        // null, the frame is checked against notifyUuids instead.
        if ((Arrays.ArraysContain(service.bleOptions.otaUuids, characteristic.getUuid()) || (type == 0x86 || type == 0x88))
                && service.dataCallback != null) {
            service.dataCallback.onResponse(data);
        } else if (Arrays.ArraysContain(service.bleOptions.notifyUuids, characteristic.getUuid())) {
            if (service.valueCallback != null)
                service.valueCallback.onNotify(data);
            if (service.serviceCallback != null)
                service.serviceCallback.onCharacteristicChanged(characteristic);

        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onDescriptorWrite" + descriptor.getUuid() + " statusstatusstatusstatus:" + status);
        // Stored in the shared field that the notification setup reads before deciding on
        // onServicesReady.
        service.descriptorStatus = status;  //成功状态为0
        BluetoothLeService.GattLock mylock = service.lockMap.get(gatt);
        synchronized (mylock.commLock) {
            mylock.commLock.notify();
        }
    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a read of the characteristic stored in pendingReadMap is handled. Any other read
        // leaves readStatus unchanged and does not wake the waiting thread.
        BluetoothGattCharacteristic rc = service.pendingReadMap.get(gatt);

        if (null == rc)
            return;
        if (rc.getUuid().toString().compareTo(characteristic.getUuid().toString()) != 0)
            return;

        Log.i(BluetoothLeService.BLE_SERVICE_TAG, " onCharacteristicRead" + Arrays.toHexString(characteristic.getValue()) + " statusstatusstatusstatus:" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // readCallback gets only successful reads; readStatus is recorded and the waiter woken
            // in either case.
            service.readCallback.onRead(characteristic);
        }
        service.readStatus = status;
        BluetoothLeService.GattLock mylock = service.lockMap.get(gatt);
        synchronized (mylock.commLock) {
            mylock.commLock.notify();
        }
    }
}
