/*
 * Runs one sync session between this device and a host found over SOnNet. It discovers hosts and
 * registers with one. It then uploads the pending route files from a content provider, asks for
 * the list of tracks newer than a stored timestamp, and downloads each track into another
 * provider. nextState is the single state machine. It is driven by replies that arrive through
 * onDataReceived and finishACommand, by the SOnNet callbacks, by sync, and by a 100 ms handler
 * tick that times out stalled states. setup must run before scanAndRegister, because that method
 * uses _sclient and _context, and close tears both down. Every state change is reported to the
 * Event callback, and entering FINISHED also sends a broadcast carrying _err_type.
 */
package biz.garrivia.sportnetlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import biz.garrivia.sonnet.BytesUtils;
import biz.garrivia.sonnet.SOnNetClient;
import biz.garrivia.sonnet.SOnNetCmd;
import biz.garrivia.sonnet.SOnNetDataReceiver;
import biz.garrivia.sonnet.SOnNetDevice;
import biz.garrivia.sonnet.SOnNetHostData;
import biz.garrivia.sonnet.callbacks.SOnNetCallback;
import biz.garrivia.sonnet.callbacks.SOnNetDataCallback;
import biz.garrivia.sonnet.callbacks.SOnNetVersionCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Implements SOnNetDataCallback so that the SOnNetDataReceiver built in setup reports transfer
 * progress and completed reply commands back to this object.
 */
public class SportClient implements SOnNetDataCallback {
    private static final String TAG = "SportClient";

    /**
     * Broadcast action, and the int extra key that holds _err_type, sent each time the session
     * enters FINISHED, including when the error type is OK.
     */
    public final static String CLIENT_MESSAGE = "client_message";
    public final static String CLIENT_MESSAGE_ERROR_TYPE = "error_type";

    /**
     * A normal run goes NOT_READY, then READY (setup), then SCANNING (scanAndRegister) and
     * CONNECTING, then SEND_ROUTE once per route, then GET_TRACKLIST, then GET_TRACKDATA once per
     * track, then FINISHED. An error in CONNECTING tries the next host, while an error in any
     * other state ends in FINISHED.
     */
    public enum State {
        NOT_READY, FINISHED, READY, SCANNING, CONNECTING, SEND_ROUTE, GET_TRACKLIST, GET_TRACKDATA
    };

    /**
     * Error codes are kept in _err_type, written into a failed route's error_type column, and
     * carried in the FINISHED broadcast.
     */
    public static final int OK = 0;
    public static final int FAILED_TO_CONNECT = 1;
    public static final int FAILED_TO_GET_TRACK_LIST = 2;
    public static final int FAILED_TO_GET_TRACK_FILE = 3;
    public static final int FAILED_TO_SEND_OUT = 4;

    /**
     * All three periods are milliseconds compared with _state_timestamp by the handler tick.
     * SCAN_PERIOD applies while _scanning is true, MEDIUM applies to CONNECTING, and SHORT (20 s)
     * applies to the three command states.
     */
    public static final int SCAN_PERIOD = 12000; //12s
    public static final int STATE_PERIOD_MEDIUM = 10000; // 10s
    public static final int STATE_PERIOD_SHORT = 20000; // 20s

    /**
     * Called after every actual state change. The track counters stay at -1 until a track list
     * reply has been parsed.
     */
    public interface Event {
        void onStateChanged(State new_state, int err_type, int total_route_num, int sent_route_num, int total_track_num, int got_track_num);
    }

    Context _context;
    /**
     * Replaced by setup. It is the key for the stored track timestamp in SportPreferences and is
     * matched against route device names in isRightDevice.
     */
    String _host_name = "x5e";
    String _host_unique_id = null;
    String _client_unique_id = null;
    /**
     * When true, checkRoutesToSend keeps only the routes whose stored device matches this host
     * according to isRightDevice.
     */
    boolean _check_device_for_send_route = false;

