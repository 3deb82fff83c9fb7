/*
 * Holds the ports, default host name and content-provider Uris shared by both sides. Host and
 * client tables live under separate authorities, and SportHost uses the host register and service
 * ports and the routein Uri.
 */
package biz.garrivia.sportnetlib;

import android.net.Uri;

public class SportNetConsts {
	public static final int DEFAULT_HOST_REGISTER_PORT = 27500;
	public static final int DEFAULT_HOST_SERVICE_PORT = 30303;
	public static final int DEFAULT_CLIENT_SERVICE_PORT = 32123;
	
	public static final String DEFAULT_HOST_NAME = "x5e";
	
	public static final String HOST_AUTHORITY = "biz.garrivia.sportnetlib.host";
	public static final Uri HOST_TRACK_OUT_CONTENT_URI = Uri.parse("content://" + HOST_AUTHORITY + "/trackout");
	public static final Uri HOST_ROUTE_IN_CONTENT_URI = Uri.parse("content://" + HOST_AUTHORITY + "/routein");
	
	public static final String CLIENT_AUTHORITY = "biz.garrivia.sportnetlib.client";
	public static final Uri CLIENT_ROUTE_OUT_CONTENT_URI = Uri.parse("content://" + CLIENT_AUTHORITY + "/routeout");
	public static final Uri CLIENT_TRACK_IN_CONTENT_URI = Uri.parse("content://" + CLIENT_AUTHORITY + "/trackin");
}
