package com.galsaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * The Bluetooth LE side of a stand-in speaker in setup mode, on Robolectric's Bluetooth: it
 * advertises to the phone's scans, accepts the GATT connection, and when the phone writes a
 * router's name ("LP0.1:NET:SSID:<hex>:PASS:...") it has the stand-in speaker join that router
 * over httpapi.asp and notifies the phone of the speaker's address and UUID.
 */
public final class StandInBleSpeaker {

    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** What the speaker advertises, its Bluetooth address and its GATT service, as the app's setup looks for them. */
    private static final String MANUFACTURER_DATA = "e\u0006inkp";
    private static final String MAC = "02:53:50:00:0C:02";
    private static final String SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC = "CC16F6D4-1645-FA82-E340-65743AEC0747";

    private final BluetoothDevice device;
    private final String ip;
    private final BluetoothGattCharacteristic characteristic;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;
    /** The phone's write that the speaker answered last. */
    private byte[] answered;

    /** A speaker in setup mode with this Bluetooth name, whose stand-in on the home network is at ip. */
    public StandInBleSpeaker(String ip, String name) {
        this.ip = ip;
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
    }

    /**
     * One turn of the speaker while the app runs on its own (a host calls it as the time passes):
     * it advertises, accepts the phone's connection and answers the network that the phone writes.
     */
    public void serve() throws Exception {
        advertise();
        acceptConnection();
        answerNetworkWrite();
    }

    /** Reports the advertisement to every scan running now; false when none runs. */
    public boolean advertise() {
        byte[] data = MANUFACTURER_DATA.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(data.length + 1);
        record.write(0xff);
        record.write(data, 0, data.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -40, System.nanoTime());
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        for (ScanCallback scan : scans) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return !scans.isEmpty();
    }

    /** Accepts the phone's latest GATT connection; false when the phone has not connected. */
    public boolean acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (gatts.isEmpty() || gatts.get(gatts.size() - 1) == gatt) {
            return false;
        }
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return true;
    }

    /**
     * When the phone's last write, not yet answered, named a router, the speaker joins it and
     * answers with its address and UUID; the router's name, or null while none was written.
     */
    public String answerNetworkWrite() throws Exception {
        byte[] written = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        String command = written == null || written == answered ? "" : new String(written, StandardCharsets.US_ASCII);
        if (!command.startsWith("LP0.1:NET:SSID:")) {
            return null;
        }
        answered = written;
        String ssidHex = command.substring("LP0.1:NET:SSID:".length(), command.indexOf(":PASS:"));
        SpeakerProbe.command(ip, "wlanConnectApEx:ssid=" + ssidHex.toUpperCase() + ":ch=0:auth=WPA2PSK:encry=AES:pwd=:chext=0");
        characteristic.setValue("LP0.1:NETRES:DHCPOK:IP:" + ip + ":UUID:" + SpeakerProbe.status(ip, "upnp_uuid"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        return new String(hexToBytes(ssidHex), StandardCharsets.UTF_8);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
