/*
 * Forwards notifications from a fixed set of app packages to a bonded X2 device as smart messages.
 * onNotificationPosted maps the posting package to an InterceptedNotificationCode through
 * matchNotificationCode and drops OTHER_NOTIFICATIONS_CODE. It then reads the ticker text with
 * getNotificationText and hands the code and text to sendSmartMessage. That method checks, in
 * order, the SmartNotifySetting preference, the per-type preference chosen by getNotifyType,
 * non-empty text and X2Utility.isX2Bonded. The static getNotificationAP and getNotifyType let
 * other code turn a code back into a display label or a Notify.NotifyType.
 */
package com.belleria.connect.device.x2;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2Utility;

public class X2NotificationListenerService extends NotificationListenerService {
    private static final String TAG = "X2NotiService";
    
    /**
     * Package names compared by exact, case-sensitive equality in matchNotificationCode; a
     * notification from a package not listed here is never forwarded.
     */
    private static final class ApplicationPackageNames {
        public static final String FACEBOOK_PACK_NAME           = "com.facebook.katana";
        public static final String FACEBOOK_MESSENGER_PACK_NAME = "com.facebook.orca";
        public static final String WHATSAPP_PACK_NAME           = "com.whatsapp";
        public static final String INSTAGRAM_PACK_NAME          = "com.instagram.android";
        public static final String WECHAT_PACK_NAME             = "com.tencent.mm";
        public static final String LINE_PACK_NAME               = "jp.naver.line.android";
        public static final String KAKAOTALK_PACK_NAME           = "com.kakao.talk";
    }

    /**
     * Codes shared by matchNotificationCode, getNotificationAP and getNotifyType.
     * OTHER_NOTIFICATIONS_CODE (4) marks an unmatched package. A code that getNotifyType does not
     * map is dropped by sendSmartMessage, so a new code needs a case there to ever be sent.
     */
    public static final class InterceptedNotificationCode {
        public static final int FACEBOOK_CODE = 1;
        public static final int WHATSAPP_CODE = 2;
        public static final int INSTAGRAM_CODE = 3;
        public static final int OTHER_NOTIFICATIONS_CODE = 4;
        public static final int WECHAT_CODE = 5;
        public static final int LINE_CODE = 6;
        public static final int KakaoTalk_CODE = 7;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        int notificationCode = matchNotificationCode(sbn);
        if (notificationCode != InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE)
        {
            Log.d(TAG, "onNotificationPosted:" + notificationCode);

            String notificationText = getNotificationText(sbn);

            Log.d(TAG, " " + notificationText);

            sendSmartMessage(notificationCode, notificationText);
        }
    }//onNotificationPosted

    /**
     * Walks the chain in order and returns the first code whose package name equals
     * sbn.getPackageName(); any other package yields OTHER_NOTIFICATIONS_CODE.
     */
    private int matchNotificationCode(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();

        // FACEBOOK_PACK_NAME and FACEBOOK_MESSENGER_PACK_NAME both yield FACEBOOK_CODE, so
        // notifications from the two packages share one preference switch.
        if (packageName.equals(ApplicationPackageNames.FACEBOOK_PACK_NAME)
                || packageName.equals(ApplicationPackageNames.FACEBOOK_MESSENGER_PACK_NAME)) {
            return (InterceptedNotificationCode.FACEBOOK_CODE);
        } else if (packageName.equals(ApplicationPackageNames.INSTAGRAM_PACK_NAME)) {
            return (InterceptedNotificationCode.INSTAGRAM_CODE);
        } else if (packageName.equals(ApplicationPackageNames.WHATSAPP_PACK_NAME)) {
            return (InterceptedNotificationCode.WHATSAPP_CODE);
        } else if (packageName.equals(ApplicationPackageNames.WECHAT_PACK_NAME)) {
            return (InterceptedNotificationCode.WECHAT_CODE);
        } else if (packageName.equals(ApplicationPackageNames.LINE_PACK_NAME)) {
            return (InterceptedNotificationCode.LINE_CODE);
        } else if (packageName.equals(ApplicationPackageNames.KAKAOTALK_PACK_NAME)) {
            return (InterceptedNotificationCode.KakaoTalk_CODE);
        } else {
            return (InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE);
        }
    }

