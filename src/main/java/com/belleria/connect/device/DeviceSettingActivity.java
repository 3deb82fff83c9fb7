/*
 * Hosts the device-setting screens in a single container, starting with DeviceListFragment and
 * optionally jumping straight to an add or detail screen chosen by the launching intent. onCreate
 * adds the list fragment only when the back stack is empty, then sets up the toolbar. onStart then
 * makes at most one switch, guarded by mbSwitched, which replaces the container and pushes a
 * back-stack entry. Back and the toolbar's up arrow pop that stack before the activity is left.
 * Fragments call switchFragment and updateTitle to navigate and to retitle the toolbar.
 */
package com.belleria.connect.device;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.BLEUtility;
import com.belleria.connect.device.x2.DeviceX2DetailFragment;

import java.io.Serializable;

public class DeviceSettingActivity extends AppCompatActivity {

	private static final String TAG  = "Tool_DeviceSettingActivity";

	public static final String FRAGMENT_ADD        = "Add";
	public static final String FRAGMENT_DETAIL     = "Detail";
	public static final String BACK_STATE_MY_DEVICE     = "MyDevice";
	public static final String BACK_STATE_DEVICE_DETAIL = "DeviceDetail";

	/**
	 * Key of the launching intent's extra; onStart acts on the values FRAGMENT_ADD and
	 * FRAGMENT_DETAIL. The DeviceInfo key is used both as an intent extra and as the fragment's
	 * argument key.
	 */
	public static final String INTENT_KEY_TARGET_FRAGMENT  = "Target";
	public static final String FRAGMENT_BUNDLE_KEY_DEVICE_INFO  = "DeviceInfo";

	/**
	 * Set once onStart has acted on the target, so later onStart calls, such as returning from the
	 * background, do not push the same screen again.
	 */
	private boolean mbSwitched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);

		// The back stack is empty on a first launch, so the list fragment becomes the bottom
		// screen under anything switched in later.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container, new DeviceListFragment())
					.commit();
			TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
			title.setText(R.string.setting_my_x5e);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "[onStart]");
		super.onStart();
		if (mbSwitched) return;

		Intent intent = getIntent();
		String target = intent.getStringExtra(INTENT_KEY_TARGET_FRAGMENT);
		if (target == null) return;

		if (target.equals(FRAGMENT_ADD)) {
			mbSwitched = true;
			switchFragment(new DeviceSeriesFragment(), BACK_STATE_MY_DEVICE);
		} else if (target.equals(FRAGMENT_DETAIL)) {
			Serializable serial = intent.getSerializableExtra(FRAGMENT_BUNDLE_KEY_DEVICE_INFO);
			// Without a DeviceInfo extra nothing is switched, and the list stays on screen.
			if (serial == null || !(serial instanceof DeviceInfo)) return;
			DeviceInfo info = (DeviceInfo) serial;
			Fragment f = null;
			// X2 devices get their own detail fragment, and every other type shares
			// DeviceDetailFragment.
			if (info.mType == MyDevice.Type.X2) { // X2 device
				f = new DeviceX2DetailFragment();
			} else {
				f = new DeviceDetailFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable(FRAGMENT_BUNDLE_KEY_DEVICE_INFO, info);
			f.setArguments(bundle);
			mbSwitched = true;
			switchFragment(f, BACK_STATE_MY_DEVICE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Routes the up arrow through onBackPressed, so it pops a fragment first, just like the
		// back key.
		if(item.getItemId()==android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Leaves the activity only when no switched-in fragment remains; otherwise it returns to
		// the previous screen.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		}else{
			getFragmentManager().popBackStackImmediate();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores requestCode and resultCode. If BLE is supported and enabled, the screen is
		// rebuilt; otherwise the activity closes.
		if (BLEUtility.BLE_Supported(this) && BLEUtility.BLE_Enabled(this)) {
			recreate();
		} else {
			finish();
		}
	}

	/**
	 * Replaces the container with a fade and records the step under tag, so back returns to the
	 * prior fragment. A null fragment is logged and ignored.
	 */
	public void switchFragment(Fragment f, String tag){
		Log.v(TAG, "[switchFragment]");
		if(f != null){
			getFragmentManager().
					beginTransaction().
					replace(R.id.container, f).
					setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).
					addToBackStack(tag).
					commit();
		}else{
			Log.w(TAG, "[switchFragment]Fragment is null!");
		}
	}


	public void updateTitle(int strId){
		TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
		title.setText(strId);
	}

	public void updateTitle(String str){
		TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
		title.setText(str);
	}

}
