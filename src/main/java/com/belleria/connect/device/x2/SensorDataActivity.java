/*
 * Shows and edits the wheel size of one paired sensor through a bound X2HandleService. onCreate
 * wires the views, then init binds the service. Once connected, the activity registers its
 * listener, fetches the paired sensor at the intent's position and fills the field. When the field
 * loses focus, through Done, the keyboard back key or a touch outside it, refreshValue parses the
 * text. Unchanged values are ignored, invalid ones restore the old text and show a prompt, and
 * valid new ones go to the service as a pending value. A successful onSensorSet makes the pending
 * value current, and onDestroy unregisters and unbinds.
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

import com.melnevel.blelib.bean.Sensor.sensor_data_message;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.sensor.X2SensorDataMessage;
import com.belleria.connect.device.ble.x2.sensor.X2SensorUtils;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.belleria.connect.view.EditTextBackEvent;

import java.util.HashMap;

public class SensorDataActivity extends AppCompatActivity {
    private static final String TAG = "SensorDataActivity";
    private Context mContext;

    private View mview_null;
    private View mlayoutWheelSize;

    /**
     * Every field in this array gets the editor, back-key and focus listeners and takes part in
     * touch-outside focus clearing. Only the wheel-size field is listed.
     */
    private EditTextBackEvent[] mlistET;
    private EditTextBackEvent metWheelSize;

    private int mPosition;
    private sensor_data_message mMsg;

    /**
     * Last value loaded from or confirmed by the sensor. Unchanged input is skipped against it, and
     * invalid input is restored to it.
     */
    private int mold_value;
    /**
     * Holds the value from the latest setSensor call. It becomes mold_value only when onSensorSet
     * reports success, and on failure it is simply left behind.
     */
    private int mpending_value;

    private X2HandleService mService;

    private enum ERRORCODE {
        None,
        OutOfRange
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensordata);

        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(""); // 去掉默认title
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    private void findContentView() {
        mview_null = findViewById(R.id.view_null);

        mlayoutWheelSize = findViewById(R.id.layoutWheelSize);
        metWheelSize = (EditTextBackEvent) mlayoutWheelSize.findViewById(R.id.etCondition);

        mlistET = new EditTextBackEvent[]{
                metWheelSize
        };


    }

    private void setViewListener() {
        setETListener();

        // This click handler only logs. The view's clickable flag is toggled around a pending set,
        // in refreshValue and onSensorSet.
        mview_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick mview_null");
            }
        });
    }

    private void clearETFocus(View currentView) {
        for (EditTextBackEvent et : mlistET) {
            // Clearing focus fires the field's focus listener with hasFocus false, which runs
            // refreshValue.
            if (currentView.equals(et)) {
                et.clearFocus();
            }
        }
    }

    private void setETListener() {
        for (final EditTextBackEvent et : mlistET) {

            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.d(TAG, "onEditorAction IME_ACTION_DONE");
                        et.clearFocus();
                    }
                    // Returning false leaves the default editor-action handling in place after
                    // focus is cleared.
                    return false;
                }
            });
            
            // 隐藏键盘事件
            et.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
                @Override
                public void onImeBack(EditTextBackEvent ctrlEditText, String text) {
                    Log.d(TAG, "onImeBack: " + text);
                    et.clearFocus();
                }
            });

            // 失去焦点时刷新数值
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange: " + Boolean.toString(hasFocus));
                    if (!hasFocus) {
                        refreshValue(et);
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        if (view instanceof EditTextBackEvent) {
            View v = getCurrentFocus();
            // The raw touch point is moved into the focused view's parent coordinates before
            // comparing it with left, right, top and bottom. For example, with the view at screen
            // x 40 and left 16, a touch at raw x 30 gives x = 30 + 16 - 40 = 6, which is less than
            // 16, so it counts as outside.
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            float x = event.getRawX() + v.getLeft() - l[0];
            float y = event.getRawY() + v.getTop() - l[1];
            // Only the up event of a touch outside the field hides the keyboard and clears focus.
            // The event is still passed to super, so the touched view gets it as usual.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v.getBottom())) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

                clearETFocus(view);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void refreshValue(EditTextBackEvent et) {
        Log.d(TAG, "refreshValue");
        String text = et.getText().toString().trim();
        // The code starts as OutOfRange, so any exception, including a failed parse or an invalid
        // size, leaves it set and the prompt is shown after the text is restored. For example,
        // with mold_value 2096, "2096" returns silently, while "" or "abc" restores "2096" and
        // shows the range prompt.
        ERRORCODE code = ERRORCODE.OutOfRange;
        try {
            int value = Integer.parseInt(text);
            if (value == mold_value) {
                return;
            } else {
                if (!X2SensorUtils.isValidWheelSize(value)) {
                    // The empty exception only jumps to the catch block, which restores the old
                    // value.
                    throw new Exception("");
                }

                code = ERRORCODE.None;
                sensor_data_message msg = getNewMsg(et, value);
                // A valid new value is sent only while the service is bound. If it is not, nothing
                // is sent, mpending_value is unchanged and no prompt is shown, because the code is
                // already None.
                if (mbBindService) {
                    mview_null.setClickable(true);

                    mService.setSensor(msg);
                    mpending_value = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            et.setText(getValueString(mold_value));
        }


        if (code != ERRORCODE.None) {
            showPromptDialog(getPromptMessage(code));
        }

    }

    private sensor_data_message getNewMsg(EditTextBackEvent et, int value) {
        sensor_data_message msg = null;
        // Only sensor types numbered 2 and 6 build a wheel-size message. Any other type returns
        // null.
        switch (mMsg.getSensorType().getNumber()){
            case 2:
            case 6:
                msg= X2SensorDataMessage.createWheelSize(mMsg.getSensorKey(),mMsg.getSensorType(),value);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Types 2 and 6 format the value as plain digits. Other types return an empty string, which
     * becomes the restored text.
     */
    private String getValueString (int value) {
        switch (mMsg.getSensorType().getNumber()) {
            case 2:
                return String.valueOf(value);
            case 6:
                return String.valueOf(value);
        }
        return "";
    }

    private String getPromptMessage(ERRORCODE code) {
        String value = "";
        String range = "";
        String unit = "";
        switch (mMsg.getSensorType().getNumber()) {
            case 2:
                value = getString(R.string.hint_input_wheel_size);
                range = X2SensorUtils.MIN_WHEEL_SIZE_MM+"-"+X2SensorUtils.MAX_WHEEL_SIZE_MM;
                unit = "mm";
                break;
            case 6:
                value = getString(R.string.hint_input_wheel_size);
                range = X2SensorUtils.MIN_WHEEL_SIZE_MM+"-"+X2SensorUtils.MAX_WHEEL_SIZE_MM;
                unit = "mm";
                break;
            default:
                break;
        }
        // The prompt combines the hint, the MIN-MAX wheel-size range and "mm", separated by
        // spaces. For other types all three parts are empty, leaving just two spaces.
        return String.format("%s %s %s", value, range, unit);
    }

    @Override
    public void setTitle(int titleId) {
        TextView tv = (TextView) findViewById(R.id.tvToolbarTitle);
        tv.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.tvToolbarTitle);
        tv.setText(title);
    }

    /**
     * Set to true in onServiceConnected, and reset by onServiceDisconnected or uninit.
     * refreshValue sends to the service only while it is true.
     */
    private boolean mbBindService = false;
    private void init() {
        // The position selects the paired sensor in onServiceConnected. It defaults to -1 when the
        // extra is absent. getExtras itself must not be null.
        mPosition = getIntent().getExtras().getInt("position", -1);

        mview_null.setClickable(false);

        Intent intent = new Intent(SensorDataActivity.this, X2HandleService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Unregisters if the service was obtained, and always releases the binding made in init().
     */
    private void uninit() {
        if (mService != null) {
            mService.unRegisterX2ServiceListener(mlistener);
        }
        unbindService(mConnection);
        mbBindService = false;
        Log.d(TAG, "X2HandleService unbindService");
    }

    private void refreshData() {
        Log.d(TAG, "refreshData");

        // mMsg is set only in onServiceConnected, so this and the other methods that read the
        // sensor type depend on the service having connected. Types 2 and 6 show the wheel-size
        // layout, and loading the value also resets mold_value.
        switch (mMsg.getSensorType().getNumber()) {
            case 2:
                mlayoutWheelSize.setVisibility(View.VISIBLE);
                setTitleUnit(Sensor.SensorData.WheelSize,mlayoutWheelSize);
                mold_value = mMsg.getWheelSize();
                metWheelSize.setText(String.valueOf(mold_value));
                break;
            case 6:
                mlayoutWheelSize.setVisibility(View.VISIBLE);
                setTitleUnit(Sensor.SensorData.WheelSize,mlayoutWheelSize);
                mold_value = mMsg.getWheelSize();
                metWheelSize.setText(String.valueOf(mold_value));
                break;
            default:
                break;
        }
    }

    private void setTitleUnit(Sensor.SensorData sensordata, View view) {
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvUnits = view.findViewById(R.id.tvUnits);
        tvTitle.setText(Utils.getString(sensordata));
        tvUnits.setText(Utils.getUnit(sensordata));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Up button goes through onBackPressed so the open-prompt check also applies to
            // it.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        // While the prompt dialog is showing, back does nothing. The dialog is not cancelable and
        // must be dismissed with its button.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("Prompt");
        if (fragment != null) {
            return;
        }
        super.onBackPressed();
    }


    private void showPromptDialog(String msg) {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("Prompt");
        // The "Prompt" tag allows only one prompt at a time. A second error while one is showing
        // is dropped.
        if (fragment == null) {
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {
                @Override
                public void clickNegativeButton() {
                }

                @Override
                public void clickPositiveButton() {
                }
            };
            HashMap param = new HashMap();
            String strTitle = MainApplication.mContext.getString(R.string.prompt);
            String strPosBtn = MainApplication.mContext.getString(R.string.ok);
            String strMessage = msg;
            param.put("title_text", strTitle);
            param.put("pos_btn_text", strPosBtn);
            param.put("msg_text", strMessage);
            fragment = new MyDialogFragment(callback, param);
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Prompt");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the activity itself never consumes touches that no view handled.
        return false;
    }

    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {
        @Override
        public void onSensorSet(boolean status) {
            super.onSensorSet(status);
            Log.d(TAG, " onSensorSet():" + Boolean.toString(status));
            // On failure only an error dialog is shown, and mold_value keeps the last confirmed
            // value.
            if (!status) {
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
            } else {
                // The state change is posted with runOnUiThread, so it runs on the main thread
                // whatever thread the service calls from.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        mview_null.setClickable(false);
                        mold_value = mpending_value;
                    }
                });
            }

        }

        @Override
        public void onDeviceDisconnected(String address) {
            super.onDeviceDisconnected(address);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String msg, int status5) {
            super.onError(msg, status5);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");
            // The listener is registered before the sensor is read, so service events after this
            // point reach the activity.
            mService.registerX2ServiceListener(mlistener);

            // The sensor at the requested position is fetched here, and refreshData then fills the
            // field and sets mold_value from it.
            mMsg = mService.getSensorPaired(mPosition);

            refreshData();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mbBindService = false;

        }
    };

}
