/*
 * Drives the app under Robolectric against the replacement backend that AppHarness starts before
 * each test. lookup opens the main screen on the home tab, types a number and waits for packages,
 * and tap clicks one package and returns the Intent the main activity started. Tests then build
 * PayDetails from that Intent, press a pay way with payWith, and judge the outcome by toasts or by
 * the renzhengagent preference turning to 1. lookup sets main and home, which tap and drain read,
 * so it must run first in any test that taps. login registers a number with the backend and writes
 * the preferences later screens read as a logged-in non-agent.
 */
package com.lanvinia.flowcat.topup;

import static com.lanvinia.flowcat.AppHarness.next;
import static com.lanvinia.flowcat.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanvinia.flowcat.AppHarness;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.activity.GetAgentActivity;
import com.lanvinia.flowcat.activity.LiuliangQuan;
import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.activity.PayDetails;
import com.lanvinia.flowcat.activity.PayDetailsResultActivity;
import com.lanvinia.flowcat.activity.PayResultOne;
import com.lanvinia.flowcat.adapter.DiscountAdapter;
import com.lanvinia.flowcat.agent.HomeFragment;
import com.lanvinia.flowcat.bean.NewPrinceFlow;
import com.lanvinia.flowcat.bean.UserPay;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.lanvinia.flowcat.view.ShangshabanChangeTextSpaceView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the home tab and the top-up do (lookup, packages, pay ways, coupon, result, order history),
 * then the rules they rest on: sort, size units, coupon texts, WeChat replies, empty order list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    /**
     * Set by lookup; tap and drain dereference it, so calling them before lookup fails with a null
     * pointer.
     */
    private MainActivity main;
    /**
     * The fragment found under the current tab tag once lookup has switched to tab index 1.
     */
    private HomeFragment home;

    @Before
    public void setUp() {
        // The backend must be up before anything requests, since login and lookup both reach it
        // immediately.
        AppHarness.startBackend();
        // Makes Settings.canDrawOverlays answer true for the code under test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Registers the number on the replacement as RegistActivity does, then stores what LoginActivity keeps. */
    private static void login(String phone) throws Exception {
        // The same instant feeds both sj and its MD5, so the two parameters always agree.
        String sj = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String url = "http://203.0.113.10:8082/trafficUP.asmx/Tcustomer?Password=pw1234&MobilePhone=" + phone
                + "&sj=" + sj + "&sjmd5=" + Md5Utils.md5(sj);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // matches needs the whole body to be 1 or 2; anything else, an empty body included,
            // fails before preferences are written.
            assertTrue(r.body().string().matches("[12]"));
        }
        // commit writes synchronously, so the next activity built reads these values; isTAgent
        // false marks the user as not an agent.
        DeviceUtils.getSharedPreferencesEditor().putBoolean("isLogin", true).putString("j", phone)
                .putString("pard", "pw1234").putString("typeName", "普通用户").putBoolean("isTAgent", false).commit();
    }

    /** The home tab with a number typed in and its packages listed. */
    private RecyclerView lookup(String phone) {
        // setup takes the activity through create, start, resume and visible in one call.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabHost.setCurrentTab(1);
        // Idling lets the tab switch commit its fragment, so the tag lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
        ((TextView) home.getView().findViewById(R.id.et_phone)).setText(phone);
        RecyclerView list = home.getView().findViewById(R.id.rv_llb);
        // The packages arrive asynchronously, so the list is polled; asserting at once would see
        // no rows.
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() > 0));
        return list;
    }

    /** Taps the package at that position; returns what was started (null when nothing). */
    private Intent tap(RecyclerView list, int position) {
        // Scroll first because findViewHolderForAdapterPosition returns null for a position that
        // has not been laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Discarding earlier starts means the Intent returned below comes from this click, or is
        // null if the click started nothing.
        drain();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Forgets what the main screen started on its own (its permission request comes when the version check answers). */
    private void drain() {
        // Each call removes one Intent from the shadow's queue; the empty body just loops until
        // the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    private static void payWith(PayDetails pay, int way) {
        ListView ways = (ListView) pay.findViewById(R.id.lv_pay);
        // way serves as both the row position and the id; the tests use row 0 for Alipay and row 1
        // for WeChat.
        ways.performItemClick(ways.getChildAt(way), way, way);
        // Reset between choosing and paying, so any toast seen afterwards comes from the pay
        // press.
        ShadowToast.reset();
        pay.findViewById(R.id.bt_pay).performClick();
    }

    private static String pref(String key) {
        // A missing key reads as the empty string, which the tests treat as not set.
        return DeviceUtils.getSharedPreferences().getString(key, "");
    }

    @Test
    public void numberLookupListsPackagesBySizeAndTapOpensTopUp() {
        RecyclerView list = lookup("13705550001");
        TextView province = home.getView().findViewById(R.id.tv_province);
        assertEquals(View.VISIBLE, province.getVisibility());
        assertEquals("河南郑州", province.getText().toString());
        // Seven packages for this number; row 0 is the smallest, because packages sort by size
        // ascending.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("[3元10M全国流量加餐包, 售价:3￥]", AppHarness.texts(list.getChildAt(0)).toString());

        // Position 5 is the 1GB package; its UserPay carries size, price, carrier, number, channel
        // and flow id into PayDetails.
        Intent next = tap(list, 5);
        assertEquals(PayDetails.class.getName(), next.getComponent().getClassName());
        UserPay pay = (UserPay) next.getSerializableExtra("userPay");
        assertEquals("1GB 50元 移动 13705550001 乐免 YD1024", pay.getLiuliangnum() + " " + pay.getLiuliangjia() + " "
                + pay.getYunyingshan() + " " + pay.getPhoneNum() + " " + pay.getPayChannel() + " " + pay.getFlowId());
        PayDetails details = Robolectric.buildActivity(PayDetails.class, next).setup().get();
        // PayDetails splits the size into a number view and a unit view, so 1GB shows as 1 and GB.
        assertEquals("1 GB 50元1GB全国流量加餐包 移动 13705550001 50元", text(details, R.id.flow_num) + " "
                + text(details, R.id.tv_danwei) + " " + text(details, R.id.tv_detail) + " " + text(details, R.id.tv_juti)
                + " " + text(details, R.id.tv_phone) + " " + text(details, R.id.tv_jia));
    }

    /** Contacts as the contacts app answers a pick: the contact row, then its phone rows. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The column depends on the path: contact lookups return _id, any other query returns
            // data1.
            MatrixCursor c = new MatrixCursor(new String[]{uri.getPath().startsWith("/contacts") ? "_id" : "data1"});
            if (uri.getPath().startsWith("/contacts")) {
                c.addRow(new Object[]{"7"});
            } else if ("contact_id = 7".equals(selection)) {
                // Only selection contact_id = 7 yields a phone row, and it is stored with spaces
                // that the field is expected to drop; any other selection gets an empty cursor.
                c.addRow(new Object[]{"137 0555 0002"});
            }
            return c;
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPickRefreshAndClear() {
        // Registered under the contacts authority, so content URIs with that authority reach
        // Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        lookup("13705550001");
        TextView phone = home.getView().findViewById(R.id.et_phone);
        // Clear earlier starts so the next started Intent is the one the contacts icon fires.
        drain();
        home.getView().findViewById(R.id.iv_tonxun).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Handing back contact 7 makes the fragment query the provider: the contact row first,
        // then the phone row for contact_id 7.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        // 137 0555 0002 comes back as 13705550002, with the spaces removed.
        assertEquals("13705550002", phone.getText().toString());

        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.srl);
        // The spinner is switched on by hand so the wait below can see it go off once the refresh
        // finishes.
        refresh.setRefreshing(true);
        home.onRefresh();
        assertTrue(AppHarness.waitFor(() -> !refresh.isRefreshing()));
        RecyclerView list = home.getView().findViewById(R.id.rv_llb);
        assertEquals(7, list.getAdapter().getItemCount());

        // iv_cha empties the number and hides the province; tapping a package afterwards starts
        // nothing and only shows a toast.
        home.getView().findViewById(R.id.iv_cha).performClick();
        assertEquals("", phone.getText().toString());
        assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.tv_province).getVisibility());
        assertNull(tap(list, 0));
        assertEquals("请输入正确号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothChannelsTakeOrdersByAlipayAndWeChat() throws Exception {
        // Registers and logs in the same number that is looked up, so orders are placed as a
        // logged-in user.
        login("13705550003");
        RecyclerView list = lookup("13705550003");
        // Both taps run before either PayDetails is built, and tap drains in between, so each
        // Intent belongs to its own package.
        for (Intent next : new Intent[]{tap(list, 0), tap(list, 5)}) {   // 润谱 10MB, 乐免 1GB
            PayDetails pay = Robolectric.buildActivity(PayDetails.class, next).setup().get();
            payWith(pay, 0);
            // With the default PayTask answer, Alipay ends in the failure toast even though the
            // order was placed.
            assertTrue(AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null));
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());   // the order was taken; billing stays unpaid
            payWith(pay, 1);
            // WeChat shows no toast here; success shows up as renzhengagent becoming 1.
            assertTrue(AppHarness.waitFor(() -> pref("renzhengagent").equals("1")));
            assertNull(ShadowToast.getLatestToast());
            // Removed so the next iteration's wait cannot pass on the value this one left.
            DeviceUtils.getSharedPreferencesEditor().remove("renzhengagent").commit();
        }
    }

    @Test
    public void paidTopUpShowsResultScreenAndQuestionDialog() {
        RecyclerView list = lookup("13705550004");
        // Kept as a controller rather than an activity so it can be paused and resumed around the
        // WeChat reply.
        ActivityController<PayDetails> wechat = Robolectric.buildActivity(PayDetails.class, tap(list, 0)).setup();
        PayDetails alipay = Robolectric.buildActivity(PayDetails.class, tap(list, 0)).setup().get();

        // The next PayTask call answers with this status; the test expects PayDetails to finish
        // and start PayResultOne.
        PayTask.setNextResult("9000");
        payWith(alipay, 0);
        assertTrue(AppHarness.waitFor(alipay::isFinishing));
        Intent result = shadowOf(alipay).getNextStartedActivity();
        PayResultOne screen = Robolectric.buildActivity(PayResultOne.class, result).setup().get();
        // The time must be a full yyyy-MM-dd HH:mm:ss stamp; only its shape is checked, since the
        // moment varies.
        assertTrue(text(screen, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("13705550004 3元10MB全国流量加餐包 3元", text(screen, R.id.tv_phone) + " "
                + text(screen, R.id.tv_name) + " " + text(screen, R.id.tv_money));
        screen.findViewById(R.id.tv_yiwen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found by tag only after the looper has run the show transaction.
        DialogFragment question = (DialogFragment) screen.getFragmentManager().findFragmentByTag("myYiwenFragment");
        assertTrue(question.getDialog().isShowing());
        question.getDialog().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing dismisses the fragment, so its dialog reference is gone afterwards.
        assertNull(question.getDialog());

        payWith(wechat.get(), 1);
        assertTrue(AppHarness.waitFor(() -> pref("renzhengagent").equals("1")));
        // The reply is delivered between pause and resume, as on returning from WeChat; -2 leaves
        // the screen open with isWeixin false, 0 finishes it.
        wechat.pause();
        AppHarness.weChatReplies(-2);   // the user cancelled in WeChat
        wechat.resume();
        assertFalse(wechat.get().isFinishing() || DeviceUtils.getSharedPreferences().getBoolean("isWeixin", false));
        wechat.pause();
        AppHarness.weChatReplies(0);
        wechat.resume();
        assertTrue(wechat.get().isFinishing());
        // Only phone and name are compared on this result screen, unlike the Alipay result above.
        screen = Robolectric.buildActivity(PayResultOne.class, next(wechat.get(), PayResultOne.class)).setup().get();
        assertEquals("13705550004 3元10MB全国流量加餐包", text(screen, R.id.tv_phone) + " " + text(screen, R.id.tv_name));
    }

    @Test
    public void rulesDialogAndCouponScreen() throws Exception {
        login("13705550005");
        Intent next = tap(lookup("13705550005"), 0);
        PayDetails plain = Robolectric.buildActivity(PayDetails.class, next).setup().get();
        // With no discount set, tv_quan shows the no-coupon text.
        assertEquals("暂无流量券", text(plain, R.id.tv_quan));
        plain.findViewById(R.id.tv_guize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rules = (DialogFragment) plain.getFragmentManager().findFragmentByTag("myDialogFragment");
        assertEquals("充值规则", AppHarness.texts(rules.getDialog().getWindow().getDecorView()).get(0));
        // Built from an attribute set so the text arrives the way a layout gives it; setSpacing
        // must leave the readable text unchanged.
        ShangshabanChangeTextSpaceView spaced = new ShangshabanChangeTextSpaceView(plain,   // text given by a layout
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "充值规则").build());
        spaced.setSpacing(1.2f);
        assertEquals("充值规则", spaced.getText().toString());
        rules.getDialog().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rules.getDialog());

        ((UserPay) next.getSerializableExtra("userPay")).setDisCount(0.95);
        // With the discount at 0.95, the coupon line reads 9.5 followed by the discount word, as
        // the assertion checks.
        next.putExtra("userPay", next.getSerializableExtra("userPay"));
        PayDetails coupon = Robolectric.buildActivity(PayDetails.class, next).setup().get();
        assertEquals("流量券9.5折", text(coupon, R.id.tv_quan));
        coupon.findViewById(R.id.ll_quan).performClick();
        Intent open = shadowOf(coupon).getNextStartedActivity();
        LiuliangQuan screen = Robolectric.buildActivity(LiuliangQuan.class, open).setup().get();
        ListView quan = (ListView) screen.findViewById(R.id.lv_choose_quan);
        assertEquals("[9.5折, 9.5折注册用户折扣券]", AppHarness.texts(quan.getChildAt(0)).toString());
        // getView gets the row already built for position 0, so the adapter must overwrite every
        // text; 0.8 renders as 8, with no trailing .0.
        DiscountAdapter two = new DiscountAdapter(new ArrayList<>(Arrays.asList(0.95, 0.8)), 1);
        View reused = two.getView(1, two.getView(0, null, quan), quan);   // a recycled row
        assertEquals("[8折, 8折注册用户折扣券]", AppHarness.texts(reused).toString());
        screen.findViewById(R.id.bt_youhui).performClick();
        // For a logged-in non-agent, bt_youhui opens GetAgentActivity.
        assertEquals(GetAgentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderHistorySumsThisMonthAndBuysAgain() throws Exception {
        login("13705550006");
        RecyclerView list = lookup("13705550006");
        // Each order is waited for, Alipay by its toast and WeChat by renzhengagent, so both are
        // stored before the history loads.
        payWith(Robolectric.buildActivity(PayDetails.class, tap(list, 0)).setup().get(), 0);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null));
        payWith(Robolectric.buildActivity(PayDetails.class, tap(list, 5)).setup().get(), 1);
        assertTrue(AppHarness.waitFor(() -> pref("renzhengagent").equals("1")));
        // Same month a year ago, so it is listed but falls outside this month's totals.
        BackendServer.Order lastYear = new BackendServer.Order();   // this month a year ago: not in this month's sums
        lastYear.kind = "流量充值";
        lastYear.buyer = lastYear.MobilePhone = "13705550006";
        lastYear.Payment = 9;
        lastYear.PacketSize = 100;
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        lastYear.CreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(yearAgo.getTime());
        // Added at the front of the running backend's orders, yet the screen still shows the
        // newest order first.
        BackendServer.last.orders.add(0, lastYear);

        PayDetailsResultActivity orders = Robolectric.buildActivity(PayDetailsResultActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) orders.findViewById(R.id.rv_dingdan);
        // Three rows: the two orders placed here plus the year-old one.
        assertTrue(AppHarness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3));
        // 3 + 50 = 53.0 yuan and 10 + 1024 = 1034MB; the year-old 9 yuan, 100MB order is left out.
        assertEquals("53.0元 1034MB", text(orders, R.id.tv_now_month_money) + " " + text(orders, R.id.tv_now_month_flow));
        // Row 0 is the WeChat 1024MB order, the last one placed.
        View newest = rows.getChildAt(0);
        assertEquals("50.0元1024MB全国流量加油包", ((TextView) newest.findViewById(R.id.tv_qianliu)).getText().toString());
        assertEquals("充值手机河南郑州 13705550006", ((TextView) newest.findViewById(R.id.haoma)).getText().toString());
        assertEquals("微信支付", ((TextView) newest.findViewById(R.id.fangshi)).getText().toString());

        newest.findViewById(R.id.bt).performClick();
        // peek leaves the Intent queued so the wait can poll; getNextStartedActivity below then
        // takes it.
        assertTrue(AppHarness.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null));
        // Buying again rebuilds the UserPay from the order, with the size kept in MB (1024MB)
        // rather than 1GB.
        UserPay again = (UserPay) shadowOf(orders).getNextStartedActivity().getSerializableExtra("userPay");
        assertEquals("1024MB 50元 13705550006 乐免 YD1024", again.getLiuliangnum() + " " + again.getLiuliangjia() + " "
                + again.getPhoneNum() + " " + again.getPayChannel() + " " + again.getFlowId());
    }

    @Test
    public void packagesSortBySizeAsNumbers() {
        List<NewPrinceFlow.ResultCodeBean> flows = new ArrayList<>();
        for (String size : new String[]{"100", "20", "1024", "5"}) {
            NewPrinceFlow.ResultCodeBean flow = new NewPrinceFlow.ResultCodeBean();
            flow.setFlow_Size(size);
            flows.add(flow);
        }
        // Compared as numbers the sizes sort to 5 20 100 1024; as strings they would sort to 100
        // 1024 20 5.
        Collections.sort(flows);
        StringBuilder sizes = new StringBuilder();
        for (NewPrinceFlow.ResultCodeBean flow : flows) {
            sizes.append(flow.getFlow_Size()).append(' ');
        }
        assertEquals("5 20 100 1024 ", sizes.toString());
    }

    @Test
    public void sizesBelow1024AreMBAndFrom1024GB() {
        RecyclerView list = lookup("13705550010");
        // The tap scrolls row 5 into view, so its holder exists for the text check.
        tap(list, 5);
        assertEquals("[50元1GB全国流量加餐包, 售价:50￥]", AppHarness.texts(list.findViewHolderForAdapterPosition(5).itemView).toString());
        Intent mb = tap(list, 4);
        assertEquals("[30元500M全国流量加餐包, 售价:30￥]", AppHarness.texts(list.findViewHolderForAdapterPosition(4).itemView).toString());
        // 500 is below 1024, so it stays 500MB and PayDetails shows 500 with MB; 1024 at position
        // 5 is shown as 1GB.
        assertEquals("500MB", ((UserPay) mb.getSerializableExtra("userPay")).getLiuliangnum());
        PayDetails details = Robolectric.buildActivity(PayDetails.class, mb).setup().get();
        assertEquals("500 MB", text(details, R.id.flow_num) + " " + text(details, R.id.tv_danwei));
    }

    /**
     * Opens the coupon screen with only a discount extra and presses bt_youhui; returns the first
     * row's texts plus whether anything started.
     */
    private String coupon(double discount) {
        LiuliangQuan screen = Robolectric.buildActivity(LiuliangQuan.class, new Intent().putExtra("discount", discount)).setup().get();
        ListView quan = (ListView) screen.findViewById(R.id.lv_choose_quan);
        screen.findViewById(R.id.bt_youhui).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return AppHarness.texts(quan.getChildAt(0)) + (next == null ? " stays" : " opens");
    }

    @Test
    public void couponTextForEachUserType() {
        // With no number stored, the row shows one label and the button starts nothing.
        assertEquals("[9折, 9折新人折扣券] stays", coupon(0.9));
        // An agent number changes both the label and the button, which then opens a screen.
        DeviceUtils.getSharedPreferencesEditor().putString("j", "13705550011").putBoolean("isTAgent", true).commit();
        assertEquals("[8.5折, 8.5折代理折扣券] opens", coupon(0.85));
    }

    @Test
    public void weChatReplyWithoutSuccessSaysPaymentFailed() {
        UserPay refused = new UserPay();   // a number the replacement refuses: result_code FAIL
        refused.setLiuliangnum("10MB");
        refused.setLiuliangjia("3元");
        refused.setPhoneNum("12305550012");
        refused.setDisCount(1.0);
        refused.setPayChannel("润谱");
        refused.setFlowId("YD10");
        // Built straight from a hand-made UserPay; no lookup or tap is involved.
        PayDetails pay = Robolectric.buildActivity(PayDetails.class, new Intent().putExtra("userPay", refused)).setup().get();
        payWith(pay, 1);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // renzhengagent stays unset, unlike a WeChat order the backend accepts.
        assertEquals("", pref("renzhengagent"));
    }

    @Test
    public void noOrdersShowTheEmptyList() throws Exception {
        login("13705550013");
        PayDetailsResultActivity orders = Robolectric.buildActivity(PayDetailsResultActivity.class).setup().get();
        // The loading view disappears only once the empty answer has been handled, so the checks
        // below wait on it.
        assertTrue(AppHarness.waitFor(() -> orders.findViewById(R.id.ll_jiazai).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_wei).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.rv_dingdan).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.ll_zon).getVisibility());
        // An empty history is not treated as an error: no toast appears.
        assertNull(ShadowToast.getLatestToast());
    }
}
