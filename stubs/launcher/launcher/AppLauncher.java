package launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clinicapi.ClinicApiStandIn;
import ir.bravalia.shafa4docs.ShafaDocApi;
import ir.bravalia.shafa4docs.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users would, with Robolectric as the host that stands for the phone: the
 * clinic API stand-in comes up on 127.0.0.1, the app's settings point at it, SplashActivity is
 * launched and so is each activity the app starts in turn, and the screen it reaches is printed
 * (activity and visible texts). Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ClinicApiStandIn server = ClinicApiStandIn.start(null);
        ShafaDocApi.apiBaseUrl = server.apiBaseUrl();
        ShafaDocApi.holidaysUrl = server.holidaysUrl();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            // Lets the screen's first answers from the stand-in arrive.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        printTexts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
        server.stop();
    }

    private static void printTexts(View view, StringBuilder out) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                out.append("  ").append(text.getText()).append('\n');
            else if (text.getHint() != null)
                out.append("  [").append(text.getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
