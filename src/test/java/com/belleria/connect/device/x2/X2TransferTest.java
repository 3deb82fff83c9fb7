package com.belleria.connect.device.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.datamanager.gpxconverter.GPXFileRunnable;
import com.belleria.connect.datamanager.gpxconverter.GPXListener;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXInputData;
import com.belleria.connect.datamanager.gpxconverter.datamodel.GPXOutputData;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.route.RouteDetailActivity;
import com.belleria.connect.stub.server.StandInServer;
import com.belleria.connect.training.TrainingFragment;
import com.belleria.connect.training.TrainingTest;
import com.belleria.connect.uiComp.MyProgressDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.melnevel.blelib.bean.Ins;
import com.melnevel.blelib.bean.RoutePlan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Calls and SMS reach the bonded X2 as notifications. A route is sent to it from the
 * route screen, a workout from the training list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = X2Host.CallState.class)
public class X2TransferTest {
    /**
     * Created per test in setUp and closed in tearDown.
     */
    private X2Host host;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new X2Host("X2-0045", "C0:11:22:33:44:88");
        // Every test begins with the X2 already connected and bonded.
        host.connectAndBond();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Polls up to 10 s for a notification of the given type and then returns the first match. The
     * wait's result is ignored, so a timeout yields null.
     */
    private Ins.ins_msg received(Ins.INS_OPERATE_TYPE type) throws InterruptedException {
        X2Host.waitFor(() -> host.x2.notifications.stream().anyMatch(m -> m.getInsOperateType() == type), 10000);
        return host.x2.notifications.stream().filter(m -> m.getInsOperateType() == type).findFirst().orElse(null);
    }

