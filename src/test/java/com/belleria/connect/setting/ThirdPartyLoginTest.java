/*
 * Exercises the third-party account screens end to end against a StandInServer that is started
 * before each test and stopped after it. openParty goes through the party list as a user would and
 * opens PartyDetailActivity with the intent the list started. The tests then click login, let the
 * server answer, and use waitFor to pump the main looper until the screen shows the outcome.
 * Results are checked in three places: the screen's text, the PartyDetail shared preferences that
 * hold tokens, and the party row in the database. The last test skips the screens and calls
 * FitService's token check directly with an already expired token.
 */
package com.belleria.connect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belleria.connect.FitService;
import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Third-party accounts, from the list in Settings to the account screen, against the stand-in
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so accounts added in one test do not reach
     * another.
     */
    private StandInServer standIn;
    private Context context;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInServer().start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Opens the account screen as a tap on the party's row in ThirdPartyActivity does. */
    private PartyDetailActivity openParty(String name) {
        ThirdPartyActivity parties = Robolectric.buildActivity(ThirdPartyActivity.class).setup().get();
        ListView list = parties.findViewById(R.id.extensions_list);
        // Scans every row and clicks set_linear on the one whose party name matches; with no match
        // nothing is clicked and no activity is recorded as started.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PartyData) list.getAdapter().getItem(i)).getPartyName().equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.set_linear).performClick();
            }
        }
        // Robolectric records started activities instead of launching them; the recorded intent
        // carries the list's extras, so the detail screen opens for that party.
        Intent next = shadowOf(parties).getNextStartedActivity();
        return Robolectric.buildActivity(PartyDetailActivity.class, next).setup().get();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper after each
     * sleep so results posted from other threads reach the views; the final assertTrue fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(PartyDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stravaLoginStoresTokenAndShowsAccount() throws Exception {
        standIn.addStravaAthlete(4711, "Ada", "Rider", "ada@example.org");
        PartyDetailActivity strava = openParty("Strava");
        // Status before any login: the athlete is only registered on the server and no token is
        // stored.
        assertEquals("Not logged in", text(strava, R.id.tvStatus));

        strava.findViewById(R.id.btnLogin).performClick();
        WebView web = strava.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The browser's part: the login page sends it on to the app's redirect with a code.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The WebViewClient returns true for the redirect target, so the app handles that URL
        // itself; the status change awaited next shows the code was exchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));

        // Polled rather than read once, because the login completes asynchronously.
        waitFor(() -> text(strava, R.id.tvStatus).equals("Logged in as Ada Rider"));
        SharedPreferences prefs = context.getSharedPreferences("PartyDetail", Context.MODE_PRIVATE);
        assertTrue(prefs.getString(Constant.Strava_Token, "").length() > 0);
        // 4711 is the id given to addStravaAthlete, stored as a long.
        assertEquals(4711, prefs.getLong(Constant.Strava_AthleteId, 0));
        assertTrue(DataBaseUtils.queryParty_name(context, "Strava").isLoginStatus());
        assertEquals("Log out", text(strava, R.id.btnLogin));

        ((Switch) strava.findViewById(R.id.switchGetRoute)).setChecked(true);
        assertTrue(DataBaseUtils.queryParty_name(context, "Strava").isGetRoute());

        // The same button now logs out: the token preference is removed, not emptied, hence the
        // null default, and the party row's login flag is cleared.
        strava.findViewById(R.id.btnLogin).performClick();
        assertNull(prefs.getString(Constant.Strava_Token, null));
        assertFalse(DataBaseUtils.queryParty_name(context, "Strava").isLoginStatus());
    }

    @Test
    public void refusedLoginIsShown() throws Exception {
        // The account exists with another password, so the login reaches the server and is refused
        // for the wrong password.
        standIn.addAccount(StandInServer.VENDOR, "ada@example.org", "secret", "Ada");
        PartyDetailActivity vendor = openParty(context.getString(R.string.thirdparty_Belleria));
        ((EditText) vendor.findViewById(R.id.etAccount)).setText("ada@example.org");
        ((EditText) vendor.findViewById(R.id.etPassword)).setText("guess");
        vendor.findViewById(R.id.btnLogin).performClick();

        // Waits for any toast, then checks its text, so a different toast fails the next assertion
        // instead of timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login failed: Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals("Not logged in", text(vendor, R.id.tvStatus));
        // A refused login leaves neither a token nor a login flag behind.
        assertNull(context.getSharedPreferences("PartyDetail", Context.MODE_PRIVATE).getString(Constant.Belleria_Token, null));
        assertFalse(DataBaseUtils.queryParty_name(context, context.getString(R.string.thirdparty_Belleria)).isLoginStatus());
    }

    /** The route screens ask FitService for a valid Strava token: an expired one is refreshed. */
    @Test
    public void expiredStravaTokenIsRefreshed() {
        standIn.addStravaAthlete(4711, "Ada", "Rider", "ada@example.org");
        String[] tokens = standIn.issueStravaTokens(4711);
        SharedPreferences prefs = context.getSharedPreferences("PartyDetail", Context.MODE_PRIVATE);
        // Expires_at is in seconds, as the check below multiplies it by 1000; a value of 1 lies at
        // the start of the epoch, so the stored token counts as expired.
        prefs.edit().putString(Constant.Strava_Token, tokens[0]).putString(Constant.Strava_RefreshToken, tokens[1])
                .putLong(Constant.Strava_Expires_at, 1).commit();

        // Called directly, and its effects are read right after without waiting.
        FitService.checkStravaToken();
        // Both access and refresh tokens are replaced; each default equals the old value, so a
        // missing key also fails.
        assertNotEquals(tokens[0], prefs.getString(Constant.Strava_Token, tokens[0]));
        assertNotEquals(tokens[1], prefs.getString(Constant.Strava_RefreshToken, tokens[1]));
        assertTrue(prefs.getLong(Constant.Strava_Expires_at, 0) * 1000 > System.currentTimeMillis());
    }
}
