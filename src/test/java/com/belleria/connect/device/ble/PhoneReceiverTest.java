/*
 * Checks that a ringing PHONE_STATE broadcast reaches a saved X5E as a file over BLE. X5EBleHost
 * registers the device in Robolectric's Bluetooth shadows, and BLEUtility saves it. PhoneReceiver
 * only asks for a BLEService start, so the test runs that intent itself. It then lets the device
 * be found and runs the main looper in real time.
 */
package com.belleria.connect.device.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belleria.connect.stub.device.X5EBleStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** An incoming call reaches the bonded device as a call notification. */
@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

    @Test
    public void ringingCallIsSentToBondedDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        X5EBleStandIn x5e = new X5EBleStandIn("X5E-C3");
        BluetoothDevice device = X5EBleHost.install(context, x5e, "AA:BB:CC:DD:EE:03");
        BLEUtility.addSavedDevice(context, new BLEDevice(device, BLEUtility.DEVICE_TYPE_X5E));

        new PhoneReceiver().onReceive(context, new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0912345678"));

        // The receiver asked BLEService to start a client for the device; run what it asked.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BLEService.ACTION_START_BLE_CLIENT, start.getAction());
        // The intent names the saved device, X5E-C3, as the one the client is for.
        assertEquals("X5E-C3", start.getStringExtra(BLEService.INTENT_KEY_NAME));
        Robolectric.buildService(BLEService.class, start).create().startCommand(0, 1);
        // Advertising comes after the service has started, because only scan callbacks registered
        // by then receive it; runFor then lets 9000 ms of wall-clock time pass.
        X5EBleHost.advertise(context, device);
        X5EBleHost.runFor(9000);

        List<X5EBleStandIn.ReceivedFile> files = x5e.receivedFiles();
        assertEquals(1, files.size());
        // The values 50902 and 50951 are compared as given. The payload is UTF-8 JSON carrying the
        // incoming number and a display name.
        assertEquals(50902, files.get(0).type);
        JSONObject call = new JSONObject(new String(files.get(0).data, StandardCharsets.UTF_8));
        assertEquals(50951, call.getInt("type"));
        assertEquals("0912345678", call.getString("number"));
        // No contact has this number.
        assertEquals(context.getString(com.belleria.connect.R.string.BLE_phone_receiver_non_contact), call.getString("name"));
    }
}
