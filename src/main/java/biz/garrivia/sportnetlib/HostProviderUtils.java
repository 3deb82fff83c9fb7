/*
 * Declares query, insert, update and delete operations for host track-out and route-in records,
 * plus a replaceable factory that builds an implementation for a given Context. Factory.get
 * delegates to the current instance's newForContext, so passing a subclass to overrideInstance
 * changes what later get calls return.
 */
package biz.garrivia.sportnetlib;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public interface HostProviderUtils {

    ArrayList<HostTrackOut> getTrackOutByTime(long timestamp);

    HostTrackOut getTrackOut(long id);

    Uri insertTrackOut(HostTrackOut trackout);

    boolean updateTrackOut(HostTrackOut trackout);

    void deleteTrackOutBeforeTimestamp(long timestamp);

    void deleteTrackOut(long id);

    ArrayList<HostRouteIn> getRouteInByTime(long timestamp);

    HostRouteIn getRouteIn(long id);

    Uri insertRouteIn(HostRouteIn routein);

    boolean updateRouteIn(HostRouteIn routein);

    void deleteRouteInBeforeTimestamp(long timestamp);

    void deleteRouteIn(long id);

    class Factory {
        /**
         * Starts as the plain Factory; overrideInstance replaces it for all later get calls.
         */
        private static Factory instance = new Factory();

        public static HostProviderUtils get(Context context) {
            return instance.newForContext(context);
        }

        public static Factory getInstance() {
            return instance;
        }

        /**
         * Overrides the default instance of the factory.
         */
        public static void overrideInstance(Factory factory) {
            instance = factory;
        }

        /**
         * Builds a new HostProviderUtilsImpl on each call; nothing is cached between calls.
         */
        protected HostProviderUtils newForContext(Context context) {
            return new HostProviderUtilsImpl(context);
        }
    }
}
