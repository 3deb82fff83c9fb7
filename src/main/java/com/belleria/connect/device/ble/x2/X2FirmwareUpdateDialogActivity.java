/*
 * Runs an X2 device firmware update as a chain of dialogs, and each step replaces the previous one
 * through clearDialog. Outside auto mode it shows a spinner and starts a 5-second BLE scan for an
 * "X2…_U" device. At the same time a worker thread fetches version info from the server, and
 * whichever of the two finishes second chooses the next dialog. The fields mbVersionChecked,
 * mbX2_UScanned, mVersionInfo and mTargetManufacturerData carry that hand-off between the thread,
 * the scan callback and the main-thread timeout. The update step gets a firmware zip, either
 * downloaded or copied from assets, and then runs DFU. Its listener turns DFU callbacks into
 * progress-bar updates and the final success or error dialog.
 */
package com.belleria.connect.device.ble.x2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.device.ble.x2.dfu.X2DfuHelper;
import com.belleria.connect.device.ble.x2.dfu.X2DfuProgressListener;

import java.io.File;

public class X2FirmwareUpdateDialogActivity extends AppCompatActivity {
	/**
	 * Firmware version reported by the device, read as an int with default 0. A value of 0 or
	 * below ends in error CV0 once the server version arrives.
	 */
	public static final String INTENT_KEY_FIRMWARE_VERSION = "Firmware.Version";
	public static final String INTENT_KEY_DEVELOPER_MODE = "Developer.Mode";
	/**
	 * Auto mode skips both the scan and the version check and goes straight to the new-version
	 * prompt.
	 */
	public static final String INTENT_KEY_AUTO_MODE = "Auto.Mode";

	private static final String TAG = "Tool_" + X2FirmwareUpdateDialogActivity.class.getSimpleName();

	/**
	 * Timeout handed to the DFU helpers, which is 30 s.
	 */
	private static final int ScanTimeoutMS = 30 * 1000;
	/**
	 * Time allowed for finding a _U device before the timeout runnable falls back to the normal
	 * version comparison.
	 */
	private static final int X2_U_ScanTime_MS = 5 * 1000;

	private static final String ErrorCode_CheckVersionFail_DeviceVersion = "CV0";
	private static final String ErrorCode_CheckVersionFail_NullVersionInfo = "CV1";
	private static final String ErrorCode_CheckVersionFail_Exception = "CV2";
	private static final String ErrorCode_DownloadFail = "DL";
	private static final String ErrorCode_DfuDeviceNotFound = "NF";
	private static final String ErrorCode_DfuAborted = "AB";

	/**
	 * Progress milestones in percent. The bar creeps through 0–9 while the firmware is fetched,
	 * 10–12 after it arrives and 13–14 after connecting. DFU's own percentage is then mapped onto
	 * 15–100.
	 */
	private static final int Progress_DeviceConnected = 13;
	private static final int Progress_DfuProcessStarted = 15;
	private static final int Progress_FirmwareDownloaded = 10;

	/**
	 * The one visible dialog. The progress helpers check whether it is still a ProgressDialog to
	 * know if the bar is showing.
	 */
	private AlertDialog mDialog = null;
	private boolean mDeveloperMode;
	private boolean mAutoMode;
	private int mDeviceVersion;
	/**
	 * Set by the version thread. Once it is true, the scan callback or timeout acts on
	 * mVersionInfo itself.
	 */
	private boolean mbVersionChecked;
	/**
	 * Holds the server result only when the thread finished while the scan was still running.
	 */
	private String[] mVersionInfo;
	private Handler mHandler = null;
	private Runnable mStopScanRunnable = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Manufacturer data of the matched _U device. Non-null means the update targets that device
	 * through performDFUWithData.
	 */
	private byte[] mTargetManufacturerData;
	private MyLeScanCallback mLeScanCallback = null;
	/**
	 * Set by stopScan, whether the scan ended by timeout or by a match. It tells the version
	 * thread that the scan outcome is settled.
	 */
	private boolean mbX2_UScanned;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mDeviceVersion = intent.getIntExtra(INTENT_KEY_FIRMWARE_VERSION, 0);
		mDeveloperMode = intent.getBooleanExtra(INTENT_KEY_DEVELOPER_MODE, false);
		mAutoMode = intent.getBooleanExtra(INTENT_KEY_AUTO_MODE, false);
		mbX2_UScanned = false;
		mTargetManufacturerData = null;
		mbVersionChecked = false;
		mVersionInfo = null;
		// Main-looper handler, so the scan timeout runnable and its follow-up run on the UI
		// thread.
		mHandler = new Handler(getApplicationContext().getMainLooper());
		mLeScanCallback = new MyLeScanCallback();

