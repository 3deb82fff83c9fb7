// Stand-in for an X5E bike computer on its older Bluetooth LE path (BLEService / BLETrackClient),
// a device that can't be had here. It is a plain peripheral model: it keeps the tracks it holds and
// the files (routes, call/SMS notifications) it was sent, and offers the track GATT service
// 98B6DEF0-587D-47D1-9066-882EA5D8DD4B: DEF1 (write) takes requests, DEF2 (notify, CCCD 0x2902)
// carries the answers, DEF3 (write with response) takes route/notification files.
//   [1, long since]  -> track list: header [1,0,0,packets(2),size(4)], then [1,seq(2),17 data bytes]...
//                       data = JSON array of {"id","timestamp","type","filepath","size"} ("[]" if none)
//   [2, long id]     -> that track's bytes, same framing with command 2
//   DEF3 header [5,0,0,packets(2),size(4),type(2),timestamp(8)] then [5,idx(2),data...] whose payload
//                       is a 2-byte name length, the UTF-8 name and the file.
// The radio is Robolectric's Bluetooth shadows (the host's part, set up by the test): attach()
// gives the callback to put between the shadow GATT and the app's callback. Like a real stack it
// hands every callback to the app later on the main looper, never inside the app's own call.
package com.belleria.connect.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class X5EBleStandIn {

    public static final UUID SERVICE = UUID.fromString("98B6DEF0-587D-47D1-9066-882EA5D8DD4B");
    public static final UUID REQUEST = UUID.fromString("98B6DEF1-587D-47D1-9066-882EA5D8DD4B");
    public static final UUID NOTIFY = UUID.fromString("98B6DEF2-587D-47D1-9066-882EA5D8DD4B");
    public static final UUID FILE_IN = UUID.fromString("98B6DEF3-587D-47D1-9066-882EA5D8DD4B");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int PACKET_DATA = 17;

    /** A track the device holds. */
    public static final class Track {
        public final long id;
        public final long timestamp;
        public final int type;
        public final String fileName;
        public final byte[] data;

        Track(long id, long timestamp, int type, String fileName, byte[] data) {
            this.id = id;
            this.timestamp = timestamp;
            this.type = type;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A file the app sent over DEF3. */
    public static final class ReceivedFile {
        public final int type;
        public final long timestamp;
        public final String name;
        public final byte[] data;

        ReceivedFile(int type, long timestamp, String name, byte[] data) {
            this.type = type;
            this.timestamp = timestamp;
            this.name = name;
            this.data = data;
        }
    }

    private final String name;
    private final List<Track> tracks = new ArrayList<>();
    private final List<ReceivedFile> received = new ArrayList<>();
    private final List<byte[]> requests = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGattService service;
    private boolean notifying;
    // file transfer in progress on DEF3
    private ByteArrayOutputStream incoming;
    private int incomingSize;
    private int incomingType;
    private long incomingTimestamp;
    private int nextPacket;

    public X5EBleStandIn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void addTrack(long id, long timestamp, int type, String fileName, byte[] data) {
        tracks.add(new Track(id, timestamp, type, fileName, data));
    }

    public synchronized List<ReceivedFile> receivedFiles() {
        return new ArrayList<>(received);
    }

    /** The requests written to DEF1, in order. */
    public synchronized List<byte[]> requests() {
        return new ArrayList<>(requests);
    }

    /** The GATT service the device offers (a new one per connection). */
    public BluetoothGattService createService() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(REQUEST,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(notify);
        s.addCharacteristic(new BluetoothGattCharacteristic(FILE_IN,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service = s;
        notifying = false;
        incoming = null;
        return s;
    }

    /**
     * Returns the callback the GATT stack calls: it takes what the app wrote and passes each event
     * on to the app's callback later, on the main looper. The connection comes up right away.
     */
    public BluetoothGattCallback attach(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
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
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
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
                final List<byte[]> answer = written(c.getUuid(), c.getValue());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onCharacteristicWrite(g, c, status);
                    }
                });
                for (final byte[] packet : answer) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGattCharacteristic n = service.getCharacteristic(NOTIFY);
                            n.setValue(packet);
                            app.onCharacteristicChanged(g, n);
                        }
                    });
                }
            }
        };
    }

    /** Takes one write; returns the notifications it answers with. */
    private synchronized List<byte[]> written(UUID uuid, byte[] value) {
        List<byte[]> answer = new ArrayList<>();
        if (value == null || value.length == 0) return answer;
        if (REQUEST.equals(uuid)) {
            requests.add(value.clone());
            if (value.length < 9) return answer;
            long arg = ByteBuffer.wrap(value, 1, 8).getLong();
            if (value[0] == 1) {
                answer = frame(1, trackList(arg).getBytes(StandardCharsets.UTF_8));
            } else if (value[0] == 2) {
                for (Track t : tracks) {
                    if (t.id == arg) answer = frame(2, t.data);
                }
            }
        } else if (FILE_IN.equals(uuid) && value[0] == 5 && value.length >= 3) {
            fileInPacket(value);
        }
        if (!notifying) answer.clear();
        return answer;
    }

    private String trackList(long since) {
        JSONArray list = new JSONArray();
        try {
            for (Track t : tracks) {
                if (t.timestamp >= since) {
                    list.put(new JSONObject().put("id", t.id).put("timestamp", t.timestamp).put("type", t.type)
                            .put("filepath", t.fileName).put("size", t.data.length));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list.toString();
    }

    private static List<byte[]> frame(int cmd, byte[] data) {
        List<byte[]> packets = new ArrayList<>();
        int count = (data.length + PACKET_DATA - 1) / PACKET_DATA;
        packets.add(new byte[]{(byte) cmd, 0, 0, (byte) (count >> 8), (byte) count,
                (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        for (int seq = 1; seq <= count; seq++) {
            int from = (seq - 1) * PACKET_DATA;
            int len = Math.min(PACKET_DATA, data.length - from);
            byte[] p = new byte[3 + len];
            p[0] = (byte) cmd;
            p[1] = (byte) (seq >> 8);
            p[2] = (byte) seq;
            System.arraycopy(data, from, p, 3, len);
            packets.add(p);
        }
        return packets;
    }

    private void fileInPacket(byte[] p) {
        int idx = ((p[1] & 0xff) << 8) | (p[2] & 0xff);
        if (idx == 0 && p.length >= 19) {
            ByteBuffer b = ByteBuffer.wrap(p, 5, 14);
            incomingSize = b.getInt();
            incomingType = b.getShort() & 0xffff;
            incomingTimestamp = b.getLong();
            incoming = new ByteArrayOutputStream();
            nextPacket = 1;
            return;
        }
        if (incoming == null || idx != nextPacket) return; // out of order: dropped
        nextPacket++;
        incoming.write(p, 3, p.length - 3);
        if (incoming.size() >= incomingSize) {
            byte[] all = incoming.toByteArray();
            int nameLen = ((all[0] & 0xff) << 8) | (all[1] & 0xff);
            String fileName = new String(all, 2, nameLen, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(all, 2 + nameLen, incomingSize);
            received.add(new ReceivedFile(incomingType, incomingTimestamp, fileName, data));
            incoming = null;
        }
    }
}
