/*
 * Shows a master smart-notification switch with two child switches for call and SMS notifications,
 * and stores their state through BLEUtility, using the host activity as context. A child switch
 * writes its value only while the stored master flag is on. Whenever the master is off, the
 * children are greyed out and shown unchecked, and turning the master back on reloads their stored
 * values. Tapping a row forwards the tap to that row's switch through performClick.
 */
package com.belleria.connect.device.ble;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.belleria.connect.R;

public class SmartNotificationSettingFragment extends Fragment {
    public static final String TAG = "SNSFragment";
    /**
     * Host activity, captured in onCreate and used as the context for every BLEUtility read and
     * write; initView relies on it, and the fragment lifecycle runs onCreate before onCreateView.
     */
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "[onCreate]");
        this.setHasOptionsMenu(true);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "[onCreateView]");
        View rootView = inflater.inflate(R.layout.fragment_smart_notification_setting,
                container, false);
        initView(rootView);
        return rootView;
    }

    void initView(View rootView) {
        boolean smartState = BLEUtility.readSmartNotificationEnabled(mActivity);
        final SwitchCompat switcherSmartNotification = (SwitchCompat) rootView.findViewById(R.id.smart_notification_switcher);
        // The master switch is checked before its listener is attached at the end of initView, so
        // this initial value is not written back.
        switcherSmartNotification.setChecked(smartState);

        final SwitchCompat switcherCallNotification = (SwitchCompat) rootView.findViewById(R.id.call_notification_switcher);
        switcherCallNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setChecked(false) calls made at startup, or when the master is turned off,
                // also fire this listener; returning while the stored master flag is off keeps the
                // saved call preference from being overwritten with false.
                if (!BLEUtility.readSmartNotificationEnabled(mActivity)) {
                    return;
                }
                BLEUtility.writeCallNotificationEnabled(mActivity, isChecked);
            }
        });

        final SwitchCompat switcherSMSNotification = (SwitchCompat) rootView.findViewById(R.id.sms_notification_switcher);
        switcherSMSNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the call switch: it keeps the saved SMS preference when the
                // children are unchecked because the master is off.
                if (!BLEUtility.readSmartNotificationEnabled(mActivity)) {
                    return;
                }
                BLEUtility.writeSMSNotificationEnabled(mActivity, isChecked);
            }
        });

        View layoutSmartNotification = rootView.findViewById(R.id.smart_notification_layout);
        // The row's click goes to the switch's performClick, which plays its own click sound, so
        // the row's sound is turned off to avoid two sounds per tap.
        layoutSmartNotification.setSoundEffectsEnabled(false);
        layoutSmartNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcherSmartNotification.performClick();
            }
        });

        final View layoutCallNotification = rootView.findViewById(R.id.call_notification_layout);
        layoutCallNotification.setSoundEffectsEnabled(false);
        layoutCallNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcherCallNotification.performClick();
            }
        });

        final View layoutSMSNotification = rootView.findViewById(R.id.sms_notification_layout);
        layoutSMSNotification.setSoundEffectsEnabled(false);
        layoutSMSNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcherSMSNotification.performClick();
            }
        });

        switcherCallNotification.setEnabled(smartState);
        switcherSMSNotification.setEnabled(smartState);
        // The rows are disabled as well as the switches so that their click listeners cannot reach
        // the disabled switches through performClick.
        layoutCallNotification.setEnabled(smartState);
        layoutSMSNotification.setEnabled(smartState);
        // The child listeners are already attached, so these setChecked calls run them. With the
        // master off they return early; with it on they write back the value just read.
        if(!smartState){
            switcherCallNotification.setChecked(false);
            switcherSMSNotification.setChecked(false);
        }else{
            switcherCallNotification.setChecked(BLEUtility.readCallNotificationEnabled(mActivity));
            switcherSMSNotification.setChecked(BLEUtility.readSMSNotificationEnabled(mActivity));
        }

        // Attached last, so that none of the setup above triggers a write of the master flag.
        switcherSmartNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written before the children are unchecked below, so their listeners
                // see it as off and leave the stored call and SMS preferences untouched. Switching
                // the master on again then restores those preferences.
                BLEUtility.writeSmartNotificationEnabled(mActivity, isChecked);
                switcherCallNotification.setEnabled(isChecked);
                switcherSMSNotification.setEnabled(isChecked);
                layoutCallNotification.setEnabled(isChecked);
                layoutSMSNotification.setEnabled(isChecked);
                if(!isChecked){
                    switcherCallNotification.setChecked(false);
                    switcherSMSNotification.setChecked(false);
                }else{
                    switcherCallNotification.setChecked(BLEUtility.readCallNotificationEnabled(mActivity));
                    switcherSMSNotification.setChecked(BLEUtility.readSMSNotificationEnabled(mActivity));
                }
            }
        });
    }
}
