/*
 * Checks Utils' formatting of durations, distances and speeds in both unit systems, its stored map
 * and unit choices, and its encoded-polyline conversions. Each test gets a fresh application, so a
 * unit or map set in one test does not carry into the next. setUp puts that application into
 * MainApplication.mContext, because the distance helpers take no Context but still follow the
 * chosen unit.
 */
package com.belleria.connect.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belleria.connect.MainApplication;
import com.google.android.libraries.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MainApplication.mContext = context;
    }

    @Test
    public void durationIsHoursMinutesSeconds() {
        // 3725 seconds is 3600 + 120 + 5, so 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", Utils.getDuration(3725));
        assertEquals("00:00:59", Utils.getDuration(59));
        // Hours do not wrap at 24: 100000 s is 27 h (97200 s), 46 min (2760 s) and 40 s.
        assertEquals("27:46:40", Utils.getDuration(100000L));
    }

    @Test
    public void distancesInKilometres() {
        // Metric until a unit is chosen.
        assertEquals("Kilometers", Utils.getUnitSwitchType(context));
        assertEquals("12.34km", Utils.getDistance(12340));
        // Below a kilometre the distance is shown in whole metres.
        assertEquals("850m", Utils.getDistance(850));
        assertEquals("120m", Utils.getDistance_m(120));
        // 8.5 m/s times 3.6 is 30.6 km/h, shown with two decimals.
        assertEquals("30.60km/h", Utils.getSpeed(8.5f)); // a ride's m/s
        assertEquals("12.34", Utils.getFormatDistance_Value(12340f));
        assertEquals("km", Utils.getFormatDistance_Unit(12340f));
    }

    @Test
    public void distancesInMiles() {
        Utils.setUnitSwitchType(context, "Miles");
        // 10000 m divided by 1609.344 m per mile is 6.2137, shown as 6.21.
        assertEquals("6.21mi", Utils.getDistance(10000));
        // Short distances switch to feet: 500 m times 3.28084 is 1640.4, shown as 1640.
        assertEquals("1640ft", Utils.getDistance(500));
        assertEquals("328ft", Utils.getDistance_m(100));
        // 30.6 km/h divided by 1.609344 is 19.014 mi/h.
        assertEquals("19.01mi/h", Utils.getSpeed(8.5f));
        assertEquals("6.21", Utils.getFormatDistance_Value(10000f));
        assertEquals("mi", Utils.getFormatDistance_Unit(10000f));
    }

    @Test
    public void mapTypeIsGoogleUntilChanged() {
        assertEquals("Google", Utils.getMapSwitchType(context));
        Utils.setMapSwitchType(context, "OSM");
        assertEquals("OSM", Utils.getMapSwitchType(context));
    }

    @Test
    public void polylineEncodesAndDecodesATrack() {
        // The worked example of the encoded-polyline format.
        List<LatLng> reference = Arrays.asList(
                new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453));
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", Utils.encodePoly(reference));

        // A made-up ride: small steps both ways across the equator and the prime meridian.
        List<LatLng> track = Arrays.asList(
                new LatLng(0.00012, -0.00034), new LatLng(-0.00021, 0.00005),
                new LatLng(25.03301, 121.56477), new LatLng(25.03355, 121.56512),
                new LatLng(25.03421, 121.56390));
        String encoded = Utils.encodePoly(track);
        List<LatLng> decoded = Utils.decodePoly(encoded);
        assertEquals(track.size(), decoded.size());
        for (int i = 0; i < track.size(); i++) {
            // Each coordinate has at most five decimals, the precision the format keeps, so it
            // comes back to within float error.
            assertEquals(track.get(i).latitude, decoded.get(i).latitude, 1e-6);
            assertEquals(track.get(i).longitude, decoded.get(i).longitude, 1e-6);
        }

        // The vertex-map and Mapbox forms of the same track encode the same way.
        List<HashMap<String, String>> vertices = new ArrayList<>();
        List<com.mapbox.mapboxsdk.geometry.LatLng> mapboxTrack = new ArrayList<>();
        for (LatLng p : track) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("lat", Double.toString(p.latitude));
            hm.put("lng", Double.toString(p.longitude));
            vertices.add(hm);
            mapboxTrack.add(new com.mapbox.mapboxsdk.geometry.LatLng(p.latitude, p.longitude));
        }
        // The vertex strings and the Mapbox points must give exactly the same text, so all three
        // encoders round and delta-code the same way.
        assertEquals(encoded, Utils.encodePoly2(vertices));
        assertEquals(encoded, Utils.encodePoly_M(mapboxTrack));
    }
}