    /** An SMS-DELIVER PDU as the radio hands it over: no SMSC, international sender, UCS-2 text. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The address length byte counts digits, not bytes: "886912345678" gives 12.
        pdu.write(0); pdu.write(0x04); pdu.write(from.length()); pdu.write(0x91);
        // The digits are packed two to a byte with the pair swapped, so odd-length numbers are
        // padded with F first.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        // Example: "886912345678" becomes 0x88, 0x96, 0x21, 0x43, 0x65, 0x87.
        for (int i = 0; i < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0); pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x11, 0x71, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The user-data length byte counts bytes of UTF-16BE: "Ride at 7?" is 10 characters, so 20
        // bytes. The write keeps only the low eight bits of that length.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(ud.length); pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }

    /** Picks the X2 in the "sync to device" list and OKs the name dialog with the given name. */
    private void sendToX2(String name) throws InterruptedException {
        // A plain 200 ms pause, since the condition is never true, to let the device-picking
        // dialog show.
        X2Host.waitFor(() -> false, 200);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The last entry of the device list is the one taken as the X2.
        int last = devices.getAdapter().getCount() - 1;
        devices.performItemClick(devices.getAdapter().getView(last, null, devices), last, last);
        X2Host.waitFor(() -> false, 200);
        // After the pick, the latest dialog is the name dialog with its etText field.
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.etText)).setText(name);
        named.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The system starts the X2Service intents the app sends, until the device holds the file and the screen's progress is gone. */
    private boolean uploaded(Activity screen, BooleanSupplier held) throws InterruptedException {
        // The upload must first show its progress fragment within 5 s.
        assertTrue(X2Host.waitFor(() -> screen.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG) != null, 5000));
        // Each poll runs the services started since the last one, because the upload proceeds
        // through X2Service intents. The wait ends when held is true and the progress fragment has
        // gone, or after 20 s.
        boolean done = X2Host.waitFor(() -> {
            host.runStartedServices();
            return held.getAsBoolean() && screen.getFragmentManager().findFragmentByTag(MyProgressDialogFragment.TAG) == null;
        }, 20000);
        X2Host.waitFor(() -> false, 200); // the app's Bluetooth thread ends its callbacks
        return done;
    }

    @Test
    public void routeIsSentFromTheRouteScreen() throws Exception {
        host.bindHandleService();
        // Two track points on latitude 25, 0.02 degrees of longitude apart, with heights 10 and
        // 30.
        GPXInputData gpx = new GPXInputData();
        gpx.gpxStr = "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk>"
                + "<name>Lake loop</name><trkseg><trkpt lat=\"25.0\" lon=\"121.50\"><ele>10</ele></trkpt>"
                + "<trkpt lat=\"25.0\" lon=\"121.52\"><ele>30</ele></trkpt></trkseg></trk></gpx>";
        gpx.outputFolderPath = host.context.getExternalFilesDir("gpx").getPath();
        // A one-slot array, so that the anonymous listener can hand back the converted data.
        GPXOutputData[] made = new GPXOutputData[1];
        GPXFileRunnable convert = new GPXFileRunnable(gpx);
        convert.setListener(new GPXListener() {
            public void success(GPXOutputData data) { made[0] = data; }
            public void parserFail(GPXInputData data) { }
            public void outofLimit(GPXInputData data) { }
            public void writeFileFail(GPXInputData data) { }
        });
        // The conversion runs on the test thread, so any success callback has happened by the next
        // line.
        convert.run();
        MyRoute route = new MyRoute();
        route.setId(made[0].ID);
        // Type "EXT" matches the _type extra that the detail screen is opened with below.
        route.setType("EXT");
        route.setName(made[0].name);
        route.setDistance(made[0].distance);
        route.setFilePath(made[0].filePath);
        DataBaseUtils.insertRoute(host.context, route);

        Intent open = new Intent(host.context, RouteDetailActivity.class).putExtra("_id", route.getId()).putExtra("_type", "EXT");
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        // Gives the detail screen 300 ms to load the route before Upload is clicked.
        X2Host.waitFor(() -> false, 300);
        detail.findViewById(R.id.btnUpload).performClick();
        sendToX2("Lake");

        assertTrue(uploaded(detail, () -> host.x2.routes.size() == 1));
        RoutePlan.route_plan_info_message onDevice = host.x2.routes.get(0);
        assertEquals("Lake", onDevice.getName());
        // The route's distance is truncated to an int before it is compared with the device's
        // total distance.
        assertEquals((int) route.getDistance(), onDevice.getTotalDistance());
        String cnx = new String(host.x2.files.get(String.valueOf(onDevice.getId())), StandardCharsets.UTF_8);
        assertTrue(cnx.contains("<TracksCount>2</TracksCount>"));
    }

    @Test
    public void workoutIsSentFromTheTrainingList() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            // The server offers the plan that FitService downloads next, and the training list
            // later shows it.
            server.addPlan(TrainingTest.workoutPlan(9));
            // The action string is spelled as the service expects it.
            Intent download = new Intent(host.context, FitService.class).setAction("DONWLOAD_PLAN")
                    .putExtra("Introduction", TrainingTest.introduction(9, "VO2 intervals")).putExtra("autosync", false);
            Robolectric.buildService(FitService.class, download).create().startCommand(0, 1);
            // Waits for the broadcast that announces the newly downloaded training.
            assertTrue(X2Host.waitFor(() -> shadowOf(host.context).getBroadcastIntents().stream()
                    .anyMatch(i -> Constant.ACTION_DOWNLOADED_NEW_TRAINING.equals(i.getAction())), 10000));
            host.bindHandleService();
            // Marks the privacy policy as agreed, as on an earlier start, before MainActivity is
            // built.
            host.context.getSharedPreferences("PREFERENCES_KEY_PRIVACY_SETTING", Context.MODE_PRIVATE).edit()
                    .putBoolean("PREFERENCES_KEY_PRIVACY_POLICY", true).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_training, 0);
            X2Host.waitFor(() -> false, 300);
            ListView plans = main.getFragmentManager().findFragmentByTag(TrainingFragment.TAG).getView().findViewById(R.id.list);
            // The first plan row's download button opens the sync-to-device dialog that sendToX2
            // answers.
            plans.getAdapter().getView(0, null, plans).findViewById(R.id.downlode_button).performClick();
            sendToX2("VO2");

            assertTrue(uploaded(main, () -> host.x2.workouts.size() == 1));
            assertEquals("VO2", host.x2.workouts.get(0).getFileName());
            assertEquals(420, host.x2.workouts.get(0).getTrainingPeriod());
            // In a FIT file, header bytes 8 to 11 hold ".FIT", so this checks that the stored
            // workout is a FIT file.
            assertEquals(".FIT", new String(host.x2.files.get("VO2"), 8, 4, StandardCharsets.US_ASCII));
        } finally {
            server.stop();
        }
    }

    @Test
    public void incomingCallAndSmsReachTheX2() throws Exception {
        for (Notify.NotifyType type : new Notify.NotifyType[]{Notify.NotifyType.SmartNotifySetting,
                Notify.NotifyType.Call, Notify.NotifyType.SMS}) {
            // Turns on the general smart-notify switch as well as the Call and SMS switches.
            SmartNotifyActivity.setX2SharedPreferences(host.context, type, true);
        }
        // the phone rings: the system broadcasts the call state and reports it to the listeners
        host.context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Lets the call-state broadcast be handled before the ringing state and number are
        // reported.
        X2Host.waitFor(() -> false, 200);
        TelephonyManager telephony = (TelephonyManager) host.context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+886912345678");
        // The X2 must receive an incoming-call message carrying the caller's number.
        Ins.ins_msg call = received(Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_CALL);
        assertEquals("+886912345678", call.getInsDataMsg().getTelNum().toStringUtf8());

        host.context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("886912345678", "Ride at 7?")}));
        Ins.ins_msg sms = received(Ins.INS_OPERATE_TYPE.enum_INS_OPERATE_TYPE_INCOMING_NOTE);
        assertEquals("Ride at 7?", sms.getInsDataMsg().getContent());
        assertEquals(Ins.INS_SERVICE_TYPE.enum_INS_SERVICE_TYPE_NOTE, sms.getInsServiceType());

        // a text longer than one 150-byte part, with a three-byte character across the part border
        String longText = "Ride at 7? " + "騎車".repeat(29);
        // "Ride at 7? " takes 11 UTF-8 bytes and the 58 CJK characters take 174, so 185 in all.
        // Byte 150 falls inside the 47th CJK character, which spans bytes 149 to 151.
        host.context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("886912345678", longText)}));
        // Joins the contents of all notifications in order, so the parts must rebuild the whole
        // text with the split character intact.
        assertTrue(X2Host.waitFor(() -> host.x2.notifications.stream().map(m -> m.getInsDataMsg().getContent())
                .collect(Collectors.joining()).endsWith(longText), 10000));
    }
}
