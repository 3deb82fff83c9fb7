/*
 * Receives the progress and state callbacks of a Nordic DFU update and writes each one to the
 * debug log under one tag. No method changes state or reports back to a caller, so the update's
 * outcome shows only in the log.
 */
package com.belleria.connect.device.ble.x2.dfu;

import android.util.Log;

import androidx.annotation.NonNull;

import no.nordicsemi.android.dfu.DfuProgressListener;

/**
 * X2DfuHelper passes an instance of this class to upgradeByDFU together with X2DfuService, so
 * these callbacks fire for the update it starts once a matching device is found.
 */
public class X2DfuProgressListener implements DfuProgressListener {
	/**
	 * This tag is shared by every log line here and uses the same Tool_ prefix as the helper's
	 * tag.
	 */
	private static final String TAG = "Tool_X2DfuProgressListener";
	
	@Override
	public void onDeviceConnecting(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDeviceConnecting]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onDeviceConnected(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDeviceConnected]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onDfuProcessStarting(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDfuProcessStarting]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onDfuProcessStarted(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDfuProcessStarted]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onEnablingDfuMode(@NonNull String deviceAddress) {
		Log.d(TAG, "[onEnablingDfuMode]deviceAddress: " + deviceAddress);
	}

	/**
	 * Logs every progress update with the percent, the current and average speed, and which part
	 * is being sent out of partsTotal.
	 */
	@Override
	public void onProgressChanged(@NonNull String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
		Log.d(TAG, "[onProgressChanged]"
				+ "deviceAddress: " + deviceAddress
				+ ", percent: " + percent
				+ ", speed: " + speed
				+ ", avgSpeed: " + avgSpeed
				+ ", currentPart: " + currentPart
				+ ", partsTotal: " + partsTotal);
	}

	@Override
	public void onFirmwareValidating(@NonNull String deviceAddress) {
		Log.d(TAG, "[onFirmwareValidating]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onDeviceDisconnecting(String deviceAddress) {
		Log.d(TAG, "[onDeviceDisconnecting]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onDeviceDisconnected(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDeviceDisconnected]deviceAddress: " + deviceAddress);
	}

	/**
	 * Completion and abort are only logged. Nothing here notifies the helper or its listener,
	 * which reports only a device that was not found.
	 */
	@Override
	public void onDfuCompleted(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDfuCompleted]deviceAddress: " + deviceAddress);
	}

	@Override
	public void onDfuAborted(@NonNull String deviceAddress) {
		Log.d(TAG, "[onDfuAborted]deviceAddress: " + deviceAddress);
	}

	/**
	 * error and errorType are logged as raw integers, and string concatenation writes a null
	 * message as the text null.
	 */
	@Override
	public void onError(@NonNull String deviceAddress, int error, int errorType, String message) {
		Log.d(TAG, "[onError]"
				+ "deviceAddress: " + deviceAddress
				+ ", error: " + error
				+ ", errorType: " + errorType
				+ ", message: " + message);
	}
}
