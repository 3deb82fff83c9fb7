/*
 * Declares typed create, read, update and delete operations on track-in and route-out records.
 * Callers get an implementation from the nested Factory, which by default builds a
 * ClientProviderUtilsImpl for the given context. overrideInstance replaces the shared factory, so
 * a subclass that overrides newForContext can supply another implementation to every later get
 * call.
 */
package biz.garrivia.sportnetlib;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public interface ClientProviderUtils {
	Uri insertTrackIn(ClientTrackIn trackin);
	boolean updateTrackIn(ClientTrackIn trackin);
	void deleteTrackIn(long id);
	ClientTrackIn getTrackIn(long id);
	ArrayList<ClientTrackIn> getTrackInByTime(long timestamp);
	Uri insertRouteOut(ClientRouteOut routeout);
	boolean updateRouteOut(ClientRouteOut routeout);
	void deleteRouteOut(long id);
	ClientRouteOut getRouteOut(long id);
	ArrayList<ClientRouteOut> getRouteOutByTime(long time);
	class Factory {
		private static Factory instance = new Factory();
		public static ClientProviderUtils get(Context context) {
			return instance.newForContext(context);
		}
		public static Factory getInstance() {
			return instance;
		}
		public static void overrideInstance(Factory factory) {
			instance = factory;
		}
		protected ClientProviderUtils newForContext(Context context) {
			return new ClientProviderUtilsImpl(context);
		}
	}
}