    /**
     * Set by scanAndRegister and cleared the first time the discovery callback auto-connects, so
     * the automatic connect happens at most once per scan.
     */
    boolean _auto_connect_first_found_host = false;
    boolean _scanning = false;
    /**
     * Time of the last state change, command send or data progress. All timeouts are measured from
     * it, and onDataSending/onDataReceiving refresh it so a long transfer does not expire.
     */
    long _state_timestamp = 0;
    /**
     * Set in scanAndRegister from the last stored track timestamp for _host_name.
     */
    long _start_timestamp = 0;
    int _err_type = OK;
    int _total_route_num = 0;
    int _sent_route_num = 0;
    /**
     * -1 means no track list has been received yet in this session.
     */
    int _total_track_num = -1;
    int _got_track_num = -1;

    SOnNetClient _sclient;
    SOnNetDataReceiver _data_receiver;
    SOnNetHostData _service_data;
    SOnNetVersionCallback _version_callback;
    /**
     * Routes still to upload, consumed from index 0. If the session ends before sending, the route
     * at index 0 is the one charged with the error.
     */
    ArrayList<ClientRouteOut> _routes_to_send = new ArrayList<ClientRouteOut>();
    ArrayList<ClientTrackIn> _tracks_to_read;

    Event _callback;
    /**
     * Stored as device_name and device_address in each received track row.
     */
    String _connect_name;
    String _connect_address;
    CmdQueue _cmd_queue;
    MsgQueue _msg_queue;
    /**
     * The command waiting for a reply. A non-null value enables the 20 s timeout in the command
     * states. finishACommand reads it to find the route id and clears it before advancing.
     */
    CmdQueue.Cmd _cur_cmd = null;
    /**
     * Posts message 0 to itself every 100 ms while the session runs. Example: scanAndRegister at
     * t=0 finds no single host; at about t=12.1 s the tick stops discovery and nextState(true)
     * moves SCANNING to FINISHED with FAILED_TO_CONNECT. On that same tick the FINISHED branch
     * then stops discovery and returns without posting again.
     */
    public Handler _handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(_scanning && System.currentTimeMillis() - _state_timestamp > SCAN_PERIOD){
                if(_sclient != null){
                    _sclient.stopServiceDiscovery();
                }
                nextState(true);
            }
            // FINISHED ends the polling loop: pending ticks are removed and none is posted.
            if(_cur_state == State.FINISHED){
                if(_sclient != null){
                    _sclient.stopServiceDiscovery(true);
                }
                _handler.removeMessages(0);
                return;
            }
            switch (_cur_state) {
                case NOT_READY:
                    break;
                case READY:
                    break;
                case SCANNING:
                    break;
                case CONNECTING:
                    // A host that has not let the session move on within 10 s counts as dead.
                    // nextState(true) then connects the next found device, or finishes when none
                    // is left.
                    if(System.currentTimeMillis() - _state_timestamp > STATE_PERIOD_MEDIUM){
                        nextState(true);
                    }
                    break;
                case GET_TRACKLIST:
                case GET_TRACKDATA:
                case SEND_ROUTE:
                    // Checked only while a command is outstanding. Because progress callbacks
                    // refresh _state_timestamp, this measures 20 s of silence, not total transfer
                    // time.
                    if(_cur_cmd != null &&System.currentTimeMillis() - _state_timestamp > STATE_PERIOD_SHORT){
                        // never have respond, time is out.
                        nextState(true);
                    }
                    break;
            }
            // Re-posting keeps the loop alive. It stops only on FINISHED or through removeMessages
            // in close and scanAndRegister.
            _handler.sendEmptyMessageDelayed(0, 100);
        }
    };
    /**
     * Changed only by nextState, except that setup and close reset it to NOT_READY directly.
     */
    State _cur_state = State.NOT_READY;

    @Override
    public void onDataStart() {
    }

    @Override
    public void onDataSending(int i) {
        // Outgoing progress postpones the command timeout.
        _state_timestamp = System.currentTimeMillis();
    }

    @Override
    public void onDataReceiving(int i) {
        _state_timestamp = System.currentTimeMillis();
    }

    @Override
    public void onDataReceived(Object object) {
        // Only SOnNetCmd replies advance the session; any other received object is ignored.
        if(object instanceof SOnNetCmd){
            finishACommand((SOnNetCmd) object);
        }
    }

    /**
     * Returns the accumulated log text, or an empty string before setup or after close.
     */
    public String getMsg(){
        if(_msg_queue != null){
            return _msg_queue.genMsg();
        }
        return "";
    }

    /**
     * Rebuilds the SOnNet host description, receiver and client for the given host and client ids.
     * The command and message queues are created once and reused by later setups. Session fields
     * are reset and the state moves to READY. Always returns OK.
     */
    public int setup(Context context, String host_name, String host_unique_id, String client_unique_id, boolean check_device_for_send_route){
        _context = context;
        _host_name = host_name;
        _host_unique_id = host_unique_id;
        _client_unique_id = client_unique_id;
        _check_device_for_send_route = check_device_for_send_route;
        _service_data = new SOnNetHostData(_host_name, "sonnet", null, _host_unique_id, SportNetConsts.DEFAULT_CLIENT_SERVICE_PORT);
        _data_receiver = new SOnNetDataReceiver(_context, this);
        _sclient = new SOnNetClient(client_unique_id, _data_receiver, _service_data, null);
        if(_cmd_queue == null){
            _cmd_queue = new CmdQueue();
        }
        if(_msg_queue == null){
            _msg_queue = new MsgQueue();
        }
        _scanning = false;
        _state_timestamp = 0;
        _start_timestamp = 0;
        _tracks_to_read = null;
        _cur_cmd = null;
        _cur_state = State.NOT_READY;
        // With _cur_state just set to NOT_READY, a non-error step always lands on READY and
        // notifies _callback if one is still set.
        nextState(false);
        return OK;
    }

    /**
     * Expects the READY state left by setup, so that nextState(false) below enters SCANNING. It
     * loads the pending routes before discovery starts.
     */
    public void scanAndRegister(Event callback, SOnNetVersionCallback version_callback){
        if(_msg_queue != null){
            _msg_queue.update("Staring sport client -- " + String.valueOf(System.currentTimeMillis()));
        }
        _callback = callback;
        _version_callback = version_callback;
        _scanning = false;
        _state_timestamp = 0;
        _start_timestamp = 0;
        _tracks_to_read = null;
        _cur_cmd = null;
        _auto_connect_first_found_host = true;
        // Overrides the zero above with the last stored track timestamp for this host.
        _start_timestamp = SportPreferences.GetClientTrackInTimestamp(_context, _host_name);
        checkRoutesToSend();
        // Set before the state change so the tick can apply SCAN_PERIOD as soon as scanning
        // starts.
        _scanning = true;
        nextState(false);
        // Connects automatically only when the found list holds exactly one device at a callback.
        // With more devices, the caller must pick through sync and getHosts, or the scan times
        // out. Exceptions here are swallowed.
        _sclient.discoverNetworkServices(new SOnNetCallback() {
            @Override
            public void call() {
                try {
                    if (_auto_connect_first_found_host && _sclient.foundDevices.size() == 1) {
                        _auto_connect_first_found_host = false;
                        _scanning = false;
                        // Must run before remove(0). SCANNING checks foundDevices.size(), so at
                        // size 1 it enters CONNECTING, whereas after the removal it would see 0
                        // and finish.
                        nextState(false);
                        connectAndRegister(_sclient.foundDevices.remove(0));
                    }
                }
                catch(Exception e){}
            }
        }, true);
        // Dropping any queued tick first keeps a single polling loop running.
        _handler.removeMessages(0);
        _handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Unregisters from the host and stops discovery, then drops the client, queues and callback.
     * The state is reset silently: no callback and no broadcast. setup must run again before the
     * next scan, since _sclient is null afterwards.
     */
    public void close(){
        if(_sclient != null){
            if(_sclient.registeredHost != null){
                _sclient.unregisterClient(null, null);
            }
            if(_sclient.isDiscovering){
                _sclient.stopServiceDiscovery(false);
            }
        }
        _scanning = false;
        _sclient = null;
        if(_cmd_queue != null){
            _cmd_queue = null;
        }
        if(_callback != null){
            _callback = null;
        }
        if(_msg_queue != null){
            _msg_queue = null;
        }
        _cur_state = State.NOT_READY;
        _handler.removeMessages(0);
    }

    /**
     * Registers only when no host is registered yet. The callback given here calls
     * nextState(true), which in CONNECTING moves on to the next found device or finishes.
     */
    private void connectAndRegister(SOnNetDevice device){
        if(_sclient.registeredHost == null) {
            _sclient.registerWithHost(device, _version_callback,
                    new SOnNetCallback() {
                        @Override
                        public void call() {
                            nextState(true);
                        }
                    }
            );
        }
    }

    /**
     * Advances one step without error and stops discovery. From CONNECTING this starts route
     * upload, or the track list when no routes are pending. From SCANNING it enters CONNECTING if
     * devices were found.
     */
    public void sync(){
        nextState(false);
        _scanning = false;
        if(_sclient != null){
            _sclient.stopServiceDiscovery();
        }
    }

    /**
     * Treats a failed version check as a dead host, but only while connecting.
     */
    public void onVersionCheckFailed(){
        if(_cur_state == State.CONNECTING){
            nextState(true);
        }
    }

    /**
     * Returns the live found-devices list itself. nextState and the discovery callback remove
     * entries from this same list.
     */
    public ArrayList<SOnNetDevice> getHosts(){
        if(_sclient == null){
            return null;
        }
        return _sclient.foundDevices;
    }

    /**
     * Central transition function. It captures the old state, picks the new one and may send the
     * next command. The side effects after the switch run only when the state really changed.
     */
    private void nextState(boolean error){
        State cur_state = _cur_state;
        switch (_cur_state) {
            case NOT_READY:
                if(error){
                    _err_type = FAILED_TO_CONNECT;
                    _cur_state = State.FINISHED;
                }
                else {
                    _cur_state = State.READY;
                }
                break;
            case READY:
                if(error){
                    _err_type = FAILED_TO_CONNECT;
                    _cur_state = State.FINISHED;
                }
                else {
                    _cur_state = State.SCANNING;
                }
                break;
            case SCANNING:
                if(error){
                    _err_type = FAILED_TO_CONNECT;
                    _cur_state = State.FINISHED;
                }
                else if(_sclient.foundDevices.size() <= 0){
                    _cur_state = State.FINISHED;
                }
                else {
                    _cur_state = State.CONNECTING;
                }
                break;
            case CONNECTING:
                // On a host failure the state stays CONNECTING, so no change is reported, and the
                // next device in found order is registered.
                if(error){
                    // current host dead, connect next host
                    if(_sclient.foundDevices.size() <= 0){
                        _err_type = FAILED_TO_CONNECT;
                        _cur_state = State.FINISHED;
                    }
                    else {
                        connectAndRegister(_sclient.foundDevices.remove(0));
                    }
                }
                else if(_routes_to_send.size() <= 0){
                    _cur_state = State.GET_TRACKLIST;
                    writeGetTrackList(_start_timestamp);
                }
                else {
                    // Each route is taken off the queue before its send. If setClientRouteOut
                    // rejects it, the route's stored row is charged with FAILED_TO_SEND_OUT and
                    // the session ends.
                    ClientRouteOut routeout = _routes_to_send.remove(0);
                    CmdQueue.ClientRouteOutCmd cmd = new CmdQueue.ClientRouteOutCmd();
                    cmd.type = 5; // send data command
                    cmd.arg = routeout.id;
                    if(cmd.setClientRouteOut(routeout)){
                        _cur_state = State.SEND_ROUTE;
                        // sendRoute can call back into nextState(true) when the file is
                        // unreadable. Because the state is already SEND_ROUTE, that re-entrant
                        // call ends the session with FAILED_TO_SEND_OUT.
                        sendRoute(cmd);
                    }
                    else{
                        routeout.error_times ++;
                        routeout.error_date = System.currentTimeMillis();
                        routeout.error_type = FAILED_TO_SEND_OUT;
                        updateClientRouteOut(routeout);
                        _err_type = FAILED_TO_SEND_OUT;
                        _cur_state = State.FINISHED;
                    }
                }
                break;
            // Reached after each upload reply. It mirrors the route branch of CONNECTING, but an
            // error here means FAILED_TO_SEND_OUT.
            case SEND_ROUTE:
                if(error){
                    _err_type = FAILED_TO_SEND_OUT;
                    _cur_state = State.FINISHED;
                }
                else if(_routes_to_send.size() <= 0){
                    _cur_state = State.GET_TRACKLIST;
                    writeGetTrackList(_start_timestamp);
                }
                else {
                    ClientRouteOut routeout = _routes_to_send.remove(0);
                    CmdQueue.ClientRouteOutCmd cmd = new CmdQueue.ClientRouteOutCmd();
                    cmd.type = 5; // send data command
                    cmd.arg = routeout.id;
                    if(cmd.setClientRouteOut(routeout)){
                        _cur_state = State.SEND_ROUTE;
                        sendRoute(cmd);
                    }
                    else{
                        routeout.error_times ++;
                        routeout.error_date = System.currentTimeMillis();
                        routeout.error_type = FAILED_TO_SEND_OUT;
                        updateClientRouteOut(routeout);
                        _err_type = FAILED_TO_SEND_OUT;
                        _cur_state = State.FINISHED;
                    }
                }
                break;
            case GET_TRACKLIST:
                if(error){
                    _err_type = FAILED_TO_GET_TRACK_LIST;
                    _cur_state = State.FINISHED;
                }
                else if(_tracks_to_read == null || _tracks_to_read.size() <= 0){
                    _cur_state = State.FINISHED;
                }
                else {
                    // Tracks are fetched one at a time in list order; each reply comes back here
                    // through finishGetTrackData.
                    ClientTrackIn track = _tracks_to_read.remove(0);
                    _cur_state = State.GET_TRACKDATA;
                    writeGetTrackFile(track);
                }
                break;
            case GET_TRACKDATA:
                if(error){
                    _err_type = FAILED_TO_GET_TRACK_FILE;
                    _cur_state = State.FINISHED;
                }
                else if(_tracks_to_read.size() <= 0){
                    _cur_state = State.FINISHED;
                }
                else {
                    ClientTrackIn track = _tracks_to_read.remove(0);
                    _cur_state = State.GET_TRACKDATA;
                    writeGetTrackFile(track);
                }
                break;
        }
        // Repeats such as SEND_ROUTE to SEND_ROUTE skip this block. sendRoute and
        // writeGetTrackFile refresh _state_timestamp themselves.
        if(cur_state != _cur_state){
            if(_msg_queue != null) {
                _msg_queue.update("State from " + cur_state.toString() + ", change to " + _cur_state.toString());
            }
            if(_cur_state == State.FINISHED){
                if(_msg_queue != null){
                    _msg_queue.update(String.format("Error type: %d, Total routes: %d, Sent routes: %d, Total tracks: %d, Got Tracks: %d",
                            _err_type, _total_route_num, _sent_route_num, _total_track_num, _got_track_num));
                }
                // A session that fails before any upload charges the route still at the head of
                // the queue. Example: a CONNECTING timeout with 3 routes pending adds 1 to the
                // first route's error_times and stores error_type FAILED_TO_CONNECT.
                if((cur_state == State.SCANNING || cur_state == State.NOT_READY || cur_state == State.READY || cur_state == State.CONNECTING) &&
                    _routes_to_send != null && _routes_to_send.size() > 0){
                    ClientRouteOut routeout = _routes_to_send.get(0);
                    routeout.error_times ++;
                    routeout.error_date = System.currentTimeMillis();
                    routeout.error_type = _err_type;
                    updateClientRouteOut(routeout);
                }
                Intent intent = new Intent(CLIENT_MESSAGE);
                intent.putExtra(CLIENT_MESSAGE_ERROR_TYPE, _err_type);
                _context.sendBroadcast(intent);
            }
            // Restarts the timeout window for the new state.
            _state_timestamp = System.currentTimeMillis();
            if(_callback != null) {
                _callback.onStateChanged(_cur_state, _err_type, _total_route_num, _sent_route_num, _total_track_num, _got_track_num);
            }
        }
    }

    /**
     * Dispatches a reply by its command code, matching the request codes 5 (route upload), 1
     * (track list) and 2 (track file). Other codes are ignored, and _cur_cmd is left set for them.
     */
    private void finishACommand(SOnNetCmd cmd){
        switch(cmd.cmd){
            case 5:{ // send data reply
                boolean error = false;
                int result = 0;
                // The result comes from the first session when it has id 1. A result of 0, or a
                // missing result session, is an error. Any nonzero result advances without error,
                // but only a positive one counts as sent and deletes the route row.
                if(cmd.sessionNum >= 1){
                    SOnNetCmd.Session s = cmd.sessions.get(0);
                    if(s.session == 1){ // result session
                        result = BytesUtils.bytesToInt(((SOnNetCmd.ByteSession) s).bdata);
                        if(result > 0){
                            _sent_route_num ++;
                            // The cast relies on _cur_cmd still holding the ClientRouteOutCmd set
                            // by sendRoute, so this line must run before _cur_cmd is cleared.
                            removeClientRouteOut(((CmdQueue.ClientRouteOutCmd) _cur_cmd).routeout.id);
                        }
                    }
                }
                // Cleared before nextState, which may store the next outstanding command in
                // _cur_cmd.
                _cur_cmd = null;
                nextState(result == 0 ? true : error);
            }
            break;
            case 1: // track list reply
                _cur_cmd = null;
                finishGetTrackList(cmd);
                break;
            case 2: // track data reply
                _cur_cmd = null;
                finishGetTrackData(cmd);
                break;
        }
    }

    /**
     * Accepts only a single JSON string session carrying UTF-8 bytes. Any other shape ends the
     * session with FAILED_TO_GET_TRACK_LIST. On success it resets the counters, for example a list
     * of 4 tracks gives total 4 and got 0.
     */
    private void finishGetTrackList(SOnNetCmd cmd){
        if(cmd.sessionNum == 1){
            SOnNetCmd.Session s = cmd.sessions.get(0);
            if(s.session == CmdQueue.SESSION_JSON_STRING){ // string session
                if(s instanceof SOnNetCmd.ByteSession){
                    try {
                        _tracks_to_read = ClientTrackIn.getArray(new String(((SOnNetCmd.ByteSession) s).bdata, "UTF-8"));
                        _total_track_num = _tracks_to_read.size();
                        _got_track_num = 0;
                        nextState(false);
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        nextState(true);
                    }
                }
                else{
                    nextState(true);
                }
            }
            else{
                nextState(true);
            }
        }
        else{
            nextState(true);
        }
    }

    /**
     * Gathers the reply sessions by id, in any order. Type, timestamp and size default to 0 when
     * missing, but a file session is required, otherwise the session ends with
     * FAILED_TO_GET_TRACK_FILE.
     */
    private void finishGetTrackData(SOnNetCmd cmd){
        String filepath = null;
        long timestamp = 0;
        long size = 0;
        int type = 0;
        for(int i = 0; i < cmd.sessionNum; i++){
            SOnNetCmd.Session s = cmd.sessions.get(i);
            switch(s.session){
                case CmdQueue.SESSION_TYPE: // type
                    type = BytesUtils.bytesToInt(((SOnNetCmd.ByteSession) s).bdata);
                    break;
                case CmdQueue.SESSION_TIMESTAMP: // time
                    timestamp = BytesUtils.bytesToLong(((SOnNetCmd.ByteSession) s).bdata);
                    break;
                case CmdQueue.SESSION_FILE_SIZE: // size
                    size = BytesUtils.bytesToLong(((SOnNetCmd.ByteSession) s).bdata);
                    break;
                case CmdQueue.SESSION_FILE: // file
                    filepath = ((SOnNetCmd.FileSession) s).fdata.getAbsolutePath();
                    break;
            }
        }
        if(filepath != null) {
            ContentValues values = new ContentValues();
            values.put("device_name", _connect_name);
            values.put("device_address", _connect_address);
            values.put("timestamp", timestamp);
            values.put("type", type);
            values.put("filepath", filepath);
            values.put("size", size);
            _context.getContentResolver().insert(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, values);
            // Advancing the stored timestamp to this track's time makes the next list request
            // start after it, even if a later track fails.
            SportPreferences.UpdateClientTrackInTimestamp(_context, _host_name, timestamp);
            _got_track_num ++;
            nextState(false);
        }
        else{
            nextState(true);
        }
    }

    /**
     * Rebuilds the upload queue from the provider. A route with an expire_date of 0 never expires,
     * while one with a positive expire_date in the past is deleted. Returns whether any route is
     * queued.
     */
    private boolean checkRoutesToSend(){
        _routes_to_send.clear();
        ArrayList<ClientRouteOut> routeouts = getClientRouteOuts();
        long now = System.currentTimeMillis();
        for(int i = 0; i < routeouts.size(); i ++){
            ClientRouteOut routeout = routeouts.get(i);
            if(routeout.expire_date > 0 && routeout.expire_date < now){
                removeClientRouteOut(routeout.id);
            }
            else if(_check_device_for_send_route){
                if(isRightDevice(routeout.device_name, routeout.device_address)){
                    _routes_to_send.add(routeout);
                }
            }
            else {
                _routes_to_send.add(routeout);
            }
        }
        _total_route_num = _routes_to_send.size();
        _sent_route_num = 0;
        return _total_route_num > 0;
    }


    /**
     * A route with a device name must contain _host_name (or _host_name is empty), and its address
     * must then contain the host id when both are set. A route without a name needs an exact
     * address match. Example: host "x5e" and id "AB" accept name "x5e-2" with address "AB12", but
     * reject an unnamed route with address "AB12".
     */
    private boolean isRightDevice(String device_name, String device_address) {
        if (device_name != null && !TextUtils.isEmpty(device_name)) { // check device name and address
            if (_host_name == null || TextUtils.isEmpty(_host_name) || device_name.contains(_host_name)) {
                // check device address
                if (device_address != null && !TextUtils.isEmpty(device_address)
                        && _host_unique_id != null && !TextUtils.isEmpty(_host_unique_id)) {
                    if(device_address.contains(_host_unique_id)) {
                        return true;
                    }
                }
                else{
                    return true;
                }
            }
            return false;
        } else {
            // check device address
            if (device_address != null && !TextUtils.isEmpty(device_address) && _host_unique_id != null && !TextUtils.isEmpty(_host_unique_id)) {
                if(device_address.equals(_host_unique_id)){
                    return true;
                }
            }
            else{
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing while unregistered. It sends five sessions: type, timestamp, size, file name
     * bytes in the platform charset, and the file itself. The reply goes through finishACommand,
     * and a send failure ends the session through nextState(true).
     */
    private void sendRoute(CmdQueue.ClientRouteOutCmd cmd){
        if(_sclient.registeredHost == null) {
            return;
        }
        _cur_cmd = cmd;
        File file = new File(cmd.routeout.filepath);
        if(!file.exists() || !file.isFile() || !file.canRead()){
            // The state change happens before the log line, so the session is already FINISHED
            // when this returns.
            nextState(true);
            _msg_queue.update("sendRoute: failed");
            return;
        }
        _msg_queue.update("sendRoute: " + file.getName());
        SOnNetCmd cmd_to_send = new SOnNetCmd(5);
        cmd_to_send.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_TYPE, BytesUtils.intToBytes(cmd.routeout.type)));
        cmd_to_send.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_TIMESTAMP, BytesUtils.longToBytes(cmd.routeout.timestamp)));
        cmd_to_send.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_FILE_SIZE, BytesUtils.longToBytes(cmd.routeout.size)));
        cmd_to_send.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_FILE_NAME, file.getName().getBytes()));
        cmd_to_send.add(new SOnNetCmd.FileSession(CmdQueue.SESSION_FILE, file));
        // Starts the 20 s silence window at the moment of sending.
        _state_timestamp = System.currentTimeMillis();
        _sclient.sendCmd(
                cmd_to_send, new SOnNetCallback() {
                    @Override
                    public void call() {
                        // Do nothing here, handle in onDataReceived
                    }
                }, new SOnNetCallback() {
                    @Override
                    public void call() {
                        nextState(true);
                    }
                }
        );
    }

    /**
     * Does nothing while unregistered. It reads the stored track timestamp itself and sends that
     * value plus 1000, so a stored value T is requested as T+1000.
     */
    private void writeGetTrackList(long timestamp){
        if(_sclient.registeredHost == null) {
            return;
        }
        CmdQueue.ClientTrackInCmd cmd = new CmdQueue.ClientTrackInCmd();
        cmd.type = 1;
        cmd.arg = SportPreferences.GetClientTrackInTimestamp(_context, _host_name);
        _cur_cmd = cmd;
        _msg_queue.update("writeGetTrackList: ");
        SOnNetCmd cmd_to_send = new SOnNetCmd(1);
        cmd_to_send.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_TIMESTAMP, BytesUtils.longToBytes(_cur_cmd.arg + 1000)));
        _state_timestamp = System.currentTimeMillis();
        _sclient.sendCmd(
                cmd_to_send, new SOnNetCallback() {
                    @Override
                    public void call() {
                        // Do nothing here, handle in onDataReceived
                    }
                },
                new SOnNetCallback() {
                    @Override
                    public void call() {
                        _msg_queue.update("writeGetTrackList: failed");
                        nextState(true);
                    }
                }
        );
    }

    /**
     * Requests one track file by id; there is no registration check here, unlike the other two
     * senders.
     */
    private void writeGetTrackFile(ClientTrackIn trackin){
        CmdQueue.ClientTrackInCmd cmd = new CmdQueue.ClientTrackInCmd();
        cmd.type = 2;
        cmd.arg = trackin.id;
        cmd.trackin = trackin;
        _cur_cmd = cmd;
        _msg_queue.update("writeGetTrackFile: " + String.valueOf(trackin.id));
        SOnNetCmd cmd_to_send = new SOnNetCmd(2);
        cmd_to_send.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_ID, BytesUtils.longToBytes(trackin.id)));
        _state_timestamp = System.currentTimeMillis();
        _sclient.sendCmd(
                cmd_to_send, new SOnNetCallback() {
                    @Override
                    public void call() {
                        // Do nothing here, handle in onDataReceived
                    }
                },
                new SOnNetCallback() {
                    @Override
                    public void call() {
                        _msg_queue.update("writeGetTrackFile: failed");
                        nextState(true);
                    }
                }
        );
    }

    public ArrayList<ClientRouteOut> getClientRouteOuts(){
        // Loads the stored route-out records through ClientProviderUtils, passing 0 as the time
        // argument.
        return ClientProviderUtils.Factory.get(_context).getRouteOutByTime(0);
    }

    public void removeClientRouteOut(long index){
        // Deletes the route row whose _id matches the given index.
        _context.getContentResolver().delete(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, "_id=" + String.valueOf(index), null);
    }

    /**
     * Writes back the route's file and error fields, leaving device name and address untouched. It
     * is skipped for ids of 0 or less.
     */
    public void updateClientRouteOut(ClientRouteOut routeout){
        if(routeout.id > 0) {
            ContentValues values = new ContentValues();
            values.put("timestamp", routeout.timestamp);
            values.put("type", routeout.type);
            values.put("filepath", routeout.filepath);
            values.put("size", routeout.size);
            values.put("expire_date", routeout.expire_date);
            values.put("error_times", routeout.error_times);
            values.put("error_date", routeout.error_date);
            values.put("error_type", routeout.error_type);
            _context.getContentResolver().update(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, values, "_id=" + String.valueOf(routeout.id), null);
        }
    }
}
