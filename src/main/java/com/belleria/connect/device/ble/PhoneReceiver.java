/*
 * Reacts to three broadcasts: a ringing phone, an incoming SMS and device boot. For calls and SMS
 * it turns the sender number into a contact name, falling back to resource strings when the number
 * or the contact is unknown. It then passes the result to doSmartNotification, which checks the
 * notification settings, queues a JSON notification with an expiry time through BLEUtility and
 * starts BLEService once per bonded device. On boot it starts automatic sync and, if that setting
 * is on, asks BLEService to sync. Any exception during handling is caught and only logged.
 */
package com.belleria.connect.device.ble;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belleria.connect.R;
import com.belleria.connect.device.Protocol;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class PhoneReceiver extends BroadcastReceiver
{
	private static final String TAG = "Tool_PhoneReceiver";

	/**
	 * How long a queued notification stays valid: 20 s for calls and 60 s for SMS.
	 */
	private static final int NOTIFICATION_TIMEOUT_CALL = 20000; // In milliseconds
	private static final int NOTIFICATION_TIMEOUT_SMS = 60000; // In milliseconds

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action or missing extras throw inside this try and end up only in the error log.
		try
		{
			String receivedAction = intent.getAction();
			Log.d(TAG, "[onReceive]Action: " + receivedAction);
			if (receivedAction.equals("android.intent.action.PHONE_STATE"))
			{
				String phonestate = intent.getExtras().getString(
				        TelephonyManager.EXTRA_STATE);
				// Only the ringing state produces a notification; other phone states are ignored.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(phonestate))
				{
					String incomingNo = intent.getExtras().getString(
					        TelephonyManager.EXTRA_INCOMING_NUMBER);
					String contactName = null;
					// A known number with no matching contact keeps the number and uses the
					// non-contact label as its name.
					if (incomingNo != null)
					{
						contactName = getContactName(context, incomingNo);
						if (contactName == null)
						{
							contactName = context.getResources().getString(
							        R.string.BLE_phone_receiver_non_contact);
						}
					}
					else
					{
						// The phone number is not available
						incomingNo = context.getResources()
						        .getString(
						                R.string.BLE_phone_receiver_private_number);
						// With no number, both fields come from resources, with the private-number
						// text used as the number.
						contactName = context
						        .getResources()
						        .getString(
						                R.string.BLE_phone_receiver_non_contact);
					}

					// 50951: call notification
					doSmartNotification(context, Protocol.NOTIFICATION_TYPE_CALL, incomingNo,
					        contactName, String.valueOf(Calendar.getInstance().getTimeInMillis()));
				}
			}
			else if (receivedAction.equals("android.provider.Telephony.SMS_RECEIVED"))
			{
				String senderNo = null;

				// Determine the phone no. of the SMS sender
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					// Only the first PDU is read, which is enough to get the sender even of a
					// multi-part message.
					if (pdusObj.length > 0)
					{
						// From Android M onward the PDU format extra is passed to createFromPdu;
						// older versions use the one-argument form.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							String format = bundle.getString("format");
						    android.telephony.SmsMessage currentMessage = android.telephony.SmsMessage.createFromPdu((byte[]) pdusObj[0], format);
						    senderNo = currentMessage.getDisplayOriginatingAddress();
						}
						else
						{
							senderNo = SmsMessage.createFromPdu(
							        (byte[]) pdusObj[0]).getDisplayOriginatingAddress();
						}

						String senderName = null;
						if (senderNo != null)
						{
							senderName = getContactName(context, senderNo);
							if (senderName == null)
							{
								senderName = context.getResources().getString(
								        R.string.BLE_phone_receiver_non_contact);
							}
						}
						else
						{
							// The phone number is not available
							senderNo = context.getResources()
							        .getString(
							                R.string.BLE_phone_receiver_private_number);
							senderName = context
							        .getResources()
							        .getString(
							                R.string.BLE_phone_receiver_non_contact);
						}

						// 50952: SMS notification
						doSmartNotification(context, Protocol.NOTIFICATION_TYPE_SMS, senderNo,
						        senderName, String.valueOf(Calendar.getInstance().getTimeInMillis()));
					}
				}
			}
			else if(receivedAction.equals(Intent.ACTION_BOOT_COMPLETED))
			{
				BLEUtility.startAutoSyncX3(context, false);

				// The service is started with the auto-sync action only when the stored setting is
				// on.
				if(BLEUtility.readAutoSyncEnabled(context))
				{
					Intent bleServiceIntent = new Intent(context, BLEService.class);
					bleServiceIntent.setAction("BLEService.Action.Auto.Sync");
					context.startService(bleServiceIntent);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "[onReceive]Error: " + e.toString());
		}
	}

	private static String getContactName(Context context, String phoneNumber)
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
		        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		        Uri.encode(phoneNumber));
		// PhoneLookup matches the number against contacts' numbers, and only the display-name
		// column is requested.
		Cursor cursor = cr.query(uri,
		        new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
		        null, null, null);
		if (cursor == null)
		{
			return null;
		}
		else
		{
			String contactName = null;
			// With several matches only the first row's name is used; no rows gives null, which
			// callers replace with the non-contact label.
			if (cursor.moveToFirst())
			{
				contactName = cursor.getString(
				        cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}

			if (!cursor.isClosed())
			{
				cursor.close();
			}

			return contactName;
		}
	}

	public static void doSmartNotification(Context context, int type, String number, String name, String timestamp)
	{
		Log.d(TAG, "[doSmartNotification]Type: " + type + ", number: "
				+ number + ", name: " + name + ", time: " + timestamp);

		// The master switch is checked first and then a per-type switch; a type that is neither
		// call nor SMS passes both type checks.
		if (!BLEUtility.readSmartNotificationEnabled(context))
		{
			return;
		}

		if (!BLEUtility.readCallNotificationEnabled(context) && type == Protocol.NOTIFICATION_TYPE_CALL)
		{
			return;
		}
		if (!BLEUtility.readSMSNotificationEnabled(context) && type == Protocol.NOTIFICATION_TYPE_SMS)
		{
			return;
		}

		try
		{
			JSONObject jsonObject = new JSONObject();
			// The time field is the millisecond timestamp as a string, as both callers in this
			// class build it.
			jsonObject.put("type", type).put("number", number).put("name", name).put("time", timestamp);

			// Types other than call and SMS keep an expiry of 0.
			int expireTime = 0;
			if (type == Protocol.NOTIFICATION_TYPE_CALL)
			{
				expireTime = NOTIFICATION_TIMEOUT_CALL;
			}
			else if(type == Protocol.NOTIFICATION_TYPE_SMS)
			{
				expireTime = NOTIFICATION_TIMEOUT_SMS;
			}
			BLEUtility.addNotificationToUpload(context, jsonObject.toString(), expireTime);

			// Launch the connectors for all paired devices
			ArrayList<BLEDevice> devices = BLEUtility.getBondedDevices(context);
			// Each bonded device gets its own start request carrying its name, so with no bonded
			// devices the notification is only queued.
			if (devices.size() > 0)
			{
				for (BLEDevice bleDevice : devices)
				{
					Intent serviceIntent = new Intent(context, BLEService.class);
					serviceIntent.setAction("BLEService.Action.Start.BLE.Client");
					serviceIntent.putExtra("BLEService.Key.Name", bleDevice.device.getName());
					context.startService(serviceIntent);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "[doSmartNotification]Error: " + e.toString());
		}
	}
}
