/*
 * Drives an IGPDeviceManager under Robolectric with a simulated remote device and two hand-built
 * characteristics: rx, which is writable and is passed with control replies, and tx, which only
 * notifies and is passed with data notifications. setUp registers one idle TaskContainer under rx
 * and a callback that records unit and team replies into lists the tests read back. The request
 * test builds a frame with a pbfactory factory, checks the header bytes, and cuts a payload with
 * SendDataSplitter. Reply tests deliver the payload through onDataTxReceived before the header
 * through onControlTxReceived. Queue tests put WriteOperations in the container queue, call
 * drive(), and answer with ConfirmCommand frames.
 */
package com.melnevel.blelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import com.belleria.connect.device.ble.x2.X2Callback;
import com.melnevel.blelib.bean.Common;
import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.CyclingData;
import com.melnevel.blelib.device.computer.igs520.IGS520Version1;
import com.melnevel.blelib.bean.RoutePlan;
import com.melnevel.blelib.bean.TeamInfo;
import com.melnevel.blelib.pbfactory.ComputerConfigureServiceFactory;
import com.melnevel.blelib.pbfactory.ConfirmCommand;
import com.melnevel.blelib.pbfactory.CyclingDataServiceFactory;
import com.melnevel.blelib.pbfactory.TransmitCompleteCommand;
import com.melnevel.blelib.utils.CRC8;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Pair;
import kotlin.Unit;
import no.nordicsemi.android.ble.data.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The X2 link as IGPDeviceManager runs it: requests built by the pbfactory factories, framed with
 * the 20-byte control header and split for the writes; replies parsed back into their message
 * and handed to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class X2LinkTest {

    private IGPDeviceManager manager;
    private BluetoothDevice device;
    private BluetoothGattCharacteristic rx;
    private BluetoothGattCharacteristic tx;
    /**
     * Each onReadUnit call appends one list, so the size of this list is the number of callbacks
     * and each element is one reply's units.
     */
    private final List<List<Config.unit_msg>> unitReplies = new ArrayList<>();
    /**
     * Each onSendTeamInformation call appends its status, so a test can check both how many calls
     * came and what each one reported.
     */
    private final List<Boolean> teamReplies = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // getRemoteDevice needs a well-formed MAC address string; any such address works here
        // because nothing connects to it.
        device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("00:11:22:33:44:55");
        manager = new IGPDeviceManager(context);
        manager.setIGPDeviceType(new IGS520Version1());
        rx = new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        manager.setMRxCharacteristic(rx);
        manager.setMTxCharacteristic(tx);
        // The container is registered under rx, which is the key every test later uses to look it
        // up. Its ByteArrayOutputStream is the buffer that the unit-reply test expects to be empty
        // once a reply has been handled.
        manager.getTaskContainers().put(rx, manager.new TaskContainer(WriteCommand.IDLE,
                new ConcurrentLinkedQueue<>(), null, new ByteArrayOutputStream(), true));
        // Only the two callbacks the tests assert on are overridden.
        manager.setReceivedCallback(new X2Callback() {
            @Override
            public void onReadUnit(@NonNull BluetoothDevice d, @NonNull List<Config.unit_msg> units) {
                unitReplies.add(units);
            }

            @Override
            public void onSendTeamInformation(@NonNull BluetoothDevice d, boolean readStatus) {
                teamReplies.add(readStatus);
            }
        });
    }

    @Test
    public void requestIsFramedWithServiceTypeAndCrc8AndSplitInto20ByteWrites() throws Exception {
        CyclingData.cycling_data_file_flag_message flag =
                CyclingData.cycling_data_file_flag_message.newBuilder().setTimestamp(1000000123L).build();
        // getMessage returns the protobuf payload first and the 20-byte control header second. The
        // null arguments are left unused for a FILE_GET request.
        Pair<byte[], byte[]> request = new CyclingDataServiceFactory().getMessage(
                CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_GET,
                new CyclingData.cycling_data_file_flag_message[]{flag}, null, null, null);
        byte[] payload = request.getFirst();
        byte[] header = request.getSecond();

        // the payload is the protobuf request itself
        CyclingData.cycling_data_msg msg = CyclingData.cycling_data_msg.parseFrom(payload);
        assertEquals(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA, msg.getServiceType());
        assertEquals(1000000123L, msg.getCyclingDataFileFlagMsg(0).getTimestamp());

        // the 20-byte control header
        assertEquals(20, header.length);
        // The header layout these checks fix is: byte 0 is 0x01; byte 1 is the service type; byte
        // 2 is 0xFF; byte 4 is the operate type; bytes 7-8 hold the payload length, high byte
        // first; byte 9 is the CRC8 of the payload; byte 10 is 0x01; byte 19 is the CRC8 of the
        // header.
        assertEquals(0x01, header[0]);
        assertEquals(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CYCLING_DATA.getNumber(), header[1]);
        assertEquals((byte) 0xFF, header[2]);
        assertEquals(CyclingData.CYCLING_DATA_OPERATE_TYPE.enum_CYCLING_DATA_OPERATE_TYPE_FILE_GET.getNumber(), header[4]);
        // The & 0xFF reads each byte as 0..255, not as a signed value. For a 300-byte payload,
        // byte 7 is 1 and byte 8 is 44, giving 256 + 44 = 300. For a 200-byte payload, byte 8
        // holds (byte) -56, which reads back as 200.
        assertEquals(payload.length, (header[7] & 0xFF) * 256 + (header[8] & 0xFF));
        assertEquals(CRC8.calcCrc8(payload), header[9]);
        assertEquals(0x01, header[10]);
        // copyOf(header, 19) keeps bytes 0 to 18, so the trailing CRC covers every header byte
        // before itself, including the payload CRC.
        assertEquals(CRC8.calcCrc8(Arrays.copyOf(header, 19)), header[19]);
        // Parsing the header back must give the same length and payload CRC that the factory
        // wrote.
        TransmitCompleteCommand parsed = new TransmitCompleteCommand(header);
        assertEquals(payload.length, parsed.getDataSize());
        assertEquals(header[9], parsed.getProtoBufCRC());

        // a 50-byte payload goes out as writes of 20, 20 and 10 bytes, each counted once
        byte[] fifty = new byte[50];
        // Filling the array with distinct values 0..49 makes any reordered or repeated chunk fail
        // the array comparison below.
        for (int i = 0; i < fifty.length; i++) fifty[i] = (byte) i;
        long[] sent = {0};
        // The lambda adds up the byte counts the splitter reports. A one-element array is used
        // because a Java lambda cannot reassign a local variable. Unit.INSTANCE is returned
        // because the callback is a Kotlin function type.
        IGPDeviceManager.SendDataSplitter splitter = manager.new SendDataSplitter(n -> {
            sent[0] += n;
            return Unit.INSTANCE;
        });
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        List<Integer> sizes = new ArrayList<>();
        byte[] chunk;
        // chunk(data, i, 20) is called with i = 0, 1, 2, ... until it returns null. The test
        // expects bytes 0-19, then 20-39, then 40-49, then null at i = 3. A reported total of 50
        // shows each chunk was counted exactly once.
        for (int i = 0; (chunk = splitter.chunk(fifty, i, 20)) != null; i++) {
            sizes.add(chunk.length);
            joined.write(chunk);
        }
        assertEquals(Arrays.asList(20, 20, 10), sizes);
        assertArrayEquals(fifty, joined.toByteArray());
        assertEquals(50, sent[0]);
    }

    @Test
    public void unitReplyIsParsedAndHandedToOnReadUnit() {
        // With a null override, the factory's own payload and header are used unchanged.
        Pair<byte[], byte[]> reply = unitReply(Config.config_msg.newBuilder()
                .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
                .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT)
                .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND)
                .addUnitMessage(Config.unit_msg.newBuilder()
                        .setUnitItem(Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE)
                        .setUnitType(Config.UNIT_TYPE.enum_UNIT_TYPE_INCH))
                .addUnitMessage(Config.unit_msg.newBuilder()
                        .setUnitItem(Config.UNIT_ITEM.enum_UNIT_ITEM_TEMPERATURE)
                        .setUnitType(Config.UNIT_TYPE.enum_UNIT_TYPE_METRIC))
                .build(), null);

        // payload on the data channel, in two notifications, then the header on the control channel
        byte[] payload = reply.getFirst();
        // Cutting the payload at byte 5 shows that the manager joins data notifications before the
        // header arrives; a single write would not test this.
        manager.onDataTxReceived(device, new Data(Arrays.copyOfRange(payload, 0, 5)), tx);
        manager.onDataTxReceived(device, new Data(Arrays.copyOfRange(payload, 5, payload.length)), tx);
        // Only the header, delivered with rx on the control path, leads to parsing and to the
        // onReadUnit callback.
        manager.onControlTxReceived(device, new Data(reply.getSecond()), rx);

        assertEquals(1, unitReplies.size());
        List<Config.unit_msg> units = unitReplies.get(0);
        // Both unit entries arrive in the order they were added.
        assertEquals(2, units.size());
        assertEquals(Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE, units.get(0).getUnitItem());
        assertEquals(Config.UNIT_TYPE.enum_UNIT_TYPE_INCH, units.get(0).getUnitType());
        assertEquals(Config.UNIT_TYPE.enum_UNIT_TYPE_METRIC, units.get(1).getUnitType());
        // the buffer was consumed with the reply
        assertEquals(0, manager.getTaskContainers().get(rx).getContainerByteArrayOutputStream().size());
    }

    @Test
    public void garbledUnitPayloadFallsBackToOneDefaultUnit() {
        // This message has no unit entries. Its frame supplies only the header, whose length and
        // CRC fields describe the factory's payload, not the three garbled bytes sent in its
        // place.
        Config.config_msg header = Config.config_msg.newBuilder()
                .setServiceType(Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG)
                .setConfigSeviceType(Config.CONFIG_SERVICE_TYPE.enum_CONFIG_SERVICE_TYPE_UNIT)
                .setConfigOperateType(Config.CONFIG_OPERATE_TYPE.enum_CONFIG_OPERATE_TYPE_SEND)
                .build();
        // a length-delimited field that claims 5 bytes but has 1: not a valid protobuf message
        byte[] garbled = {0x0A, 0x05, 0x01};
        Pair<byte[], byte[]> reply = unitReply(header, garbled);

        manager.onDataTxReceived(device, new Data(garbled), tx);
        manager.onControlTxReceived(device, new Data(reply.getSecond()), rx);

        assertEquals(1, unitReplies.size());
        List<Config.unit_msg> units = unitReplies.get(0);
        assertEquals(1, units.size());
        // The fallback is one unit_msg with neither field set, not an empty list.
        assertFalse(units.get(0).hasUnitItem());
        assertFalse(units.get(0).hasUnitType());
    }

    /** The frame a device sends back: framed by the same factory as the app's requests. */
    private Pair<byte[], byte[]> unitReply(Config.config_msg message, byte[] payloadOverride) {
        Pair<byte[], byte[]> reply = new ComputerConfigureServiceFactory().getMessage(message);
        assertNotNull(reply.getSecond());
        assertTrue(reply.getSecond()[1] == Common.service_type_index.enum_SERVICE_TYPE_INDEX_CONFIG.getNumber());
        // The override replaces only the payload and keeps the factory header.
        return payloadOverride == null ? reply : new Pair<>(payloadOverride, reply.getSecond());
    }

    /**
     * Builds an operation for the given command with id 1 and the given isPeak flag. When the
     * queue runs the operation, its action records the command in ran, so ran shows the order in
     * which commands were actually started.
     */
    private static IGPDeviceManager.WriteOperation<Object> operation(WriteCommand command, boolean isPeak, List<WriteCommand> ran) {
        return new IGPDeviceManager.WriteOperation<>(command, null, 1L, isPeak, (c, d, id) -> {
            ran.add(c);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void refusedRoutePlanFileIsDroppedAndTheNextCommandStillRuns() {
        List<WriteCommand> ran = new ArrayList<>();
        // This is the container registered in setUp, so the queue used here is the one the manager
        // dispatches from.
        IGPDeviceManager.TaskContainer container = manager.getTaskContainers().get(rx);
        container.getContainerQueue().add(operation(WriteCommand.SendRoadPlanFile, true, ran));
        container.getContainerQueue().add(operation(WriteCommand.SendRoadPanFileComplete, true, ran));
        container.getContainerQueue().add(operation(WriteCommand.ReadUnit, false, ran));
        // drive() starts the first queued operation. Later operations start only as the manager
        // handles the replies.
        container.drive();

        // the device refuses the file with status 4
        manager.onControlTxReceived(device, new Data(new ConfirmCommand(
                (byte) Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN.getNumber(), (byte) 0xFF,
                (byte) RoutePlan.ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND.getNumber(), (byte) 0xFF,
                (byte) 4, (byte) 0).getByte()), rx);

        // SendRoadPanFileComplete never ran: after the refusal, the queue dropped it and went
        // straight on to ReadUnit, with no further reply needed.
        assertEquals(Arrays.asList(WriteCommand.SendRoadPlanFile, WriteCommand.ReadUnit), ran);
    }

    @Test
    public void refusedTeamInformationIsReportedAsFailed() {
        IGPDeviceManager.TaskContainer container = manager.getTaskContainers().get(rx);
        container.getContainerQueue().add(operation(WriteCommand.SendTeamInformation, false, new ArrayList<>()));
        container.drive();

        // A status of 1 on a TEAM_INFO SET confirm must reach onSendTeamInformation as false.
        manager.onControlTxReceived(device, new Data(new ConfirmCommand(
                (byte) Common.service_type_index.enum_SERVICE_TYPE_INDEX_TEAM_INFO.getNumber(), (byte) 0xFF,
                (byte) TeamInfo.TEAM_INFO_OPERATE_TYPE.enum_TEAM_INFO_OPERATE_TYPE_SET.getNumber(), (byte) 0xFF,
                (byte) 1, (byte) 0).getByte()), rx);

        // Exactly one callback is expected, and it reports failure.
        assertEquals(Arrays.asList(false), teamReplies);
    }

    @Test
    public void commandsWaitingForTheChannelsAreSentOnceAcrossReconnects() {
        IGPDeviceManager.TaskContainer container = manager.getTaskContainers().get(rx);
        // a running command keeps the dispatched ones in the queue
        container.setContainerCurrentOperation(operation(WriteCommand.ReadUnit, false, new ArrayList<>()));
        // The test checks the queue only after the channel-enabled call, where it expects the
        // notification command to appear once.
        manager.sendMessageIncomingNotification("Ann", "0912345678", "Ride at 7?", "10:00");
        manager.onControlChannelEnabled(device);
        assertEquals(1, container.getContainerQueue().size());

        // the link drops and comes back
        manager.clearStatus();
        // A second channel-enabled call after clearStatus must not queue the same command again,
        // so the size stays 1.
        manager.onControlChannelEnabled(device);
        assertEquals(1, container.getContainerQueue().size());
    }
}
