/*
 * Drives the settings tab of the main screen and the screens it reaches under Robolectric. It
 * covers the floating speed window, which the tab's toggle switches and SpeedCalculationService
 * feeds, the menu rows and the activities they start, the expandable tips list, the exit button,
 * the shared picture and the static text screens. setUp starts the back-end replacement, grants
 * the overlay permission and empties FileProvider's root cache before every test. The last test
 * checks ExpandableAdapter alone: it binds a fresh holder at each position to read which rows the
 * open and closed groups produce.
 */
package com.lanvinia.flowcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanvinia.flowcat.activity.AboutActivity;
import com.lanvinia.flowcat.activity.DailiGonlueActivity;
import com.lanvinia.flowcat.activity.JiqiaoActivity;
import com.lanvinia.flowcat.activity.KefuActivity;
import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.activity.MoreActivity;
import com.lanvinia.flowcat.activity.PersonerActivity;
import com.lanvinia.flowcat.activity.SplashActivity;
import com.lanvinia.flowcat.activity.WithDrawShuoMingActivity;
import com.lanvinia.flowcat.adapter.ExpandableAdapter;
import com.lanvinia.flowcat.adapter.ExpandableSectionAdapter.Section;
import com.lanvinia.flowcat.service.SpeedCalculationService;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.view.FloatingSpeedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings tab: floating speed window, menu rows, tips, exit; share; static screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHarness.startBackend();
        // Every test runs as if drawing over other apps is allowed, which a floating window added
        // through the window manager needs.
        ShadowSettings.setCanDrawOverlays(true);
        // FileProvider keeps its roots per process; each Robolectric test has its own directories
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 3 is the settings tab, the last of speed, home, agent and settings.
        main.tabHost.setCurrentTab(3);
        // Idling runs what the tab switch posted, so its list and toggle are bound before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private FloatingSpeedView floatingView() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The window manager's shadow lists every view added as a window; the floating window is
        // the FloatingSpeedView among them, and null means no such window is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof FloatingSpeedView) {
                return (FloatingSpeedView) view;
            }
        }
        return null;
    }

    @Test
    public void floatingWindowShowsSpeedsAndKeepsItsPosition() {
        // Both counters start at 1000 bytes, so the first reading has nothing to compare with and
        // shows 0B/s.
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(1000);
        MainActivity main = settingsTab();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.tb_xuanfu);
        // The toggle starts checked, and opening the tab has already asked for the speed service.
        assertTrue(toggle.isChecked());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SpeedCalculationService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records a service start, so the service is built from the captured
        // intent; startCommand(0, 1) passes no flags and start id 1.
        ServiceController<SpeedCalculationService> running = Robolectric.buildService(SpeedCalculationService.class, service).create().startCommand(0, 1);
        FloatingSpeedView window = floatingView();
        assertEquals(Arrays.asList("↑ ", "0B/s", "↓ ", "0B/s"), AppHarness.texts(window));
        ShadowTrafficStats.setTotalTxBytes(1000 + 2048);
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * 1024 * 1024);
        // One second of looper time passes with 2048 bytes sent and 3 MiB received, expected to
        // read 2.0KB/s with one decimal and 3.00MB/s with two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("↑ ", "2.0KB/s", "↓ ", "3.00MB/s"), AppHarness.texts(window));

        long now = SystemClock.uptimeMillis();
        // A press at (10,10) followed by a move to (60,110) drags the window 50 across and 100
        // down; those offsets are the position checked after the service ends.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 110, 0));
        toggle.setPressed(true);
        // Switching off writes open=1 and asks the service to stop; the second click below writes
        // open=0 and starts it again.
        toggle.performClick();
        SharedPreferences prefs = DeviceUtils.getSharedPreferences();
        assertEquals(1, prefs.getInt("open", 0));
        assertEquals(SpeedCalculationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request; destroy runs the service's teardown, after
        // which no floating window remains.
        running.destroy();
        assertNull(floatingView());
        assertEquals(50, prefs.getInt("positionX", 0));
        assertEquals(100, prefs.getInt("positionY", 0));

        toggle.performClick();
        assertEquals(0, prefs.getInt("open", 1));
        // A new service instance with start id 2 is built from the new start request, and its
        // window must come back at the saved 50,100.
        Robolectric.buildService(SpeedCalculationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingView().getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(100, params.y);
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        MainActivity main = settingsTab();
        ListView list = (ListView) main.findViewById(R.id.lv_setting);
        // Row 0 is the floating-window row with its toggle's text; the four rows after it open
        // screens.
        assertEquals(Arrays.asList("悬浮窗显示网速", "开", "个人中心", "省流教程", "关于", "在线客服"), AppHarness.texts(list));
        Class<?>[] screens = {PersonerActivity.class, JiqiaoActivity.class, AboutActivity.class, KefuActivity.class};
        for (int row = 1; row <= 4; row++) {
            // Row 1 starts screens[0], so the expected screen is found at row - 1.
            list.performItemClick(list.getChildAt(row), row, row);
            assertEquals(screens[row - 1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tipsOpenAndCloseTheirSections() {
        JiqiaoActivity tips = Robolectric.buildActivity(JiqiaoActivity.class).setup().get();
        RecyclerView list = (RecyclerView) tips.findViewById(R.id.rv_buzhou);
        // Seven rows before any click; opening the second row puts its two child lines right after
        // it and pushes the next title to position 4.
        assertEquals(7, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("二、省流量的系统设置，请注意了！", tips.getString(R.string.forth), tips.getString(R.string.five),
                "三、养成“清空”运存的好习惯"), AppHarness.texts(list).subList(1, 5));
        // A second click on the same row closes it: the count is back to 7 and the next title is
        // at position 2 again.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("三、养成“清空”运存的好习惯", AppHarness.texts(list).get(2));
    }

    @Test
    public void exitFinishesEveryRegisteredScreen() {
        MainActivity main = settingsTab();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // This second About screen goes through pause, stop and destroy, and the application's
        // activities list must no longer hold it afterwards.
        ActivityController<AboutActivity> closed = Robolectric.buildActivity(AboutActivity.class).setup();
        closed.pause().stop().destroy();
        assertFalse("a closed screen is let go", ReflectionHelpers.<List<?>>getField(app, "activities").contains(closed.get()));
        // Exit must finish every screen still in that list, here the main screen and the open
        // About screen.
        main.findViewById(R.id.bt_exit).performClick();
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void speedIconAndPersonalCentreShareTheCachedPicture() {
        // The splash screen is set up first, as at a real start, before either share path is
        // tried.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonerActivity personal = Robolectric.buildActivity(PersonerActivity.class).setup().get();
        ListView menu = (ListView) personal.findViewById(R.id.lv_personer);
        // The speed icon on the main screen and the fourth row of the personal menu must both
        // share the same cached picture.
        for (View share : new View[]{main.findViewById(R.id.iv_user), menu.getChildAt(3)}) {
            // Drains the intents started earlier so that the next one read is the chooser opened
            // by this click.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens opened before
            }
            share.performClick();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The picture goes out as a content URI from the app's FileProvider, whose per-process
            // root cache setUp clears.
            assertEquals("content://com.lanvinia.flowcat.fileprovider/cache/share_pic3.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
    }

    @Test
    public void staticScreensShowTheirTextsAndCloseByTheUpArrow() {
        Class<?>[] screens = {AboutActivity.class, KefuActivity.class, DailiGonlueActivity.class, WithDrawShuoMingActivity.class};
        String[] titles = {"关于", "在线客服", "代理攻略", "结算说明"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // Only the content view is read, so the first text is the screen's own title and the
            // rest is its body.
            List<String> texts = AppHarness.texts(screen.findViewById(android.R.id.content));
            assertEquals(titles[i], texts.get(0));
            assertTrue(texts.size() > 1);
        }
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The Up arrow arrives as the android.R.id.home menu item and must finish the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("更多", AppHarness.texts(more.findViewById(android.R.id.content)).get(0));
    }

    /** Rows of the adapter as bound at each position: group titles and child lines. */
    private static List<String> rows(ExpandableAdapter adapter, FrameLayout parent) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A fresh holder is created for each position with that position's view type, so group
            // rows and child rows each bind in their own layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            // Only the first text of each bound row is kept.
            rows.add(AppHarness.texts(holder.itemView).get(0));
        }
        return rows;
    }

    private static void clickRow(ExpandableAdapter adapter, FrameLayout parent, int position) {
        // The holder is always of view type 0; only group rows are clicked with it, and binding at
        // the position gives the holder that group's click.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void sectionPositionsFollowOpenAndClosedGroups() {
        ExpandableAdapter adapter = new ExpandableAdapter();
        List<Section<String, String>> sections = new ArrayList<>();
        sections.add(new Section<>("A", Arrays.asList("a1", "a2", "a3")));
        sections.add(new Section<>("B", Arrays.asList("b1", "b2")));
        sections.add(new Section<>("C", Arrays.asList("c1")));
        adapter.setSections(sections);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // All groups start closed. Positions count the rows shown, so once a group is open the
        // groups after it move down by its child count.
        assertEquals(Arrays.asList("A", "B", "C"), rows(adapter, parent));
        // Position 2 is C, which opens to show c1.
        clickRow(adapter, parent, 2);
        assertEquals(Arrays.asList("A", "B", "C", "c1"), rows(adapter, parent));
        clickRow(adapter, parent, 0);
        assertEquals(Arrays.asList("A", "a1", "a2", "a3", "B", "C", "c1"), rows(adapter, parent));
        // With A open, B sits at position 4, not 1.
        clickRow(adapter, parent, 4);
        assertEquals(Arrays.asList("A", "a1", "a2", "a3", "B", "b1", "b2", "C", "c1"), rows(adapter, parent));
        // Closing A moves B back to 1 and C to 4, so the next click at 4 closes C.
        clickRow(adapter, parent, 0);
        assertEquals(Arrays.asList("A", "B", "b1", "b2", "C", "c1"), rows(adapter, parent));
        clickRow(adapter, parent, 4);
        assertEquals(Arrays.asList("A", "B", "b1", "b2", "C"), rows(adapter, parent));
        adapter.setSections(sections);   // new data: every group starts closed again
        assertEquals(Arrays.asList("A", "B", "C"), rows(adapter, parent));
    }
}
