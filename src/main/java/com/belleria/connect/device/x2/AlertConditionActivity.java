/*
 * Lets the user edit one alarm held by X2HandleService and sends each change back through that
 * service. onCreate binds to the service. onServiceConnected registers a listener, caches the
 * alarm at the intent's position as mMsg, and makes visible the fields for that alarm's type. A
 * field that loses focus runs refreshValue, which parses the text, builds a new message from mMsg
 * with the edited bound, validates it and sends it. The listener's onAlarmSet then either re-reads
 * mMsg or restores the fields from the old mMsg, so mMsg is the shared state every method reads,
 * and it is null until the service connects.
 */
package com.belleria.connect.device.x2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnevel.blelib.bean.Config;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.common.dataunit.DataUnitConvert;
import com.belleria.connect.common.dataunit.DataUnitFormat;
import com.belleria.connect.device.ble.x2.AlarmConfig.AlarmSetConfig;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.belleria.connect.view.EditTextBackEvent;

import java.util.HashMap;

public class AlertConditionActivity extends AppCompatActivity {
    private static final String TAG = AlertConditionActivity.class.getSimpleName();

    /**
     * Made clickable while a set request is pending, so its empty click listener absorbs clicks.
     * onAlarmSet and init make it unclickable again.
     */
    private View mview_null;

    private View  mlayoutTime,
            mlayoutDistance,
            mlayoutCadence_Max,
            mlayoutCadence_Min,
            mlayoutPower_Max,
            mlayoutPower_Min,
            mlayoutHeartRate_Max,
            mlayoutHeartRate_Min;

    private EditTextBackEvent metTime,
            metDistance,
            metCadence_Max,
            metCadence_Min,
            metPower_Max,
            metPower_Min,
            metHeartRate_Max,
            metHeartRate_Min;

    /**
     * The eight editors that setETListener wires up and clearETFocus searches. Their order has no
     * effect on either.
     */
    private EditTextBackEvent []mlistET;
    /**
     * Cached alarm being edited. It supplies each field's old value and the unedited bound when a
     * new message is built.
     */
    private Config.alarm_params_set_msg mMsg;
    /**
     * Taken from the intent extra "position", default -1. It selects which alarm is read from and
     * written to the service.
     */
    private int mPosition;
    private Context mContext;
    private X2HandleService mService;
    /**
     * True only between onServiceConnected and a disconnect or uninit. refreshValue sends only
     * while it is set; otherwise a valid edit stays in the field unsent.
     */
    private boolean mbBindService=false;

