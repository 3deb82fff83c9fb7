/*
 * Runs one Bluetooth LE session as a central device. It scans for a peripheral whose name and/or
 * address match the configured server, connects, finds the track service and enables
 * notifications. It then pushes stored routes and pulls a track list followed by each listed track
 * file, saving those through a content provider. The synchronized nextState state machine drives
 * the whole flow; scan and GATT callbacks advance it, and a 100 ms handler tick ends scans and
 * stalled transfers after STATE_PERIOD. init must run before setService, which starts the scan and
 * the tick; close releases the Bluetooth objects and queues, and the session ends in FINISHED with
 * a broadcast of its error type.
 */
package com.belleria.connect.device.ble.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

// BLE client: finds its server to send the route list and get tracks.
public class BLETrackClient {
    /**
     * Negative result codes. init returns the first three when a setup step fails and returns 0 on
     * success.
     */
    public static final int FAILED_TO_GET_BLUETOOTH_MANAGER = -1;
    public static final int FAILED_TO_SUPPORT_BLUETOOTH_LE = -2;
    public static final int FAILED_TO_GET_ADPTER = -3;
    public static final int FALIED_TO_GET_GATT = -4;

    /**
     * Substring matched against advertised device names when init receives neither a name nor an
     * address.
     */
    public static final String DEFAULT_PERIPHERAL_NAME = "BLETrackPeripheral";

    public static final int SCAN_PERIOD = 8 * 1000;
    /**
     * Timeout in milliseconds (8000). On each tick the handler compares _state_timestamp against
     * it, both to end a running scan and to fail a transfer stage that has made no progress.
     */
    public static final int STATE_PERIOD = 8 * 1000;

    public static final int DESCRIPTOR_PERMISSION = BluetoothGattDescriptor.PERMISSION_WRITE;

    // Service
    public final static UUID TRACK_SERVICE =
            UUID.fromString("98B6DEF0-587D-47D1-9066-882EA5D8DD4B");
    // characteristic to write track requests to the server.
    public final static UUID TRACK_CHAR_WRITE =
            UUID.fromString("98B6DEF1-587D-47D1-9066-882EA5D8DD4B");
    // characteristic to notify client that data has been changed to read.
    public final static UUID TRACK_CHAR_READ_NOTIFY =
            UUID.fromString("98B6DEF2-587D-47D1-9066-882EA5D8DD4B");
    // notification descriptor
    public final static UUID TRACK_CHAR_READ_NOTIFY_DESC =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    // characteristic to send route to peripheral
    public final static UUID ROUTE_CHAR_WRITE_NOTIFY =
            UUID.fromString("98B6DEF3-587D-47D1-9066-882EA5D8DD4B");
    // notification descriptor
    public final static UUID ROUTE_CHAR_WRITE_NOTIFY_DESC =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These Bluetooth objects are acquired lazily in init; close drops the manager and adapter.
     * _gatt holds the connection opened by connectToDevice and is closed and cleared when the
     * client moves on to another candidate device.
     */
    BluetoothManager _manager;
    BluetoothAdapter _adapter;
    BluetoothLeScanner _scanner;
    BluetoothGatt _gatt;

    ScanSettings _settings;
    List<ScanFilter> _filters;

    /**
     * Candidate servers in the order the scan callback found them. nextState takes them from the
     * front, so after a failed connect the next candidate is tried. close sets the list to null,
     * and the scan callback checks for that.
     */
    ArrayList<BluetoothDevice> _scanned_devices = new ArrayList<>();
    BluetoothDevice _belleria_device = null;
    /**
     * The name is matched as a substring and the address exactly, both against scan results and,
     * when _check_device_for_send_route is set, against stored routes.
     */
    String _server_name = DEFAULT_PERIPHERAL_NAME;
    String _server_address = null;
    /**
     * Name and address of the device currently being connected. They are written into each saved
     * track row and cleared on disconnect.
     */
    String _connect_name;
    String _connect_address;

    CmdQueue _cmd_queue;
    /**
     * Collects the diagnostic text that getMsg returns. After close it is null until init
     * recreates it.
     */
    MsgQueue _msg_queue;


    Event _callback;
    Context _context;

    boolean _check_device_for_send_route = false;
    boolean _scanning = false;
    /**
     * _state_timestamp is the time of the last state change or received packet, and the timeouts
     * are measured from it. _start_timestamp is the last stored track timestamp for this server.
     */
    long _state_timestamp = 0;
    long _start_timestamp = 0;
    /**
     * Error class that is reported when the session reaches FINISHED. nextState sets it, and
     * setService resets it to 0.
     */
    int _err_type = 0;
    int _total_route_num = 0;
    int _sent_route_num = 0;
    /**
     * Both stay at -1 until a track list has been decoded, so a final report showing -1 means that
     * no list arrived.
     */
    int _total_track_num = -1;
    int _got_track_num = -1;
    ArrayList<RouteOut> _routes_to_send = new ArrayList<>();
    ArrayList<TrackIn> _tracks_to_read;
    /**
     * The command in flight. It is a RouteOutCmd (type 5) while routes are sent and a TrackInCmd
     * (type 1 for the list, type 2 for a file) while tracks are read. The GATT callbacks interpret
     * writes and notifications against it.
     */
    CmdQueue.Cmd _cur_cmd = null;

