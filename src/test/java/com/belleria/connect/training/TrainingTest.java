/*
 * Runs the training features through FitService, the plan activities and fragments, and the FIT
 * workout writer, with a StandInServer started per test serving plans, courses and accounts. Most
 * tests first push a plan through runFitService, which starts FitService with a plan action and
 * waits for its ACTION_DOWNLOADED_NEW_TRAINING broadcast. The Plan carried by that broadcast then
 * feeds the tree screen, the delete action or the FIT writer. Plan JSON is built by weekPlan and
 * workoutPlan from the topic and step helpers, and the ids set there reappear in the database keys
 * the tests query. Work that FitService or the views finish later is awaited by waitFor, which
 * idles the main looper between polls.
 */
package com.belleria.connect.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.R;
import com.belleria.connect.StartApp;
import com.belleria.connect.adapter.introductionAdapter;
import com.belleria.connect.common.Constant;
import com.belleria.connect.data.Introduction;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.data.Plan;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.x2.WorkoutFitCreater;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.fitconverter.FitCreater;
import com.belleria.connect.stub.server.StandInServer;
import com.belleria.connect.training.TreeHolder.WeekHolder;
import com.belleria.connect.training.trainingpeaks.OAuthServer;
import com.belleria.connect.training.trainingpeaks.OAuthTranningpeaks;
import com.belleria.connect.training.trainingpeaks.OAuthorizationServer;
import com.belleria.connect.training.trainingpeaks.TPCourseCacheData;
import com.belleria.connect.training.trainingpeaks.TPDownloadFinishedListener;
import com.garmin.fit.Decode;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.WktStepDuration;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutMesgListener;
import com.garmin.fit.WorkoutStepMesg;
import com.garmin.fit.WorkoutStepMesgListener;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.unnamed.b.atv.model.TreeNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The training jobs, run through the app's code against the stand-in server: plans
 * downloaded and deleted by FitService, the plan tree with its calendar, item detail and
 * introduction, TrainingPeaks login and course download, a plan made into a workout FIT file.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Robolectric's application, shared by the services, activities and preferences in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer standIn;

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each test adds the plans, athletes and courses it needs.
        standIn = new StandInServer().start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    // A plan of the plans API is downloaded, stored with its tree and deleted again.
    @Test
    public void planIsDownloadedFromTheServerAndDeleted() throws Exception {
        standIn.addPlan(weekPlan(7));

        // The default of true means a missing isdownloaded extra fails the check, so the broadcast
        // must send false explicitly.
        Intent done = runFitService("DONWLOAD_PLAN", introduction(7, "Base builder"), false);
        assertFalse(done.getBooleanExtra("isdownloaded", true));
        Plan plan = (Plan) done.getSerializableExtra("plan");
        assertEquals("Base builder", DataBaseUtils.queryDataFromId(app, 7).get(0).getTitle());
        // Two topics, one per week of weekPlan; each has one item with one group of one step, so
        // the step query finds a single row.
        assertEquals(2, DataBaseUtils.queryAllTopics(app, "7").size());
        assertEquals(1, DataBaseUtils.queryAllStep(app, "7_1_1_1").size());
        // The plan's JSON is also written to a file whose path the database keeps.
        assertTrue(new File(DataBaseUtils.readDatajsonFilePath(app, 7)).exists());

        Intent delete = new Intent(app, FitService.class).setAction("DELETEPLAN").putExtra("plan", plan);
        // Deletion is driven by the Plan from the download broadcast and completes asynchronously,
        // so the rows are polled until they are gone.
        FitService service = Robolectric.buildService(FitService.class, delete).create().startCommand(0, 2).get();
        waitFor(() -> DataBaseUtils.queryDataFromId(app, 7).isEmpty());
        waitFor(() -> DataBaseUtils.queryAllTopics(app, "7").isEmpty() && DataBaseUtils.queryAllStep(app, "7_1_1_1").isEmpty());
        // Destroyed only after both waits, so the service outlives its delete work.
        service.onDestroy();
    }

    // The plan tree shows its weeks, a start date picked in the calendar dates the plan, an
    // item opens its detail, and the introduction offers the download.
    @Test
    public void planTreeItemDetailAndIntroductionOpen() throws Exception {
        standIn.addPlan(weekPlan(17));
        // The downloaded Plan is handed to the tree screen under the extra key plan_.
        Plan plan = (Plan) runFitService("DONWLOAD_PLAN", introduction(17, "Base builder"), false).getSerializableExtra("plan");

        Intent open = new Intent(app, PlanTreeActivity.class).putExtra("plan_", plan);
        PlanTreeActivity tree = Robolectric.buildActivity(PlanTreeActivity.class, open).setup().get();
        // Found by TAG through the platform FragmentManager; its tree root has one child per week,
        // two for weekPlan.
        TopicsTreeFragment fragment = (TopicsTreeFragment) tree.getFragmentManager().findFragmentByTag(TopicsTreeFragment.TAG);
        assertEquals(2, fragment.mTreeRoot.getChildren().size());
        // A week node's value is its view holder, whose title is week_num_text formatted with the
        // week number.
        WeekHolder.WeekViewHolder week1 = (WeekHolder.WeekViewHolder) fragment.mTreeRoot.getChildren().get(0).getValue();
        assertEquals(app.getString(R.string.week_num_text, 1), week1.title);

        // Calendar: 2024-03-03 is a Sunday.
        fragment.onDateSet(null, 2024, 2, 3);
        assertEquals("20240303", DataBaseUtils.readDataStartTime(app, 17));
        assertTrue(DataBaseUtils.readDatajsonFilePath(app, 17).endsWith("/plan/17_20240303.json"));
        assertTrue(new File(DataBaseUtils.readDatajsonFilePath(app, 17)).exists());
        // The first week's value is read from the tree again after the date is set, then must
        // carry a timeLoop.
        week1 = (WeekHolder.WeekViewHolder) fragment.mTreeRoot.getChildren().get(0).getValue();
        assertNotNull(week1.timeLoop);

        // Expanding every node creates the child views, which the item click below needs.
        fragment.tView.expandAll();
        // The first node at each of three levels below the root, ending on the first week's item.
        TreeNode item = fragment.mTreeRoot.getChildren().get(0).getChildren().get(0).getChildren().get(0);
        item.getViewHolder().getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item click starts ItemDetailActivity with a StepsId that begins with the plan id 17.
        Intent detail = shadowOf(tree).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("17_1_1", detail.getStringExtra("StepsId"));

        ItemDetailActivity itemDetail = Robolectric.buildActivity(ItemDetailActivity.class, detail).setup().get();
        // The title is the item title from topic 1 of weekPlan.
        assertEquals("Steady ride", ((TextView) itemDetail.findViewById(R.id.tvToolbarTitle)).getText().toString());
        // version 1: the group's title row, then its step
        assertEquals(2, ((ListView) itemDetail.findViewById(R.id.list)).getAdapter().getCount());

        Intent about = new Intent(app, introductionActivity.class).putExtra("introductiom", introduction(8, "Sweet spot"));
        introductionActivity intro = Robolectric.buildActivity(introductionActivity.class, about).setup().get();
        assertEquals("Sweet spot", ((TextView) intro.findViewById(R.id.course_name)).getText().toString());
        // The tap starts FitService with DONWLOAD_PLAN and leaves the button disabled.
        intro.findViewById(R.id.introduction_downlode_button).performClick();
        Intent download = shadowOf(intro).getNextStartedService();
        assertEquals("DONWLOAD_PLAN", download.getAction());
        assertFalse(intro.findViewById(R.id.introduction_downlode_button).isEnabled());
    }

    // After a TrainingPeaks login the courses download into the cache and one is stored;
    // with "Get my courses" on, Plans lists the course beside the vendor plans on every visit.
    @Test
    public void trainingPeaksCourseDownloadsAfterLogin() throws Exception {
        standIn.addTrainingPeaksAthlete(42, "Ada", "Lovelace", "ada@example.com");
        standIn.addTrainingPeaksCourse(42, workoutPlan(555).put("image", ""));
        OAuthorizationServer server = OAuthorizationServer.setServer(OAuthServer.trainingpeaks);
        // Exchanges the code the server hands out for athlete 42; the access token is then found
        // in the PartyDetail preferences.
        OAuthTranningpeaks.requestAccessToken(app, server, standIn.trainingPeaksCode(42));
        assertNotNull(app.getSharedPreferences("PartyDetail", 0).getString("TrainingPeaks_access_token", null));

        Boolean[] result = downloadTPFiles();
        assertTrue(result[0]);
        // Course ids are offset by TrainingPeaks_Db_Serial_Code; the offset id names the cache
        // file and is what getTrainningFrom maps back to Trainingpeaks.
        long id = Constant.TrainingPeaks_Db_Serial_Code + 555;
        assertTrue(new File(TPCourseCacheData.getFileCachePath(app), id + ".json").exists());
        assertEquals(TrainingFrom.Trainingpeaks, TrainingFrom.getTrainningFrom(id));

        // PLANTODB stores the cached course as a plan under the offset id.
        runFitService("PLANTODB", introduction(id, "VO2 intervals"), false);
        assertEquals("VO2 intervals", DataBaseUtils.queryDataFromId(app, id).get(0).getTitle());

        // A vendor plan is added so Plans has two entries to list: plan 7 and the course.
        standIn.addPlan(weekPlan(7));
        PartyData party = new PartyData();
        party.setPartyName(app.getString(R.string.thirdparty_TrainingPeaks));
        party.setLoginStatus(true);
        party.setGetCourse(true);
        // A party row with login and course fetching on is what makes Plans include the course.
        DataBaseUtils.insertParty(app, party);
        app.getSharedPreferences("PREFERENCES_KEY_PRIVACY_SETTING", 0).edit()
                .putBoolean("PREFERENCES_KEY_PRIVACY_POLICY", true).commit();
        // the host: the screens bind X2HandleService, Plans binds FitService for the course
        // download and starts it
        StartApp.handBinders(app, X2HandleService.class);
        // One FitService instance serves both the bind and the starts replayed below, so both
        // reach the same object.
        FitService fit = Robolectric.buildService(FitService.class).create().get();
        Intent tp = new Intent(app, FitService.class).setAction("DONWLOAD_TP_FILE");
        // Robolectric hands out this binder when the DONWLOAD_TP_FILE intent is bound.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(tp, new ComponentName(app, FitService.class), fit.onBind(tp));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices(); // the start's own sync, done before Plans opens
        // The second visit checks that the course is listed again when Plans is reopened, not only
        // the first time.
        for (int visit = 1; visit <= 2; visit++) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_training, 0);
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.btnPlan).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView plans = main.getFragmentManager().findFragmentByTag(PlanFragment.TAG).getView().findViewById(R.id.list);
            // Robolectric records Plans' bind to FitService as a start too: each action runs once
            Set<String> run = new HashSet<>();
            // Services are not run by Robolectric here, so each started FitService intent is
            // replayed by hand, once per action per visit; the run set is new for each visit.
            waitFor(() -> {
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    if (FitService.class.getName().equals(started.getComponent().getClassName()) && run.add(started.getAction())) {
                        fit.onStartCommand(started, 0, 1);
                    }
                }
                // Two entries: plan 7 and the course.
                return plans.getAdapter().getCount() == 2;
            });
            List<Long> listed = new ArrayList<>();
            for (int i = 0; i < plans.getAdapter().getCount(); i++) {
                listed.add(((Introduction) plans.getAdapter().getItem(i)).getId());
            }
            // When the course is missing, the message names the visit and the listed ids.
            assertTrue("visit " + visit + ": " + listed, listed.contains(id));
        }
    }

    // A course list answer that is not JSON ends the download as failed, so the refresh stops.
    @Test
    public void badJsonAnswerEndsTheCourseDownloadAsFailed() throws Exception {
        // A loopback server on a free port that answers every path with a 200 and a JSON array cut
        // off in the middle of an object.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "[{\"id\": 555, \"title\": ".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        broken.start();
        // Points the app at the broken server for this test only; the finally block restores the
        // StandInServer URL and stops the broken server even when the assertion fails.
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:" + broken.getAddress().getPort());
        try {
            // An access token is set directly on the OAuth client, with no login step.
            OAuthTranningpeaks.getOAuthClent(OAuthorizationServer.setServer(OAuthServer.trainingpeaks)).setAccessToken("token");
            // The unparseable body must end in onUpdateFailed, giving false.
            assertFalse(downloadTPFiles()[0]);
        } finally {
            System.setProperty(StandInServer.PROPERTY, standIn.url());
            broken.stop(0);
        }
    }

    // Plans listed with and without an update date sort newest first, the undated ones last.
    @Test
    public void plansWithoutDateSortLast() {
        List<Introduction> plans = new ArrayList<>();
        // 32 plans; i = 0, 6, 12, 18, 24 and 30 get an empty date, six in all, leaving 26 dated.
        // Dates step 37 days modulo 101 from 2020-01-01, so they come unordered: i=1 gives day 37,
        // i=2 day 74, i=3 day 10.
        for (int i = 0; i < 32; i++) {
            Introduction plan = introduction(i + 1, "Plan " + i);
            plan.setDatetimeUpdate(i % 6 == 0 ? "" : LocalDate.of(2020, 1, 1).plusDays((i * 37) % 101) + " 08:00:00");
            plans.add(plan);
        }
        introductionAdapter adapter = new introductionAdapter(app);

        adapter.addIntroduction(plans);

        assertEquals(32, adapter.getCount());
        // Positions 0 to 25 hold the 26 dated plans in non-increasing order; the fixed yyyy-MM-dd
        // HH:mm:ss layout makes string order match time order.
        for (int i = 1; i < 26; i++) {
            assertTrue(adapter.getItem(i - 1).getDatetimeUpdate().compareTo(adapter.getItem(i).getDatetimeUpdate()) >= 0);
        }
        // The six undated plans fill the last positions.
        for (int i = 26; i < 32; i++) {
            assertEquals("", adapter.getItem(i).getDatetimeUpdate());
        }
    }

    // A workout plan becomes a FIT workout file with its steps, durations and repeat.
    @Test
    public void planBecomesWorkoutFitFile() throws Exception {
        // The FIT writer runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn.addPlan(workoutPlan(9));
        Plan plan = (Plan) runFitService("DONWLOAD_PLAN", introduction(9, "VO2 intervals"), false).getSerializableExtra("plan");

        String[] path = new String[1];
        // FitCreater runs the WorkoutFitCreater as a task and reports the written file's path to
        // its listener; the one-element array lets the lambda store it.
        FitCreater task = new FitCreater(app, new WorkoutFitCreater(plan));
        task.setFitCreaterListener((data, filePath) -> path[0] = filePath);
        task.execute();
        waitFor(() -> path[0] != null);

        List<WorkoutStepMesg> steps = new ArrayList<>();
        List<WorkoutMesg> workouts = new ArrayList<>();
        List<FileIdMesg> ids = new ArrayList<>();
        Decode decode = new Decode();
        try (InputStream in = new FileInputStream(path[0])) {
            // A separate stream each time: one read for the integrity check, a second for decoding
            // into the listeners.
            assertTrue(decode.checkFileIntegrity(in));
        }
        // The broadcaster routes each decoded message to the list for its type.
        MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
        broadcaster.addListener((WorkoutStepMesgListener) steps::add);
        broadcaster.addListener((WorkoutMesgListener) workouts::add);
        broadcaster.addListener((FileIdMesgListener) ids::add);
        try (InputStream in = new FileInputStream(path[0])) {
            decode.read(in, broadcaster, broadcaster);
        }

        assertEquals(com.garmin.fit.File.WORKOUT, ids.get(0).getType());
        assertEquals(Integer.valueOf(Manufacturer.DEVELOPMENT), ids.get(0).getManufacturer());
        // Four steps: the three timed steps of workoutPlan plus one repeat step for the group's
        // loop of 2.
        assertEquals(Integer.valueOf(4), workouts.get(0).getNumValidSteps());
        assertEquals(4, steps.size());
        // The durations in seconds from workoutPlan's three steps, in order.
        float[] seconds = {60, 120, 30};
        for (int i = 0; i < 3; i++) {
            assertEquals(WktStepDuration.TIME, steps.get(i).getDurationType());
            assertEquals(seconds[i], steps.get(i).getDurationTime(), 0.001);
        }
        // The Hard step's ftpMin of 250 becomes its custom low power target.
        assertEquals(Long.valueOf(250), steps.get(1).getCustomTargetPowerLow());
        // The repeat step jumps back to step 0 and runs the block twice, the loop given to topic.
        assertEquals(WktStepDuration.REPEAT_UNTIL_STEPS_CMPLT, steps.get(3).getDurationType());
        assertEquals(Long.valueOf(0), steps.get(3).getDurationStep());
        assertEquals(Long.valueOf(2), steps.get(3).getRepeatSteps());
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts FitService with a plan action and returns its "downloaded new training" broadcast. */
    private Intent runFitService(String action, Introduction introduction, boolean autosync) {
        // Counted before the start, so broadcasts from an earlier call in the same test do not
        // satisfy the wait.
        int before = countTrainingBroadcasts();
        Intent intent = new Intent(app, FitService.class).setAction(action)
                .putExtra("Introduction", introduction).putExtra("autosync", autosync);
        Robolectric.buildService(FitService.class, intent).create().startCommand(0, 1);
        waitFor(() -> countTrainingBroadcasts() > before);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast back so the one just sent is returned; the
        // AssertionError covers the case where none matches.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (Constant.ACTION_DOWNLOADED_NEW_TRAINING.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError();
    }

    private int countTrainingBroadcasts() {
        int n = 0;
        // Iterates over a copy, since the service may add broadcasts while the count runs.
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (Constant.ACTION_DOWNLOADED_NEW_TRAINING.equals(i.getAction())) n++;
        }
        return n;
    }

    /** Runs DONWLOAD_TP_FILE; {succeeded}. */
    private Boolean[] downloadTPFiles() {
        // A one-element array so the anonymous listener can set it; null until either callback
        // runs.
        Boolean[] result = new Boolean[1];
        FitService service = Robolectric.buildService(FitService.class).create().get();
        // The listener is set before onStartCommand, so neither outcome can be missed.
        service.setDownloadFinished(new TPDownloadFinishedListener() {
            @Override
            public void onUpdateSuccess(boolean isRefreshed) {
                result[0] = true;
            }

            @Override
            public void onUpdateFailed() {
                result[0] = false;
            }
        });
        // onStartCommand is called directly on the created service.
        service.onStartCommand(new Intent(app, FitService.class).setAction("DONWLOAD_TP_FILE"), 0, 1);
        waitFor(() -> result[0] != null);
        return result;
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper before each check so posted
     * results land; at the deadline it fails with the message "timed out".
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Public so other tests can build the same Introduction; the week count and totalTime match
     * weekPlan.
     */
    public static Introduction introduction(long id, String title) {
        Introduction introduction = new Introduction();
        introduction.setId(id);
        introduction.setTitle(title);
        introduction.setWeek(2);
        introduction.setLevel(2);
        introduction.settotalTime("{\"sec\":0,\"week\":2}");
        introduction.setDescription("A plan");
        return introduction;
    }

    /**
     * rpmMin and rpmMax are fixed at -1, and callers pass -1 for whichever of the power or
     * heart-rate ranges a step leaves unset.
     */
    private static JSONObject step(String title, int duration, int ftpMin, int ftpMax, int hrmMin, int hrmMax) throws Exception {
        return new JSONObject().put("title", title).put("duration", duration)
                .put("ftpMin", ftpMin).put("ftpMax", ftpMax).put("hrmMin", hrmMin).put("hrmMax", hrmMax)
                .put("rpmMin", -1).put("rpmMax", -1);
    }

    /**
     * Each topic holds one item with one group, both with id 1; the group's loop is the repeat
     * count that appears in the FIT file.
     */
    private static JSONObject topic(int id, int week, int day, String title, String itemTitle, int loop, JSONArray steps) throws Exception {
        JSONObject group = new JSONObject().put("id", 1).put("title", "Main set").put("loop", loop).put("break", "0").put("step", steps);
        JSONObject item = new JSONObject().put("id", 1).put("title", itemTitle).put("description", "as planned")
                .put("goal", JSONObject.NULL).put("steps", new JSONArray().put(group));
        return new JSONObject().put("id", id).put("week", week).put("day", day).put("title", title).put("level", 2)
                .put("items", new JSONArray().put(item));
    }

    /** A two-week plan, one topic a week. */
    private static JSONObject weekPlan(long id) throws Exception {
        // Two topics, in weeks 1 and 2, on days 2 and 4, each a single step.
        return new JSONObject().put("id", id).put("title", "Base builder").put("week", 2).put("level", 2)
                .put("sport", "cycling").put("accessories", new JSONArray().put("hrm"))
                .put("totalTime", "{\"sec\":0,\"week\":2}").put("description", "Two weeks of base")
                .put("updateDatetime", "2024-03-01 08:00:00").put("version", 1)
                .put("topics", new JSONArray()
                        .put(topic(1, 1, 2, "Endurance", "Steady ride", 1, new JSONArray().put(step("Zone 2", 3600, -1, -1, 120, 140))))
                        .put(topic(2, 2, 4, "Tempo", "Tempo ride", 1, new JSONArray().put(step("Tempo", 2400, 200, 230, -1, -1)))));
    }

    /** A single workout (week -1): three timed steps repeated twice. */
    public static JSONObject workoutPlan(long id) throws Exception {
        // Durations of 60, 120 and 30 seconds, in the order checked in the FIT file.
        JSONArray steps = new JSONArray()
                .put(step("Warm up", 60, 100, 150, -1, -1))
                .put(step("Hard", 120, 250, 300, -1, -1))
                .put(step("Easy", 30, -1, -1, 110, 130));
        // The 420 in totalTime is the steps' 210 seconds times the loop of 2; this update date
        // uses an ISO form with an offset, unlike weekPlan's.
        return new JSONObject().put("id", id).put("title", "VO2 intervals").put("week", -1).put("level", 4)
                .put("totalTime", "{\"sec\":420,\"week\":-1}").put("description", "Short and hard")
                .put("updateDatetime", "2024-03-01T08:00:00+0000").put("version", 1)
                .put("topics", new JSONArray().put(topic(1, 1, -1, "Intervals", "3 x 2", 2, steps)));
    }
}
