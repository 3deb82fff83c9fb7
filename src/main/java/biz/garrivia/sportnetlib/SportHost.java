/*
 * Runs the host side of a SOnNet link. setup builds the data receiver, the advertised service data
 * and the host object, and creates the command and message queues; start then runs the network
 * service and a repeating handler tick, so setup must come first. Incoming commands reach
 * onDataReceived and are dispatched by number: 1 answers with a JSON list of outgoing tracks, 2
 * sends one track's file with its metadata, and 5 stores a received route through the route-in
 * content provider, broadcasts its id and replies with a result. Status text goes into the message
 * queue, which getMsg reads.
 */
package biz.garrivia.sportnetlib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import biz.garrivia.sonnet.BytesUtils;
import biz.garrivia.sonnet.SOnNetCmd;
import biz.garrivia.sonnet.SOnNetDataReceiver;
import biz.garrivia.sonnet.SOnNetDevice;
import biz.garrivia.sonnet.SOnNetHost;
import biz.garrivia.sonnet.SOnNetHostData;
import biz.garrivia.sonnet.callbacks.SOnNetCallback;
import biz.garrivia.sonnet.callbacks.SOnNetDataCallback;
import biz.garrivia.sonnet.callbacks.SOnNetDeviceCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportHost implements SOnNetDataCallback {
	private static final String TAG = "SportHost";
	
	public static final String HOST_MESSAGE = "host_message";
	public static final String HOST_MESSAGE_TYPE = "message_type";
	public static final String HOST_MESSAGE_ARG= "message_arg";
	public static final int HOST_MESSAGE_TYPE_ERROR= 1;
	public static final int HOST_MESSAGE_TYPE_ROUTE_IN= 2;
	
	public static final String IN_ROUTE_DIR = "inroute";
	
	/**
	 * Kept unless setup is given a non-empty host name.
	 */
	String _host_name = SportNetConsts.DEFAULT_HOST_NAME;
	/**
	 * Both stay empty unless setup supplies values, and are passed into the advertised service
	 * data.
	 */
	String _instance_name = "";
	String _host_unique_id = "";
	
	Context _context;
	SOnNetHost _shost;
	SOnNetDataReceiver _data_receiver; 
	SOnNetHostData _service_data;
	/**
	 * Created once in setup and kept across repeated setup calls. start's connect callback clears
	 * its command list, and close drops it.
	 */
	CmdQueue _cmd_queue;
	/**
	 * Collects status lines that getMsg turns into text. It is reset on each new connection.
	 */
	MsgQueue _msg_queue;
	
	/**
	 * Returns "" before setup or after close, because both leave the queue null.
	 */
	public String getMsg() {
		if (_msg_queue != null) {
			return _msg_queue.genMsg();
		}
		return "";
	}
	
	public SportHost() {
		
	}
	
	/**
	 * Overrides defaults only with non-null, non-empty arguments. For example, setup(ctx, null,
	 * "", "abc") keeps the default host name and the empty instance name but sets the unique id to
	 * "abc". A new receiver, service data and host are built on every call, and the result is
	 * always 0.
	 */
	public int setup(Context context, String host_name, String instance_name, String unique_id) {
		_context = context;
		
		if (host_name != null && !host_name.isEmpty()) {
			_host_name = host_name;
		}
		if (instance_name != null && !instance_name.isEmpty()) {
			_instance_name = instance_name;
		}
		if (unique_id != null && !unique_id.isEmpty()) {
			_host_unique_id = unique_id;
		}
		
		// The receiver calls back into this object through SOnNetDataCallback, which routes
		// received commands to onDataReceived.
		_data_receiver = new SOnNetDataReceiver(_context,  this);
		_service_data = new SOnNetHostData(_host_name, "sonnet", _instance_name, _host_unique_id, SportNetConsts.DEFAULT_HOST_SERVICE_PORT);
		// The host registers on the register port, while the service data advertises the service
		// port.
		_shost = new SOnNetHost(_data_receiver, _service_data, SportNetConsts.DEFAULT_HOST_REGISTER_PORT, null);
		if (_cmd_queue == null) {
			_cmd_queue = new CmdQueue();
		}
		
		if (_msg_queue == null) {
			_msg_queue = new MsgQueue();
		}
		
		return 0;
	}
	
	public void start() {
		_shost.startNetworkService(new SOnNetDeviceCallback() {
			@Override
			public void call(SOnNetDevice device) {
				// Each new device connection discards earlier status and pending commands, so the
				// new session starts fresh.
				if (_msg_queue != null) {
					_msg_queue.reset();
				}
				if (_cmd_queue != null && _cmd_queue._cmds != null)	{
					_cmd_queue._cmds.clear();
				}
				
				_msg_queue.update("Connected by: " + device.getIpAddress());
			}
			
		},
		new SOnNetCallback() {
			@Override
			public void call() {
				
			}
		},
		new SOnNetCallback() {
			@Override
			public void call() {
				
			}
		});

		// Removing any pending tick first keeps a single chain running if start is called again.
		// The first tick fires after 100 ms.
		_handler.removeMessages(0);
		_handler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Stops the service only while it runs as host. It drops both queues and removes message 0,
	 * which ends the handler's self-rescheduling.
	 */
	public void close() {
		if (_shost != null && _shost.isRunningAsHost) {
			_shost.stopNetworkService();
		}
		
		if (_cmd_queue != null) {
			_cmd_queue = null;
		}
		
		if (_msg_queue != null) {
			_msg_queue = null;
		}
		
		_handler.removeMessages(0);
	}
	
	/**
	 * Reads the client's timestamp from the first session and asks the provider to delete tracks
	 * before it. It then fetches tracks by that timestamp and replies with command 1 holding them
	 * as one JSON array.
	 */
	private void sendTrackList(SOnNetCmd cmd) {
		long timestamp = 0;
		// Only the first session is examined, so with no sessions or another session type the
		// timestamp stays 0.
		if (cmd.sessionNum >= 1) {
			SOnNetCmd.Session s = cmd.sessions.get(0);
			// session 22: the client's latest track timestamp
			if (s.session == CmdQueue.SESSION_TIMESTAMP) {
				byte[] bdata = SOnNetCmd.ByteSession.class.cast(s).bdata;
				timestamp = BytesUtils.bytesToLong(bdata);
			}
		}
		
		HostProviderUtils hprov = HostProviderUtils.Factory.get(_context);
		hprov.deleteTrackOutBeforeTimestamp(timestamp);
		ArrayList<HostTrackOut> tracks = hprov.getTrackOutByTime(timestamp);
		
		JSONArray ja = new JSONArray();
		JSONObject jo;
		for (HostTrackOut track : tracks) {
			jo = track.toJSONObj();
			// Tracks whose toJSONObj returns null are left out of the array.
			if (jo != null) {
				ja.put(jo);
			}
		}
		
		String str = ja.toString();
		// The JSON text is sent as bytes in the platform default charset.
		SOnNetCmd scmd = new SOnNetCmd(1);
		scmd.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_JSON_STRING, str.getBytes()));
		_shost.sendCmd(scmd, 
		new SOnNetCallback() {
			@Override
			public void call() {
				_msg_queue.update("sendTrackList: success");
			}
		},
		new SOnNetCallback() {
			@Override
			public void call() {
				_msg_queue.update("sendTrackList: failed");
			}
		});
	}
	
	/**
	 * Looks up the track by the timestamp in the first session. Its send count and send time are
	 * updated in the provider before the file is checked, so the count rises even when the file
	 * cannot be read.
	 */
	private void sendTrackData(SOnNetCmd cmd) {
		long timestamp = 0;
		if (cmd.sessionNum >= 1) {
			SOnNetCmd.Session s = cmd.sessions.get(0);
			// session 23: timestamp of the track the client asks for
			if (s.session == CmdQueue.SESSION_ID) {
				byte[] bdata = SOnNetCmd.ByteSession.class.cast(s).bdata;
				timestamp = BytesUtils.bytesToLong(bdata);
			}
		}
		
		HostProviderUtils hprov = HostProviderUtils.Factory.get(_context);
		HostTrackOut track = hprov.getTrackOut(timestamp);
		track.senttimes++;
		track.sent_date = System.currentTimeMillis();
		hprov.updateTrackOut(track);
		
		File fout = new File(track.filepath);
		// A missing, non-regular or unreadable file ends the request with a failure message, and
		// nothing is sent to the client.
		if (!fout.exists() || !fout.isFile() || !fout.canRead()) {
			_msg_queue.update("sendTrackData: failed");
			return;
		}
		
		_msg_queue.update("sendTrackData: " + fout.getName());
		// The reply carries type, timestamp, size and name sessions, followed by the file itself.
		SOnNetCmd scmd = new SOnNetCmd(2);
	    scmd.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_TYPE, BytesUtils.intToBytes(track.type)));
	    scmd.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_TIMESTAMP, BytesUtils.longToBytes(track.timestamp)));
	    scmd.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_FILE_SIZE, BytesUtils.longToBytes(track.size)));
	    scmd.add(new SOnNetCmd.ByteSession(CmdQueue.SESSION_FILE_NAME, fout.getName().getBytes()));
		scmd.add(new SOnNetCmd.FileSession(CmdQueue.SESSION_FILE, fout));
		_shost.sendCmd(scmd, 
		new SOnNetCallback() {
			@Override
			public void call() {
				_msg_queue.update("sendTrackData: success");
			}
		},
		new SOnNetCallback() {
			@Override
			public void call() {
				_msg_queue.update("sendTrackData: failed");
			}
		});
	}

	/**
	 * Gathers type, timestamp, size and file path from sessions in any order. Unlisted session
	 * types are ignored, and a repeated type overwrites the earlier value.
	 */
	private void finishReceiveARoute(SOnNetCmd cmd) {
		String filepath = null;
	    long timestamp = 0;
	    long size = 0;
	    int type = 0;
	    for (int i = 0; i < cmd.sessionNum; i++) {
			SOnNetCmd.Session s = cmd.sessions.get(i);
			switch (s.session) {
			case CmdQueue.SESSION_TYPE:
			{
				byte[] bdata = SOnNetCmd.ByteSession.class.cast(s).bdata;
				type = BytesUtils.bytesToInt(bdata);
			}
			break;
			
			case CmdQueue.SESSION_TIMESTAMP:
			{
				byte[] bdata = SOnNetCmd.ByteSession.class.cast(s).bdata;
				timestamp = BytesUtils.bytesToLong(bdata);
			}
			break;
			
			case CmdQueue.SESSION_FILE_SIZE:
			{
				byte[] bdata = SOnNetCmd.ByteSession.class.cast(s).bdata;
				size = BytesUtils.bytesToLong(bdata);
			}
			break;
			
			case CmdQueue.SESSION_FILE:
			{
				File fin = SOnNetCmd.FileSession.class.cast(s).fdata;
				filepath = fin.getAbsolutePath();
			}
			break;
			}
	    }
	    
	    boolean recved = false;
	    // Without a file session nothing is stored, and the reply reports 0.
	    if (filepath != null) {
	    	ContentValues values = new ContentValues();
		    values.put("timestamp", timestamp);
		    values.put("type", type);
		    values.put("filepath", filepath);
		    values.put("size", size);
		    Uri uri = _context.getContentResolver().insert(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI, values);
		    
		    // Success needs a positive row id parsed from the returned Uri. For example,
		    // .../routein/7 gives 7, which is then broadcast.
		    Long id = ContentUris.parseId(uri);
		    if (id > 0) {
		    	recved = true;
		    	// Other components learn of the new route through a HOST_MESSAGE broadcast with
		    	// type ROUTE_IN and the row id as argument.
		    	Intent intent = new Intent(SportHost.HOST_MESSAGE);
				intent.putExtra(SportHost.HOST_MESSAGE_TYPE, SportHost.HOST_MESSAGE_TYPE_ROUTE_IN);
				intent.putExtra(SportHost.HOST_MESSAGE_ARG, id);
				_context.sendBroadcast(intent);
				
				_msg_queue.update("Insert route(" + id + ") successfully.");
		    }
		    else {
		    	_msg_queue.update("Insert route failed.");
		    }
	    }
	    
	    // reply with the receive result: 1 on success, 0 otherwise
	    SOnNetCmd scmd = new SOnNetCmd(5);
	    scmd.add(new SOnNetCmd.ByteSession(1, BytesUtils.intToBytes(recved ? 1 : 0)));
		// Sent without callbacks, so the outcome of this reply is never written to the message
		// queue.
		_shost.sendCmd(scmd, null, null);
	}
	
	/**
	 * Keeps only the text after the last separator. For example, "/a/b/route1" becomes the storage
	 * directory plus "/inroute/route1", and a path with no separator is used whole because
	 * lastIndexOf gives -1. The directory is created if missing.
	 */
	public String getInRouteFilePath(Context context, String filepath) {
		int index = filepath.lastIndexOf(File.separator);
		String filename = filepath.substring(index + 1);
		String dirpath = context.getExternalFilesDir("storage") + File.separator + IN_ROUTE_DIR;
		File fdir = new File(dirpath);
		if (!fdir.isDirectory()) {
			fdir.mkdirs();
		}
		return dirpath + File.separator + filename;
	}
	
	/**
	 * Transfer progress callbacks from the receiver are not acted on.
	 */
	@Override
	public void onDataStart() {
		
	}

	@Override
	public void onDataReceiving(int bytes) {
		
	}

	@Override
	public void onDataSending(int bytes) {
		
	}

	/**
	 * Objects other than SOnNetCmd, and command numbers other than 1, 2 and 5, are ignored.
	 */
	@Override
	public void onDataReceived(Object obj) {
		if (obj instanceof SOnNetCmd) {
			SOnNetCmd cmd = SOnNetCmd.class.cast(obj);
			switch (cmd.cmd) {
			case 1:
				sendTrackList(cmd);
				break;
				
			case 2:
				sendTrackData(cmd);
				break;
				
			case 5:
				finishReceiveARoute(cmd);
				break;
			}
		}
	}
	
	/**
	 * Each tick schedules the next one 500 ms later, so the chain repeats until close removes
	 * message 0. The no-argument Handler binds to the constructing thread's Looper, so SportHost
	 * must be created on a thread that has one.
	 */
	public Handler _handler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int sec = 500;
			_handler.sendEmptyMessageDelayed(0, sec);
		}
	};
	
}