    /**
     * onServicesDiscovered fills these in, and the session continues only when it finds all three.
     */
    BluetoothGattCharacteristic _track_write_char;
    BluetoothGattCharacteristic _track_read_notify_char;
    BluetoothGattCharacteristic _route_write_notify_char;


    /**
     * Tick that re-posts itself every 100 ms until the state is FINISHED. Example: a route chunk
     * is acknowledged at t=0 and nothing else arrives; the tick at about t=8100 ms calls
     * nextState(true), which ends the session with error type 4.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Scanning begins in setService, and that same step stamps the state change to
            // SCANNING, so the scan lasts about 8 s. Stopping it calls nextState, which connects
            // to the first candidate or finishes when none was found.
            if(_scanning && (System.currentTimeMillis() - _state_timestamp) > STATE_PERIOD) {
                scanLeDevice(false);
            }

            if(_cur_state == State.FINISHED ) {
                _handler.removeMessages(0);
            }
            else {
                switch (_cur_state) {
                    case NOT_READY:
                        break;

                    case READY:
                        break;

                    case SCANNING:
                        break;

                    case CONNECTING:
                        break;

                    case SEND_ROUTE:
                    case GET_TRACKLIST:
                    case GET_TRACKDATA:
                        // nextState is synchronized on the same object, so this timeout check
                        // cannot interleave with a transition coming from a GATT callback.
                        synchronized (BLETrackClient.this) {
                            if ((System.currentTimeMillis() - _state_timestamp) > STATE_PERIOD) {
                                nextState(true);
                            }
                        }

                        break;

                    default:
                        break;
                }

                _handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Normal order: NOT_READY, then READY after init, SCANNING when the scan starts, CONNECTING,
     * zero or more SEND_ROUTE steps, GET_TRACKLIST, zero or more GET_TRACKDATA steps, and finally
     * FINISHED. Any error also leads to FINISHED.
     */
    public enum State {
        NOT_READY, FINISHED, READY, SCANNING, CONNECTING, SEND_ROUTE, GET_TRACKLIST, GET_TRACKDATA
    }

    State _cur_state = State.NOT_READY;

    /**
     * Called after every actual state change, with the current error type and the route and track
     * counters.
     */
    public interface Event{
        void onStateChanged(State state, int err_type, int total_route_num, int sent_route_num, int total_track_num, int got_track_num);
    }

    // Device scan callback
    private ScanCallback _scan_callback = new ScanCallback() {
        // Adds matching devices once each. With both a name and an address configured, a device
        // must contain the name and equal the address. With only a name, containment is enough;
        // with only an address, the address must match exactly. Example: with the default name and
        // no address, a device named "BLETrackPeripheral-01" is added.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i("callbackType", String.valueOf(callbackType));
            Log.i("result", result.toString());

            // close sets the list to null, so results that arrive after close are dropped here.
            if( _scanned_devices == null ) {
                return;
            }

            BluetoothDevice device = result.getDevice();
            String devname = device.getName();
            String devaddr = device.getAddress();

            if( _server_name != null && !TextUtils.isEmpty(_server_name) && _server_address != null && !TextUtils.isEmpty(_server_address) ) {
                // server name and address both has values, we need to check it has correct name and address.
                if( devname != null && devname.contains(_server_name) && devaddr != null && devaddr.equals(_server_address) ) {
                    if( !_scanned_devices.contains(device) ) {
                        _msg_queue.update("onScanResult: add device " + _server_name + ", address: " + devaddr);
                        _scanned_devices.add(device);
                    }
                }
            }
            else if((_server_address == null || TextUtils.isEmpty(_server_address)) && devname != null && devname.contains(_server_name)) {
                // server name has value, but server address is null. We just need to check name.
                if (!_scanned_devices.contains(device)) {
                    _msg_queue.update("onScanResult: add device " + devname);
                    _scanned_devices.add(device);
                }
            }
            else if((_server_name == null || TextUtils.isEmpty(_server_name)) && devaddr != null && devaddr.equals(_server_address) ) {
                // server address has value, but server name is null. We just need to check address.
                if( !_scanned_devices.contains(device) ) {
                    _msg_queue.update("onScanResult: add device address " + devaddr);
                    _scanned_devices.add(device);
                }
            }
            else if( _msg_queue != null ) {
                _msg_queue.update("onScanResult: skip device " + devname);
            }
        }

