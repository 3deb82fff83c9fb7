package com.belleria.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.belleria.connect.data.MyRoute;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.record.TestRide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * A file opened with the app: the VIEW intent goes through MainActivity to ImportActivity, which
 * shows the name, imports on OK and answers with its success or error page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    private Context app;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(PrivacyPolicyActivity.PREFERENCES_PRIVACY_SETTING, Context.MODE_PRIVATE)
                .edit().putBoolean(PrivacyPolicyActivity.PREFERENCES_KEY_PRIVACY_POLICY, true).commit();
    }

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private File importFile(String name, byte[] content) throws Exception {
        File file = new File(app.getExternalFilesDir("import"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Opens the file as another app would, presses OK and returns the import screen at its last page. */
    private ImportActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ImportActivity first = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
        Intent toMain = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        settle();
        Intent toImport = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImportActivity.class.getName(), toImport.getComponent().getClassName());

        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, toImport).setup().get();
        settle();
        assertEquals(file.getName(), ((TextView) activity.findViewById(R.id.tvText)).getText().toString());
        activity.findViewById(R.id.btnOK).performClick();
        settle();
        for (int i = 0; i < 30 && ((TextView) activity.findViewById(R.id.tvText)).getText().toString()
                .equals(app.getString(R.string.data_importing)); i++) {
            settle();
        }
        return activity;
    }

    private String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvText)).getText().toString();
    }

    @Test
    public void gpxBecomesSavedRoute() throws Exception {
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + " <trk><name>River ride</name><trkseg>\n"
                + "  <trkpt lat=\"25.0\" lon=\"121.50\"><ele>10</ele></trkpt>\n"
                + "  <trkpt lat=\"25.0\" lon=\"121.51\"><ele>20</ele></trkpt>\n"
                + " </trkseg></trk>\n"
                + "</gpx>\n";
        int before = DataBaseUtils.readMyRoute(app).size();

        ImportActivity activity = open(importFile("river.gpx", gpx.getBytes("UTF-8")));

        assertEquals(app.getString(R.string.msg_import_success) + "\n" + app.getString(R.string.msg_import_success_delete),
                shown(activity));
        assertEquals(before + 1, DataBaseUtils.readMyRoute(app).size());
        MyRoute route = DataBaseUtils.readMyRoute(app).get(0);
        assertEquals("River ride", route.getName());
        assertEquals("EXT", route.getType());
        assertEquals(1008, route.getDistance(), 5);
        assertNotNull(route.getFilePath());
        activity.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyGpxIsRefused() throws Exception {
        int before = DataBaseUtils.readMyRoute(app).size();

        ImportActivity activity = open(importFile("empty.gpx", new byte[0]));

        assertEquals(app.getString(R.string.incompatible_file), shown(activity));
        assertEquals(before, DataBaseUtils.readMyRoute(app).size());
    }

    @Test
    public void xprIsRefused() throws Exception {
        ImportActivity activity = open(importFile("ride.xpr", "x\n".getBytes("UTF-8")));

        assertEquals(app.getString(R.string.incompatible_file), shown(activity));
    }

    @Test
    public void fitBecomesRecord() throws Exception {
        Date start = new Date(1710000000000L);
        File source = TestRide.write(new File(app.getExternalFilesDir("import"), "morning.fit"), start);

        ImportActivity activity = open(source);

        assertEquals(app.getString(R.string.msg_import_success) + "\n" + app.getString(R.string.msg_import_success_delete),
                shown(activity));
        RecordData ride = DataBaseUtils.readRecordDataForDate(app, start.getTime(), start.getTime() + 1, 0).get(0);
        assertEquals(TestRide.DISTANCE, ride.distance, 0.01f);
        assertEquals(new File(FitService.getImportDirectory(app), "morning.fit").getPath(), ride.getDataPath());
    }
}
