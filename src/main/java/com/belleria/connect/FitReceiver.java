/*
 * Relays broadcasts into FitService. When a BLE, Wi-Fi, X3 or X2 download-complete action arrives,
 * it starts FitService with that same action and the sender's device name. A connectivity change
 * starts FitService with CONNECTIVITY_ACTION alone. Boot-completed and any other action start
 * nothing. Only the action string chooses the branch, and the action passed on tells FitService
 * which source finished.
 */
package com.belleria.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class FitReceiver extends  BroadcastReceiver{
	private final String BLEMessenger = "BLEService.New.File.Downloaded";
	private final String BLEDeviceKey = "BLEService.Key.DeviceName";
	private final String WifiMessenger = "WiFiService.New.File.Downloaded";
	/**
	 * Holds the same key string as BLEDeviceKey, so a Wi-Fi sender's device name is read under the
	 * BLE key.
	 */
	private final String WifiDeviceKey = "BLEService.Key.DeviceName";
	private final String X3Messenger = "X3Service.New.File.Downloaded";
	private final String X3DeviceKey = "X3Service.Key.DeviceName";
	private final String X2Messenger = "com.belleria.connect.device.ble.x2.X2Service.ACTION_NEW_FILE_DOWNLOADED";
	private final String X2DeviceKey = "com.belleria.connect.device.ble.x2.X2Service.INTENT_KEY_DEVICE_NAME";
	private String TAG="FitReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 Log.v(TAG,"FitReceiver_test");
         if(intent.getAction()!=null)
         {
			Log.v(TAG,"FitReceiver_action not null");
        	 String messenger = intent.getAction();
        	 
             // Built before the action is checked but started only in the download and
             // connectivity branches, always addressed to FitService explicitly.
             Intent startIntent = new Intent(context, FitService.class);

        	 if(messenger.equals(BLEMessenger)||messenger.equals(WifiMessenger)||messenger.equals(X3Messenger)
					 ||messenger.equals(X2Messenger)){
				Log.v(TAG,"FitReceiver_action is from BLE or Wifi or X3");
        		 if(messenger.equals(WifiMessenger)){
					Log.v(TAG,"FitReceiver_action is from Wifi");
					// The Wi-Fi name is put under BLEDeviceKey, so FitService reads Wi-Fi and BLE
					// names under one key, while X3 and X2 keep their own keys below.
					startIntent.putExtra(BLEDeviceKey, intent.getStringExtra(WifiDeviceKey));
					startIntent.setAction(WifiMessenger);
						 
                 } else if(messenger.equals(BLEMessenger)) {
					Log.v(TAG,"FitReceiver_action is from BLE");
					startIntent.putExtra(BLEDeviceKey, intent.getStringExtra(BLEDeviceKey));
					startIntent.setAction(BLEMessenger);
                 } else if(messenger.equals(X3Messenger)) {
					Log.v(TAG,"FitReceiver_action is from X3");
					startIntent.putExtra(X3DeviceKey, intent.getStringExtra(X3DeviceKey));
					startIntent.setAction(X3Messenger);
				 } else if(messenger.equals(X2Messenger)) {
				 	Log.v(TAG,"FitReceiver_action is from X2");
				 	startIntent.putExtra(X2DeviceKey, intent.getStringExtra(X2DeviceKey));
				 	startIntent.setAction(X2Messenger);
				 }
		           

		           context.startService(startIntent);

	           
			} else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
				// nothing to do on boot
			} else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				
				Log.d(TAG,"network_status chang");
				// No extras are copied here; FitService gets only the action.
				startIntent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.startService(startIntent);

			}
        	 
         }
         
         
	}

    
}
