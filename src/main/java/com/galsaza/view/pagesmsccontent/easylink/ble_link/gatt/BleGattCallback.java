/*
 * Drives the BLE network setup by reacting to GATT events and writing into the package-private
 * state of the BleGattManager it is given. After a connection it waits one second, discovers
 * services, picks the matching service and write characteristic, and enables notifications. It
 * then schedules handler message 2, which requests the MTU, and a successful MTU change schedules
 * message 3, which writes the device info. The first successful write triggers the single password
 * write. Notifications are reported to the state listener, and a line with the DHCP-OK prefix
 * counts as success. A disconnect that comes before any connection is retried until the retry
 * limit is passed.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.galsaza.action.log.AppLog;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.util.BleProtocol;

import java.util.List;
import java.util.UUID;

/**
 * GATT callback driving the BLE network setup of a {@link BleGattManager}.
 */
class BleGattCallback extends BluetoothGattCallback {
    final BleGattManager manager;

    BleGattCallback(BleGattManager manager){
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        AppLog.i("BLE-SETUP", manager.tag + " onConnectionStateChange status: " + status + " newState: " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            AppLog.i("BLE-SETUP", manager.tag + " onConnectionStateChange STATE_CONNECTED!");
            // Marks that this attempt reached the connected state, which decides how a later
            // disconnect is handled.
            manager.connected = true;
            // Service discovery runs one second later on the manager's handler rather than inside
            // this callback.
            manager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i("BLE-SETUP", manager.tag + "GATT to discover Services");
                    gatt.discoverServices();
                }
            }, 1000);

            if (manager.stateListener != null)
                manager.stateListener.onStart();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            AppLog.i("BLE-SETUP", manager.tag + " onConnectionStateChange STATE_DISCONNECTED!");
            // Runs on every disconnect, before the retry or close decision.
            manager.refreshGatt();
            // Not connected means the attempt failed before connecting, so it is retried. With the
            // manager's maxRetries of 100, the 101st such disconnect closes the GATT instead.
            if (!manager.connected) {
                manager.retryCount++;
                if (manager.retryCount > manager.maxRetries) {
                    manager.closeGatt();
                } else {

                    // Status 0 reconnects the current GATT after one second. Any other status
                    // closes it and opens a new connection to the same device after two seconds.
                    if (status == 0)
                        manager.reconnectGatt();
                    else
                        manager.retryConnect();
                }
            } else {
                // A disconnect after a real connection ends the session: the flag is reset, the
                // GATT is closed and the listener is told it stopped.
                manager.connected = false;
                manager.closeGatt();
                if (manager.stateListener != null)
                    manager.stateListener.onStop();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        AppLog.i("BLE-SETUP", manager.tag + " onServicesDiscovered status:" + status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            AppLog.i("BLE-SETUP", manager.tag + " onServicesDiscovered GATT_SUCCESS!");

            List<BluetoothGattService> services = gatt.getServices();
            BluetoothGattService customService = null;
            boolean hasService = false;
            if (services != null) {
                BluetoothGattService tmpService;
                // Compares upper-cased UUID strings against the two accepted services and stops at
                // the first match.
                for(int i = 0 ;i < services.size() ;i ++) {
                    tmpService = services.get(i);
                    UUID uuid = tmpService.getUuid();
                    if(uuid != null) {
                        String sUuid = uuid.toString().toUpperCase();
                        if(sUuid.equals("0000180a-0000-1000-8000-00805f9b34fb".toUpperCase()) || sUuid.equals("83DEBCA8-554F-4A43-AB65-AFC8B1B02516".toUpperCase())) {
                            hasService = true;
                            customService = tmpService;
                            AppLog.i("BLE-SETUP", manager.tag + " has service");
                            break;
                        }
                    }
                }
            }

            if (!hasService)
                customService = null;
            if (customService != null) {
                List<BluetoothGattCharacteristic> gattCharacteristicList =  customService.getCharacteristics();

                boolean hasWriteCharacteristic = false;
                if(gattCharacteristicList != null) {
                    for(int i = 0 ; i < gattCharacteristicList.size() ;i ++) {
                        // The field is overwritten on each pass, so after the loop it holds the
                        // matching characteristic only if the loop broke early. Otherwise the
                        // check below clears it.
                        manager.writeCharacteristic = gattCharacteristicList.get(i);
                        if(manager.writeCharacteristic != null) {
                            UUID uuid = manager.writeCharacteristic.getUuid();
                            if(uuid != null) {
                                String sUuid = uuid.toString().toUpperCase();
                                if(sUuid.equals("CC16F6D4-1645-FA82-E340-65743AEC0747".toUpperCase()) || sUuid.equals("83DEBCA9-554F-4A43-AB65-AFC8B1B02516".toUpperCase())) {
                                    hasWriteCharacteristic = true;
                                    AppLog.i("BLE-SETUP", manager.tag + " has writeCharacteristic");
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!hasWriteCharacteristic) {
                    manager.writeCharacteristic = null;
                    AppLog.i("BLE-SETUP", manager.tag + " onServicesDiscovered The write characteristic is null");
                }

                if (manager.writeCharacteristic != null) {
                    // Enables notifications locally and writes the enable value to each
                    // descriptor, so the device's replies arrive in onCharacteristicChanged.
                    manager.gatt.setCharacteristicNotification(manager.writeCharacteristic, true);
                    for (BluetoothGattDescriptor dp : manager.writeCharacteristic.getDescriptors()) {
                        dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        manager.gatt.writeDescriptor(dp);
                    }
                }

                // Message 2 makes the manager request the MTU. It is sent even when no write
                // characteristic was found.
                manager.handler.sendEmptyMessageDelayed(2, 3000);
            } else {
                AppLog.e("BLE-SETUP", manager.tag + " onServicesDiscovered The special service is null");
                manager.stateListener.onServiceNotFound();
            }

        } else {
            AppLog.e("BLE-SETUP", manager.tag + " onServicesDiscovered GATT to find service is failed，error code:"
                    + status);

            // On failure the listener gets a message and all pending handler steps are dropped,
            // which stops the setup sequence.
            if (manager.stateListener != null) {
                manager.stateListener.onInfoReceived("GATT to find service is failed");
                if (manager.handler != null)
                    manager.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            AppLog.i("BLE-SETUP", manager.tag + " onCharacteristicWrite writing is successful");
            // The first successful write is the device-info write. writePassword sets pwdWritten,
            // so the password's own write success does not send it again.
            if(!manager.pwdWritten){
               manager.writePassword();
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            AppLog.i("BLE-SETUP", manager.tag + " onCharacteristicRead read is successful" + characteristic.getValue() + " " + new String(characteristic.getValue()));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic) {
        // Decodes the notification bytes with the platform default charset.
        String val = new String(characteristic.getValue());
        AppLog.i("BLE-SETUP", manager.tag + " onCharacteristicChanged get the data of link: " + val);
        // Only a reply with this prefix ends the setup as a success, and pending handler work is
        // then cancelled. Any other reply is passed on as information.
        if (!TextUtils.isEmpty(val) && (val.startsWith("LP0.1:NETRES:DHCPOK:IP"))) {
            if (manager.stateListener != null) {
                manager.stateListener.onSuccess(BleProtocol.parseResponse(val));
                if (manager.handler != null)
                    manager.handler.removeCallbacksAndMessages(null);
            }
        } else {
            if (manager.stateListener != null)
                manager.stateListener.onInfoReceived(BleProtocol.parseResponse(val));
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        AppLog.i("BLE-SETUP", manager.tag + " onMtuChanged  , status:" + status + " mtu: " + mtu);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Setting mtuSet stops the manager's fallback timer from also sending message 3.
            manager.mtuSet = true;
            // Message 3 writes the device info two seconds after the MTU change.
            manager.handler.sendEmptyMessageDelayed(3, 2000);
        } else {
            if (manager.stateListener != null) {
                manager.stateListener.onInfoReceived("MtuChanged status get failed");
                if (manager.handler != null)
                    manager.handler.removeCallbacksAndMessages(null);
            }
        }
    }
}