        // Batch results are only logged, and no device is collected from them.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                Log.i("ScanResult - Results", result.toString());
            }
        }

        // A scan failure is only logged. The handler still stops the scan after STATE_PERIOD and
        // continues with whatever devices were collected.
        @Override
        public void onScanFailed(int errorCode) {
            Log.e("Scan Failed", "Error Code: " + errorCode);
        }
    };

    // GATT client callback
    private final BluetoothGattCallback _gatt_callback = new BluetoothGattCallback() {
        // A connection starts service discovery, which leads to onServicesDiscovered. A disconnect
        // or any other state counts as an error: in CONNECTING that tries the next scanned device,
        // and in the transfer states it ends the session.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt,
                                            int status, int newState) {
            Log.i("onConnectionStateChange", "Status: " + status);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.i("gattCallback", "STATE_CONNECTED");
                    _msg_queue.update("onConnectionStateChange: connected");
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.e("gattCallback", "STATE_DISCONNECTED");
                    _msg_queue.update("onConnectionStateChange: disconnected");
                    _connect_name = null;
                    _connect_address = null;
                    nextState(true);
                    break;
                default:
                    Log.e("gattCallback", "STATE_OTHER");
                    _msg_queue.update("onConnectionStateChange: state_other");
                    nextState(true);
            }

        }

        // Keeps the three characteristics of TRACK_SERVICE. For the read-notify one it enables
        // local notifications and writes the enable value to its descriptor; completion of that
        // descriptor write, in onDescriptorWrite, is what moves CONNECTING forward. If any of the
        // three is missing, the client disconnects and reports an error.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> services = gatt.getServices();
            Log.i("onServicesDiscovered", services.toString());
            _msg_queue.update("onServicesDiscovered: " + String.valueOf(status));

            _track_write_char = null;
            _track_read_notify_char = null;
            _route_write_notify_char = null;

            for(int i=0; i<services.size(); i++) {
                BluetoothGattService srv = services.get(i);
                String srv_uuid_str = srv.getUuid().toString();
                if( srv.getUuid().equals(TRACK_SERVICE) ) {
                    List<BluetoothGattCharacteristic> chars = srv.getCharacteristics();

                    for (int j = 0; j < chars.size(); j++) {
                        BluetoothGattCharacteristic cha = chars.get(j);

                        if (cha.getUuid().equals(TRACK_CHAR_READ_NOTIFY)) {
                            _track_read_notify_char = cha;
                            gatt.setCharacteristicNotification(_track_read_notify_char, true);
                            BluetoothGattDescriptor desc = _track_read_notify_char.getDescriptor(TRACK_CHAR_READ_NOTIFY_DESC);
                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(desc);
                        }
                        else if (cha.getUuid().equals(TRACK_CHAR_WRITE)) {
                            _track_write_char = cha;
                        }
                        else if (cha.getUuid().equals(ROUTE_CHAR_WRITE_NOTIFY)) {
                            _route_write_notify_char = cha;
                        }
                    }
                }
            }

            if( _track_write_char != null && _track_read_notify_char != null && _route_write_notify_char != null ) {
                _gatt = gatt;
            }
            else {
                _gatt.disconnect();
                nextState(true);
            }
        }

        // Reassembles a notified reply for the current TrackInCmd. Every packet starts with the
        // command type byte and a big-endian 16-bit sequence number. Sequence 0 is a 9-byte header
        // that carries the packet count in bytes 3-4 and the big-endian payload size in bytes 5-8.
        // Later packets carry payload from byte 3 onward and must arrive in order.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i("onCharacteristicChanged", characteristic.toString());

            CmdQueue.TrackInCmd cmd = (CmdQueue.TrackInCmd)_cur_cmd;
            boolean err = true;
            byte[] value = characteristic.getValue();

            _msg_queue.update("onCharacteristicChanged: " + BytesUtils.bytesToHex(value));

            // Packets shorter than the 3-byte prefix, or carrying a different command type, are
            // dropped without refreshing the timeout.
            if( value.length < 3 || value[0] != cmd.type ) {
                return;
            }

            // Example: bytes 0x01, 0x02 give sequence 256 + 2 = 258.
            int seq = ((value[1] & 0xff) << 8) + (value[2] & 0xff);

            // The do/while(false) lets each accepted case break out with err false. Anything else
            // falls out with err still true.
            do
            {
                if( seq == 0 ) {
                    // Example header 01 00 00 00 03 00 00 01 F4 means type 1, sequence 0, 3 data
                    // packets and a total_size of 500 bytes. A sequence-0 packet of any other
                    // length is rejected.
                    if( value.length == 9 ) {
                        cmd.received.total = ((value[3] & 0xff) << 8) + (value[4] & 0xff);
                        cmd.received.current = seq;
                        cmd.received.total_size = ((value[5] & 0xff) << 24) + ((value[6] & 0xff) << 16) + ((value[7] & 0xff) << 8) + (value[8] & 0xff);
                        if(cmd.received.total_size > 0) {
                            // the buffer grows with the chunks actually received, up to total_size
                            cmd.received.bytes = new byte[0];
                        }
                        err = false;
                        break;
                    }

                }
                else {
                    int data_size = value.length - 3;
                    // A packet is accepted only if it is the next sequence, is non-empty and keeps
                    // the payload within total_size, so duplicates, gaps and overruns are
                    // rejected. Example: with 200 of 500 bytes read, a 250-byte chunk fits; a
                    // following 100-byte chunk is rejected because 550 > 500.
                    if (seq == (cmd.received.current + 1) && data_size > 0 && (cmd.received.read_size + data_size) <= cmd.received.total_size) {
                        cmd.received.current = seq;
                        // The buffer starts empty and grows only as far as needed, never beyond
                        // total_size.
                        cmd.received.bytes = ensureCapacity(cmd.received.bytes, cmd.received.read_size + data_size, cmd.received.total_size);
                        System.arraycopy(value, 3, cmd.received.bytes, cmd.received.read_size, data_size);
                        cmd.received.read_size += data_size;
                        err = false;
                        break;
                    }
                }
            } while( false );

            // Every packet with the right type refreshes the timeout, whether it was accepted or
            // not.
            _state_timestamp = System.currentTimeMillis();
            _msg_queue.update("Error: " + String.valueOf(err) + ", " + String.valueOf(cmd.received.current) + "/" + String.valueOf(cmd.received.total));

            if( !err ) {
                // The reply is complete when the last accepted sequence equals the announced
                // packet count. A header announcing 0 packets completes at once.
                if( cmd.received.total == cmd.received.current) {
                    // finished!
                    finishACommand();
                }
            }
        }

        // During CONNECTING the only descriptor write is the notification enable. Its completion
        // marks the link as ready, and nextState then sends routes or requests the track list.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            _msg_queue.update("onDescriptorWrite: ");

            switch (_cur_state) {
                case CONNECTING:
                    nextState(false);
                    break;
            }
        }

        // In SEND_ROUTE, each successful write either sends the next chunk of the current route
        // or, once the command is marked finished, moves on. A route is counted as sent and
        // removed from storage only when sent_num equals data_size. Writes in other states are
        // ignored here, because track requests advance through notifications.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("onCharacteristicWrite", characteristic.toString());

            switch (_cur_state) {
                case SEND_ROUTE:
                    if( status == BluetoothGatt.GATT_SUCCESS ) {
                        // send a route chunk ok, check if has next chunk to send
                        if(_cur_cmd != null && _cur_cmd.type == 5) {
                            CmdQueue.RouteOutCmd cmd = (CmdQueue.RouteOutCmd)_cur_cmd;
                            if(cmd.finished) {
                                if( cmd.data_size == cmd.sent_num ) {
                                    // sent ok.
                                    _sent_route_num++;
                                    ProviderUtils.RemoveRouteOut(_context, cmd.routeout.id);
                                }

                                nextState(false);
                            }
                            else {
                                // Refreshing the clock on every acknowledged chunk keeps a long
                                // multi-chunk route from hitting the timeout while it is still
                                // making progress.
                                _state_timestamp = System.currentTimeMillis();
                                sendRoute(gatt, characteristic);
                            }
                        }
                    } else {
                        // sent route failed, it stays stored for the next time
                        nextState(true);
                    }

                    break;
            }
        }

        // Reads are only logged; data arrives through notifications instead.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i("onCharacteristicRead", characteristic.toString());
        }
    };

    public BLETrackClient() {

    }

    /**
     * Returns buf unchanged when it already holds needed bytes. Otherwise it returns a copy grown
     * to double its length, but at least needed and at most max; long arithmetic keeps the
     * doubling from overflowing int. Example: length 100, needed 150, max 500 gives 200; length
     * 400, needed 450 gives 500.
     */
    private static byte[] ensureCapacity(byte[] buf, int needed, int max) {
        int len = buf == null ? 0 : buf.length;
        if (len >= needed) {
            return buf;
        }
        int cap = (int) Math.min((long) max, Math.max((long) needed, (long) len * 2));
        return buf == null ? new byte[cap] : Arrays.copyOf(buf, cap);
    }

    /**
     * Returns the collected diagnostic text, or an empty string when the queue does not exist
     * (before init or after close).
     */
    public String getMsg()
    {
        if(_msg_queue != null) {
            return _msg_queue.genMsg();
        }

        return "";
    }

    /**
     * Stores the target server and the route-filter flag, falling back to DEFAULT_PERIPHERAL_NAME
     * when both name and address are empty. Bluetooth objects and queues are created only if they
     * are not already held. Returns the code for the first missing piece; otherwise it resets the
     * session fields and moves NOT_READY to READY.
     */
    public int init( Context context, String server_name, String server_address, boolean check_device ) {
        _context = context;
        _server_name = server_name;
        _server_address = server_address;
        _check_device_for_send_route = check_device;

        if( (_server_name != null && !TextUtils.isEmpty(_server_name)) || (_server_address != null && !TextUtils.isEmpty(_server_address)) ) {

        }
        else {
            _server_name = DEFAULT_PERIPHERAL_NAME;
        }

        if( _manager == null ) {
            _manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if(_manager == null) {
                return FAILED_TO_GET_BLUETOOTH_MANAGER;
            }

            // The LE feature check runs only when the manager is first acquired.
            if( !context.getPackageManager().hasSystemFeature(context.getPackageManager().FEATURE_BLUETOOTH_LE) ) {
                return FAILED_TO_SUPPORT_BLUETOOTH_LE;
            }
        }

        if( _adapter == null ) {
            _adapter = _manager.getAdapter();
            if(_adapter == null) {
                return FAILED_TO_GET_ADPTER;
            }
        }

        if(_scanner == null) {
            _scanner = _adapter.getBluetoothLeScanner();
        }

        if(_settings == null) {
            _settings = new ScanSettings.Builder()
                    .setScanMode( ScanSettings.SCAN_MODE_LOW_LATENCY )
                    .build();
        }

        if( _filters == null ) {
            // With an empty filter list every advertiser is reported, and matching happens in
            // onScanResult.
            _filters = new ArrayList<>();
        }

        if( _scanned_devices == null ) {
            _scanned_devices = new ArrayList<>();
        }

        if( _cmd_queue == null ) {
            _cmd_queue = new CmdQueue();
        }

        if( _msg_queue == null ) {
            _msg_queue = new MsgQueue();
        }

        _scanning = false;
        _state_timestamp = 0;
        _start_timestamp = 0;
        _tracks_to_read = null;
        _cur_cmd = null;

        _cur_state = State.NOT_READY;
        nextState(false);

        return 0;
    }

    /**
     * Stops any scan, closes the GATT connection, drops the adapter, manager, device list and
     * queues, and stops the tick. A later init acquires them again.
     */
    public void close() {
        if(_scanning) {
            scanLeDevice(false);
        }

        if(_gatt != null) {
            _gatt.close();
        }
        _gatt = null;

        if( _adapter != null ) {
            _adapter = null;
        }

        if( _manager != null ) {
            _manager = null;
        }

        if(_scanned_devices != null ) {
            _scanned_devices = null;
        }

        if(_cmd_queue != null) {
            _cmd_queue = null;
        }

        if(_msg_queue != null) {
            _msg_queue = null;
        }

        _cur_state = State.NOT_READY;

        _handler.removeMessages(0);
    }

    /**
     * Starts a session. It registers the listener, reloads this server's last track timestamp and
     * the pending routes, starts scanning (READY to SCANNING) and restarts the 100 ms tick. It
     * depends on a successful init, which provides the context, scanner and queues.
     */
    public void setService( Event call ) {
        _callback = call;

        _err_type = 0;

        _scanning = false;
        _state_timestamp = 0;
        _start_timestamp = 0;
        _tracks_to_read = null;
        _cur_cmd = null;

        // get last track timestamp from db
        _start_timestamp = ProviderUtils.GetTrackInTimestamp(_context, _server_name);

        // check if has routes to send
        checkRoutesToSend();


        scanLeDevice(true);

        _handler.removeMessages(0);
        _handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * A start is ignored while already scanning, and it clears earlier candidates. A stop is
     * ignored when no scan is running. Both call nextState(false): a start moves READY to
     * SCANNING, and a stop in SCANNING connects to the first candidate or finishes.
     */
    private void scanLeDevice(final boolean enable) {
        if(enable) {
            if(_scanning) {
                return;
            }

            _scanned_devices.clear();
            _belleria_device = null;


            _scanner.startScan(_filters, _settings, _scan_callback);

            _scanning = true;
            _msg_queue.update("scanning le device.");

            nextState(false);
        }
        else {
            if(!_scanning) {
                return;
            }

            _scanner.stopScan(_scan_callback);
            _scanning = false;

            _msg_queue.update("stop to scanning le device.");

            nextState(false);
        }
    }

    /**
     * Opens a GATT connection with autoConnect false only when no connection is held, then stops
     * scanning; that stop does nothing if the scan has already ended. When a connection already
     * exists, it only clears the stored name and address.
     */
    public void connectToDevice( BluetoothDevice device )
    {
        if( _gatt == null ) {
            _connect_name = device.getName();
            _connect_address = device.getAddress();

            _gatt = device.connectGatt(_context, false, _gatt_callback);

            scanLeDevice(false);
        }
        else {
            _connect_name = null;
            _connect_address = null;
        }
    }

    /**
     * Synchronized so that GATT callbacks, the handler tick and public calls cannot interleave.
     * Each state chooses its successor based on err. The tail runs only when the state actually
     * changed. On FINISHED it logs the counters, charges an early failure to the first pending
     * route and broadcasts error_type. In every case it then stamps the timeout clock and notifies
     * the listener.
     */
    private synchronized void nextState( boolean err ) {
        State cur_state = _cur_state;

        switch (_cur_state)
        {
            case NOT_READY:
            {
                if(err) {
                    _err_type = 1;
                    _cur_state = State.FINISHED;
                }
                else {
                    _cur_state = State.READY;
                }

                break;
            }

            case READY:
            {
                if(err) {
                    _err_type = 1;
                    _cur_state = State.FINISHED;
                }
                else {
                    _cur_state = State.SCANNING;
                }

                break;
            }

            case SCANNING:
            {
                if(err) {
                    _err_type = 1;
                    _cur_state = State.FINISHED;
                    break;
                }

                // When the scan found nothing, the session ends without setting an error type.
                if(_scanned_devices.size() <= 0) {
                    _cur_state = State.FINISHED;
                    break;
                }

                _cur_state = State.CONNECTING;
                connectToDevice(_scanned_devices.remove(0));
                break;
            }

            case CONNECTING:
            {
                if(err) {
                    // While candidates remain, the old GATT is closed, the next device is tried
                    // and the state stays CONNECTING. The session fails only when the list is
                    // empty.
                    if(_scanned_devices.size() <= 0) {
                        _err_type = 1;
                        _cur_state = State.FINISHED;
                    }
                    else {
                        if(_gatt != null) {
                            _gatt.close();
                            _gatt = null;
                        }
                        connectToDevice(_scanned_devices.remove(0));
                    }
                    break;
                }

                // The link is ready. With no routes pending, it requests the track list from
                // _start_timestamp; otherwise it starts sending the first route.
                if( _routes_to_send.size() <= 0 ) {
                    writeGetTrackList(_gatt, _track_write_char, _start_timestamp);
                    _cur_state = State.GET_TRACKLIST;
                }
                else {
                    RouteOut out = _routes_to_send.remove(0);
                    CmdQueue.RouteOutCmd cmd = new CmdQueue.RouteOutCmd();
                    cmd.type = 5;
                    cmd.arg = out.id;

                    // If setRouteOut rejects the route, the route's error count, date and type 4
                    // are stored and the session ends.
                    if(cmd.setRouteOut(out)) {
                        _cur_cmd = cmd;

                        sendRoute(_gatt, _route_write_notify_char);

                        _cur_state = State.SEND_ROUTE;
                    }
                    else {
                        // update error date and type
                        out.error_times++;
                        out.error_date = System.currentTimeMillis();
                        out.error_type = 4;

                        ProviderUtils.UpdateRouteOut(_context, out);

                        _err_type = 4;
                        _cur_state = State.FINISHED;
                        break;
                    }
                }

                break;
            }

            case SEND_ROUTE:
            {
                if(err) {
                    _err_type = 4;
                    _cur_state = State.FINISHED;
                }
                else {
                    // Each completed route pulls the next one. After the last route, the track
                    // list is requested just as in CONNECTING.
                    if (_routes_to_send.size() <= 0) {
                        writeGetTrackList(_gatt, _track_write_char, _start_timestamp);
                        _cur_state = State.GET_TRACKLIST;
                    } else {
                        RouteOut out = _routes_to_send.remove(0);
                        CmdQueue.RouteOutCmd cmd = new CmdQueue.RouteOutCmd();
                        cmd.type = 5;
                        cmd.arg = out.id;

                        if (cmd.setRouteOut(out)) {
                            _cur_cmd = cmd;

                            sendRoute(_gatt, _route_write_notify_char);

                            _cur_state = State.SEND_ROUTE;
                        } else {
                            // update error date and type
                            out.error_times++;
                            out.error_date = System.currentTimeMillis();
                            out.error_type = 4;

                            ProviderUtils.UpdateRouteOut(_context, out);

                            _err_type = 4;
                            _cur_state = State.FINISHED;
                            break;
                        }
                    }
                }

                break;
            }

            case GET_TRACKLIST:
            {
                if( err ) {
                    _err_type = 2;
                    _cur_state = State.FINISHED;
                }
                else {
                    // A null or empty track list ends the session normally.
                    if (_tracks_to_read == null || _tracks_to_read.size() <= 0) {
                        _cur_state = State.FINISHED;
                    } else {
                        TrackIn track_in = _tracks_to_read.remove(0);
                        writeGetTrackFile(_gatt, _track_write_char, track_in);
                        _cur_state = State.GET_TRACKDATA;
                    }
                }

                break;
            }

            case GET_TRACKDATA:
            {
                if( err ) {
                    _err_type = 3;
                    _cur_state = State.FINISHED;
                }
                else {
                    // Tracks are requested one at a time. Each saved file calls nextState(false),
                    // which requests the next one until the list is empty.
                    if (_tracks_to_read.size() <= 0) {
                        _cur_state = State.FINISHED;
                    } else {
                        TrackIn track_in = _tracks_to_read.remove(0);
                        writeGetTrackFile(_gatt, _track_write_char, track_in);
                        _cur_state = State.GET_TRACKDATA;
                    }
                }

                break;
            }

            default:
                break;
        }

        if( cur_state != _cur_state ) {
            _msg_queue.update("State from " + cur_state.toString() + ", change to " + _cur_state.toString());

            if (_cur_state == State.FINISHED) {

                _msg_queue.update(String.format("Error type: %d, Total routes: %d, Sent routes: %d, Total tracks: %d, Got Tracks: %d",
                        _err_type, _total_route_num, _sent_route_num, _total_track_num, _got_track_num));

                // Covers failures before any route command started. Example: a connect fails with
                // no candidates left, so the first pending route gets error_times + 1 and
                // error_type 1.
                if (cur_state == State.SCANNING || cur_state == State.NOT_READY || cur_state == State.READY || cur_state == State.CONNECTING) {
                    if( _routes_to_send.size() > 0 ) {
                        RouteOut out = _routes_to_send.get(0);
                        out.error_times++;
                        out.error_date = System.currentTimeMillis();
                        out.error_type = _err_type;
                        ProviderUtils.UpdateRouteOut(_context, out);
                    }
                }
                // notify listeners that the session has finished
                Intent broadcastIntent = new Intent("BLETrackClient_Message");
                broadcastIntent.putExtra("error_type", _err_type);
                //0: no error, 1: connection error, 2: tracklist error, 3: trackdata error, 4: sendroute error
                _context.sendBroadcast(broadcastIntent);
            }

            // The timeout for the new state counts from this moment.
            _state_timestamp = System.currentTimeMillis();

            if (_callback != null) {
                _callback.onStateChanged(_cur_state, _err_type, _total_route_num, _sent_route_num, _total_track_num, _got_track_num);
            }
        }
    }

    /**
     * Dispatches the completed reply by command type: 1 for the track list and 2 for track data.
     * Other types do nothing here.
     */
    private void finishACommand() {
        CmdQueue.Cmd cmd = _cur_cmd;
        switch (cmd.type) {
            case 1:
                finishGetTrackList((CmdQueue.TrackInCmd)cmd);
                break;

            case 2:
                finishGetTrackData((CmdQueue.TrackInCmd)cmd);
                break;
        }
    }

    /**
     * Decodes the reassembled payload as UTF-8 text into TrackIn entries, sets the track counters
     * and advances GET_TRACKLIST, which requests the first file.
     */
    private void finishGetTrackList( CmdQueue.TrackInCmd cmd ) {
        try {
            _tracks_to_read = TrackIn.getArray(new String(cmd.received.bytes, "UTF-8"));
            _total_track_num = _tracks_to_read.size();
            _got_track_num = 0;

            nextState(false);
        } catch (UnsupportedEncodingException e) {
            nextState(true);
        }
    }

    /**
     * Writes read_size bytes to the path built from the track's filepath, then inserts a row with
     * the device name, address, timestamp, type, path and size. It stores the track's timestamp as
     * this server's resume point, which later sessions use for their list request, and moves to
     * the next track. Any file error ends the session with type 3.
     */
    private void finishGetTrackData( CmdQueue.TrackInCmd cmd ) {
        String rel_path = ProviderUtils.GetTrackInFilePath(_context, cmd.trackin.filepath);

        try {
            FileOutputStream outaputStream = new FileOutputStream(new File(rel_path));
            try {
                outaputStream.write(cmd.received.bytes, 0, cmd.received.read_size);
            } finally {
                // finally closes the stream even when the write throws.
                outaputStream.close();
            }

            ContentValues values = new ContentValues();
            values.put("device_name", _connect_name);
            values.put("device_address", _connect_address);
            values.put("timestamp", cmd.trackin.timestamp);
            values.put("type", cmd.trackin.type);
            values.put("filepath", rel_path);
            values.put("size", cmd.received.read_size);

            _context.getContentResolver().insert(BleConst.TRACK_IN_CONTENT_URI, values);

            // update track in timestamp
            ProviderUtils.UpdateTrackInTimestamp(_context, _server_name, cmd.trackin.timestamp );

            _got_track_num++;

            nextState(false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            nextState(true);
        } catch (IOException e) {
            e.printStackTrace();
            nextState(true);
        }
    }

    /**
     * Rebuilds the pending route list from storage. Routes whose expire_date is positive and
     * already past are deleted; the rest are kept, restricted to routes addressed to this server
     * when _check_device_for_send_route is set. Resets the route counters and returns whether any
     * route is pending.
     */
    private boolean checkRoutesToSend() {
        _routes_to_send.clear();

        ArrayList<RouteOut> all_out = ProviderUtils.GetRouteOuts(_context);

        long curdate = System.currentTimeMillis();

        for(int i=0; i<all_out.size(); i++ ) {
            RouteOut out = all_out.get(i);

            if( out.expire_date > 0 && out.expire_date < curdate ) {
                ProviderUtils.RemoveRouteOut(_context, out.id);
                continue;
            }

            if(_check_device_for_send_route) {
                if( isRightDevice(out.device_name, out.device_address) ) {
                    _routes_to_send.add(out);
                }
            }
            else {
                _routes_to_send.add(out);
            }
        }

        _total_route_num = _routes_to_send.size();
        _sent_route_num = 0;

        return _total_route_num > 0;
    }

    /**
     * If the route has a name, it must contain the server name, and if the route also has an
     * address, that address must contain the server address. Without a name, the route's address
     * must equal the server address. Example: route "BLETrackPeripheral-01" with an empty address
     * matches the default server name.
     */
    private boolean isRightDevice( String name, String address ) {
        if(name != null && !TextUtils.isEmpty(name)) {
            if(_server_name != null && !TextUtils.isEmpty(_server_name) && name.contains(_server_name) ) {
                if( address == null || TextUtils.isEmpty(address) ) {
                    return true;
                }
                else if(_server_address != null && !TextUtils.isEmpty(_server_address) && address.contains(_server_address) ) {
                    return true;
                }
            }
        }
        else if(address != null && !TextUtils.isEmpty(address) ) {
            if( _server_address != null && !TextUtils.isEmpty(_server_address) && address.equals(_server_address) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the next chunk produced by genData. It requires a characteristic with PROPERTY_WRITE.
     * When the command is already finished, it advances the state instead. A rejected
     * writeCharacteristic is only logged, and the handler timeout then ends the session.
     */
    private void sendRoute( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ) {
        CmdQueue.RouteOutCmd cmd = (CmdQueue.RouteOutCmd)_cur_cmd;

        if(cmd.finished) {
            nextState(false);
            return;
        }

        if(characteristic != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            byte[] data = cmd.genData();
            if(data != null) {
                _msg_queue.update("sendRoute: " + BytesUtils.bytesToHex(data));
                characteristic.setValue(data);

                if( !gatt.writeCharacteristic(characteristic) ) {
                    _msg_queue.update("sendRoute: failed");
                }
            }
        }
        else {
            Log.d("sendRoute: ", "characteristic is null or can not write!");
        }
    }

    /**
     * Sends a 9-byte request: byte 0 is 1, and bytes 1-8 hold longToBytes of the command arg plus
     * 1000, for example a stored 1700000 is sent as 1701000. The current command is reused when it
     * is already type 1 with arg equal to timestamp. Otherwise a new command takes its arg from
     * the stored timestamp.
     */
    private void writeGetTrackList( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, long timestamp ) {
        if(characteristic != null && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)) {
            if( !(_cur_cmd != null  && _cur_cmd.type == 1 && _cur_cmd.arg == timestamp) ) {
                CmdQueue.TrackInCmd cmd = new CmdQueue.TrackInCmd();
                cmd.type = 1;
                cmd.arg = ProviderUtils.GetTrackInTimestamp(_context, _server_name);

                _cur_cmd = cmd;
            }

            byte[] data = new byte[9];
            data[0] = 1;
            System.arraycopy(BytesUtils.longToBytes(_cur_cmd.arg + 1000), 0, data, 1, 8);

            _msg_queue.update("writeGetTrackList: " + BytesUtils.bytesToHex(data));
            characteristic.setValue(data);

            if(!gatt.writeCharacteristic(characteristic)) {
                _msg_queue.update("writeGetTrackList: failed");
            }

        }
        else {
            Log.d("weiteGetTrackList: ", "characteristic is null or can not write!");
        }
    }

    /**
     * Same 9-byte layout, with byte 0 set to 2 and bytes 1-8 holding the track id. A new
     * TrackInCmd is created unless the current command already targets this id, and it keeps the
     * TrackIn so that finishGetTrackData knows its path, timestamp and type.
     */
    private void writeGetTrackFile( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, TrackIn track_in ) {
        if(characteristic != null && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) ) {
            if( !(_cur_cmd != null  && _cur_cmd.type == 2 && _cur_cmd.arg == track_in.id) ) {
                CmdQueue.TrackInCmd cmd = new CmdQueue.TrackInCmd();
                cmd.type = 2;
                cmd.arg = track_in.id;
                cmd.trackin = track_in;

                _cur_cmd = cmd;
            }

            byte[] data = new byte[9];

            data[0] = 2;
            System.arraycopy(BytesUtils.longToBytes(track_in.id), 0, data, 1, 8);

            _msg_queue.update("writeGetTrackFile: " + BytesUtils.bytesToHex(data));
            characteristic.setValue(data);

            if(!gatt.writeCharacteristic(characteristic)) {
                _msg_queue.update("writeGetTrackList: failed");
            }
        }
        else {
            Log.d("weiteGetTrackList: ", "characteristic is null or can not write!");
        }
    }
}
