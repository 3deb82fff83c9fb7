/*
 * Shows and edits three values held by a bound X2HandleService: FTP, maximum HR and weight, with
 * FitnessMath zone tables for the first two. onCreate binds the service. On connect the listener
 * is registered and readUserInfo runs, and onUserInfoRead caches the values before refreshData
 * fills the views on the UI thread. An edit commits when its field loses focus, through the done
 * action, the back key, or a tap outside the field caught in dispatchTouchEvent. The matching
 * refresh method validates the text, updates the cache and rank text, and sends the whole
 * X2UserInfo through setUserInfo; bad input restores the cached value and shows a range prompt.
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

import com.github.mikephil.charting.utils.ColorTemplate;
import com.belleria.connect.MainApplication;
import com.belleria.connect.R;
import com.belleria.connect.data.FitnessRankData;
import com.belleria.connect.data.math.FitnessMath;
import com.belleria.connect.device.ble.x2.X2UserInfo;
import com.belleria.connect.uiComp.MyDialogFragment;
import com.belleria.connect.view.EditTextBackEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class FitnessActivity extends AppCompatActivity {

    private final static String TAG = "FitnessActivity";
    /**
     * Five colors built from hex strings, handed to setRankData together with the HR zone lists.
     */
    public final static int HeartRate_COLORS [] = {
            ColorTemplate.rgb("#888888"),
            ColorTemplate.rgb("#10a9ed"),
            ColorTemplate.rgb("#72eb24"),
            ColorTemplate.rgb("#ff9f0d"),
            ColorTemplate.rgb("#ff003b")
    };

    /**
     * Seven colors handed to setRankData together with the FTP (power) zone lists.
     */
    public final static int Power_COLORS[] = {
            ColorTemplate.rgb("#888888"),
            ColorTemplate.rgb("#10a9ed"),
            ColorTemplate.rgb("#72eb24"),
            ColorTemplate.rgb("#ffff00"),
            ColorTemplate.rgb("#ff9f0d"),
            ColorTemplate.rgb("#ff003b"),
            ColorTemplate.rgb("#7c01f9"),
    };

    /**
     * Inclusive bounds for isValidWeight, in kilograms. getPromptMessage prints them as doubles,
     * so the range reads "30.0-200.0".
     */
    public static double MIN_WEIGHT_KG = 30;
    public static double MAX_WEIGHT_KG = 200;
    /**
     * Inclusive bounds for isValidHR, printed in the prompt as "60-255" with the unit "BPM".
     */
    public static int MIN_HR = 60;
    public static int MAX_HR = 255;
    /**
     * Inclusive bounds for isValidFTP, printed in the prompt as "100-500" with the unit "W".
     */
    public static int MIN_FTP = 100;
    public static int MAX_FTP = 500;

    private TextView tvFTP;
    private TextView tvHR;
    private TextView tvFTPRank;
    private TextView tvHRRank;
    private TextView tvFTPRankPercent;
    private TextView tvHRRankPercent;
    /**
     * The custom EditTextBackEvent type reports the keyboard's back key, so setViewListener can
     * clear focus when the keyboard is dismissed and not only on the done action.
     */
    private EditTextBackEvent metFTP;
    private EditTextBackEvent metHR;
    private EditTextBackEvent metWeight;

    /**
     * Set to this activity in onCreate. The listener callbacks cast it to Activity to show error
     * dialogs.
     */
    private Context mContext;

    // X2 fields
    private X2UserInfo mX2UserInfo;
    /**
     * Set only in onServiceConnected and null until then. While it or mX2UserInfo is null, the
     * refresh methods update the screen but send nothing to the service.
     */
    private X2HandleService mService;
    /**
     * Holds the result of bindService in init and is set again on connect. uninit checks it and
     * then resets it, so each bind is undone only once.
     */
    private boolean mbBindService = false;
    /**
     * Cached copies of the device values. They are compared against new input and are always sent
     * back together. mWeight is in tenths of a kilogram, so 65.5 kg is stored as 655.
     */
    private int mFTP;
    private int mHR;
    private int mWeight;

    /**
     * Registered on connect and unregistered in uninit. Only onUserInfoRead touches views, and it
     * does so through runOnUiThread.
     */
    private X2HandleService.X2ServiceListener mlistener = new X2HandleService.X2ServiceListener() {

        @Override
        public void onUserInfoRead(final X2UserInfo userInfo) {
            super.onUserInfoRead(userInfo);
            // Caches all three values, so later edits have a value to compare against and a full
            // set to resend.
            mX2UserInfo = userInfo;
            mFTP = mX2UserInfo.ftp;
            mHR = mX2UserInfo.maxHR;
            mWeight = mX2UserInfo.weight;
            // refreshData writes to views, so it is posted to the UI thread and not run on the
            // callback's thread.
            FitnessActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();

                }
            });
        }

        @Override
        public void onUserInfoSet(boolean isSuccess) {
            super.onUserInfoSet(isSuccess);
            // A failed write only shows an error. The cached fields and text keep the edited
            // value.
            if (!isSuccess) {
                Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_command_fail));
                return;
            }
        }

        @Override
        public void onDeviceDisconnected(String macAddr) {
            super.onDeviceDisconnected(macAddr);
            // The cast holds because mContext is this activity, as set in onCreate.
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_device_disconnected));
        }

        @Override
        public void onError(String error, int code) {
            super.onError(error, code);
            Utils.showErrorDialog((Activity) mContext, getString(R.string.x2_error));

        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Assumes the binder is the service's LocalBinder, which hands back the service object
            // directly.
            X2HandleService.LocalBinder binder = (X2HandleService.LocalBinder) service;
            mService = binder.getService();
            mbBindService = true;
            Log.d(TAG, "X2HandleService onServiceConnected");

            // The listener is registered before readUserInfo, so the read result reaches
            // onUserInfoRead.
            mService.registerX2ServiceListener(mlistener);
            mService.readUserInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The binding stays in place, so uninit still unbinds afterwards.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_fitness);

        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; visible titles go through the setTitle overrides
        // into tvToolbarTitle.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Views are found before listeners are attached, and both happen before init, because a
        // connection can soon lead to refreshData touching these views.
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds and unregisters the listener, so no callback reaches this activity after it is
        // destroyed.
        uninit();
    }

    private void findContentView() {
        tvFTP = (TextView) findViewById(R.id.tvFTP);
        tvHR = (TextView) findViewById(R.id.tvHR);
        tvFTPRank = (TextView) findViewById(R.id.tvFTPRank);
        tvHRRank = (TextView) findViewById(R.id.tvHRRank);
        tvFTPRankPercent = (TextView) findViewById(R.id.tvFTPRankPercent);
        tvHRRankPercent = (TextView) findViewById(R.id.tvHRRankPercent);
        metFTP = (EditTextBackEvent) findViewById(R.id.etFTP);
        metHR = (EditTextBackEvent) findViewById(R.id.etHR);
        metWeight = (EditTextBackEvent) findViewById(R.id.etWeight);
    }

    /**
     * Each of the three fields gets the same three listeners: the done action and the back key
     * both clear focus, and losing focus runs the field's refresh method. Clearing focus is
     * therefore the single path that commits an edit.
     */
    private void setViewListener() {
        metFTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "onEditorAction IME_ACTION_DONE");
                    metFTP.clearFocus();
                }
                // Returning false lets the default handling of the action still run.
                return false;
            }
        });
        metFTP.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d(TAG, "onImeBack: " + text);
                metFTP.clearFocus();
            }
        });
        metFTP.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                Log.d(TAG, "onFocusChange: " + Boolean.toString(hasFocus));
                // Only a loss of focus commits the value; gaining focus does nothing.
                if (!hasFocus) refreshFTP();
            }
        });

        metHR.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "onEditorAction IME_ACTION_DONE");
                    metHR.clearFocus();
                }
                return false;
            }
        });
        metHR.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d(TAG, "onImeBack: " + text);
                metHR.clearFocus();
            }
        });
        metHR.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                Log.d(TAG, "onFocusChange: " + Boolean.toString(hasFocus));
                if (!hasFocus) refreshHR();
            }
        });

        metWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "onEditorAction IME_ACTION_DONE");
                    metWeight.clearFocus();
                }
                return false;
            }
        });
        metWeight.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Log.d(TAG, "onImeBack: " + text);
                metWeight.clearFocus();
            }
        });
        metWeight.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus)
            {
                Log.d(TAG, "onFocusChange: " + Boolean.toString(hasFocus));
                if (!hasFocus) refreshWeight();
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch as not consumed by the activity itself.
        return false;
    }

    /**
     * When an EditTextBackEvent has focus and a finger lifts outside its bounds, hides the
     * keyboard and clears that field's focus, which commits its value through the focus listener.
     * The event is always passed on to super afterwards, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        if(view instanceof EditTextBackEvent) {
            View v = getCurrentFocus();
            int[] leftTop = { 0, 0 };
            v.getLocationOnScreen(leftTop);
            int left = v.getLeft();
            int top = v.getTop();
            int bottom = v.getBottom();
            int right = v.getRight();
            // touch position in the parent's coordinates
            float x = event.getRawX() + v.getLeft() - leftTop[0];
            // Example: a field at left 40 in its parent and 100 on screen, touched at raw x 150,
            // gives x = 150 + 40 - 100 = 90, which is then tested against the left and right
            // edges.
            float y = event.getRawY() + v.getTop() - leftTop[1];
            // Only the release of a touch is checked, so a drag that ends inside the field keeps
            // focus.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The left, top and bottom edges count as inside, but the right edge does not.
                if (!(x >= left
                        && x < right && y >= top && y <= bottom)) {
                    InputMethodManager imm = (InputMethodManager) this
                            .getSystemService(this.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(
                            getWindow().getCurrentFocus().getWindowToken(), 0);

                    // clear edit text focus
                    if(view.equals(metFTP)) {
                        // Only the field that held focus is cleared, and its focus listener then
                        // runs the matching refresh method.
                        metFTP.clearFocus();
                    }
                    if(view.equals(metHR)) {
                        metHR.clearFocus();
                    }
                    if(view.equals(metWeight)) {
                        metWeight.clearFocus();
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Each refresh method starts with its own out-of-range code and sets None only after the value
     * passes. A parse failure or a range failure both leave the code set and lead to the prompt.
     */
    private enum ERRORCODE {None, OutOfRange_Weight, OutOfRange_HR, OutOfRange_FTP};

    /**
     * Parses the trimmed text as an int. Empty or non-numeric text throws, the catch restores mFTP
     * to the field, and the prompt reads "<hint> 100-500 W". A valid new value updates mFTP and
     * the zone text, then is sent to the service.
     */
    private void refreshFTP() {
        Log.d(TAG, "refreshFTP");
        String strFTP = metFTP.getText().toString().trim();
        ERRORCODE errorCode = ERRORCODE.OutOfRange_FTP;
        try {
            int val = Integer.parseInt(strFTP);
            // An unchanged value returns at once: no prompt, no rank refresh and no device write.
            if(val == mFTP) return;
            if(!isValidFTP(val)) {
                // Throwing sends out-of-range values down the same catch path as parse failures,
                // so the text is restored.
                throw new Exception("");
            }
            errorCode = ERRORCODE.None;
            mFTP = val;
            // Only the zone text depends on mFTP; the percent text is built from getPowerRank with
            // the fixed argument 100.
            setRankData(tvFTPRank,  FitnessMath.getPowerRank(mFTP),
                    tvFTPRankPercent, FitnessMath.getPowerRank(100), Power_COLORS);

            // The whole record is copied from the cache, so a single setUserInfo carries all three
            // values.
            if(null != mService && null != mX2UserInfo) {
                mX2UserInfo.ftp = mFTP;
                mX2UserInfo.maxHR = mHR;
                mX2UserInfo.weight = mWeight;
                mService.setUserInfo(mX2UserInfo);
            }
        }catch(Exception e) {
            e.printStackTrace();
            metFTP.setText(String.valueOf(mFTP));
        }

        if(errorCode != ERRORCODE.None) {
            showPromptDialog(getPromptMessage(errorCode));
        }
    }

    /**
     * Works like refreshFTP with the HR bounds. For example, "300" is above 255, so the field goes
     * back to mHR and the prompt reads "<hint> 60-255 BPM".
     */
    private void refreshHR() {
        Log.d(TAG, "refreshHR");
        String strHR = metHR.getText().toString().trim();
        ERRORCODE errorCode = ERRORCODE.OutOfRange_HR;
        try {
            int val = Integer.parseInt(strHR);
            if(val == mHR) return;
            if(!isValidHR(val)) {
                throw new Exception("");
            }
            errorCode = ERRORCODE.None;
            mHR = val;
            setRankData(tvHRRank,  FitnessMath.getHRRank(mHR),
                    tvHRRankPercent, FitnessMath.getHRRank(100), HeartRate_COLORS);

            if(null != mService && null != mX2UserInfo) {
                mX2UserInfo.ftp = mFTP;
                mX2UserInfo.maxHR = mHR;
                mX2UserInfo.weight = mWeight;
                mService.setUserInfo(mX2UserInfo);
            }

        }catch(Exception e) {
            e.printStackTrace();
            metHR.setText(String.valueOf(mHR));
        }

        if(errorCode != ERRORCODE.None) {
            showPromptDialog(getPromptMessage(errorCode));
        }

    }
    /**
     * Parses a decimal in kilograms and converts it to tenths before comparing it with the cache.
     * The range check runs on the kilogram value. For example, "250" becomes 2500, fails
     * isValidWeight, and the prompt reads "<hint> 30.0-200.0 kg".
     */
    private void refreshWeight() {
        Log.d(TAG, "refreshWeight");
        String strWeight = metWeight.getText().toString().trim();
        ERRORCODE errorCode = ERRORCODE.OutOfRange_Weight;
        try {
            double valKg = Double.parseDouble(strWeight);
            // Truncates the value, so "72.45" becomes 724 and counts as unchanged when mWeight is
            // already 724.
            int val = getWeight100g(valKg);
            if(val == mWeight) return;
            if(!isValidWeight(valKg)) {
                throw new Exception("");
            }
            errorCode = ERRORCODE.None;
            mWeight = val;
            if(null != mService && null != mX2UserInfo) {
                mX2UserInfo.ftp = mFTP;
                mX2UserInfo.maxHR = mHR;
                mX2UserInfo.weight = mWeight;
                mService.setUserInfo(mX2UserInfo);
            }

        }catch(Exception e) {
            e.printStackTrace();
            // The field shows kilograms to one decimal place, so 724 becomes "72.4".
            metWeight.setText(String.valueOf(getWeightKg(mWeight)));
        }

        if(errorCode != ERRORCODE.None) {
            showPromptDialog(getPromptMessage(errorCode));
        }
    }

    /**
     * Builds "<hint> <min>-<max> <unit>" for the given code. None yields an empty string, but
     * callers pass only the out-of-range codes.
     */
    private String getPromptMessage(ERRORCODE errorCode) {
        if(errorCode == ERRORCODE.OutOfRange_Weight) {
            return String.format("%s %s %s", getString(R.string.hint_input_weight), MIN_WEIGHT_KG + "-" + MAX_WEIGHT_KG, "kg");
        }else if(errorCode == ERRORCODE.OutOfRange_HR) {
            return String.format("%s %s %s", getString(R.string.hint_input_heart_rate), MIN_HR + "-" + MAX_HR, "BPM");
        }else if(errorCode == ERRORCODE.OutOfRange_FTP) {
            return String.format("%s %s %s", getString(R.string.hint_input_ftp), MIN_FTP + "-" + MAX_FTP, "W");
        }
        return "";
    }

    /**
     * Makes both rank sections visible on either call, so the first refresh reveals both. It then
     * fills the zone text and the percent text from the two lists.
     */
    private void setRankData(TextView tvRankTitle, ArrayList<FitnessRankData> DataList,
                             TextView tvRankPercent, ArrayList<FitnessRankData> percentDataList , int color[]) {

        findViewById(R.id.layoutFTPRank).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutHRRank).setVisibility(View.VISIBLE);
        tvRankTitle.setText(getRankString(DataList));

        tvRankPercent.setText(getRankPercentString(percentDataList));
    }

    /**
     * Walks the list from last to first, so the highest entry is printed first. Bounds [<10,
     * 10-20, >20] give ">20%\n10-20%\n<10%". There is a newline between entries but none after
     * index 0, and an entry with neither bound adds only its newline.
     */
    private String getRankPercentString(ArrayList<FitnessRankData> DataList) {
        String res = "";
        for (int i = DataList.size() - 1 ; i >= 0 ; i-- ) {
            FitnessRankData data = DataList.get(i);
            if(data.hasMinValue() && data.hasMaxValue()) {
                res += String.format("%d-%d", data.minValue, data.maxValue);
                res += "%";
            }

            if(data.hasMinValue() && !data.hasMaxValue()) {
                res += String.format(">%d", data.minValue);
                res += "%";
            }

            if(!data.hasMinValue() && data.hasMaxValue()) {
                res += String.format("<%d", data.maxValue);
                res += "%";
            }

            if(i != 0) {
                res += "\n";
            }
        }
        return res;
    }

    /**
     * Uses the same reverse order, with zones numbered i+1. Three entries give "<zone>3
     * >20\n<zone>2   10-20\n<zone>1   <10", where <zone> is the R.string.zone text placed inside
     * the format string.
     */
    private String getRankString(ArrayList<FitnessRankData> DataList) {
        String res = "";
        String zone_str = getString(R.string.zone);
        for(int i = DataList.size() - 1 ; i >= 0 ; i--) {
            FitnessRankData data = DataList.get(i);
            if(data.hasMinValue() && data.hasMaxValue()) {
                res += String.format(zone_str + "%d   %d-%d", i+1, data.minValue, data.maxValue);
            }

            if(data.hasMinValue() && !data.hasMaxValue()) {
                res += String.format(zone_str + "%d   >%d", i+1, data.minValue);
            }

            if(!data.hasMinValue() && data.hasMaxValue()) {
                res += String.format(zone_str + "%d   <%d", i+1, data.maxValue);
            }

            if(i != 0) {
                res += "\n";
            }
        }
        return res;
    }

    @Override
    public void setTitle(int resId) {
        // Routes titles to the layout's tvToolbarTitle, since the toolbar's own title was blanked
        // in onCreate.
        TextView tvTitle = ((TextView) findViewById(R.id.tvToolbarTitle));
        tvTitle.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tvTitle = ((TextView) findViewById(R.id.tvToolbarTitle));
        tvTitle.setText(title);
    }

    private void init() {
        Intent gattServiceIntent = new Intent(this, X2HandleService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The return value records
        // whether the bind was accepted.
        mbBindService = bindService(gattServiceIntent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the listener only if the connection arrived (mService set), then unbinds.
     * Clearing the flag stops a second unbind.
     */
    private void uninit() {
        if(mbBindService) {
            if(null != mService) mService.unRegisterX2ServiceListener(mlistener);
            unbindService(mConnection);
            mbBindService = false;
            Log.d(TAG, "X2HandleService unbindService");
        }
    }

    /**
     * Writes the cached values into the three fields, with weight converted to kilograms, and
     * rebuilds both rank sections.
     */
    private void refreshData() {
        Log.d(TAG, "refreshData");

        metFTP.setText(String.valueOf(mFTP));
        metHR.setText(String.valueOf(mHR));
        metWeight.setText(String.valueOf(getWeightKg(mWeight)));

        setRankData(tvFTPRank,  FitnessMath.getPowerRank(mFTP),
                tvFTPRankPercent, FitnessMath.getPowerRank(100), Power_COLORS);

        setRankData(tvHRRank,  FitnessMath.getHRRank(mHR),
                tvHRRankPercent, FitnessMath.getHRRank(100), HeartRate_COLORS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow acts as back. The call still falls through to super,
                // whose result is returned.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Converts kilograms to tenths, truncating toward zero: 65.58 becomes 655.8, then 655.
     */
    private int getWeight100g(double weightKg) {
        return (int) (weightKg*10);
    }

    /**
     * Inclusive range: 30 and 200 pass, 29.9 fails.
     */
    public static boolean isValidWeight(double weightKg) {
        boolean isValid = false;
        if (weightKg < MIN_WEIGHT_KG || weightKg > MAX_WEIGHT_KG) {
            isValid = false;
        }else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * Inclusive range: 255 passes, 256 fails.
     */
    public static boolean isValidHR(int HR) {
        boolean isValid = false;
        if (HR < MIN_HR || HR > MAX_HR) {
            isValid = false;
        }else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * Inclusive range: 100 and 500 pass, 99 fails.
     */
    public static boolean isValidFTP(int FTP) {
        boolean isValid = false;
        if (FTP < MIN_FTP || FTP > MAX_FTP) {
            isValid = false;
        }else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * Turns tenths back into kilograms, so 655 becomes 65.5. It then multiplies by 10, rounds and
     * divides, so the result has at most one decimal.
     */
    private double getWeightKg(int weight) {
        double weightKg = weight/(double)10;
        // round to one decimal place
        double pow = Math.pow(10.0, 1.0);
        return Math.round(weightKg * pow) / pow;
    }

    /**
     * Looks for a fragment tagged "Prompt" first, so a second message is dropped while one prompt
     * is showing. The map supplies a title, a positive-button label and the message, and both
     * callbacks are empty. setCancelable(false) stops the back key and outside touches from
     * dismissing it.
     */
    private void showPromptDialog(String message) {
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
                .findFragmentByTag("Prompt");
        if (null == dialogFragment) {
            MyDialogFragment.TwoBtnDialogCallback callback = new MyDialogFragment.TwoBtnDialogCallback() {

                @Override
                public void clickPositiveButton() {
                }

                @Override
                public void clickNegativeButton() {
                }
            };
            HashMap<String, String> msgMap = new HashMap<String, String>();
            msgMap.put("title_text", MainApplication.mContext
                    .getString(R.string.prompt));
            msgMap.put("pos_btn_text",
                    MainApplication.mContext.getString(R.string.ok));
            msgMap.put("msg_text", message);

            MyDialogFragment myDialogFragment = new MyDialogFragment(callback,
                    msgMap);
            myDialogFragment.setCancelable(false);
            myDialogFragment.show(getFragmentManager(), "Prompt");
        }
    }

}