		if (mAutoMode) {
			showDialog_NewVersionAvailable();
		} else {
			showDialog_CheckingVersion();
		}

		//Disable X2Service toast message
		X2Service.setShowToast(false);
	}

	@Override
	protected void onDestroy() {
		// The scan and its timeout end with the screen. stopScan is not used, because marking the
		// scan as finished would let the version thread still act on this screen.
		if (mBluetoothAdapter != null && mStopScanRunnable != null) {
			mHandler.removeCallbacks(mStopScanRunnable);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		clearDialog();
		// Turns the X2Service toasts back on after onCreate turned them off.
		X2Service.setShowToast(true);
		super.onDestroy();
	}

	/**
	 * Dismisses the current dialog if it is showing and forgets it. Exceptions thrown while
	 * dismissing are ignored.
	 */
	private void clearDialog() {
		try {
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mDialog = null;
			}
		} catch (Exception e) {
		}
	}

	private void showDialog_CheckingVersion() {
		clearDialog();
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.wait_isReading));
		mDialog = dialog;
		mDialog.setCancelable(false);
		mDialog.show();

		// The scan starts before the version thread, so its outcome can be joined with the server
		// result.
		startScanX2_U();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] versionInfo = X2FirmwareHelper.getVersionInfoFromServer(X2FirmwareUpdateDialogActivity.this);
				mbVersionChecked = true;
				// The scan has already ended, so this thread decides. With no manufacturer data
				// the scan timed out and the normal version comparison runs. With data, a _U
				// device was found and the update runs directly.
				if (mbX2_UScanned) {
					if (mTargetManufacturerData == null) {
						afterCheckingVersion(versionInfo);
					} else {
						afterCheckingVersionX2_U(versionInfo);
					}
				} else {
					// The scan is still running, so the result is parked here for the scan
					// callback or the timeout to use.
					mVersionInfo = versionInfo;
				}
			}
		}).start();
	}

	/**
	 * Compares the server's latest version, the first array element parsed as an int, against
	 * mDeviceVersion. For example, server "12" with device 11 offers the update, while device 12
	 * reports up to date unless developer mode is on. A non-numeric or missing first element
	 * throws and gives CV2, null info gives CV1, and a device version of 0 gives CV0.
	 */
	private void afterCheckingVersion(@Nullable final String[] versionInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (versionInfo != null && mDeviceVersion > 0) {
					try {
						int latestVersion = Integer.parseInt(versionInfo[0]);
						Log.d(TAG, "[afterCheckingVersion]latestVersion: " + latestVersion + ", mDeviceVersion: " + mDeviceVersion);
						if (latestVersion <= mDeviceVersion && !mDeveloperMode) {
							showDialog_VersionUpToDate();
						} else {
							showDialog_NewVersionAvailable();
						}
					} catch (Exception e) {
						Log.w(TAG, "[afterCheckingVersion]Error: " + e.toString());
						showDialog_Error("Error code: " + ErrorCode_CheckVersionFail_Exception);
					}
				} else if (versionInfo == null) {
					Log.w(TAG, "[afterCheckingVersion]versionInfo is null");
					showDialog_Error("Error code: " + ErrorCode_CheckVersionFail_NullVersionInfo);
				} else {
					Log.w(TAG, "[afterCheckingVersion]mDeviceVersion: " + mDeviceVersion);
					showDialog_Error("Error code: " + ErrorCode_CheckVersionFail_DeviceVersion);
				}
			}
		});
	}

	/**
	 * The _U path skips the version comparison. Any non-null info starts updating that device,
	 * using the bundled asset when in developer mode.
	 */
	private void afterCheckingVersionX2_U(@Nullable final String[] versionInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (versionInfo != null) {
					showDialog_Updating(true, mDeveloperMode);
				} else {
					Log.w(TAG, "[afterCheckingVersionX2_U]versionInfo is null");
					showDialog_Error("Error code: " + ErrorCode_CheckVersionFail_NullVersionInfo);
				}
			}
		});
	}

	private void showDialog_VersionUpToDate() {
		clearDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.Device_X3_latest_version);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				X2FirmwareUpdateDialogActivity.this.finish();
			}
		});
		mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * The "later" button is added only in developer mode. Otherwise, since the dialog can't be
	 * cancelled, the only way forward is to update.
	 */
	private void showDialog_NewVersionAvailable() {
		Log.v(TAG, "[showDialog_NewVersionAvailable]");
		clearDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.x2_new_firmware);
		if (mDeveloperMode) {
			builder.setNegativeButton(R.string.x2_firmware_update_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					X2FirmwareUpdateDialogActivity.this.finish();
				}
			});
		}
		builder.setPositiveButton(R.string.x2_firmware_update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Normal path: firmware is downloaded from the server and sent with plain
				// performDFU.
				showDialog_Updating(false, false);
			}
		});
		mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * foundX2_U chooses performDFUWithData with the stored manufacturer data. useAsset copies the
	 * bundled zip instead of downloading.
	 */
	private void showDialog_Updating(final boolean foundX2_U, final boolean useAsset) {
		Log.d(TAG, "[showDialog_Updating]Found X2_U: " + foundX2_U + ", use asset: " + useAsset);
		clearDialog();
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(getString(R.string.x2_firmware_updating));
		dialog.setMax(100);
		mDialog = dialog;
		mDialog.setCancelable(false);
		mDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				//Slowly advance the bar while the firmware is being fetched
				autoIncrementProgressBar(0, Progress_FirmwareDownloaded - 1, 3000);

				String zipPath;
				if (useAsset) {
					String toPath = X2Service.getFirmwareSavePath(X2FirmwareUpdateDialogActivity.this) + File.separator + "X2_update_v1.10_beta14-2.zip";
					File copiedFile = Utils.copyFileFromAssets(X2FirmwareUpdateDialogActivity.this, "X2_update_v1.10_beta14-2.zip", toPath);
					// A failed copy becomes a null path and is reported like a failed download
					// (DL).
					zipPath = copiedFile == null ? null : copiedFile.getPath();
				} else {
					zipPath = X2FirmwareHelper.downloadFirmware(X2Service.getFirmwareSavePath(X2FirmwareUpdateDialogActivity.this));
				}
				Log.d(TAG, "[run@showDialog_Updating]zipPath: " + zipPath);

				if (zipPath != null) {
					// Runs on its own thread, so this call returns at once and DFU starts while
					// the bar creeps from 10 to 12.
					autoIncrementProgressBar(Progress_FirmwareDownloaded, Progress_DeviceConnected - 1, 2000);
					// One object serves as both the progress listener and the helper listener, so
					// it is passed twice below.
					MyX2DfuListener listener = new MyX2DfuListener();
					if (foundX2_U) {
						X2Utility.performDFUWithData(X2FirmwareUpdateDialogActivity.this, zipPath, mTargetManufacturerData, listener, listener, ScanTimeoutMS);
					} else {
						X2Utility.performDFU(X2FirmwareUpdateDialogActivity.this, zipPath, listener, listener, ScanTimeoutMS);
					}
				} else {
					Log.w(TAG, "[showDialog_Updating]zipPath is null");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog_Error("Error code: " + ErrorCode_DownloadFail);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Success dialog that is left cancellable. The dismiss listener finishes the activity however
	 * the dialog goes away, not only through OK.
	 */
	private void showDialog_Done() {
		Log.v(TAG, "[showDialog_Done]");
		clearDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.x2_firmware_update_success);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				X2FirmwareUpdateDialogActivity.this.finish();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				X2FirmwareUpdateDialogActivity.this.finish();
			}
		});
		mDialog = builder.create();
		mDialog.show();
	}

	private void showDialog_Error(String message) {
		Log.d(TAG, "[showDialog_Error]" + message);
		clearDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				X2FirmwareUpdateDialogActivity.this.finish();
			}
		});
		mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Posts the value to the UI thread. It is skipped when the current dialog is no longer a
	 * progress bar (for example, already replaced by a result dialog) or when the value is
	 * unchanged.
	 */
	private void setProgressBarOnUIThread(final int progressPercent) {
		Log.d(TAG, "[setProgressBarOnUIThread]" + progressPercent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && (mDialog instanceof ProgressDialog) && ((ProgressDialog) mDialog).getProgress() != progressPercent) {
					((ProgressDialog) mDialog).setProgress(progressPercent);
				}
			}
		});
	}

	/**
	 * Advances the bar by 1 from fromPercent to toPercent inclusive, sleeping intervalMS between
	 * steps on a background thread. It stops early when the dialog is not a progress bar or the
	 * real progress has passed the loop value. For example, (10, 12, 2000) sets 10, 11 and 12
	 * about 2 s apart, unless DFU progress reaches 13 first.
	 */
	private void autoIncrementProgressBar(final int fromPercent, final int toPercent, final int intervalMS) {
		Log.d(TAG, "[autoIncrementProgressBar]" + fromPercent + " to " + toPercent + " every " + intervalMS + "ms");
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int percentage = fromPercent; percentage <= toPercent; percentage++) {
					if (mDialog == null || !(mDialog instanceof ProgressDialog)) {
						break;
					} else if (((ProgressDialog) mDialog).getProgress() > percentage) {
						//Progress set by others
						break;
					}
					setProgressBarOnUIThread(percentage);
					SystemClock.sleep(intervalMS);
				}
			}
		}).start();
	}

	/**
	 * Starts an unfiltered LE scan (null service UUIDs) and schedules its stop after
	 * X2_U_ScanTime_MS. It returns early if the Bluetooth manager or adapter is unavailable.
	 */
	private void startScanX2_U() {
		Log.v(TAG, "[startScanX2_U]");

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			Log.e(TAG, "[startScanX2_U]Failed to get BluetoothManager");
			return;
		}

		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "[startScanX2_U]Failed to get BluetoothAdapter");
			return;
		}

		mBluetoothAdapter.startLeScan(null, mLeScanCallback);
		// The runnable is created once and reused, so removeCallbacks in stopScan and onDestroy
		// matches the posted instance.
		if (mStopScanRunnable == null) {
			mStopScanRunnable = new Runnable() {
				@Override
				public void run() {
					stopScan();
					// Continues only if the version thread already finished. Otherwise that thread
					// sees mbX2_UScanned and continues itself.
					if (mbVersionChecked) {
						afterCheckingVersion(mVersionInfo);
					}
				}
			};
		}
		mHandler.postDelayed(mStopScanRunnable, X2_U_ScanTime_MS);
	}

	/**
	 * Marks the scan as settled and cancels the pending timeout, so a match found earlier is not
	 * followed by a timeout fallback.
	 */
	public void stopScan() {
		mbX2_UScanned = true;
		if (mBluetoothAdapter != null && mLeScanCallback != null) {
			if (mHandler != null && mStopScanRunnable != null) {
				mHandler.removeCallbacks(mStopScanRunnable);
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Bridges DFU helper callbacks to this screen. Every dialog change is posted through
	 * runOnUiThread, and progress goes through setProgressBarOnUIThread.
	 */
	private class MyX2DfuListener extends X2DfuProgressListener implements X2DfuHelper.Listener {
		private static final String TAG = "Tool_MyX2DfuListener";

		@Override
		public void onDfuDeviceNotFound() {
			Log.w(TAG, "[onDfuDeviceNotFound]");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog_Error("Error code: " + ErrorCode_DfuDeviceNotFound);
				}
			});
		}

		@Override
		public void onDeviceConnected(@NonNull String deviceAddress) {
			super.onDeviceConnected(deviceAddress);
			autoIncrementProgressBar(Progress_DeviceConnected, Progress_DfuProcessStarted - 1, 2000);
		}

		@Override
		public void onDfuProcessStarted(@NonNull String deviceAddress) {
			super.onDfuProcessStarted(deviceAddress);
			setProgressBarOnUIThread(Progress_DfuProcessStarted);
		}

		@Override
		public void onProgressChanged(@NonNull String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
			super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
			// Maps DFU's 0–100 onto 15–100 with integer division. For example, percent 50 gives 15
			// + 85*50/100 = 15 + 42 = 57, and 100 gives 100.
			setProgressBarOnUIThread(Progress_DfuProcessStarted + (100 - Progress_DfuProcessStarted) * percent / 100);
		}

		@Override
		public void onDfuCompleted(@NonNull String deviceAddress) {
			super.onDfuCompleted(deviceAddress);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog_Done();
				}
			});
		}

		@Override
		public void onDfuAborted(@NonNull String deviceAddress) {
			super.onDfuAborted(deviceAddress);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog_Error("Error code: " + ErrorCode_DfuAborted);
				}
			});
		}

		@Override
		public void onError(@NonNull String deviceAddress, int error, int errorType, final String message) {
			super.onError(deviceAddress, error, errorType, message);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog_Error("Error: " + message);
				}
			});
		}
	}

	/**
	 * Scan callback that looks for the _U variant of the device.
	 */
	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String gotName = device.getName();
			// A match needs a name starting with "X2" and containing "_U". It counts only if
			// manufacturer data can be read from the scan record; otherwise scanning continues.
			if (gotName != null && gotName.startsWith("X2") && gotName.contains("_U")) {
				byte[] manufacturerData = X2Utility.getManufacturerData(scanRecord);
				if (manufacturerData != null) {
					Log.v(TAG, "[onLeScan]Found X2_U");
					stopScan();
					mTargetManufacturerData = manufacturerData;
					if (mbVersionChecked) {
						// Continues only if the server result is already in. Otherwise the version
						// thread sees the settled scan and the stored data and continues itself.
						afterCheckingVersionX2_U(mVersionInfo);
					}
				} else {
					Log.w(TAG, "[onLeScan]Can't get manufacturer data!");
				}
			}
		}
	}
}
