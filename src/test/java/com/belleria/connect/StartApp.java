package com.belleria.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belleria.connect.device.ble.i3.X3Service;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.stub.server.StandInServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a person would (the host's part, under Robolectric) and prints what each screen
 * shows: the privacy gate of a fresh install, the home screen after agreeing, then each drawer
 * screen. As Android would, it hands the screens the binders of the services they bind, and the
 * app's web calls go to the stand-in server. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        Application app = RuntimeEnvironment.getApplication();
        handBinders(app, FitService.class, X2HandleService.class, X3Service.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, gate.intent).setup().get();
        print("Privacy gate", privacy);

        privacy.findViewById(R.id.agree).performClick();
        shadowOf(main).receiveResult(gate.intent, shadowOf(privacy).getResultCode(), null);
        settle();
        print("Home (after Agree)", main);

        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_allroute, R.id.nav_record, R.id.nav_training, R.id.nav_setting, R.id.nav_myconnect};
        for (int id : items) {
            String name = nav.getMenu().findItem(id).getTitle().toString();
            nav.getMenu().performIdentifierAction(id, 0);
            settle();
            print("Drawer: " + name, main);
        }
        server.stop();
    }

    /** As Android would, hands the screens that bind these services (plain intents) their binders. */
    @SafeVarargs
    public static void handBinders(Application app, Class<? extends Service>... services) {
        for (Class<? extends Service> bound : services) {
            Intent intent = new Intent(app, bound);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, bound),
                    Robolectric.buildService(bound, intent).create().get().onBind(intent));
        }
    }

    /** Lets fragment transactions, posted work and the screens' background loads finish. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(String screen, Activity activity) {
        StringBuilder out = new StringBuilder("== " + screen + " [" + activity.getClass().getSimpleName() + "]\n");
        TextView title = activity.findViewById(R.id.tvToolbarTitle);
        CharSequence t = (title != null && title.length() > 0) ? title.getText() : activity.getTitle();
        out.append("title: ").append(t).append('\n');
        texts(activity.getWindow().getDecorView(), String.valueOf(t), out);
        System.out.print(out);
    }

    private static void texts(View v, String title, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0 && !title.contentEquals(((TextView) v).getText())) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        } else if (v.getContentDescription() != null && !(v instanceof ViewGroup)) {
            out.append("  [").append(v.getContentDescription()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), title, out);
            }
        }
    }
}
