/*
 * Converts small GPX texts the way the import flow does, then checks which GPXListener callback
 * fired and what was written to disk. convert fills a GPXInputData, runs GPXFileRunnable on a new
 * thread and joins it, so the Result fields read afterwards were written before the join returned.
 * A good track must give a route JSON under "result" with its name, distance, vertices,
 * instructions and signs. A cut-off document must give parserFail and an out-of-range latitude
 * outofLimit, and neither may create the output folder.
 */
package com.belleria.connect.datamanager.gpxconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXOutputData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A GPX text converted to a route JSON file the way ImportActivity does it: GPXInputData with the
 * text and an output folder, GPXFileRunnable on its own thread, the result through GPXListener.
 */
@RunWith(RobolectricTestRunner.class)
public class GPXImportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records which callback the runnable made. */
    private static class Result implements GPXListener {
        /**
         * This stays null if the runnable made no callback, for example when it is still running
         * after the join's timeout.
         */
        String callback;
        GPXOutputData output;

        public void success(GPXOutputData data) { callback = "success"; output = data; }
        public void parserFail(GPXInputData data) { callback = "parserFail"; }
        public void outofLimit(GPXInputData data) { callback = "outofLimit"; }
        public void writeFileFail(GPXInputData data) { callback = "writeFileFail"; }
    }

    private Result convert(String gpx, File outDir) throws Exception {
        GPXInputData inputData = new GPXInputData();
        inputData.gpxStr = gpx;
        inputData.outputFolderPath = outDir.getAbsolutePath();
        GPXFileRunnable runnable = new GPXFileRunnable(inputData);
        Result result = new Result();
        runnable.setListener(result);
        Thread thread = new Thread(runnable);
        thread.start();
        // Waits at most ten seconds, so a stuck conversion fails at the callback check instead of
        // hanging the test.
        thread.join(10000);
        return result;
    }

    /** Distance along the equator for dLon degrees on a 6371 km sphere. */
    private static double equatorMetres(double dLon) {
        // Arc length on the sphere: 0.02 degrees is 0.000349 radians, and times 6371000 m that is
        // about 2223.9 m.
        return 6371000.0 * Math.toRadians(dLon);
    }

    @Test
    public void trackBecomesRouteJson() throws Exception {
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + " <wpt lat=\"0.0\" lon=\"0.011\"><name>Turn</name><desc>Turn left</desc><type>Left</type></wpt>\n"
                + " <wpt lat=\"0.0\" lon=\"0.015\"><name>Cafe</name><desc>Coffee stop</desc><type>Food</type></wpt>\n"
                + " <trk><name>Equator loop</name><trkseg>\n"
                + "  <trkpt lat=\"0.0\" lon=\"0.0\"><ele>100</ele></trkpt>\n"
                + "  <trkpt lat=\"0.0\" lon=\"0.01\"><ele>110</ele></trkpt>\n"
                + "  <trkpt lat=\"0.0\" lon=\"0.02\"><ele>105</ele></trkpt>\n"
                + " </trkseg></trk>\n"
                + "</gpx>\n";
        File outDir = new File(folder.getRoot(), "gpx");

        Result result = convert(gpx, outDir);

        assertEquals("success", result.callback);
        // The three points sit on the equator 0.01 degrees apart, so the whole track is one
        // 0.02-degree arc.
        double expected = equatorMetres(0.02);
        assertEquals(expected, result.output.distance, 1.0);
        // Ascent sums the rises and descent the drops between points: 100 to 110 is 10 up, and 110
        // to 105 is 5 down.
        assertEquals(10.0, result.output.ascent, 1e-6);
        assertEquals(5.0, result.output.descent, 1e-6);

        File json = new File(result.output.filePath);
        // The test never makes the output folder, so the converter must create it and write the
        // JSON inside it.
        assertEquals(outDir.getAbsolutePath(), json.getParentFile().getAbsolutePath());
        JSONObject route = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("result");
        assertEquals("Equator loop", route.getString("name"));
        // The distance is stored as a string and parsed back here.
        assertEquals(expected, Double.parseDouble(route.getString("distance")), 1.0);

        JSONArray vertices = route.getJSONArray("vertices");
        assertEquals(3, vertices.length());
        // Index 1 is the middle vertex, at 0.01 degrees longitude and 110 m.
        assertEquals(0.01, vertices.getJSONObject(1).getDouble("lng"), 1e-9);
        assertEquals(110.0, Double.parseDouble(vertices.getJSONObject(1).getString("alt")), 1e-6);

        JSONArray instructions = route.getJSONArray("instructions");
        // Of the two waypoints, only the one of type Left becomes an instruction, and it carries
        // its desc as the text.
        assertEquals(1, instructions.length());
        assertEquals("Turn left", instructions.getJSONObject(0).getString("text"));

        // The sign lies on the track 0.015 degrees from its start.
        JSONArray signs = route.getJSONArray("signs");
        assertEquals(1, signs.length());
        // The Food waypoint becomes the sign and keeps its name.
        assertEquals("Cafe", signs.getJSONObject(0).getString("name"));
        // 0.015 degrees along the equator is about 1667.9 m, measured from the start of the track.
        assertEquals(equatorMetres(0.015), Double.parseDouble(signs.getJSONObject(0).getString("distance")), 1.0);
    }

    @Test
    public void malformedGpxIsAParserFailAndWritesNothing() throws Exception {
        // Cut off inside a track point.
        String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"1.0\" lon=\"2.0\"><ele>5</e";
        File outDir = new File(folder.getRoot(), "gpx");

        Result result = convert(gpx, outDir);

        // The parse error is reported through parserFail, so success never runs and no output data
        // is kept.
        assertEquals("parserFail", result.callback);
        assertNull(result.output);
        assertEquals(false, outDir.exists());
    }

    @Test
    public void pointOutsideTheGlobeIsOutOfLimit() throws Exception {
        String gpx = "<gpx version=\"1.1\"><rte><name>r</name>"
                + "<rtept lat=\"10.0\" lon=\"20.0\"/><rtept lat=\"95.0\" lon=\"20.0\"/></rte></gpx>";
        File outDir = new File(folder.getRoot(), "gpx");

        Result result = convert(gpx, outDir);

        // A latitude of 95 lies beyond the 90-degree limit, so the second route point makes the
        // run end in outofLimit.
        assertEquals("outofLimit", result.callback);
        assertEquals(false, outDir.exists());
    }
}
