package com.belleria.connect.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.R;
import com.belleria.connect.adapter.TurnByTurnAdapter;
import com.belleria.connect.common.MyRouteJSONParser;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyPlace;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.stub.server.StandInServer;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The route jobs through the app's own screens, against the stand-in server: a route planned
 * by tapping the map (Google and OSM), saved, listed, opened and deleted; online routes listed and
 * one opened; an empty route name refused; a directions answer without a route.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInServer().start();
        // The host's part: binding X2HandleService hands over the service's own binder.
        X2HandleService x2 = Robolectric.buildService(X2HandleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, X2HandleService.class),
                x2.onBind(new Intent(app, X2HandleService.class)));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    // On the Google map: three taps give two legs with distance and elevation; saved by name.
    @Test
    public void routePlannedOnGoogleMapIsSaved() throws Exception {
        MyRoute saved = planAndSave("Google", "River loop");
        assertEquals("MR", saved.getType());
        assertTrue(saved.getAscent() > 0);
    }

    // On the OSM (Mapbox) map.
    @Test
    public void routePlannedOnOsmMapIsSaved() throws Exception {
        planAndSave("OSM", "Harbour loop");
    }

    // The saved route is in My routes, opens with its distance and turn by turn, and is deleted.
    @Test
    public void savedRouteIsListedOpenedAndDeleted() throws Exception {
        MyRoute saved = planAndSave("Google", "Hill climb");

        RouteActivity list = Robolectric.buildActivity(RouteActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Hill climb", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), open.getComponent().getClassName());

        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, open).setup().get();
        TextView distance = detail.findViewById(R.id.tv_context1);
        waitFor(() -> distance.getText().length() > 0);
        assertEquals(Utils.getDistance(saved.getDistance()), distance.getText().toString());
        detail.findViewById(R.id.btnTurnByTurn).performClick();
        ListView steps = detail.findViewById(R.id.list);
        assertTrue(steps.getAdapter() instanceof TurnByTurnAdapter);
        assertTrue(steps.getAdapter().getCount() > 0);
        // The places reloaded from the saved file keep their instructions' directions: after its
        // first step, each leg of the stand-in's answer goes "straight" (0).
        MyPlace second = ((RouteDetailFragment) detail.getFragmentManager()
                .findFragmentByTag(RouteDetailFragment.TAG)).mRoute.getListMyPlace().get(1);
        assertEquals(0, second.getListTurnByTurn().get(1).getDirection());

        listView.getOnItemLongClickListener().onItemLongClick(listView, row, 0, 0);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(DataBaseUtils.readMyRoute(app).isEmpty());
        assertFalse(new File(saved.getFilePath()).exists());
        assertEquals(0, listView.getAdapter().getCount());
    }

    // The name check of the save dialog: an empty name is refused and nothing is stored.
    @Test
    public void emptyRouteNameIsRefused() throws Exception {
        Utils.setMapSwitchType(app, "OSM");
        DirectionActivity activity = openPlanner();
        DirectionFragment fragment = planner(activity);
        tapPoints(activity, "OSM", fragment, 2);

        activity.findViewById(R.id.btnSave).performClick();
        // The name dialog is a DialogFragment: it shows once the main looper runs its transaction.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etText)).setText("");
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals("input is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(DataBaseUtils.readMyRoute(app).isEmpty());
        assertFalse(activity.isFinishing());
    }

    // A directions answer with no route (no travel mode served): the code's error dialog, and its
    // OK takes the unreachable place away again.
    @Test
    public void directionsWithoutRouteTakeThePlaceAway() throws Exception {
        standIn.serveModes();
        Utils.setMapSwitchType(app, "Google");
        DirectionActivity activity = openPlanner();
        DirectionFragment fragment = planner(activity);
        View map = mapView(activity, "Google");

        tap(map, 60, 80);
        waitFor(() -> fragment.mRoute.getListMyPlace().size() == 1);
        tap(map, 160, 250);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.direction_error_msg).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, fragment.mRoute.getListMyPlace().size());
    }

    // Online routes of the vendor site are listed from the drawer's All routes and one opens
    // on the map with its name and distance.
    @Test
    public void onlineRoutesAreListedAndOneOpens() throws Exception {
        ListView listView = openOnlineRoutes();
        MainActivity main = (MainActivity) listView.getContext();
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Coast road", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AllRouteDetailActivity.class.getName(), open.getComponent().getClassName());
        AllRouteDetailActivity detail = Robolectric.buildActivity(AllRouteDetailActivity.class, open).setup().get();
        TextView created = detail.findViewById(R.id.tv_context4);
        waitFor(() -> created.getText().length() > 0);
        assertEquals("Coast road", ((TextView) detail.findViewById(R.id.tv_context0)).getText().toString());
        MyRoute route = (MyRoute) open.getSerializableExtra("route");
        assertEquals(Utils.getDistance(route.getDistance()),
                ((TextView) detail.findViewById(R.id.tv_context1)).getText().toString());
    }

    // Download on an online route stores it with a route file the app reads back, and the
    // refreshed list shows it as mine (nothing left to download).
    @Test
    public void onlineRouteIsDownloadedAndShownAsMine() throws Exception {
        ListView listView = openOnlineRoutes();
        MyRoute online = (MyRoute) listView.getAdapter().getItem(0);
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.downlode_button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        while (!"DONWLOAD_ROUTE".equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FitService.class, started).create().startCommand(0, 1);
        waitFor(() -> !listView.getAdapter().getView(0, null, listView).findViewById(R.id.downlode_button).isEnabled());

        MyRoute mine = DataBaseUtils.readRoute(app, "X", online.getId());
        assertEquals("Coast road", mine.getName());
        JSONObject file = new JSONObject(Utils.readTextFile(mine.getFilePath()));
        assertEquals(2, new MyRouteJSONParser().parseListMyPlace(file).size());
        assertFalse(new MyRouteJSONParser().parseListTurnByTurn(file).isEmpty());
    }

    // ----------------------------------------------------------------------------------------

    /** Logged in to the vendor site with one route online: the drawer's All routes lists it. */
    private ListView openOnlineRoutes() {
        String token = standIn.issueToken(StandInServer.VENDOR, "rider@example.com");
        standIn.addRoute(StandInServer.VENDOR, "rider@example.com", "Coast road",
                new double[][]{{25.0330, 121.5654}, {25.0478, 121.5170}, {25.0856, 121.5246}});
        app.getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).edit()
                .putString("Belleria_Token", token).commit();
        PartyData party = new PartyData();
        party.setPartyName(app.getString(R.string.thirdparty_Belleria));
        party.setLoginStatus(true);
        party.setGetRoute(true);
        DataBaseUtils.insertParty(app, party);
        // The privacy policy was agreed on an earlier start.
        app.getSharedPreferences("PREFERENCES_KEY_PRIVACY_SETTING", Context.MODE_PRIVATE).edit()
                .putBoolean("PREFERENCES_KEY_PRIVACY_POLICY", true).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_allroute, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AllRouteFragment allRoutes = (AllRouteFragment) main.getFragmentManager().findFragmentByTag(AllRouteFragment.TAG);
        ListView listView = allRoutes.getView().findViewById(R.id.list);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        return listView;
    }

    /** Plans three points on the given map type and saves the route under the name. */
    private MyRoute planAndSave(String mapType, String name) throws Exception {
        Utils.setMapSwitchType(app, mapType);
        DirectionActivity activity = openPlanner();
        DirectionFragment fragment = planner(activity);
        tapPoints(activity, mapType, fragment, 3);

        TextView distance = activity.findViewById(R.id.tvDistance);
        assertNotEquals("", distance.getText().toString());
        double legs = 0;
        for (Object place : fragment.mRoute.getListMyPlace()) {
            legs += ((com.belleria.connect.data.MyPlace) place).getDistance();
        }
        assertTrue(legs > 0);
        assertEquals(Utils.getDistance(legs), distance.getText().toString());

        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etText) != null);
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.etText);
        edit.setText(name);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);

        List<MyRoute> routes = DataBaseUtils.readMyRoute(app);
        assertEquals(1, routes.size());
        MyRoute saved = routes.get(0);
        assertEquals(name, saved.getName());
        assertEquals(legs, saved.getDistance(), 1);
        assertTrue(new File(saved.getFilePath()).exists());
        JSONObject json = new JSONObject(Utils.readTextFile(saved.getFilePath()));
        assertNotNull(json);
        return saved;
    }

    private DirectionActivity openPlanner() {
        DirectionActivity activity = Robolectric.buildActivity(DirectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first-run warning: OK as a person would, leaving "remind again" as it is.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return activity;
    }

    private static DirectionFragment planner(Activity activity) {
        return (DirectionFragment) activity.getFragmentManager().findFragmentByTag(DirectionFragment.TAG);
    }

    private void tapPoints(Activity activity, String mapType, DirectionFragment fragment, int count) {
        View map = mapView(activity, mapType);
        // Inside the map view (320 x 358 dp on Robolectric's default screen), where a person can tap.
        int[][] points = {{60, 80}, {160, 250}, {260, 120}};
        for (int i = 0; i < count; i++) {
            final int places = i + 1;
            tap(map, points[i][0], points[i][1]);
            waitFor(() -> fragment.mRoute.getListMyPlace().size() == places
                    && (places == 1 || ((com.belleria.connect.data.MyPlace) fragment.mRoute.getListMyPlace().get(places - 1)).getPolyline() != null)
                    && !fragment.isProgressing());
        }
        TextView distance = activity.findViewById(R.id.tvDistance);
        waitFor(() -> distance.getText().length() > 0);
    }

    /** The map's view: Google's MapFragment view under its tag, or the Mapbox MapView in maplayout. */
    private static View mapView(Activity activity, String mapType) {
        if (mapType.equals("OSM")) {
            return ((android.view.ViewGroup) activity.findViewById(R.id.maplayout)).getChildAt(0);
        }
        return activity.getFragmentManager().findFragmentByTag("Direction_Map").getView();
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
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
}
