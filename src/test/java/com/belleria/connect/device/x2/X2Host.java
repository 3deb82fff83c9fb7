/*
 * Plays the phone's side for a StandInX2 in Robolectric tests: it enables the shadow Bluetooth
 * adapter, routes GATT connections to the device's services and callbacks, raises the bond
 * broadcasts, delivers advertisements to running scans and starts the app's services on demand.
 * Tests build one X2Host, call connectAndBond to reach a bonded, version-read connection, and
 * close it afterwards; bindHandleService and runStartedServices fill in what the system would do
 * between. waitFor is the shared way to let the main looper and background threads run until a
 * condition holds.
 */
package com.belleria.connect.device.x2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.device.ble.x2.X2Utility;
import com.belleria.connect.stub.device.StandInX2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the stand-in X2: Robolectric's Bluetooth shadows (scan results, the GATT
 * connection with the device's services, the phone's pairing) and the system starting the app's
 * services.
 */
public class X2Host {
    public final Application context = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    public final StandInX2 x2;
    /**
     * Controllers for each X2Service started by runStartedServices, kept so close can destroy
     * them.
     */
    private final List<ServiceController<X2Service>> services = new ArrayList<>();
    private ServiceController<X2HandleService> handleService;
    /**
     * The shadow of the most recent GATT connection; null until the app first connects.
     */
    private ShadowBluetoothGatt link;

    public X2Host(String name, String address) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The device starts unbonded, so the bond only comes from the device asking the host to
        // bond.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        x2 = new StandInX2(name, new byte[]{0x5A, 0x02, 0x01, 0x30});
        // The device's hooks back into the host: its bond request becomes the phone's pairing, and
        // its restart is reported to the app as a disconnection of the last link, or does nothing
        // if none exists yet.
        x2.setHost(new StandInX2.Host() {
            @Override
            public void bond() {
                X2Host.this.bond();
            }

            @Override
            public void restart() {
                if (link != null) link.notifyDisconnection(device.getAddress());
            }
        });
        // Runs on each connectGatt: offers the device's services for discovery, lets the app
        // enable notifications on the device's notifiable characteristics, and installs the
        // callback that x2.attach returns from the app's own one.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            link = shadowGatt;
            for (BluetoothGattService service : x2.services()) shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : x2.notifiable()) shadowGatt.allowCharacteristicNotification(c);
            shadowGatt.setGattCallback(x2.attach(gatt, shadowGatt.getGattCallback()));
            // Posted rather than called directly, so the connection is reported after connectGatt
            // returns, when the main looper next idles.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(device.getAddress()));
        });
    }

    /** The phone's pairing with the device, as the system reports it. */
    private void bond() {
        // The state is set before the broadcast, so a receiver that queries the device already
        // sees it bonded.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        context.sendBroadcast(intent);
    }

    /** The system's removal of a pairing: the bond state changes and is broadcast. */
    @Implements(BluetoothDevice.class)
    public static class BondRemoval extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        @Override
        protected boolean removeBond() {
            // Only a removal the base shadow reports as done is broadcast; otherwise nothing is
            // sent and false is passed on.
            boolean removed = super.removeBond();
            if (removed) {
                Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // The real BluetoothDevice, not the shadow, goes in the extra, as receivers read a
                // BluetoothDevice from it.
                intent.putExtra(BluetoothDevice.EXTRA_DEVICE, real);
                intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED);
                RuntimeEnvironment.getApplication().sendBroadcast(intent);
            }
            return removed;
        }
    }

    /** The system reports the call state to a new listener with an empty number while no call rings (not null). */
    @Implements(TelephonyManager.class)
    public static class CallState extends ShadowTelephonyManager {
        @Override
        protected void initListener(PhoneStateListener listener, int flags) {
            // The call-state flag is removed before the base class sees it, so the only call-state
            // report is the one made on the next line.
            super.initListener(listener, flags & ~PhoneStateListener.LISTEN_CALL_STATE);
            if ((flags & PhoneStateListener.LISTEN_CALL_STATE) != 0) listener.onCallStateChanged(getCallState(), "");
        }
    }

    /** The device's advertisement reaches every running LE scan. */
    public void advertise() {
        shadowOf(device).setName(x2.getName());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // The signal strength is a fixed -55 and the scan record comes from the device, so the
            // app can read its manufacturer data.
            callback.onLeScan(device, -55, x2.scanRecord());
        }
    }

    /** The system starts the X2Service intents the app sent. */
    public void runStartedServices() {
        Intent intent;
        // Drains the queue of started services; intents for any other component, or with no
        // component, are dropped with it.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if (intent.getComponent() != null && X2Service.class.getName().equals(intent.getComponent().getClassName())) {
                services.add(Robolectric.buildService(X2Service.class, intent).create().startCommand(0, 1));
            }
        }
    }

    /** The app connects to the device as after adding it, and waits for the bond to be verified. */
    public void connectAndBond() throws InterruptedException {
        // 201230 is the type X2SettingsTest later looks the stored device up by.
        DeviceInfo info = new DeviceInfo(device.getName(), 201230, null, device.getAddress(), true, false, false,
                17051501, System.currentTimeMillis());
        DataBaseUtils.insertDevice(context, info);
        X2Utility.connect(context, info, device, X2Utility.getManufacturerData(x2.scanRecord()));
        // Starts the X2Service intents that connect sent; without this the service never runs and
        // the bond wait times out.
        runStartedServices();
        if (!waitFor(X2Service::isX2Bonded, 20000)) throw new AssertionError("X2 not bonded");
        // the version read that follows the bond
        if (!waitFor(() -> x2.requestLog.contains("version"), 10000)) throw new AssertionError("no version read");
        // A half-second pause, its result ignored, that lets the exchange after the version read
        // run.
        waitFor(() -> false, 500);
    }

    /** The system binds the app's screens to a running X2HandleService. */
    public X2HandleService bindHandleService() {
        handleService = Robolectric.buildService(X2HandleService.class).create();
        X2HandleService service = handleService.get();
        // Registers the service's binder, so a later bindService for X2HandleService from a screen
        // connects to this instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, X2HandleService.class), service.onBind(new Intent(context, X2HandleService.class)));
        return service;
    }

    /** The system stops the services again (their state is static). */
    public void close() {
        // The X2Service list is cleared after destroying its entries so a second close does not
        // destroy them again.
        if (handleService != null) handleService.destroy();
        for (ServiceController<X2Service> service : services) service.destroy();
        services.clear();
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time, so the timeout is real milliseconds, while each round
        // advances the looper's virtual clock by 50 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before the first check, so even a condition that already holds
            // costs one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            // The real sleep gives the app's background threads time to run between checks.
            Thread.sleep(10);
        }
        // Callers either assert on this result, throw, or ignore it to use the call as a plain
        // pause.
        return false;
    }
}
