/*
 * Simulates the bike computer's side of the Bluetooth link so the app can run against it without
 * the hardware. Every value the app writes goes through the callback from attach to received,
 * which runs later on the main-thread handler. On the data and control channels, a request's
 * payload pieces are gathered per channel until the control-channel header arrives naming their
 * size. Only then does answer decode the payload and hand it to one handler per service. Each
 * handler changes the public state and replies through reply or confirm to send and notify, which
 * look up characteristics in the map that services() fills, so services() must run before any
 * reply. A long activity file goes out one part per acknowledgement from the app.
 */
package com.belleria.connect.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.melnevel.blelib.bean.Ble;
import com.melnevel.blelib.bean.Common;
import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.CyclingData;
import com.melnevel.blelib.bean.DevVerInfo;
import com.melnevel.blelib.bean.Firmware;
import com.melnevel.blelib.bean.Ins;
import com.melnevel.blelib.bean.LanguagePack;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.Sensor;
import com.melnevel.blelib.bean.Training;
import com.melnevel.blelib.pbfactory.BaseFactory;
import com.melnevel.blelib.pbfactory.ConfirmCommand;
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for the X2 bike computer (hardware; a device is not rebuilt). A plain peripheral that
 * advertises under its name with manufacturer data, offers the Generic Access service (Device Name)
 * and the four UART services the app talks to (data channels ca9e/ca7e/ca6e and the control
 * channel ca8e) and answers each protobuf request, decoded with the app's own generated classes and
 * framed like the app's requests (BaseFactory header, CRC8), from the state it keeps: its bond,
 * language, firmware version, units, user data, pages, alarms, sensors, workouts, routes and the
 * activity FIT files it holds; it keeps the route and workout files and the call and message
 * notifications it is sent. Told to update, it restarts into a Secure DFU bootloader that
 * receives and installs the new image.
 * <p>
 * The Bluetooth stack around it is the host's part: the host shows {@link #scanRecord()} to the
 * app's scans, offers {@link #services()} on the GATT connection the app opens, and installs
 * {@link #attach(BluetoothGatt, BluetoothGattCallback)} as that connection's callback so that the
 * device sees what the app writes and its notifications reach the app.
 */
public class StandInX2 {
    public static final UUID CONTROL_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca8e");
    private static final String[] DATA_SETS = {"ca9e", "ca7e", "ca6e"};
    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU_SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final UUID DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the host does for the device: the phone's system pairing. */
    public interface Host {
        void bond();

        /** The link drops as the device restarts. */
        void restart();
    }

    /** One activity the device holds: its FIT file, keyed by its start time. */
    public static class Activity {
        public final long timestamp;
        public final byte[] fit;

        public Activity(long timestamp, byte[] fit) {
            this.timestamp = timestamp;
            this.fit = fit;
        }
    }

    private final String name;
    private final byte[] manufacturerData;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Host host;

    // state
    private String bondedMember = null;
    private boolean bondedWithAnotherPhone = false;
    private int bleAppVersion = 100;
    private boolean inDfu = false;
    // bootloader: the init packet and image received, the object being written
    private byte[] initPacket = new byte[0];
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream dfuObject = new ByteArrayOutputStream();
    private int dfuObjectType;
    /** The application image the last update installed. */
    public byte[] firmware = new byte[0];
    public Config.LANGUAGE_TYPE language = Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_ENGLISH;
    public final List<Config.LANGUAGE_TYPE> installedLanguagePacks = new ArrayList<>();
    public final Map<Config.UNIT_ITEM, Config.UNIT_TYPE> units = new LinkedHashMap<>();
    public Config.user_data_msg userData;
    public final List<Config.page_msg> pages = new ArrayList<>();
    public Config.alarm_msg alarms;
    public final List<Activity> activities = new ArrayList<>();
    public final List<Sensor.sensor_data_message> sensors = new ArrayList<>();
    public final List<Training.training_list_message> workouts = new ArrayList<>();
    public final List<RoutePlan.route_plan_info_message> routes = new ArrayList<>();
    /** The call and message notifications it was sent, as it shows them. */
    public final List<Ins.ins_msg> notifications = new ArrayList<>();
    /** The route and workout files it was sent, by route id or workout name. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();

    // link
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> incoming = new HashMap<>();
    private String lastDataSet = "ca9e";
    private List<byte[][]> pendingParts = null;
    private TransmitCompleteCommand pendingHeader = null;
    public final List<String> requestLog = new ArrayList<>();

    public StandInX2(String name, byte[] manufacturerData) {
        this.name = name;
        this.manufacturerData = manufacturerData;
        for (Config.UNIT_ITEM item : new Config.UNIT_ITEM[]{Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE,
                Config.UNIT_ITEM.enum_UNIT_ITEM_ELEVATION, Config.UNIT_ITEM.enum_UNIT_ITEM_TEMPERATURE,
                Config.UNIT_ITEM.enum_UNIT_ITEM_WEIGHT}) {
            units.put(item, Config.UNIT_TYPE.enum_UNIT_TYPE_METRIC);
        }
        installedLanguagePacks.add(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_ENGLISH);
        // its alarms, all off: ride time (s) and distance (m) have a maximum only; heart rate, cadence, power a range
        int[][] limits = {{3600}, {50000}, {100, 180}, {60, 100}, {100, 250}};
        Config.alarm_msg.Builder alarm = Config.alarm_msg.newBuilder();
        for (int type = 1; type <= 5; type++) {
            int[] l = limits[type - 1];
            Config.alarm_params_set_msg.Builder a = Config.alarm_params_set_msg.newBuilder()
                    .setAlarmType(Config.ALARM_TYPE.forNumber(type)).setValueMax(l[l.length - 1]).setStatus(0);
            alarm.addSetMsg(l.length > 1 ? a.setValueMin(l[0]) : a);
        }
        alarms = alarm.build();
        userData = Config.user_data_msg.newBuilder().setWeight(700)
                .setSectionData(Config.section_data_msg.newBuilder().setFTP(200)
                        .addAllHrm(Arrays.asList(100, 120, 140, 160, 180, 190))
                        .addAllPower(Arrays.asList(110, 150, 180, 210, 240, 300))).build();
    }

    /** The name it advertises: its own, or with "_U" while its DFU bootloader runs. */
    public String getName() {
        return inDfu ? name + "_U" : name;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    public void setFirmwareVersion(int version) {
        bleAppVersion = version;
    }

    /** The device was bonded with someone else's phone: it answers bond status 2. */
    public void bondWithAnotherPhone() {
        bondedWithAnotherPhone = true;
    }

    public String getBondedMember() {
        return bondedMember;
    }

    /** Advertising data: flags, complete local name and manufacturer specific data (AD 0xFF). */
    public byte[] scanRecord() {
        byte[] n = getName().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(n.length + 1); out.write(0x09); out.write(n, 0, n.length);
        out.write(manufacturerData.length + 1); out.write(0xFF); out.write(manufacturerData, 0, manufacturerData.length);
        return out.toByteArray();
    }

    /** The GATT services the device offers: the control UART service and the three data ones. */
    public List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        BluetoothGattService gap = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gap.addCharacteristic(new BluetoothGattCharacteristic(DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        list.add(gap);
        if (inDfu) {
            // the bootloader offers the Secure DFU service: control point (write, notify) and packet
            BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic cp = new BluetoothGattCharacteristic(DFU_CONTROL,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            cp.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            dfu.addCharacteristic(cp);
            dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            for (BluetoothGattCharacteristic c : dfu.getCharacteristics()) chars.put(c.getUuid(), c);
            list.add(dfu);
            return list;
        }
        list.add(uart("ca8e"));
        for (String set : DATA_SETS) list.add(uart(set));
        return list;
    }

    /** Notifiable characteristics of {@link #services()} (the host allows notifications on them). */
    public List<BluetoothGattCharacteristic> notifiable() {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattCharacteristic c : chars.values()) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) list.add(c);
        }
        return list;
    }

    private BluetoothGattService uart(String set) {
        BluetoothGattService s = new BluetoothGattService(uuid("0001", set), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(uuid("0002", set),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(uuid("0003", set),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(rx);
        s.addCharacteristic(tx);
        chars.put(rx.getUuid(), rx);
        chars.put(tx.getUuid(), tx);
        return s;
    }

    private static UUID uuid(String kind, String set) {
        return UUID.fromString("6e40" + kind + "-b5a3-f393-e0a9-e50e24dc" + set);
    }

    private static String setOf(UUID u) {
        String s = u.toString();
        return s.substring(s.length() - 4);
    }

    /**
     * Joins the device to the connection the app opened: the returned callback passes everything on
     * to the app's callback and, for each write, lets the device read it.
     */
    public BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        this.gatt = gatt;
        this.app = appCallback;
        incoming.clear();
        pendingParts = null;
        pendingHeader = null;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
                app.onCharacteristicRead(g, c, v, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final UUID id = c.getUuid();
                final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                // queued before the app's callback, which may already write the next piece
                handler.post(() -> received(id, value));
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // the device's write response comes over the air, after the write call returned
                handler.post(() -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) {
                app.onDescriptorRead(g, d, status, v);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int status) {
                app.onPhyUpdate(g, tx, rx, status);
            }

            @Override
            public void onPhyRead(BluetoothGatt g, int tx, int rx, int status) {
                app.onPhyRead(g, tx, rx, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt g, int status) {
                app.onReliableWriteCompleted(g, status);
            }

            @Override
            public void onServiceChanged(BluetoothGatt g) {
                app.onServiceChanged(g);
            }
        };
    }

    // ---------------------------------------------------------------- receiving

    private void received(UUID id, byte[] value) {
        if (DFU_PACKET.equals(id)) {
            // Packet writes are only appended, and no packet receipt notification is ever sent. A
            // Secure DFU bootloader, once the app sets a receipt interval with op 0x02, sends a
            // checksum response with offset and CRC after every that many packets.
            dfuObject.write(value, 0, value.length);
            return;
        }
        if (DFU_CONTROL.equals(id)) {
            bootloader(value);
            return;
        }
        String set = setOf(id);
        if (!"ca8e".equals(set)) {
            // a piece of a request's protobuf payload on one of the data channels
            ByteArrayOutputStream buf = incoming.get(set);
            if (buf == null) incoming.put(set, buf = new ByteArrayOutputStream());
            buf.write(value, 0, value.length);
            lastDataSet = set;
            answerWhenComplete(set);
            return;
        }
        if (value.length < 20) return;
        if (value[0] == 0x02) {
            // the app's acknowledgement: the next part of a file being sent, if any
            if (pendingParts != null && !pendingParts.isEmpty()) {
                byte[][] part = pendingParts.remove(0);
                send(part[0], part[1], part[2]);
            }
            return;
        }
        // the header comes first and names the payload's size; the payload follows on a data channel
        pendingHeader = new TransmitCompleteCommand(value);
        answerWhenComplete(lastDataSet);
    }

    private void answerWhenComplete(String set) {
        ByteArrayOutputStream buf = incoming.get(set);
        int size = buf == null ? 0 : buf.size();
        if (pendingHeader == null || size < pendingHeader.getDataSize()) return;
        TransmitCompleteCommand header = pendingHeader;
        pendingHeader = null;
        byte[] payload = new byte[0];
        if (header.getDataSize() > 0) {
            payload = buf.toByteArray();
            buf.reset();
        }
        try {
            answer(header, payload);
        } catch (Exception e) {
            requestLog.add("garbled: " + e);
        }
    }

    /**
     * The Secure DFU bootloader's control point: select, create, checksum and execute of command
     * (init packet) and data objects, each answered with 0x60, the op code and status 1. Its init
     * packet is the stand-in's own: the image size and the new firmware version (two LE int32).
     * Once the whole image is executed it installs it and restarts as the X2 it was.
     */
    private void bootloader(byte[] v) {
        // Every op code is answered with status 1 (success), including any this switch does not
        // handle; a Secure DFU bootloader answers an op code it does not know with status 2 (op
        // code not supported).
        ByteBuffer r = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x60).put(v[0]).put((byte) 1);
        boolean installed = false;
        switch (v[0]) {
            case 0x06: { // select: max object size, then offset and CRC32 of what is held
                byte[] held = v[1] == 1 ? initPacket : image.toByteArray();
                r.putInt(4096).putInt(held.length).putInt(crc(held));
                break;
            }
            // The object size in the create request is ignored here; a Secure DFU bootloader
            // checks it against the maximum object size it reported and refuses a larger one with
            // an error status.
            case 0x01: // create
                dfuObjectType = v[1];
                dfuObject.reset();
                break;
            case 0x03: { // checksum of the object type's bytes so far
                byte[] held = dfuObjectType == 1 ? dfuObject.toByteArray() : concat(image.toByteArray(), dfuObject.toByteArray());
                r.putInt(held.length).putInt(crc(held));
                break;
            }
            case 0x04: // execute
                if (dfuObjectType == 1) {
                    // Any bytes are accepted as the init packet here; a Secure DFU bootloader
                    // validates the init packet when it is executed and answers an error status
                    // for one it rejects.
                    initPacket = dfuObject.toByteArray();
                } else {
                    image.write(dfuObject.toByteArray(), 0, dfuObject.size());
                    ByteBuffer init = ByteBuffer.wrap(initPacket).order(ByteOrder.LITTLE_ENDIAN);
                    // Only the received size is compared before installing; a Secure DFU
                    // bootloader also verifies the whole image against the hash its init packet
                    // carries before it activates it.
                    if (initPacket.length >= 8 && image.size() >= init.getInt(0)) {
                        firmware = image.toByteArray();
                        bleAppVersion = init.getInt(4);
                        installed = true;
                    }
                }
                dfuObject.reset();
                break;
        }
        notify(chars.get(DFU_CONTROL), Arrays.copyOf(r.array(), r.position()));
        if (installed) {
            inDfu = false;
            initPacket = new byte[0];
            image.reset();
            // it resets after the response; the phone sees the link drop a moment later
            if (host != null) handler.postDelayed(host::restart, 1000);
        }
    }

    private static int crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return (int) crc.getValue();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private void answer(TransmitCompleteCommand header, byte[] payload) throws Exception {
        int service = header.getMainService();
        if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_BLE.getNumber()) {
            answerBle(Ble.ble_msg.parseFrom(payload));
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_VER_INFO.getNumber()) {
            requestLog.add("version");
            DevVerInfo.dev_ver_info_msg reply = DevVerInfo.dev_ver_info_msg.newBuilder()
                    .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_VER_INFO)
                    .setOperateType(DevVerInfo.OPERATE_TYPE.enum_OPERATE_TYPE_SEND)
                    .setVersionMessage(DevVerInfo.version_msg.newBuilder().setBleAppVer(bleAppVersion)).build();
            reply(Common.service_type_index.enum_SERVICE_TYPE_INDEX_DEV_VER_INFO, 0xFF,
                    DevVerInfo.OPERATE_TYPE.enum_OPERATE_TYPE_SEND.getNumber(), reply.toByteArray());
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA.getNumber()) {
            answerCyclingData(CyclingData.cycling_data_msg.parseFrom(payload));
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG.getNumber()) {
            answerConfig(Config.config_msg.parseFrom(payload));
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE.getNumber()) {
            answerLanguagePack(LanguagePack.language_pack_msg.parseFrom(payload));
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_FIRMWARE.getNumber()) {
            Firmware.firmware_msg msg = Firmware.firmware_msg.parseFrom(payload);
            requestLog.add("firmware " + msg.getFirmwareOperateType().name());
            boolean enter = msg.getFirmwareOperateType() == Firmware.FIRMWARE_OPERATE_TYPE.enum_FIRMWARE_OPERATE_TYPE_BLE_UPDATE;
            confirm(Common.service_type_index.enum_SERVICE_TYPE_INDEX_FIRMWARE, 0xFF, msg.getFirmwareOperateType().getNumber(),
                    enter ? 0 : 1);
            // the device restarts into its DFU bootloader, which advertises as "<name>_U"
            if (enter) inDfu = true;
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR.getNumber()) {
            answerSensor(Sensor.sensor_message.parseFrom(payload));
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING.getNumber()) {
            answerTraining(Training.training_message.parseFrom(payload), header.getEndType() == 3);
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.getNumber()) {
            answerRoutePlan(RoutePlan.route_plan_data_msg.parseFrom(payload), header.getEndType() == 3);
        } else if (service == Common.service_type_index.enum_SERVICE_TYPE_INDEX_INS.getNumber()) {
            Ins.ins_msg msg = Ins.ins_msg.parseFrom(payload);
            requestLog.add("ins " + msg.getInsOperateType().name());
            notifications.add(msg);
            confirm(Common.service_type_index.enum_SERVICE_TYPE_INDEX_INS, msg.getInsServiceType().getNumber(),
                    msg.getInsOperateType().getNumber(), 0);
        } else {
            requestLog.add("unanswered service " + service);
        }
    }

    private void answerBle(Ble.ble_msg msg) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_BLE;
        int op = msg.getBleOperateType().getNumber();
        requestLog.add("ble " + msg.getBleOperateType().name());
        switch (msg.getBleOperateType()) {
            case enum_BLE_OPERATE_TYPE_BOND_INFO: {
                int status = bondedWithAnotherPhone ? 2 : (bondedMember == null ? 0 : 1);
                Ble.ble_data_message.Builder data = Ble.ble_data_message.newBuilder().setStatus(status)
                        .setMemberId(bondedMember == null ? "" : bondedMember);
                reply(svc, 0xFF, op, Ble.ble_msg.newBuilder().setServiceType(svc)
                        .setBleOperateType(msg.getBleOperateType()).addBleDataMsg(data).build().toByteArray());
                break;
            }
            case enum_BLE_OPERATE_TYPE_BOND_REQ:
                confirm(svc, 0xFF, op, bondedWithAnotherPhone ? 1 : 0);
                if (!bondedWithAnotherPhone) {
                    bondedMember = "";
                    // the phone's pairing that the request starts completes a moment after the reply
                    if (host != null) handler.postDelayed(host::bond, 1000);
                }
                break;
            case enum_BLE_OPERATE_TYPE_CONNECT_STATUS: {
                boolean ok = !bondedWithAnotherPhone && bondedMember != null && msg.getBleDataMsgCount() > 0;
                if (ok) bondedMember = msg.getBleDataMsg(0).getMemberId();
                confirm(svc, 0xFF, op, ok ? 0 : 1);
                break;
            }
            case enum_BLE_OPERATE_TYPE_UNBOND:
                bondedMember = null;
                confirm(svc, 0xFF, op, 0);
                break;
        }
    }

    private void answerCyclingData(CyclingData.cycling_data_msg msg) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA;
        requestLog.add("cycling " + msg.getCyclingDataOperateType().name());
        switch (msg.getCyclingDataOperateType()) {
            case enum_CYCLING_DATA_OPERATE_TYPE_LIST_GET: {
                CyclingData.cycling_data_msg.Builder reply = CyclingData.cycling_data_msg.newBuilder()
                        .setServiceType(svc)
                        .setCyclingDataOperateType(CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_SEND);
                for (Activity a : activities) {
                    reply.addCyclingDataFileFlagMsg(CyclingData.cycling_data_file_flag_message.newBuilder()
                            .setTimestamp(a.timestamp).setFileSize(a.fit.length));
                }
                reply(svc, 0xFF, CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_LIST_SEND.getNumber(),
                        reply.build().toByteArray());
                break;
            }
            case enum_CYCLING_DATA_OPERATE_TYPE_FILE_GET: {
                long id = msg.getCyclingDataFileFlagMsg(0).getTimestamp();
                Activity found = null;
                for (Activity a : activities) if (a.timestamp == id) found = a;
                if (found == null) {
                    confirm(svc, 0xFF, msg.getCyclingDataOperateType().getNumber(), 1);
                    break;
                }
                // the file goes out in parts of up to 4 KiB; each next part follows the app's ack
                List<byte[][]> parts = new ArrayList<>();
                int op = CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_SEND.getNumber();
                for (int from = 0; from < found.fit.length; from += 4096) {
                    int to = Math.min(found.fit.length, from + 4096);
                    byte[] part = CyclingData.cycling_data_msg.newBuilder().setServiceType(svc)
                            .setCyclingDataOperateType(CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_SEND)
                            .addCyclingDataFileFlagMsg(CyclingData.cycling_data_file_flag_message.newBuilder()
                                    .setTimestamp(id).setFileSize(found.fit.length))
                            .setFileContent(ByteString.copyFrom(found.fit, from, to - from)).build().toByteArray();
                    byte[] header = header(svc, 0xFF, op, part);
                    if (to == found.fit.length) {
                        header[10] = 0x03;
                        header = BaseFactory.Companion.updateCRC(header);
                    }
                    parts.add(new byte[][]{dataTx(svc), part, header});
                }
                byte[][] first = parts.remove(0);
                pendingParts = parts;
                send(first[0], first[1], first[2]);
                break;
            }
            case enum_CYCLING_DATA_OPERATE_TYPE_FILE_DEL: {
                boolean removed = false;
                for (CyclingData.cycling_data_file_flag_message f : msg.getCyclingDataFileFlagMsgList()) {
                    for (int i = activities.size() - 1; i >= 0; i--) {
                        if (activities.get(i).timestamp == f.getTimestamp()) {
                            activities.remove(i);
                            removed = true;
                        }
                    }
                }
                confirm(svc, 0xFF, msg.getCyclingDataOperateType().getNumber(), removed ? 0 : 1);
                break;
            }
            default:
                confirm(svc, 0xFF, msg.getCyclingDataOperateType().getNumber(), 1);
        }
    }

    private void answerConfig(Config.config_msg msg) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG;
        Config.CONFIG_SERVICE_TYPE type = msg.getConfigSeviceType();
        requestLog.add("config " + type.name() + " " + msg.getConfigOperateType().name());
        if (msg.getConfigOperateType() == Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SET) {
            switch (type) {
                case enum_CONFIG_SERVICE_TYPE_USER:
                    userData = msg.getUserDataMessage();
                    break;
                case enum_CONFIG_SERVICE_TYPE_UNIT:
                    for (Config.unit_msg u : msg.getUnitMessageList()) units.put(u.getUnitItem(), u.getUnitType());
                    break;
                case enum_CONFIG_SERVICE_TYPE_PAGE:
                    pages.clear();
                    pages.addAll(msg.getPageMessageList());
                    break;
                case enum_CONFIG_SERVICE_TYPE_LANG: {
                    Config.LANGUAGE_TYPE wanted = msg.getLanguageMessage().getCurLanguage();
                    if (!installedLanguagePacks.contains(wanted)) {
                        confirm(svc, type.getNumber(), msg.getConfigOperateType().getNumber(), 1);
                        return;
                    }
                    language = wanted;
                    break;
                }
                case enum_CONFIG_SERVICE_TYPE_ALARM: {
                    // each alarm sent replaces the one of its type
                    Config.alarm_msg.Builder kept = alarms.toBuilder();
                    for (Config.alarm_params_set_msg a : msg.getAlarmMessage(0).getSetMsgList()) {
                        for (int i = 0; i < kept.getSetMsgCount(); i++) {
                            if (kept.getSetMsg(i).getAlarmType() == a.getAlarmType()) kept.setSetMsg(i, a);
                        }
                    }
                    alarms = kept.build();
                    break;
                }
                default:
                    confirm(svc, type.getNumber(), msg.getConfigOperateType().getNumber(), 1);
                    return;
            }
            confirm(svc, type.getNumber(), msg.getConfigOperateType().getNumber(), 0);
            return;
        }
        // reads: languages and alarms come back as GET, the others as SEND
        Config.config_msg.Builder reply = Config.config_msg.newBuilder().setServiceType(svc).setConfigSeviceType(type);
        Config.CONFIG_OPERATE_TYPE op = Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND;
        switch (type) {
            case enum_CONFIG_SERVICE_TYPE_USER:
                reply.setUserDataMessage(userData);
                break;
            case enum_CONFIG_SERVICE_TYPE_UNIT:
                for (Map.Entry<Config.UNIT_ITEM, Config.UNIT_TYPE> e : units.entrySet()) {
                    reply.addUnitMessage(Config.unit_msg.newBuilder().setUnitItem(e.getKey()).setUnitType(e.getValue()));
                }
                break;
            case enum_CONFIG_SERVICE_TYPE_PAGE:
                reply.addAllPageMessage(pages).setPageStatusMessage(Config.cur_page_status_msg.newBuilder().build());
                break;
            case enum_CONFIG_SERVICE_TYPE_LANG:
                op = Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET;
                reply.setLanguageMessage(Config.language_msg.newBuilder().setCurLanguage(language)
                        .addAllSupportedLanguage(installedLanguagePacks));
                break;
            case enum_CONFIG_SERVICE_TYPE_ALARM:
                op = Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_GET;
                reply.addAlarmMessage(alarms);
                break;
            default:
                confirm(svc, type.getNumber(), msg.getConfigOperateType().getNumber(), 1);
                return;
        }
        reply.setConfigOperateType(op);
        reply(svc, type.getNumber(), op.getNumber(), reply.build().toByteArray());
    }

    private void answerSensor(Sensor.sensor_message msg) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_SENSOR;
        requestLog.add("sensor " + msg.getSensorOperateType().name());
        int op = msg.getSensorOperateType().getNumber();
        if (msg.getSensorOperateType() == Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_GET) {
            int send = Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SEND.getNumber();
            reply(svc, 0xFF, send, Sensor.sensor_message.newBuilder().setServiceType(svc)
                    .setSensorOperateType(Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SEND)
                    .addAllSensorDataMsg(sensors).build().toByteArray());
            return;
        }
        boolean found = false;
        for (Sensor.sensor_data_message m : msg.getSensorDataMsgList()) {
            for (int i = sensors.size() - 1; i >= 0; i--) {
                if (!sensors.get(i).getSensorKey().equals(m.getSensorKey())) continue;
                found = true;
                if (msg.getSensorOperateType() == Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_DEL) sensors.remove(i);
                else if (msg.getSensorOperateType() == Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_SET) sensors.set(i, m);
                else if (msg.getSensorOperateType() == Sensor.SENSOR_OPERATE_TYPE.enum_SENSOR_OPERATE_TYPE_CONNECT) {
                    sensors.set(i, sensors.get(i).toBuilder()
                            .setSensorStatusType(Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED).build());
                }
            }
        }
        confirm(svc, 0xFF, op, found ? 0 : 1);
    }

    /** A file arrives in parts; the header of the last one ends the transfer (end type 3). */
    private byte[] uploadPart(com.google.protobuf.ByteString part, boolean last) {
        upload.write(part.toByteArray(), 0, part.size());
        if (!last) return null;
        byte[] file = upload.toByteArray();
        upload.reset();
        return file;
    }

    private void answerTraining(Training.training_message msg, boolean last) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_TRAINING;
        Training.TRAINING_SUB_OPERATE_TYPE sub = msg.getTrainingSubOperateType();
        requestLog.add("training " + sub.name());
        Training.training_message.Builder reply = Training.training_message.newBuilder().setServiceType(svc)
                .setOperateType(msg.getOperateType()).setTrainingSubOperateType(sub);
        int status = 0;
        switch (sub) {
            case enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST_NUM:
                reply.setTrainingListGetMsg(Common.file_list_get_message.newBuilder().setFileNum(workouts.size()));
                break;
            case enum_TRAINING_SUB_OPERATE_TYPE_GET_LIST: {
                Common.file_list_get_message range = msg.getTrainingListGetMsg();
                for (int i = range.getFileIndexStart(); i <= range.getFileIndexEnd() && i < workouts.size(); i++) {
                    reply.addTrainingListMsg(workouts.get(i));
                }
                break;
            }
            case enum_TRAINING_SUB_OPERATE_TYPE_ADD_FILE: {
                Training.training_data_message d = msg.getTrainingDataMsg();
                byte[] file = uploadPart(d.getFileContent(), last);
                if (file != null) {
                    files.put(d.getFileName(), file);
                    workouts.add(Training.training_list_message.newBuilder().setFileName(d.getFileName())
                            .setTrainingPeriod(d.getTrainingPeriod()).build());
                }
                break;
            }
            case enum_TRAINING_SUB_OPERATE_TYPE_DEL_FILE:
                for (Training.training_list_message m : msg.getTrainingListMsgList()) {
                    status = workouts.remove(m) ? status : 1;
                }
                break;
            default:
                status = 1;
        }
        if (sub == Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_DEL_FILE
                || sub == Training.TRAINING_SUB_OPERATE_TYPE.enum_TRAINING_SUB_OPERATE_TYPE_ADD_FILE || status != 0) {
            send(null, null, new ConfirmCommand((byte) svc.getNumber(), (byte) 0xFF, (byte) msg.getOperateType().getNumber(),
                    (byte) sub.getNumber(), (byte) status, (byte) 0).getByte());
            return;
        }
        // training replies carry their sub operation in the header's second operation byte
        byte[] payload = reply.build().toByteArray();
        byte[] header = header(svc, 0xFF, msg.getOperateType().getNumber(), payload);
        header[5] = (byte) sub.getNumber();
        send(dataTx(svc), payload, BaseFactory.Companion.updateCRC(header));
    }

    private void answerRoutePlan(RoutePlan.route_plan_data_msg msg, boolean last) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN;
        RoutePlan.ROUTE_PLAN_OPERATE_TYPE op = msg.getRoutePlanOperateType();
        requestLog.add("route " + op.name());
        RoutePlan.route_plan_data_msg.Builder reply = RoutePlan.route_plan_data_msg.newBuilder().setServiceType(svc);
        switch (op) {
            case enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET:
                reply.setRoutePlanOperateType(op)
                        .setRouteListGetMsg(Common.file_list_get_message.newBuilder().setFileNum(routes.size()));
                reply(svc, 0xFF, op.getNumber(), reply.build().toByteArray());
                break;
            case enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET: {
                Common.file_list_get_message range = msg.getRouteListGetMsg();
                for (int i = range.getFileIndexStart(); i <= range.getFileIndexEnd() && i < routes.size(); i++) {
                    reply.addRoutePlanInfoMsg(routes.get(i));
                }
                RoutePlan.ROUTE_PLAN_OPERATE_TYPE send = RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND;
                reply(svc, 0xFF, send.getNumber(), reply.setRoutePlanOperateType(send).build().toByteArray());
                break;
            }
            case enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND: {
                byte[] file = uploadPart(msg.getFileContent(), last);
                if (file != null) {
                    RoutePlan.route_plan_info_message info = msg.getRoutePlanInfoMsg(0);
                    files.put(String.valueOf(info.getId()), file);
                    routes.add(info);
                }
                confirm(svc, 0xFF, op.getNumber(), 0);
                break;
            }
            case enum_ROUTE_PLAN_OPERATE_TYPE_FILE_DEL:
            case enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL: {
                boolean removed = false;
                for (RoutePlan.route_plan_info_message m : msg.getRoutePlanInfoMsgList()) {
                    for (int i = routes.size() - 1; i >= 0; i--) {
                        if (routes.get(i).getId() == m.getId()) removed = routes.remove(i) != null;
                    }
                }
                confirm(svc, 0xFF, op.getNumber(), removed ? 0 : 1);
                break;
            }
            default:
                confirm(svc, 0xFF, op.getNumber(), 1);
        }
    }

    private void answerLanguagePack(LanguagePack.language_pack_msg msg) {
        Common.service_type_index svc = Common.service_type_index.enum_SERVICE_TYPE_INDEX_LANGUAGE;
        requestLog.add("language " + msg.getLanguageSubOperate().name());
        LanguagePack.language_pack_msg.Builder reply = LanguagePack.language_pack_msg.newBuilder()
                .setServiceType(svc).setOperateType(msg.getOperateType()).setLanguageSubOperate(msg.getLanguageSubOperate());
        if (msg.getLanguageSubOperate() == LanguagePack.LANGUAGE_PACK_SUB_OPERATE_TYPE.enum_LANG_SUB_OPERATE_TYPE_ADD_PACK) {
            for (LanguagePack.language_pack_info_msg info : msg.getLanguagePackInfoMessageList()) {
                if (!installedLanguagePacks.contains(info.getLanguageType())) installedLanguagePacks.add(info.getLanguageType());
            }
        }
        for (Config.LANGUAGE_TYPE t : installedLanguagePacks) {
            reply.addLanguagePackInfoMessage(LanguagePack.language_pack_info_msg.newBuilder().setLanguageType(t));
        }
        byte[] payload = reply.build().toByteArray();
        byte[] header = header(svc, 0xFF, msg.getOperateType().getNumber(), payload);
        header[5] = (byte) msg.getLanguageSubOperate().getNumber();
        send(dataTx(svc), payload, BaseFactory.Companion.updateCRC(header));
    }

    // ---------------------------------------------------------------- sending

    /** A reply with a payload: the payload on the service's data channel, then the header. */
    private void reply(Common.service_type_index svc, int second, int op, byte[] payload) {
        send(dataTx(svc), payload, header(svc, second, op, payload));
    }

    /** A reply without payload: a confirmation frame with its status on the control channel. */
    private void confirm(Common.service_type_index svc, int second, int op, int status) {
        send(null, null, new ConfirmCommand((byte) svc.getNumber(), (byte) second, (byte) op, (byte) 0xFF,
                (byte) status, (byte) 0).getByte());
    }

    /** The 20-byte header, framed by the app's own factory base (version, service, op, size, CRC8). */
    private static byte[] header(Common.service_type_index svc, int second, int op, byte[] payload) {
        Framer f = new Framer(svc, payload);
        f.setSecondServiceType((byte) second);
        f.setSecondOperateType((byte) op);
        return f.confirmCommandByteArray();
    }

    private static class Framer extends BaseFactory {
        private final Common.service_type_index svc;

        Framer(Common.service_type_index svc, byte[] payload) {
            this.svc = svc;
            setData(payload);
        }

        @Override
        public Common.service_type_index getMainServiceType() {
            return svc;
        }
    }

    /** The data channel a service's replies use (the app's containers are split the same way). */
    private byte[] dataTx(Common.service_type_index svc) {
        String set;
        switch (svc) {
            case enum_SERVICE_TYPE_INDEX_CYCLING_DATA:
            case enum_SERVICE_TYPE_INDEX_LOG:
                set = "ca7e";
                break;
            case enum_SERVICE_TYPE_INDEX_ROUTE_PLAN:
            case enum_SERVICE_TYPE_INDEX_TRAINING:
            case enum_SERVICE_TYPE_INDEX_LANGUAGE:
                set = "ca6e";
                break;
            default:
                set = "ca9e";
        }
        return set.getBytes(StandardCharsets.US_ASCII);
    }

    private void send(byte[] dataSet, byte[] payload, byte[] header) {
        if (app == null) return;
        if (payload != null) {
            BluetoothGattCharacteristic tx = chars.get(uuid("0003", new String(dataSet, StandardCharsets.US_ASCII)));
            for (int from = 0; from < payload.length; from += 20) {
                notify(tx, Arrays.copyOfRange(payload, from, Math.min(payload.length, from + 20)));
            }
        }
        notify(chars.get(uuid("0003", "ca8e")), header);
    }

    private void notify(BluetoothGattCharacteristic c, byte[] value) {
        handler.post(() -> {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        });
    }
}
