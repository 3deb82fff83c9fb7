// Stand-in for an X3 bike computer on Bluetooth LE (the X3Service path), a device that can't be
// had here; a device is not rebuilt. It is a plain peripheral model: it is named "X3…", offers the
// UART service 6e400001-b5a3-f393-e0a9-e50e24dcca9e (6e400002 RX: the phone writes, 6e400003 TX:
// notify, CCCD 0x2902), and keeps the activities it holds. Each request arrives on RX as a FIT
// command file in packages; once the whole file is in, the device answers on TX, in 20-byte
// notifications, with one FIT file made with the Garmin FIT SDK:
//   event type 5 (read device info)   -> file_id + device_info (serial number, product, versions)
//   event type 1 (read activity list) -> file_id + one activity message per activity held
//                                        (timestamp, local_timestamp, total_timer_time)
//   event type 2 (read activity file) -> the FIT activity file of each activity whose
//                                        local_timestamp is listed in the command's activity messages
// The radio is Robolectric's Bluetooth shadows (the host's part, set up by the test): attach()
// gives the callback to put between the shadow GATT and the app's callback. Like a real stack it
// hands every callback to the app later on the main looper, never inside the app's own call.
package com.belleria.connect.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.BufferEncoder;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class X3StandIn {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int NOTIFY_SIZE = 20;
    private static final long FIT_EPOCH_S = 631065600L;
    private static final short EVENT_TYPE_LIST = 1, EVENT_TYPE_FILES = 2, EVENT_TYPE_DEVICE_INFO = 5;

    /** A ride the device recorded: one record a second, riding east at a steady speed. */
    public static final class Activity {
        public final Date start;
        public final int seconds;
        public final float speed;
        public final double lat, lng;

        Activity(Date start, int seconds, float speed, double lat, double lng) {
            this.start = start;
            this.seconds = seconds;
            this.speed = speed;
            this.lat = lat;
            this.lng = lng;
        }

        /** FIT time of the end of the ride, as the device's clock (UTC) counts it. */
        long fitTimestamp() {
            return start.getTime() / 1000 - FIT_EPOCH_S + seconds;
        }
    }

    private final String name;
    private final long serialNumber;
    private final long utcOffsetSeconds;
    private final List<Activity> activities = new ArrayList<>();
    /** Event type of every command the device got, in order. */
    private final List<Short> commands = new ArrayList<>();
    /** Local timestamps of the activity files asked for, in order. */
    private final List<Long> fileRequests = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGattService service;
    private boolean notifying;
    private ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public X3StandIn(String name, long serialNumber, long utcOffsetSeconds) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.utcOffsetSeconds = utcOffsetSeconds;
    }

    public String getName() {
        return name;
    }

    public synchronized void addActivity(Date start, int seconds, float speed, double lat, double lng) {
        activities.add(new Activity(start, seconds, speed, lat, lng));
    }

    public synchronized List<Short> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized List<Long> fileRequests() {
        return new ArrayList<>(fileRequests);
    }

    /** The local timestamp the device gives an activity in its list. */
    public long localTimestamp(Date start, int seconds) {
        return new Activity(start, seconds, 0, 0, 0).fitTimestamp() + utcOffsetSeconds;
    }

    /** The GATT service the device offers (a new one per connection). */
    public BluetoothGattService createService() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(tx);
        synchronized (this) {
            service = s;
            notifying = false;
            incoming = new ByteArrayOutputStream();
        }
        return s;
    }

    /**
     * Returns the callback the GATT stack calls: it takes what the app wrote and passes each event
     * on to the app's callback later, on the main looper.
     */
    public BluetoothGattCallback attach(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onConnectionStateChange(g, status, newState);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onServicesDiscovered(g, status);
                    }
                });
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
                if (CCCD.equals(d.getUuid())) {
                    synchronized (X3StandIn.this) {
                        notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onDescriptorWrite(g, d, status);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                byte[] answer = RX.equals(c.getUuid()) ? written(c.getValue()) : null;
                if (answer == null) return;
                for (int from = 0; from < answer.length; from += NOTIFY_SIZE) {
                    final byte[] packet = Arrays.copyOfRange(answer, from, Math.min(answer.length, from + NOTIFY_SIZE));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGattCharacteristic tx = service.getCharacteristic(TX);
                            tx.setValue(packet);
                            app.onCharacteristicChanged(g, tx);
                        }
                    });
                }
            }
        };
    }

    /** Takes one package written to RX; returns the reply once a whole command file is in. */
    private synchronized byte[] written(byte[] value) {
        if (value == null || value.length == 0) return null;
        incoming.write(value, 0, value.length);
        byte[] in = incoming.toByteArray();
        if (in.length < 12) return null;
        long dataSize = (in[4] & 0xFFL) | ((in[5] & 0xFFL) << 8) | ((in[6] & 0xFFL) << 16) | ((in[7] & 0xFFL) << 24);
        long total = (in[0] & 0xFF) + dataSize + 2;
        if (in.length < total) return null;
        incoming = new ByteArrayOutputStream();
        byte[] reply = answer(Arrays.copyOf(in, (int) total));
        return notifying ? reply : null;
    }

    private byte[] answer(byte[] command) {
        final short[] eventType = {-1};
        final List<Long> asked = new ArrayList<>();
        MesgBroadcaster broadcaster = new MesgBroadcaster(new Decode());
        broadcaster.addListener(new EventMesgListener() {
            @Override
            public void onMesg(EventMesg mesg) {
                if (mesg.getEventType() != null) eventType[0] = mesg.getEventType().getValue();
            }
        });
        broadcaster.addListener(new ActivityMesgListener() {
            @Override
            public void onMesg(ActivityMesg mesg) {
                if (mesg.getLocalTimestamp() != null) asked.add(mesg.getLocalTimestamp());
            }
        });
        try {
            broadcaster.run(new ByteArrayInputStream(command));
        } catch (RuntimeException e) {
            return null; // not a FIT file: no answer
        }
        commands.add(eventType[0]);
        switch (eventType[0]) {
            case EVENT_TYPE_DEVICE_INFO:
                return deviceInfoFile();
            case EVENT_TYPE_LIST:
                return activityListFile();
            case EVENT_TYPE_FILES:
                ByteArrayOutputStream files = new ByteArrayOutputStream();
                for (Long localTimestamp : asked) {
                    fileRequests.add(localTimestamp);
                    for (Activity a : activities) {
                        if (a.fitTimestamp() + utcOffsetSeconds == localTimestamp) {
                            byte[] f = activityFile(a);
                            files.write(f, 0, f.length);
                        }
                    }
                }
                return files.size() == 0 ? null : files.toByteArray();
            default:
                return null;
        }
    }

    private FileIdMesg fileId(com.garmin.fit.File type, long created) {
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(type);
        fileId.setManufacturer(Manufacturer.DEVELOPMENT);
        fileId.setProduct(3);
        fileId.setSerialNumber(serialNumber);
        fileId.setTimeCreated(new DateTime(created));
        return fileId;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 - FIT_EPOCH_S;
    }

    private byte[] deviceInfoFile() {
        BufferEncoder encoder = new BufferEncoder(Fit.ProtocolVersion.V1_0);
        encoder.write(fileId(com.garmin.fit.File.DEVICE, now()));
        DeviceInfoMesg info = new DeviceInfoMesg();
        info.setTimestamp(new DateTime(now()));
        info.setSerialNumber(serialNumber);
        info.setProduct(3);
        info.setHardwareVersion((short) 1);
        info.setSoftwareVersion(1.0f);
        encoder.write(info);
        return encoder.close();
    }

    private byte[] activityListFile() {
        BufferEncoder encoder = new BufferEncoder(Fit.ProtocolVersion.V1_0);
        encoder.write(fileId(com.garmin.fit.File.ACTIVITY_SUMMARY, now()));
        for (Activity a : activities) {
            encoder.write(activityMesg(a));
        }
        return encoder.close();
    }

    private ActivityMesg activityMesg(Activity a) {
        ActivityMesg activity = new ActivityMesg();
        activity.setTimestamp(new DateTime(a.fitTimestamp()));
        activity.setLocalTimestamp(a.fitTimestamp() + utcOffsetSeconds);
        activity.setTotalTimerTime((float) a.seconds);
        activity.setNumSessions(1);
        return activity;
    }

    private static int semicircles(double degrees) {
        return (int) Math.round(degrees * (2147483648.0 / 180.0));
    }

    private byte[] activityFile(Activity a) {
        long t0 = a.start.getTime() / 1000 - FIT_EPOCH_S;
        BufferEncoder encoder = new BufferEncoder(Fit.ProtocolVersion.V2_0);
        encoder.write(fileId(com.garmin.fit.File.ACTIVITY, t0));
        for (int i = 0; i <= a.seconds; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(t0 + i));
            record.setPositionLat(semicircles(a.lat));
            // 1 degree of longitude is about 111 320 m times cos(latitude).
            record.setPositionLong(semicircles(a.lng + i * a.speed / (111320.0 * Math.cos(Math.toRadians(a.lat)))));
            record.setDistance(i * a.speed);
            record.setSpeed(a.speed);
            record.setHeartRate((short) 130);
            encoder.write(record);
        }
        LapMesg lap = new LapMesg();
        lap.setStartTime(new DateTime(t0));
        lap.setTimestamp(new DateTime(t0 + a.seconds));
        lap.setTotalElapsedTime((float) a.seconds);
        lap.setTotalTimerTime((float) a.seconds);
        lap.setTotalDistance(a.seconds * a.speed);
        lap.setAvgSpeed(a.speed);
        encoder.write(lap);
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(t0));
        session.setTimestamp(new DateTime(t0 + a.seconds));
        session.setSport(Sport.CYCLING);
        session.setTotalElapsedTime((float) a.seconds);
        session.setTotalTimerTime((float) a.seconds);
        session.setTotalDistance(a.seconds * a.speed);
        session.setAvgSpeed(a.speed);
        session.setMaxSpeed(a.speed);
        session.setAvgHeartRate((short) 130);
        session.setMaxHeartRate((short) 130);
        encoder.write(session);
        encoder.write(activityMesg(a));
        return encoder.close();
    }
}
