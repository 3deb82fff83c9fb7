package com.belleria.connect.device.ble.client;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Access to the track-in and route-out records of the BLE provider.
 */
public interface BLEProviderUtils {

    /**
     * @return the Uri of the newly inserted element
     */
    Uri insertTrackIn(TrackIn trackIn);

    /**
     * @return true if success else false
     */
    boolean updateTrackIn(TrackIn trackIn);

    /**
     * Delete the object specified by id.
     */
    void deleteTrackIn(long id);

    /**
     * @return TrackIn object from database for specific _id
     */
    TrackIn getTrackIn(long id);

    ArrayList<TrackIn>  getTrackInByTime(long time);

    /**
     * @return the Uri of the newly inserted element
     */
    Uri insertRouteOut(RouteOut routeOut);
    /**
     * @return true if success else false
     */
    boolean updateRouteOut(RouteOut routeOut);

    /**
     * Delete the object specified by id.
     */
    void deleteRouteOut(long id);

    /**
     * @return RouteOut object from database for specific _id
     */
    RouteOut getRouteOut(long id);

    ArrayList<RouteOut>  getRouteOutByTime(long time);

    /**
     * A Factory for database interface
     */
    class Factory {
        /**
         * Every get call goes through whichever Factory is current, and each call builds a new
         * instance.
         */
        private static Factory instance = new Factory();

        public static BLEProviderUtils get(Context context) {
            return instance.newForContext(context);
        }

        public static Factory getInstance() {
            return instance;
        }

        /**
         * Replacing the factory changes what all later get calls return, for example to supply
         * another BLEProviderUtils implementation.
         */
        public static void overrideInstance(Factory factory) {
            instance = factory;
        }

        protected BLEProviderUtils newForContext(Context context) {
            return new BLEProviderUtilsImpl(context);
        }
    }

}
