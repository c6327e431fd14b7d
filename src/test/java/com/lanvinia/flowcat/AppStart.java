/*
 * Runs the app from start to finish under Robolectric: it opens the activity the manifest names as
 * launcher, lets the splash countdown pass on the main looper's clock, then opens the screen the
 * splash started and walks its four tabs. After each step it pumps the looper so requests to the
 * back-end replacement can answer. It then prints the screen's visible texts and saves its picture
 * through AppHarness.
 */
package com.lanvinia.flowcat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanvinia.flowcat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The app's start (not a test; README: start command): Android's part is played by Robolectric.
 * The launcher intent of the manifest opens the splash screen, its countdown leads to the main
 * screen, and each tab is shown; every screen's texts are printed and its picture saved under
 * target/screens/. The back-end replacement is started on the proxy port unless it already runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // the user allows the floating window when Android asks
        ShadowSettings.setCanDrawOverlays(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent instead of being fixed, so
        // the same activity Android would open is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Pumping the looper for 1.5 s lets the splash screen's requests answer before its texts
        // and picture are taken.
        AppHarness.settle(1500);
        show(splash, "1-splash");

        // idleFor moves the looper's clock 3 s ahead and runs the delayed messages of the
        // countdown, which starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Names follow tab indexes 0 to 3; file prefixes 2 to 5 keep the saved pictures in display
        // order after 1-splash.
        String[] tabs = {"speed", "home", "agent", "settings"};
        for (int i = 0; i < tabs.length; i++) {
            main.tabHost.setCurrentTab(i);
            AppHarness.settle(1500);
            show(main, (i + 2) + "-main-" + tabs[i]);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        for (String text : AppHarness.texts(activity.getWindow().getDecorView())) {
            // Line breaks inside a text are replaced by spaces so each text prints on one line.
            System.out.println("   " + text.replace('\n', ' '));
        }
        System.out.println("   picture: " + AppHarness.screenshot(activity, name));
    }
}
