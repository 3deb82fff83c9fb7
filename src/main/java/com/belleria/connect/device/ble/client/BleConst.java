/*
 * Defines the provider authority and the two content URIs, for trackin and routeout, that
 * BLEProviderUtilsImpl reads and writes.
 */
package com.belleria.connect.device.ble.client;

import android.net.Uri;

public class BleConst {

	public static final String AUTHORITY = "com.belleria.connect.bleprovider";

	public static final Uri TRACK_IN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/trackin");
	public static final Uri ROUTE_OUT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/routeout");
}