    private String getNotificationText(StatusBarNotification sbn)
    {
        String result = "";

        // tickerText is a CharSequence, and appending it to the empty string keeps only its plain
        // text. A notification without ticker text yields an empty string, which sendSmartMessage
        // drops rather than sends.
        if (sbn.getNotification().tickerText != null)
            result += sbn.getNotification().tickerText;

        return result;
    }//getNotificationText

    /**
     * Maps a code to its localized label from the MainApplication.mContext resources, so that
     * field must be non-null here. OTHER_NOTIFICATIONS_CODE and any unknown code give an empty
     * string.
     */
    public static String getNotificationAP (int notificationCode)
    {
        String notificationAP = "";
        switch (notificationCode)
        {
            case InterceptedNotificationCode.FACEBOOK_CODE:
                notificationAP = MainApplication.mContext.getString(R.string.Facebook);
                break;

            case InterceptedNotificationCode.INSTAGRAM_CODE:
                notificationAP = MainApplication.mContext.getString(R.string.INSTAGRAM);
                break;

            case InterceptedNotificationCode.WHATSAPP_CODE:
                notificationAP = MainApplication.mContext.getString(R.string.WHATSAPP);
                break;

            case InterceptedNotificationCode.WECHAT_CODE:
                notificationAP = MainApplication.mContext.getString(R.string.WECHAT);
                break;

            case InterceptedNotificationCode.LINE_CODE:
                notificationAP = MainApplication.mContext.getString(R.string.LINE);
                break;

            case InterceptedNotificationCode.KakaoTalk_CODE:
                notificationAP = MainApplication.mContext.getString(R.string.KakaoTalk);
                break;

            default:
                notificationAP = "";
                break;
        }//switch

        return notificationAP;
    }//getNotificationAP

    /**
     * Maps a code to the Notify.NotifyType whose preference controls forwarding. It returns null
     * for OTHER_NOTIFICATIONS_CODE or any unknown code, and sendSmartMessage treats null as
     * disabled.
     */
    public static Notify.NotifyType getNotifyType (int notificationCode)
    {
        Notify.NotifyType notificationType = null;
        switch (notificationCode)
        {
            case InterceptedNotificationCode.FACEBOOK_CODE:
                notificationType = Notify.NotifyType.Facebook;
                break;

            case InterceptedNotificationCode.INSTAGRAM_CODE:
                notificationType = Notify.NotifyType.INSTAGRAM;
                break;

            case InterceptedNotificationCode.WHATSAPP_CODE:
                notificationType = Notify.NotifyType.WHATSAPP;
                break;

            case InterceptedNotificationCode.WECHAT_CODE:
                notificationType = Notify.NotifyType.WECHAT;
                break;

            case InterceptedNotificationCode.LINE_CODE:
                notificationType = Notify.NotifyType.LINE;
                break;

            case InterceptedNotificationCode.KakaoTalk_CODE:
                notificationType = Notify.NotifyType.KakaoTalk;
                break;

            default:
                notificationType = null;
                break;
        }//switch

        return notificationType;
    }//getNotifyType

    private void sendSmartMessage (int notificationCode, String notificationText)
    {
        // The master SmartNotifySetting switch is checked first, so with it off no per-type
        // preference is read and only the log line in the else branch runs.
        if (SmartNotifyActivity.getX2SharedPreferences(this, Notify.NotifyType.SmartNotifySetting))
        {
            Notify.NotifyType notifyType = getNotifyType(notificationCode);
            // Short-circuit evaluation means the per-type preference is read only when
            // getNotifyType returned a type, so a null type never reaches getX2SharedPreferences.
            if ( (notifyType == null) || !SmartNotifyActivity.getX2SharedPreferences(this, notifyType) )
            {
                Log.d(TAG, "SharedPreferences Notify("  + notificationCode + ") false");
                return;
            }

            String smartMessage = "";
            if (notificationText != null)
            {
                smartMessage += notificationText;
            }//if

            // Empty text is never sent. When the device is not bonded the message is dropped, not
            // queued or retried.
            if (TextUtils.isEmpty(smartMessage) || (!X2Utility.isX2Bonded()))
                return;

            Log.d(TAG, " sendSmartMessage: " + smartMessage);
            // Only the fourth argument carries content, and the other text slots are empty
            // strings; for example, a ticker text of "New message" is sent unchanged as that
            // argument.
            X2Utility.sendSmartMessage(this, "", "", smartMessage, "");
        }
        else
        {
            Log.d(TAG, "SharedPreferences SmartNotifySetting false");
        }//if

    }//sendSmartMessage
}
