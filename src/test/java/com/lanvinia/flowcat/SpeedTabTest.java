/*
 * Robolectric tests of the speed tab: each test fakes the active network and the Wi-Fi link speed,
 * taps start on MainActivity, and steps the main looper in 15 ms frames while the Choreographer is
 * paused, so the dashboard needle can be read at the moments it rests on the download and upload
 * targets. The two speed texts then travel in the "huibao" extra to HuibaoActivity. The tests
 * check that screen's bandwidth line, its rank sentence and its two buttons, and some reports are
 * built directly from given speed strings. Every test starts the backend harness and reports
 * overlays as allowed before any activity is built.
 */
package com.lanvinia.flowcat;

import static com.lanvinia.flowcat.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanvinia.flowcat.activity.GetAgentActivity;
import com.lanvinia.flowcat.activity.HuibaoActivity;
import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.bean.Huibao;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.view.DashboardView4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** Speed tab: network type, IP, the needle's targets, the speed report and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTabTest {

    /**
     * Application context used to reach the connectivity and Wi-Fi system services, whose shadows
     * network() reconfigures between runs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The backend must be running before MainActivity is built, because the tab asks it for
        // the external IP asynchronously.
        AppHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Replaces both the active NetworkInfo and the WifiInfo on every call, so a later call fully
     * overrides the network of the run before; mobile networks pass a link speed of 0.
     */
    private void network(int type, int subtype, int wifiLinkSpeed) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        // Only the TD-SCDMA case gets a subtype name, written straight into the private
        // mSubtypeName field so the NetworkInfo carries the text "TD-SCDMA".
        if (subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
            ReflectionHelpers.setField(info, "mSubtypeName", "TD-SCDMA");
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setLinkSpeed(wifiLinkSpeed);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Lets the given time pass frame by frame (15 ms, Robolectric's frame delay). */
    private static void idle(long millis) {
        // The loop runs while t < millis, so a time that is not a multiple of 15 rounds up to
        // whole frames: 2310 ms is exactly 154 frames, while 2000 ms becomes 134 frames (2010 ms).
        for (long t = 0; t < millis; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    /**
     * Taps "start"; returns the needle on the download and the upload target. A sweep runs 0, 180,
     * 0, t+r, t, t-r, t, 0 over 4 s, frames every 15 ms: 2310 ms on, it has just passed t (4/7).
     */
    private static String runSpeedTest(MainActivity main) {
        // The needle is read through getVelocity on the R.id.dv_4 dial, the same view the tests
        // measure later.
        DashboardView4 dial = (DashboardView4) main.findViewById(R.id.dv_4);
        // With the shadow choreographer paused, frame callbacks follow the main looper's clock, so
        // the idle steps below decide exactly which frame the needle is on.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.bt).performClick();
        idle(2310);
        int down = dial.getVelocity();
        // 4035 ms is 269 frames after the first read, the offset at which the upload sweep sits on
        // its own target.
        idle(4035);
        int up = dial.getVelocity();
        // The extra 2000 ms lets the upload sweep finish, so the speed texts and the report intent
        // exist before the caller reads them.
        idle(2000);
        return down + " " + up;
    }

    /**
     * Takes started intents from the main screen's queue one by one, discarding those without a
     * "huibao" extra, then builds HuibaoActivity from the first that has one; an empty queue makes
     * next null and the test fails.
     */
    private static HuibaoActivity lastReport(MainActivity main) {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!next.hasExtra("huibao"));
        return Robolectric.buildActivity(HuibaoActivity.class, next).setup().get();
    }

    /**
     * Builds a report without a speed run: the first argument goes to setShang and the second to
     * setXia, matching how the tests read tv_shang and tv_xia.
     */
    private static HuibaoActivity report(String down, String up) {
        Huibao huibao = new Huibao();
        huibao.setShang(down);
        huibao.setXia(up);
        return Robolectric.buildActivity(HuibaoActivity.class, new Intent().putExtra("huibao", huibao)).setup().get();
    }

    @Test
    public void speedTestRunsTheNeedleAndOpensTheReport() {
        // 250 Mbps Wi-Fi puts the upload in the 5 to 10 M band (needle 90) and the download, a
        // third of it, in the 1 to 5 M band (needle 70).
        network(ConnectivityManager.TYPE_WIFI, 0, 250);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("网络类型:WIFI", text(main, R.id.tv4));
        // The IP line fills in only after the backend answers, so it is polled rather than read
        // once.
        assertTrue(AppHarness.waitFor(() -> "外网ip:127.0.0.1".equals(text(main, R.id.tv3))));

        // WIFI at 250 Mbps: upload 6.67 to 9.17 MB/S (5 to 10 M: 90), download a third (1 to 5 M: 70)
        assertEquals("70 90", runSpeedTest(main));
        String down = text(main, R.id.tv1);
        String up = text(main, R.id.tv2);
        // The pattern takes one digit, a period and two digits, so both texts must stay under 10
        // MB/S and use a decimal point.
        assertTrue(down + " " + up, down.matches("\\d\\.\\d\\dMB/S") && up.matches("\\d\\.\\d\\dMB/S"));

        HuibaoActivity report = lastReport(main);
        assertEquals(down, text(report, R.id.tv_shang));
        assertEquals(up, text(report, R.id.tv_xia));
        // Each text's first four characters are parsed and summed, the sum is cast to int, and
        // only then multiplied by 10: for example 2.66 + 8.00 = 10.66, cast to 10, gives 100.
        int bandwidth = (int) (Double.parseDouble(down.substring(0, 4)) + Double.parseDouble(up.substring(0, 4))) * 10;
        assertEquals("相当于 " + bandwidth + "M 宽带", text(report, R.id.one));
        assertEquals("领先全国90%的用户，当前网速可以流畅看高清电影", text(report, R.id.two));

        // a relayout measures the dial again: the same width gives the same height
        DashboardView4 dial = new DashboardView4(main);
        // The dial is measured at an exact width of 600 px with no height limit; measuring again
        // after requestLayout must give the same height, so the height may depend only on the
        // width and not on an earlier pass.
        int width = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dial.measure(width, height);
        int first = dial.getMeasuredHeight();
        dial.requestLayout();
        dial.measure(width, height);
        assertEquals(first, dial.getMeasuredHeight());
    }

    @Test
    public void speedTestOnADeviceWithDecimalCommasAndLeavingDuringIt() {
        Locale before = Locale.getDefault();
        // A German default locale writes decimals with a comma, while the assertion below still
        // expects a period, so the speed formatting must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            network(ConnectivityManager.TYPE_WIFI, 0, 250);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("70 90", runSpeedTest(controller.get()));
            assertTrue(text(controller.get(), R.id.tv1).matches("\\d\\.\\d\\dMB/S"));
            // Drains the first run's report intent before the second run starts.
            lastReport(controller.get());

            // the user leaves the main screen while the needle sweeps
            controller.get().findViewById(R.id.bt).performClick();
            // The screen is paused, stopped and destroyed one second into the next sweep; the 8 s
            // of frames after that let any pending animation and callbacks run against the
            // destroyed screen, and the test passes only if none of them throws.
            idle(1000);
            controller.pause().stop().destroy();
            idle(8000);
        } finally {
            // Locale.setDefault is JVM-wide, so the earlier locale is restored even when an
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void needleTargetsFollowTheSpeedTables() {
        network(ConnectivityManager.TYPE_WIFI, 0, 12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 12 Mbps: up 0.32 to 0.44 MB (256 to 512 kb: 30), down under 0.16 MB (up to 256 kb: 10)
        assertEquals("10 30", runSpeedTest(main));
        // 20 Mbps: up 0.53 to 0.73 MB (512 to 1024 kb: 50), down at most 0.25 MB = 256 kb (10)
        network(ConnectivityManager.TYPE_WIFI, 0, 20);
        // The network changes on the same MainActivity, so each run reads the link speed that is
        // current at its own tap.
        assertEquals("10 50", runSpeedTest(main));
        // 20000 Mbps: both far above 22 M
        network(ConnectivityManager.TYPE_WIFI, 0, 20000);
        assertEquals("170 170", runSpeedTest(main));
        // 2G EDGE: 110 kb/S up, about 35 down
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 0);
        assertEquals("10 10", runSpeedTest(main));
        assertEquals("网络类型:2G", text(main, R.id.tv4));
        // TD-SCDMA is 3G without a speed of its own: the values of the run before stay. Exactly
        // 1 MB (1024 kb) belongs to 1 to 5 M in either unit.
        Fragment speed = main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
        // The fragment shown on the current tab is found by its tag, and its private speed fields
        // are overwritten to stand for the run before: one value is in MB and the other in kb, and
        // both must land in the 1 to 5 M band.
        ReflectionHelpers.setField(speed, "downSpeedValue", "1.00MB/S");
        ReflectionHelpers.setField(speed, "upSpeedValue", "1024.00kb/S");
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_TD_SCDMA, 0);
        assertEquals("70 70", runSpeedTest(main));
        assertEquals("网络类型:3G", text(main, R.id.tv4));
        // no network: both 0, and the report still opens
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network both targets are 0, and the report is still started.
        assertEquals("0 0", runSpeedTest(main));
        assertEquals("网络类型:未知", text(main, R.id.tv4));
        HuibaoActivity report = lastReport(main);
        // The no-network report shows the same 3M line as the smallest kb report below.
        assertEquals("相当于 3M 宽带", text(report, R.id.one));
    }

    @Test
    public void reportBandwidthForMegabytesAndKilobytes() {
        // The pairs cover both units: MB texts and kb texts each give a bandwidth line and a rank
        // sentence that change with the total.
        assertEquals("相当于 10M 宽带", text(report("0.30MB/S", "0.90MB/S"), R.id.one));
        HuibaoActivity slowMb = report("0.20MB/S", "0.60MB/S");
        assertEquals("相当于 6M 宽带", text(slowMb, R.id.one));
        assertEquals("领先全国60%的用户，当前网速可以看标清电影", text(slowMb, R.id.two));
        HuibaoActivity kb = report("600.00kb/S", "1500.00kb/S");
        assertEquals("相当于 20M 宽带", text(kb, R.id.one));
        assertEquals("领先全国50%的用户，当前网速可以浏览网页", text(kb, R.id.two));
        HuibaoActivity slowKb = report("12.12kb/S", "40.00kb/S");
        assertEquals("相当于 3M 宽带", text(slowKb, R.id.one));
        assertEquals("领先全国30%的用户，当前网速可以进行聊天等低耗流行为", text(slowKb, R.id.two));
    }

    @Test
    public void reportButtonsGoHomeOrToTheAgentCentre() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Pausing the main screen and resuming it after the report finishes plays a return from
        // the report screen.
        controller.pause();
        HuibaoActivity report = report("0.30MB/S", "0.90MB/S");
        // The bt_chon button finishes the report; after resume the main screen must be on tab 1
        // with the "huibaoactivity" preference left at 0.
        report.findViewById(R.id.bt_chon).performClick();
        assertTrue(report.isFinishing());
        controller.resume();
        assertEquals(1, main.tabHost.getCurrentTab());
        assertEquals(0, DeviceUtils.getSharedPreferences().getInt("huibaoactivity", -1));

        report = report("0.30MB/S", "0.90MB/S");
        // Without a stored login this button only shows the login-first toast and the report stays
        // open.
        report.findViewById(R.id.iv_chongzhi).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!report.isFinishing());
        // The login flag and the number under "j" are what the button checks; with them the second
        // tap opens GetAgentActivity and finishes the report.
        DeviceUtils.getSharedPreferencesEditor().putBoolean("isLogin", true).putString("j", "13700070001").commit();
        report.findViewById(R.id.iv_chongzhi).performClick();
        assertEquals(GetAgentActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertTrue(report.isFinishing());
    }
}
