/*
 * Listens for phone-state and incoming-SMS broadcasts and relays calls and text messages to a
 * bonded X2 device. A PHONE_STATE broadcast registers a MyPhoneStateListener with
 * TelephonyManager, and its call-state callbacks go to sendPhoneCall. An SMS_RECEIVED broadcast
 * rebuilds the message body from its PDUs and passes it to sendSMS. Both senders check the
 * SmartNotifySetting preference, then the SMS or Call preference, then X2Utility.isX2Bonded before
 * calling X2Utility. mContext is overwritten on every onReceive, and the listener callbacks use
 * whatever context it holds at that moment.
 */
package com.belleria.connect.device.x2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnevel.blelib.bean.Ins;
import com.belleria.connect.device.ble.x2.X2Utility;

public class X2NotificationReceiver extends BroadcastReceiver
{
    private static final String TAG = "X2NotificationReceiver";

    /**
     * Context of the most recent onReceive. The phone-state listener reads it when its callbacks
     * fire, after onReceive has returned.
     */
    public Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        String action = intent.getAction();
        Log.d(TAG, action);
        if (action.contentEquals("android.intent.action.PHONE_STATE"))
        {
            try
            {
                TelephonyManager tmgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // The listener is created and registered at most once per receiver instance. Later
                // PHONE_STATE broadcasts on the same instance skip registration, so this instance
                // does not add a second listener.
                if (mPhoneStateListener == null)
                {
                    mPhoneStateListener = new MyPhoneStateListener();
                    tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }//if
            } //try
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } //catch

        }//if
        else if(action.contentEquals("android.provider.Telephony.SMS_RECEIVED"))
        {
            final Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                // With no PDUs there is nothing to rebuild, and msgs[0] below needs at least one
                // element.
                if ( pdusObj.length == 0)
                    return;
                SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                StringBuilder longMessage = new StringBuilder();
                // A long SMS arrives as several PDUs in order, and their bodies are joined; for
                // example, parts "Hello " and "world" become "Hello world".
                for (int i = 0; i < pdusObj.length; i++)
                {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    longMessage.append(msgs[i].getMessageBody());
                }//for

                // Sender details are read from the first part only.
                String sms_from = msgs[0].getDisplayOriginatingAddress();
                String sender  = msgs[0].getOriginatingAddress();
                String message = longMessage.toString();

                Log.d(TAG, "sms_from:" + sms_from);
                Log.d(TAG, "sender:" + sender);
                Log.d(TAG, "message:" + message);

                sendSMS(sms_from, sender, message);
            }//if
        }//else if
    }//onReceive

//|------------------------------------------
//| utility methods below
//|------------------------------------------

    private void sendSMS (String sms_from, String sender, String message)
    {
        if (SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.SmartNotifySetting))
        {
            if (!SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.SMS))
            {
                Log.d(TAG, "SharedPreferences Notify(SMS) false");
                return;
            }

            String smartMessage = "";
            // A null or empty body leaves smartMessage empty, and the next check rejects it.
            if (!TextUtils.isEmpty(message))
            {
                smartMessage += message;
            }//if

            if (TextUtils.isEmpty(smartMessage) || (!X2Utility.isX2Bonded()))
                return;

            Log.d(TAG, " sendSmartMessage: " + smartMessage);
            X2Utility.sendSmartMessage(mContext, "", "", smartMessage, "");
        }
        else
        {
            Log.d(TAG, "SharedPreferences SmartNotifySetting false");
        }//if

    }//sendSMS

    /**
     * Null until the first PHONE_STATE broadcast reaches this instance; onReceive uses it as the
     * guard against registering twice.
     */
    public MyPhoneStateListener mPhoneStateListener;
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNum) {
            super.onCallStateChanged(state, phoneNum);

            // All three standard call states reach sendPhoneCall, which chooses the action per
            // state; any other state value is ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "onCallStateChanged");
                    Log.d(TAG, " state: " + state);
                    Log.d(TAG, " phoneNumber: " + phoneNum);

                    sendPhoneCall (state, phoneNum);
                    break;

                default:
            }//switch
        }//onCallStateChanged
    }//MyPhoneStateListener


    private void sendPhoneCall (int state, String phoneNumber)
    {
        if (SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.SmartNotifySetting))
        {
            if (!SmartNotifyActivity.getX2SharedPreferences(mContext, Notify.NotifyType.Call))
            {
                Log.d(TAG, "SharedPreferences Notify(Call) false");
                return;
            }


            // When the device is not bonded, the call event is dropped and nothing is queued.
            if (X2Utility.isX2Bonded() == false)
                return;

            // Ringing sends the number as an incoming call. Returning to idle sends the
            // REJECT_CALL operation, and going off-hook sends ANSWER_CALL, each with the same
            // number.
            if (state == TelephonyManager.CALL_STATE_RINGING)
            {
                Log.d(TAG, " sendSmartPhoneCall: " + phoneNumber);
                X2Utility.sendSmartPhoneCall(mContext, "", phoneNumber, "", "");
            }//if
            else if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                Log.d(TAG, " sendPhoneCallOperation: " + phoneNumber + "/" + Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_REJECT_CALL.getNumber());
                X2Utility.sendPhoneCallOperation(mContext, "", phoneNumber, "", "", Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_REJECT_CALL);
            }//if
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                Log.d(TAG, " sendPhoneCallOperation: " + phoneNumber + "/" + Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_ANSWER_CALL.getNumber());
                X2Utility.sendPhoneCallOperation(mContext, "", phoneNumber, "", "", Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_ANSWER_CALL);
            }//if
        }
        else
        {
            Log.d(TAG, "SharedPreferences SmartNotifySetting false");
        }//if
    }//sendPhoneCall
}
