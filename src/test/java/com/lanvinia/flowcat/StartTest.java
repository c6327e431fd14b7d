/*
 * Checks the start of the app: after three seconds of looper time the splash countdown starts
 * MainActivity and finishes itself. When storage, phone and contacts are already granted, the main
 * screen asks for no permission and shows the speed, home, agent and setting fragments on tabs 0
 * to 3. Leaving the splash before the countdown ends must start nothing.
 */
package com.lanvinia.flowcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.activity.SplashActivity;
import com.lanvinia.flowcat.agent.AgentFragment;
import com.lanvinia.flowcat.agent.HomeFragment;
import com.lanvinia.flowcat.agent.SettingFragment;
import com.lanvinia.flowcat.agent.SpeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashCountdownOpensMainScreenWithFourTabs() {
        // The backend and the overlay setting must be in place before the splash is built, as in
        // the other test classes.
        AppHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the main looper's clock forward three seconds runs the whole countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the user allowed storage, phone and contacts before: the start asks for nothing again
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // The main screen is built from the intent the splash started, so it gets whatever the
        // splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A null last request means the main screen asked for no permission at all.
        assertNull(shadowOf(main).getLastRequestedPermission());
        Class<?>[] tabs = {SpeedFragment.class, HomeFragment.class, AgentFragment.class, SettingFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.tabHost.setCurrentTab(i);
            // Idling after each tab switch lets the fragment transaction commit before the
            // fragment is looked up by the tab's tag.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
            assertEquals(tabs[i], shown.getClass());
        }
    }

    @Test
    public void leavingTheSplashScreenBeforeTheCountdownEndsOpensNothing() {
        AppHarness.startBackend();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHarness.settle(100);   // the countdown's first tick is queued from another thread
        splash.get().onBackPressed();
        // Back press and the full lifecycle to destroy happen before the countdown ends; idling 4
        // s, past its end, must leave the started-activity queue empty.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