    /**
     * Result of checkValueValid. None lets the message be sent; the other two pick the dialog text
     * in getPromptMessage.
     */
    private enum ERRORCODE
    {
        None,
        OutOfRange,
        MinimumIsGreaterThanMaximum
    }

    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener()
    {
        @Override
        public void onAlarmSet(boolean bResult)
        {
            super.onAlarmSet(bResult);
            Log.d(TAG, " onAlarmSet():"+Boolean.toString(bResult));
            // mMsg still holds the values from before the edit, so refreshData puts the rejected
            // field back to them and the click block is lifted.
            if (!bResult) {
                Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_command_fail));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mview_null.setClickable(false);
                        refreshData();
                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reading the accepted alarm makes later old-value checks and new
                        // messages start from what the service now holds.
                        mMsg = mService.getAlarm(mPosition);
                        mview_null.setClickable(false);
                    }
                });
            }
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress)
        {
            super.onDeviceDisconnected(deviceAddress);
            // Only a dialog is shown; mMsg and the fields are left unchanged.
            Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String message, int errorCode)
        {
            super.onError(message, errorCode);
            Utils.showErrorDialog((Activity)mContext, getString(R.string.x2_error));
        }
    };

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            X2HandleService.LocalBinder localBinder = (X2HandleService.LocalBinder)service;
            mService = localBinder.getService();
            mbBindService=true;
            Log.d(TAG, "X2HandleService onServiceConnected");
            // The listener is registered before mMsg is loaded. refreshData needs mMsg to be
            // non-null.
            mService.registerX2ServiceListener(mlistener);
            mMsg = mService.getAlarm(mPosition);
            refreshData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // mService is kept, so uninit can still unregister the listener. Only sending is
            // stopped.
            mbBindService=false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertcondition);
        mContext=this;

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The home arrow is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The views must be found before listeners are attached to them. init comes last because
        // it starts the bind.
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        uninit();
    }

    private void findContentView()
    {
        mlayoutTime         = findViewById(R.id.layoutTime);
        mlayoutDistance     = findViewById(R.id.layoutDistance);
        mlayoutCadence_Max  = findViewById(R.id.layoutCadence_Max);
        mlayoutCadence_Min  = findViewById(R.id.layoutCadence_Min);
        mlayoutPower_Max    = findViewById(R.id.layoutPower_Max);
        mlayoutPower_Min    = findViewById(R.id.layoutPower_Min);
        mlayoutHeartRate_Max= findViewById(R.id.layoutHeartRate_Max);
        mlayoutHeartRate_Min= findViewById(R.id.layoutHeartRate_Min);

        // Each row layout holds its own etCondition, so each lookup is scoped to that row's view.
        metTime     = (EditTextBackEvent)mlayoutTime.findViewById(R.id.etCondition);
        metDistance = (EditTextBackEvent)mlayoutDistance.findViewById(R.id.etCondition);
        // Only the distance editor is switched to decimal input; the others keep the layout's
        // input type.
        metDistance.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        metCadence_Max = (EditTextBackEvent)mlayoutCadence_Max.findViewById(R.id.etCondition);
        metCadence_Min = (EditTextBackEvent)mlayoutCadence_Min.findViewById(R.id.etCondition);
        metPower_Max = (EditTextBackEvent)mlayoutPower_Max.findViewById(R.id.etCondition);
        metPower_Min = (EditTextBackEvent)mlayoutPower_Min.findViewById(R.id.etCondition);
        metHeartRate_Max = (EditTextBackEvent)mlayoutHeartRate_Max.findViewById(R.id.etCondition);
        metHeartRate_Min = (EditTextBackEvent)mlayoutHeartRate_Min.findViewById(R.id.etCondition);

        mlistET = new EditTextBackEvent[]{
                metTime,
                metDistance,
                metPower_Max,
                metPower_Min,
                metHeartRate_Max,
                metHeartRate_Min,
                metCadence_Max,
                metCadence_Min,
        };

        mview_null = findViewById(R.id.view_null);
    }

    private void setViewListener()
    {
        setETListener();
        mview_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable click
                Log.d(TAG, "onClick mview_null");
            }
        });
    }

    private void clearETFocus(View view)
    {
        for(EditTextBackEvent clickEdit : mlistET)
        {
            // Only a view that is one of the eight editors loses focus, and that loss triggers the
            // commit in onFocusChange.
            if(view.equals(clickEdit))
            {
                clickEdit.clearFocus();
            }
        }
    }

    private void setETListener()
    {
        for (final EditTextBackEvent et : mlistET)
        {
            et.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both branches return false, so the action's default handling still runs
                    // after focus is dropped.
                    if(actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        Log.d(TAG, "onEditorAction IME_ACTION_DONE");
                        et.clearFocus();
                        return false;
                    }
                    return false;
                }
            });

            et.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener()
            {
                @Override
                public void onImeBack(EditTextBackEvent ctrl, String text) {
                    Log.d(TAG, "onImeBack: "+text);
                    et.clearFocus();
                }
            });

            et.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange: "+Boolean.toString(hasFocus));
                    // Done, the back key and a touch outside the field all end in clearFocus, so
                    // each focus loss commits exactly once, here.
                    if(!hasFocus){
                        refreshValue(et);
                    }
                }
            });
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        /*
         * Hide soft keyboard
         */
        View view = getCurrentFocus();
        if (view instanceof EditTextBackEvent)
        {
            View v = getCurrentFocus();
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates. For
            // example, with left 20 and screen x 50, a touch at rawX 40 gives x = 40 + 20 - 50 =
            // 10, which is left of 20 and therefore outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            // Acts only on ACTION_UP outside the field. The event is still passed to super
            // afterwards, so the touched view receives it.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v
                    .getBottom()))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);

                //clear edittext all focus
                clearETFocus(view);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Commits one field's text to the device after it loses focus. Empty or non-numeric text makes
     * parseDouble throw, so the old value is put back and an out-of-range prompt is shown, because
     * mError keeps its initial OutOfRange. An unchanged value returns without sending anything.
     */
    private void refreshValue(EditTextBackEvent et)
    {
        Log.d(TAG, "refreshValue");
        String inputValue = et.getText().toString().trim();

        double oldVal;
        double dRefreshValue;
        ERRORCODE mError = ERRORCODE.OutOfRange;
        // The old value is read before parsing so the catch block can write it back.
        oldVal = getOldValue(et);

        try {
            dRefreshValue = Double.parseDouble(inputValue);

            if(dRefreshValue == oldVal){
                return;
            }

            // Only the edited bound changes; the other bound and the status come from mMsg.
            Config.alarm_params_set_msg msg = getNewMsg(et, dRefreshValue);
            mError = checkValueValid(et, msg);
            if(mError != ERRORCODE.None){
                // Throwing sends an invalid value down the same restore path as a parse error.
                // mError already holds the specific code, so the dialog text matches the failure.
                throw new Exception("");
            }

            if(mbBindService){
                mview_null.setClickable(true);
                // mMsg is not changed here; onAlarmSet updates or reverts it once the device
                // answers.
                mService.setAlarmValue(mPosition, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // For example, "abc" typed in the time field while mMsg holds 1800 seconds restores
            // the text "30".
            et.setText(getValueString(oldVal));
        }

        if(mError != ERRORCODE.None){
            String errMsg = getPromptMessage(mError);
            showPromptDialog(errMsg);
        }
    }

    private double getOldValue(EditTextBackEvent et)
    {
        double val = 0;
        // Switches on the alarm type number. A field that does not belong to the current type
        // yields 0.
        switch (mMsg.getAlarmType().getNumber())
        {
            case 5: // AlertType.Power
                if (et == metPower_Max) {
                    val = mMsg.getValueMax();
                } else if (et == metPower_Min){
                    val = mMsg.getValueMin();
                }
                break;

            case 3: // AlertType.HeartRate
                if (et == metHeartRate_Max) {
                    val = mMsg.getValueMax();
                } else if (et == metHeartRate_Min){
                    val = mMsg.getValueMin();
                }
                break;

            case 4: // AlertType.Cadence
                if (et == metCadence_Max) {
                    val = mMsg.getValueMax();
                } else if (et == metCadence_Min){
                    val = mMsg.getValueMin();
                }
                break;

            case 2: // AL_TYPE_DISTANCE
                // The stored value is the metric figure times 1000 (see getNewMsg). val is the
                // numeric part of the two-decimal display form.
                int iVal = mMsg.getValueMax();
                DataUnitFormat format = DataUnitConvert.getInstance(MainApplication.mContext).getDynamicDistance(iVal, 2);
                val = format.value;
                break;

            case 1:// AlertType.Time:
                // Integer division truncates, so 150 seconds compares as 2 minutes.
                val = mMsg.getValueMax() / 60; // second to min
                break;
        }

        return val;
    }

    private Config.alarm_params_set_msg getNewMsg(EditTextBackEvent et, double dRefreshValue)
    {
        // Stays null when the field does not belong to the current alarm type.
        Config.alarm_params_set_msg msg = null;

        switch (mMsg.getAlarmType().getNumber()) {
            case 5: // AlertType.Power
                if (et == metPower_Max) {
                    // The cast truncates decimals, so 120.9 is sent as 120.
                    msg = AlarmSetConfig.createPWRConfig(mMsg.getValueMin(), (int)dRefreshValue, mMsg.getStatus());
                } else if (et == metPower_Min){
                    msg = AlarmSetConfig.createPWRConfig((int)dRefreshValue, mMsg.getValueMax(), mMsg.getStatus());
                }
                break;

            case 3: // AlertType.HeartRate
                if (et == metHeartRate_Max) {
                    msg = AlarmSetConfig.createHRConfig(mMsg.getValueMin(), (int)dRefreshValue, mMsg.getStatus());
                } else if (et == metHeartRate_Min){
                    msg = AlarmSetConfig.createHRConfig((int)dRefreshValue, mMsg.getValueMax(), mMsg.getStatus());
                }
                break;

            case 4: // AlertType.Cadence
                if (et == metCadence_Max) {
                    msg = AlarmSetConfig.createCadConfig(mMsg.getValueMin(), (int)dRefreshValue, mMsg.getStatus());
                } else if (et == metCadence_Min){
                    msg = AlarmSetConfig.createCadConfig((int)dRefreshValue, mMsg.getValueMax(), mMsg.getStatus());
                }
                break;

            case 2: // AL_TYPE_DISTANCE
                double dVal = dRefreshValue;
                DataUnitConvert mConvertFormat = DataUnitConvert.getInstance(MainApplication.mContext);
                // In imperial mode the entry is first converted to metric. It is then scaled by
                // 1000 and rounded, so 5.25 becomes 5250, while 0.99 becomes 990 and fails the
                // 1000 minimum.
                if (mConvertFormat.getCurrentUnit()) {
                    dVal = mConvertFormat.convertI2M_Distance(dVal, 2).value;
                }
                dVal *= 1000;
                msg = AlarmSetConfig.createDistConfig((int) Math.round(dVal), mMsg.getStatus());
                break;

            case 1:// AlertType.Time
                // Minutes are truncated before conversion, so 90.7 becomes 90 and is sent as 5400
                // seconds.
                dVal = (int) dRefreshValue;
                dVal *= 60; // min to second
                msg = AlarmSetConfig.createRideTime((int) (dVal), mMsg.getStatus());

                break;
        }

        return msg;
    }

    private String getValueString(double val)
    {
        String strValue = "";

        switch (mMsg.getAlarmType().getNumber())
        {
            case 5: // AlertType.Power
                // Integer types show the truncated whole number. Distance shows the double as is,
                // so 5.0 appears as "5.0".
                strValue = String.valueOf((int)val);
                break;

            case 3: // AlertType.HeartRate
                strValue =  String.valueOf((int)val);
                break;

            case 4: // AlertType.Cadence
                strValue =  String.valueOf((int)val);
                break;

            case 1:// AlertType.Time:
                strValue =  String.valueOf((int)val);
                break;

            case 2: // AL_TYPE_DISTANCE
                strValue =  String.valueOf(val);
                break;
        }

        return strValue;
    }

    /**
     * Checks the message in device units, so the time range 60 to 359940 seconds is 1 to 5999
     * minutes. Time and distance check only the max. Paired types check order first, then both
     * ends: power min 200 with max 150 gives MinimumIsGreaterThanMaximum, and min 0 with max 150
     * gives OutOfRange.
     */
    private ERRORCODE checkValueValid(EditTextBackEvent et, Config.alarm_params_set_msg msg)
    {
        ERRORCODE errorcode = ERRORCODE.OutOfRange;

        if(et == metTime)
        {
            // 60(1min)~359940(99hr, 59min)
            if(60 <= msg.getValueMax() && msg.getValueMax() <= 359940){
                errorcode = ERRORCODE.None;
            }

        }else if(et == metDistance){
            // 1000(0.62mile)~999990
            if(1000 <= msg.getValueMax() && msg.getValueMax() <= 999990){
                errorcode = ERRORCODE.None;
            }

        }else if(et == metCadence_Max || et == metCadence_Min){
            if(msg.getValueMin() > msg.getValueMax()){
                errorcode = ERRORCODE.MinimumIsGreaterThanMaximum;
            }else if(30 <= msg.getValueMin() && msg.getValueMax() <= 255){ // 30 - 255
                errorcode = ERRORCODE.None;
            }

        }else if(et == metPower_Max || et == metPower_Min) {
            if(msg.getValueMin() > msg.getValueMax()){
                errorcode = ERRORCODE.MinimumIsGreaterThanMaximum;
            }else if(1 <= msg.getValueMin() && msg.getValueMax() <= 9999){ // 1 - 9999
                errorcode = ERRORCODE.None;
            }

        }else if(et == metHeartRate_Max || et == metHeartRate_Min) {
            if(msg.getValueMin() > msg.getValueMax()){
                errorcode = ERRORCODE.MinimumIsGreaterThanMaximum;
            }else if(60 <= msg.getValueMin() && msg.getValueMax() <= 255){ // 60 - 255
                errorcode = ERRORCODE.None;
            }
        }

        return errorcode;
    }

    private String getPromptMessage(ERRORCODE error)
    {
        String prompt, range, unit;
        prompt = range = unit = "";

        // Order errors use one fixed string. Range errors build a per-type hint in display units.
        if(error == ERRORCODE.MinimumIsGreaterThanMaximum)
        {
            return getString(R.string.warning_minimum_is_greater_than_maximum);

        }else{
            switch (mMsg.getAlarmType().getNumber())
            {
                case 5: // AlertType.Power
                    prompt = getString(R.string.hint_input_power);
                    range = "1-9999";
                    unit = Utils.getUnit(Alert.AlertCondition.Power_Max);
                    break;

                case 3: // AlertType.HeartRate
                    prompt = getString(R.string.hint_input_heart_rate);
                    range = "60-255";
                    unit = Utils.getUnit(Alert.AlertCondition.HeartRate_Max);
                    break;

                case 4: // AlertType.Cadence
                    prompt = getString(R.string.hint_input_cadence);
                    range = "30-255";
                    unit = Utils.getUnit(Alert.AlertCondition.Cadence_Max);
                    break;

                case 1:// AlertType.Time:
                    prompt = getString(R.string.hint_input_duration);
                    range = "1-5999";
                    unit = Utils.getUnit(Alert.AlertCondition.Time);
                    break;

                case 2: // AL_TYPE_DISTANCE
                    prompt = getString(R.string.hint_input_distance);
                    range = "1-999.99";
                    // Imperial range, which is the metric 1 to 999.99 converted to miles.
                    if(DataUnitConvert.getInstance(MainApplication.mContext).getCurrentUnit()){
                        range = "0.62-621.36";
                    }
                    unit = Utils.getUnit(Alert.AlertCondition.Distance);
                    break;
            }
        }

        // Joins prompt, range and unit with single spaces, for example the heart-rate hint
        // followed by "60-255" and its unit.
        return String.format("%s %s %s", prompt, range, unit);
    }


    /**
     * The toolbar's own title is cleared in onCreate, so both overloads write to tvToolbarTitle
     * instead.
     */
    @Override
    public void setTitle(int titleId)
    {
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        ((TextView)findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    private void init()
    {
        // The intent must carry extras, or getExtras returns null. Without "position", mPosition
        // is -1.
        mPosition = getIntent().getExtras().getInt("position", -1);
        mview_null.setClickable(false);
        Intent s_intent = new Intent(this, X2HandleService.class);
        bindService(s_intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void uninit()
    {
        // Always unbinds, since init always binds. The listener is registered only in
        // onServiceConnected, so it is unregistered only once the service was obtained.
        if(mService != null)
        {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        unbindService(mConnection);
        mbBindService = false;
        Log.d(TAG, "X2HandleService unbindService");
    }

    private void refreshData()
    {
        Log.d(TAG, "refreshData");

        // Only the rows for the current type are made visible and filled. Nothing is hidden here,
        // so rows shown earlier stay visible.
        switch (mMsg.getAlarmType().getNumber())
        {
            case 1:
                Log.d(TAG, " TIME:"+mMsg.getValueMax());
                mlayoutTime.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.Time, mlayoutTime);
                // Seconds are shown as truncated whole minutes, matching getOldValue.
                int iVal = mMsg.getValueMax() / 60;
                metTime.setText(String.valueOf(iVal));
                break;
            case 2:
                Log.d(TAG, " DISTANCE:"+mMsg.getValueMax());
                mlayoutDistance.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.Distance, mlayoutDistance);
                iVal = mMsg.getValueMax();
                DataUnitFormat format = DataUnitConvert.getInstance(MainApplication.mContext).getDynamicDistance(iVal, 2);
                // Uses the formatted displayValue string, while getOldValue compares against the
                // numeric value.
                metDistance.setText(format.displayValue);
                break;
            case 5:
                mlayoutPower_Max.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.Power_Max, mlayoutPower_Max);
                metPower_Max.setText(String.valueOf(mMsg.getValueMax()));

                mlayoutPower_Min.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.Power_Min, mlayoutPower_Min);
                metPower_Min.setText(String.valueOf(mMsg.getValueMin()));
                break;
            case 3:
                mlayoutHeartRate_Max.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.HeartRate_Max, mlayoutHeartRate_Max);
                metHeartRate_Max.setText(String.valueOf(mMsg.getValueMax()));

                mlayoutHeartRate_Min.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.HeartRate_Min, mlayoutHeartRate_Min);
                metHeartRate_Min.setText(String.valueOf(mMsg.getValueMin()));
                break;
            case 4:
                mlayoutCadence_Max.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.Cadence_Max, mlayoutCadence_Max);
                metCadence_Max.setText(String.valueOf(mMsg.getValueMax()));

                mlayoutCadence_Min.setVisibility(View.VISIBLE);
                setTitleUnit(Alert.AlertCondition.Cadence_Min, mlayoutCadence_Min);
                metCadence_Min.setText(String.valueOf(mMsg.getValueMin()));
                break;

        }
    }

    private void setTitleUnit(Alert.AlertCondition condition, View tabView)
    {
        // Each row view must contain tvTitle and tvUnits.
        TextView tvTitle = (TextView)tabView.findViewById(R.id.tvTitle);
        TextView tvUnit = (TextView)tabView.findViewById(R.id.tvUnits);

        tvTitle.setText(Utils.getString(condition));
        tvUnit.setText(Utils.getUnit(condition));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed");
        // The prompt cannot be cancelled, so back is swallowed until it is dismissed with its
        // button.
        DialogFragment mdlgFrag = (DialogFragment) getFragmentManager().findFragmentByTag("Prompt");
        if (mdlgFrag != null)
            return;

        super.onBackPressed();
    }

    private void showPromptDialog(String message)
    {
        DialogFragment mdlgFrag = (DialogFragment) getFragmentManager().findFragmentByTag("Prompt");
        // At most one prompt is shown; an error raised while one is open gets no dialog of its
        // own.
        if (mdlgFrag==null){
            // Both callbacks are empty; the dialog only displays the message.
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickNegativeButton() {}

                @Override
                public void clickPositiveButton() {}
            };

            HashMap<String, Object> info = new HashMap<>();
            info.put("title_text", MainApplication.mContext.getString(R.string.prompt));
            info.put("pos_btn_text", MainApplication.mContext.getString(R.string.ok));
            info.put("msg_text", message);
            MyDialogFragment myDialogFrag = new MyDialogFragment(callback, info);
            myDialogFrag.setCancelable(false);

            myDialogFrag.show(getFragmentManager(), "Prompt");
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The activity consumes no touch that its views left unhandled.
        return false;
    }

}
