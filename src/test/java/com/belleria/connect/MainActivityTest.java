/*
 * Drives MainActivity under Robolectric through its first-start privacy gate, its drawer, its
 * update check and a re-creation, and checks the fragments, preferences and started screens that
 * result. startThroughGate plays both sides of the gate: it takes the screen MainActivity started
 * for a result, builds it from that intent, clicks a button and hands the result code back, then
 * StartApp.settle lets queued fragment work run. The update tests set the store version on a
 * StandInServer, and offersUpdate waits for the check before it looks for the "Update" fragment.
 * The agreement stored by one start carries over to later starts in the same test.
 */
package com.belleria.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.belleria.connect.setting.SettingFragment;
import com.belleria.connect.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity and answers its privacy gate with the given button. */
    private MainActivity startThroughGate(int button) {
        // setup() runs create, start and resume, and MainActivity must start the privacy screen
        // for a result during them; reading the next line's request fails on a null if it did not.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicyActivity.class.getName(), gate.intent.getComponent().getClassName());
        // Robolectric does not launch the requested screen itself, so it is built here from the
        // very intent MainActivity sent.
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, gate.intent).setup().get();
        privacy.findViewById(button).performClick();
        assertTrue(privacy.isFinishing());
        // Only the result code goes back, with no data intent, so MainActivity must decide from
        // the code alone.
        shadowOf(main).receiveResult(gate.intent, shadowOf(privacy).getResultCode(), null);
        StartApp.settle();
        return main;
    }

    @Test
    public void agreeingShowsHomeAndIsRemembered() {
        MainActivity main = startThroughGate(R.id.agree);
        assertFalse(main.isFinishing());
        assertNotNull(main.getFragmentManager().findFragmentByTag(MyConnectFragment.TAG));
        // The agreement is kept in shared preferences, and that is what lets a later start skip
        // the gate.
        assertTrue(main.getSharedPreferences(PrivacyPolicyActivity.PREFERENCES_PRIVACY_SETTING, Context.MODE_PRIVATE)
                .getBoolean(PrivacyPolicyActivity.PREFERENCES_KEY_PRIVACY_POLICY, false));

        // The next start goes straight home: the only screen it asks for is the permission request.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle();
        // The permission request is an implicit intent with no component, so a second privacy gate
        // would show up here as a non-null component.
        assertNull(shadowOf(again).getNextStartedActivityForResult().intent.getComponent());
        assertNotNull(again.getFragmentManager().findFragmentByTag(MyConnectFragment.TAG));
    }

    @Test
    public void decliningFinishes() {
        MainActivity main = startThroughGate(R.id.not_agree);
        assertTrue(main.isFinishing());
        assertNull(main.getFragmentManager().findFragmentByTag(MyConnectFragment.TAG));
    }

    @Test
    public void drawerOpensSettings() {
        MainActivity main = startThroughGate(R.id.agree);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction sends the item through the menu's callback as a tap would, so
        // the navigation listener picks the fragment and settle then commits it.
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        StartApp.settle();
        assertNotNull(main.getFragmentManager().findFragmentByTag(SettingFragment.TAG));
        // Comparing with the string resource keeps the check valid in any locale.
        assertEquals(main.getString(R.string.title_setting), ((TextView) main.findViewById(R.id.tvToolbarTitle)).getText().toString());
    }

    // The start's update check offers the store's version only when it is newer than the app's.
    @Test
    public void updateIsOfferedOnlyForANewerStoreVersion() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            server.setPlayStoreVersion("com.belleria.connect", "1.0.1");
            assertTrue(offersUpdate(startThroughGate(R.id.agree)));
            server.setPlayStoreVersion("com.belleria.connect", "1.0.0");
            // There is no gate this time, because the first start stored the agreement; with the
            // store at 1.0.0 no "Update" fragment may appear.
            assertFalse(offersUpdate(Robolectric.buildActivity(MainActivity.class).setup().get()));
        } finally {
            server.stop();
        }
    }

    // Re-creating the activity (a rotation) keeps the one restored home and opens no second import.
    @Test
    public void recreatingKeepsOneHomeAndImportsOnce() {
        ActivityController<MainActivity> controller = agreedStart();
        // This first count drains every screen started so far, so the count after re-creation sees
        // only new starts.
        assertEquals(1, imports(controller.get()));
        // recreate() destroys the activity and creates a new one from its saved state, as a
        // rotation does, and the fragment manager restores the home fragment.
        MainActivity main = controller.recreate().get();
        StartApp.settle();
        // Counting instances instead of finding one by tag catches a second home added on top of
        // the restored one.
        assertEquals(1, main.getFragmentManager().getFragments().stream().filter(f -> f instanceof MyConnectFragment).count());
        assertEquals(0, imports(main));
    }

    // A rotation drops the shown update offer, which it can no longer answer, instead of showing it blank.
    @Test
    public void recreatingDropsTheShownDialog() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            server.setPlayStoreVersion("com.belleria.connect", "1.0.1");
            ActivityController<MainActivity> controller = agreedStart();
            assertTrue(offersUpdate(controller.get()));
            server.setPlayStoreVersion("com.belleria.connect", "1.0.0");
            // The new instance's own check now finds no newer version, so an "Update" fragment
            // here could only be the restored dialog.
            assertFalse(offersUpdate(controller.recreate().get()));
        } finally {
            server.stop();
        }
    }

    /** Starts MainActivity with the privacy policy already agreed and an import request. */
    private ActivityController<MainActivity> agreedStart() {
        // commit() writes synchronously, so the agreement is stored before the activity reads it
        // and no gate is shown.
        RuntimeEnvironment.getApplication().getSharedPreferences(PrivacyPolicyActivity.PREFERENCES_PRIVACY_SETTING, Context.MODE_PRIVATE)
                .edit().putBoolean(PrivacyPolicyActivity.PREFERENCES_KEY_PRIVACY_POLICY, true).commit();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/ride.fit")).putExtra("import_uri", "");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Counts the import screens started since the last count. */
    private static int imports(Activity activity) {
        int count = 0;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue;
        // other screens, such as the permission request, are consumed but not counted.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            count += new ComponentName(activity, ImportActivity.class).equals(i.getComponent()) ? 1 : 0;
        }
        return count;
    }

    /** Waits for the start's update check (an AsyncTask, run in turn) and says whether it asks to update. */
    private static boolean offersUpdate(MainActivity main) throws InterruptedException {
        CountDownLatch checked = new CountDownLatch(1);
        // The serial executor runs one task at a time in submission order, so this countdown runs
        // only after the update check queued earlier has finished its background part.
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        assertTrue(checked.await(60, TimeUnit.SECONDS));
        // Idling the main looper delivers the check's result to the UI thread, where the dialog
        // fragment is added.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentByTag("Update") != null;
    }
}
