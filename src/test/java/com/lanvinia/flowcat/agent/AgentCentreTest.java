/*
 * Robolectric tests of the agent tab and the agent centre, run against the in-process
 * BackendServer. Helpers register numbers through the Tcustomer endpoint, write the preferences a
 * login would save, open screens and click views, and answered() waits until OkHttp has no running
 * calls and the main looper is idle. The tests check toasts, started intents, screen texts, and
 * the users, orders, SMS codes and withdrawals the backend records; some tests edit the backend's
 * users directly. Payments are steered with PayTask.setNextResult and by swapping MyApplication's
 * static wxApi for a proxy that records each PayReq. The tall-screen qualifier keeps all seven
 * grid cells laid out, so cell(position) finds a child view.
 */
package com.lanvinia.flowcat.agent;

import static com.lanvinia.flowcat.AppHarness.open;
import static com.lanvinia.flowcat.AppHarness.next;
import static com.lanvinia.flowcat.AppHarness.type;
import static com.lanvinia.flowcat.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanvinia.flowcat.AppHarness;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.activity.DailiGonlueActivity;
import com.lanvinia.flowcat.activity.DailiJieshaoActivity;
import com.lanvinia.flowcat.activity.GetAgentActivity;
import com.lanvinia.flowcat.activity.JingjiPayAgentActivity;
import com.lanvinia.flowcat.activity.LoginActivity;
import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.activity.PayAgentActivity;
import com.lanvinia.flowcat.activity.TiXianActivity;
import com.lanvinia.flowcat.activity.WithDrawActivity;
import com.lanvinia.flowcat.activity.WithDrawShuoMingActivity;
import com.lanvinia.flowcat.base.MyApplication;
import com.lanvinia.flowcat.bean.AgentUserPay;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/** The agent tab and centre, buying and upgrading a level, balance and withdrawal (phones 1390006xxxx). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")   // a tall phone: the whole level grid is on screen
public class AgentCentreTest {

    /**
     * Grid texts in position order: 0 is the header, 1 to 4 are the levels, 5 opens the rules
     * dialog and 6 opens the upgrade; cell() waits until the grid has this many children.
     */
    private static final List<String> GRID = Arrays.asList("代理等级（点击查看代理福利）",
            "铜牌代理", "银牌代理", "金牌代理", "钻石代理", "代理机制", "升级代理");
    /**
     * The server started for the current test, read through BackendServer.last after startBackend.
     */
    private BackendServer backend;

    @Before
    public void startBackend() {
        AppHarness.startBackend();
        backend = BackendServer.last;
    }

    @Test
    public void agentTabGridPositionsLeadToWelfareRulesUpgradeAndGuide() {
        login(register("13900060101"), "铜牌代理", true);
        MainActivity main = agentTab();
        assertEquals(GRID, AppHarness.texts(grid(main)));
        // Position 5 opens the rules dialog fragment, and its close button must remove the
        // fragment, not just hide it.
        cell(main, 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rules = (DialogFragment) main.getFragmentManager().findFragmentByTag("mMyAgentDialogFragment");
        assertTrue(rules.getDialog().isShowing());
        rules.getDialog().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("mMyAgentDialogFragment"));
        cell(main, 6).performClick();
        // Position 6 starts the upgrade screen with a list of four entries in the
        // "arraylistchuandi" extra.
        assertEquals(4, ((List<?>) next(main, JingjiPayAgentActivity.class).getSerializableExtra("arraylistchuandi")).size());
        click(main, R.id.bt_fz_gz);
        next(main, DailiGonlueActivity.class);

        cell(main, 3).performClick();
        Intent gold = next(main, DailiJieshaoActivity.class);
        // Grid position 3 carries LEVELS index 2, so the level cells are offset by one for the
        // header.
        assertEquals(BackendServer.LEVELS.get(2).amount, ((AgentUserPay) gold.getSerializableExtra("agentuserpay")).getTypeAmount(), 0);
        DailiJieshaoActivity welfare = open(DailiJieshaoActivity.class, gold);
        assertTrue(screen(welfare).containsAll(Arrays.asList("代理福利", "金牌代理", "平台服务费×0.85")));
        click(welfare, R.id.bt_fanxian_all);
        next(welfare, DailiGonlueActivity.class);
    }

    @Test
    public void agentTabBranchesForGuestNonAgentAndEmptyBalance() {
        MainActivity main = agentTab();
        // A guest gets the login toast from both the submit button and a level cell, and only the
        // level cell then opens LoginActivity.
        click(main, R.id.bt_submit);
        assertToast("请先登录");
        cell(main, 1).performClick();
        assertToast("请先登录");
        next(main, LoginActivity.class);
        // The user is saved as a plain user and not an agent, so the level welfare still opens
        // while upgrade, withdrawal and sub-agents are refused with toasts and no screen is
        // started.
        login(register("13900060201"), "普通用户", false);     // what the login saves, back on the tab
        cell(main, 1).performClick();
        next(main, DailiJieshaoActivity.class);
        cell(main, 6).performClick();
        assertToast("你暂时不是代理,请先成为代理");
        click(main, R.id.ll_withdraw);
        assertToast("你暂时不是代理,请先成为代理");
        click(main, R.id.ll_my_next_agent);
        assertToast("你暂时不是代理");
        assertNull(shadowOf(main).getNextStartedActivity());

        // The agent flag alone is enough to open the balance screen; with a zero balance the
        // withdraw button only shows a toast.
        DeviceUtils.getSharedPreferencesEditor().putBoolean("isTAgent", true).commit();
        click(main, R.id.ll_withdraw);
        WithDrawActivity balance = open(WithDrawActivity.class, next(main, WithDrawActivity.class));
        answered();
        assertEquals("￥0.0", text(balance, R.id.tv_money_num));
        click(balance, R.id.bt_yue);
        assertToast("暂无余额可用");
        assertNull(shadowOf(balance).getNextStartedActivity());
    }

    @Test
    public void levelsReloadOnRetryAfterNetworkError() throws Exception {
        MainActivity main = agentTab();                    // loaded once; the next load of the tab fails
        main.tabHost.setCurrentTab(0);
        answered();
        // The proxy port is saved so it can be restored in finally whatever happens in between.
        String port = System.getProperty("http.proxyPort");
        GetAgentActivity centre;
        try {
            // Evicting pooled connections makes the next requests open new connections, so they
            // meet the changed port.
            http().connectionPool().evictAll();
            System.setProperty("http.proxyPort", "1");     // nothing listens there: the requests fail
            main.tabHost.setCurrentTab(2);
            centre = open(GetAgentActivity.class, null);
            answered();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Both the tab and the centre must hide the grid and show the retry row; a tap on retry,
        // with the port restored, must load all seven cells and hide the row again.
        for (Activity screen : new Activity[]{main, centre}) {
            assertTrue(screen(screen).contains("加载失败，点击重试"));
            assertEquals(View.GONE, grid(screen).getVisibility());
            click(screen, R.id.ll_again);
            answered();
            assertEquals(GRID, AppHarness.texts(grid(screen)));
            assertEquals(View.GONE, screen.findViewById(R.id.ll_again).getVisibility());
        }
    }

    @Test
    public void developedSubAgentIsListedInBothPopups() {
        String agent = register("13900060301"), sub = register("13900060302");
        // The sub-agent is the second number; the develop step sends it an SMS code, which
        // develop() reads back from the backend.
        backend.users.get(agent).typeId = 1;   // the server learns of a paid level only from billing
        login(agent, "铜牌代理", true);
        GetAgentActivity centre = open(GetAgentActivity.class, null);
        assertEquals("成功发展下级", develop(centre, sub, null));
        assertEquals(agent, backend.users.get(sub).superior);
        // Both input fields must be cleared after a successful develop.
        assertEquals("", text(centre, R.id.et_next_agent) + text(centre, R.id.et_auth_code));
        // The popup content is read from the application's latest PopupWindow, first on the centre
        // and then on a newly opened agent tab.
        for (Activity screen : new Activity[]{centre, agentTab()}) {
            click(screen, R.id.ll_my_next_agent);
            answered();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals(Arrays.asList("我的下级代理", sub), AppHarness.texts(popup.getContentView()));
        }
    }

    @Test
    public void developChecksAndEachServerAnswer() {
        String agent = register("13900060401"), taken = register("13900060402"), plain = register("13900060403");
        backend.users.get(agent).typeId = 2;
        login(agent, "银牌代理", true);
        GetAgentActivity centre = open(GetAgentActivity.class, null);
        // The local checks come first: an empty form, a short number when asking for a code, and a
        // submit without a fetched code each show a toast.
        click(centre, R.id.bt_submit);
        assertToast("请输入正确的号码与验证码");
        type(centre, R.id.et_next_agent, "1390006");
        click(centre, R.id.bt_get_auth_code);
        assertToast("请输入正确号码");
        click(centre, R.id.bt_submit);
        assertToast("请获取正确的验证码");
        // "000000x" is never a valid code, so the server answer for a wrong code is checked.
        assertEquals("请填写正确的号码与验证码", develop(centre, plain, "000000x"));
        assertEquals("未找到此用户", develop(centre, "13900060404", null));
        assertEquals("成功发展下级", develop(centre, taken, null));
        // Developing the same number twice gives the already-has-a-superior answer, and developing
        // one's own number gives the unknown-error answer.
        assertEquals("该用户已存在上级代理", develop(centre, taken, null));
        assertEquals("未知错误", develop(centre, agent, null));
        // Once saved as a plain user, the same centre refuses to develop anyone.
        login(plain, "普通用户", false);
        assertEquals("请先成为代理", develop(open(GetAgentActivity.class, null), agent, null));
    }

    @Test
    public void buyingALevelPaysByAlipayOrOrdersWechat() {
        login(register("13900060501"), "普通用户", false);
        GetAgentActivity centre = open(GetAgentActivity.class, null);
        // Cell 2 is the silver level, whose price of 299 appears on the pay screen.
        cell(centre, 2).performClick();
        DailiJieshaoActivity welfare = open(DailiJieshaoActivity.class, next(centre, DailiJieshaoActivity.class));
        click(welfare, R.id.bt_agent_pay);
        ActivityController<PayAgentActivity> paying = Robolectric.buildActivity(PayAgentActivity.class, next(welfare, PayAgentActivity.class)).setup();
        PayAgentActivity pay = paying.get();
        assertTrue(screen(pay).contains("支付299.0元成为银牌代理"));
        ListView ways = (ListView) pay.findViewById(R.id.lv_agent_pay);
        // Row 1 is drawn into row 0's view as a recycled convertView; it must show the WeChat
        // texts and hide the iv_biaoqian badge, so nothing of row 0 may be left over.
        View reused = ways.getAdapter().getView(1, ways.getAdapter().getView(0, null, ways), ways);   // a recycled row
        assertEquals("微信支付 亿万用户的选择，更快更安全 " + View.INVISIBLE, ((TextView) reused.findViewById(R.id.tv_way)).getText()
                + " " + ((TextView) reused.findViewById(R.id.tv_miaoshu)).getText() + " " + reused.findViewById(R.id.iv_biaoqian).getVisibility());
        // The first pay uses PayTask's default result and must fail without making the user an
        // agent; "9000" then succeeds.
        click(pay, R.id.bt_agent_pay);
        assertToast("支付失败");                                   // billing stays unpaid
        assertFalse(DeviceUtils.getSharedPreferences().getBoolean("isTAgent", false));
        PayTask.setNextResult("9000");
        click(pay, R.id.bt_agent_pay);
        assertTrue(AppHarness.waitFor(() -> pay.getFragmentManager().findFragmentByTag("myAgentSuccessDialogFragment") != null));
        assertTrue(DeviceUtils.getSharedPreferences().getBoolean("isTAgent", false));
        DialogFragment success = (DialogFragment) pay.getFragmentManager().findFragmentByTag("myAgentSuccessDialogFragment");
        // Idling before the close click lets the success dialog's view finish showing.
        shadowOf(Looper.getMainLooper()).idle();
        success.getDialog().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pay.getFragmentManager().findFragmentByTag("myAgentSuccessDialogFragment"));
        assertWechatOrder(pay, "购买代理", 299);
        // The WeChat reply arrives while the screen is paused, and the test expects the success
        // dialog to show once it resumes.
        paying.pause();
        AppHarness.weChatReplies(0);
        paying.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) pay.getFragmentManager().findFragmentByTag("myAgentSuccessDialogFragment")).getDialog().isShowing());
    }

    @Test
    public void upgradeOffersHigherLevelsAtTheServersPriceDifference() {
        String phone = register("13900060601");
        // A bronze agent on the server and in the preferences, so the spinner lists only higher
        // levels.
        backend.users.get(phone).typeId = 1;
        login(phone, "铜牌代理", true);
        GetAgentActivity centre = open(GetAgentActivity.class, null);
        cell(centre, 6).performClick();
        Intent upgradeIntent = next(centre, JingjiPayAgentActivity.class);
        JingjiPayAgentActivity upgrade = open(JingjiPayAgentActivity.class, upgradeIntent);
        assertEquals(Arrays.asList("银牌代理", "金牌代理", "钻石代理"), levels(upgrade));
        // The price difference comes from the server, hence answered() before the amount is read.
        answered();
        assertEquals("200元", text(upgrade, R.id.tv_money_agent));
        ((Spinner) upgrade.findViewById(R.id.spJieBie)).setSelection(2);
        answered();
        assertEquals("钻石代理", text(upgrade, R.id.tv_agent_num));
        assertEquals("900元", text(upgrade, R.id.tv_money_agent));
        // The first pay fails with PayTask's default result, and "9000" then gives the upgrade
        // toast; the WeChat order must carry the diamond difference of 900.
        click(upgrade, R.id.bt_agent_pay);
        assertToast("支付失败");
        PayTask.setNextResult("9000");
        click(upgrade, R.id.bt_agent_pay);
        assertToast("代理升级成功");
        assertWechatOrder(upgrade, "升级代理", 900);

        // With the saved type changed to plain user, a newly opened upgrade screen lists all four
        // levels, so the list depends on typeName.
        DeviceUtils.getSharedPreferencesEditor().putString("typeName", "普通用户").commit();
        assertEquals(GRID.subList(1, 5), levels(open(JingjiPayAgentActivity.class, upgradeIntent)));
        answered();
    }

    @Test
    public void balanceOpensWithdrawalWhichLowersTheShownBalance() {
        String phone = register("13900060701");
        backend.users.get(phone).typeId = 1;
        backend.users.get(phone).balance = 50;   // commissions come from paid orders, which stay unpaid here
        login(phone, "铜牌代理", true);
        GetAgentActivity centre = open(GetAgentActivity.class, null);
        click(centre, R.id.ll_withdraw);
        WithDrawActivity balance = open(WithDrawActivity.class, next(centre, WithDrawActivity.class));
        answered();
        assertEquals("￥50.0", text(balance, R.id.tv_money_num));
        click(balance, R.id.tv_yue_shuoming);
        next(balance, WithDrawShuoMingActivity.class);
        click(balance, R.id.bt_yue);
        TiXianActivity cash = open(TiXianActivity.class, next(balance, TiXianActivity.class));
        // Opening the withdrawal screen finishes the balance screen.
        assertTrue(balance.isFinishing());
        assertEquals("当前零钱余额50.0元，", text(cash, R.id.tv_yue_jieshao));

        type(cash, R.id.mte_card_num, "pay@example.com");
        type(cash, R.id.et_tixian_num, "20");
        click(cash, R.id.bt_tixian);
        // The button is disabled at once on click, before the request is answered, and is enabled
        // again after the answer.
        assertFalse("one request at a time", cash.findViewById(R.id.bt_tixian).isEnabled());
        assertToast("提款交易已申请,请注意查收");
        assertTrue(cash.findViewById(R.id.bt_tixian).isEnabled());
        // The balance line is rewritten from the answer with two decimals, and the backend balance
        // drops from 50 to 30.
        assertEquals("当前零钱余额30.00元，", text(cash, R.id.tv_yue_jieshao));
        assertEquals(30, backend.users.get(phone).balance, 0);
        click(cash, R.id.tv_all_money);
        // The all-money link fills in the current balance, 30.0.
        assertEquals("30.0", text(cash, R.id.et_tixian_num));
        // After answered() the toast is still null, so these amounts never reach the server; only
        // the error text under the field changes.
        String[][] refused = {{"40", "输入金额超出当前余额"}, {"", "格式不正确"}};   // nothing is sent
        for (String[] amount : refused) {
            type(cash, R.id.et_tixian_num, amount[0]);
            click(cash, R.id.bt_tixian);
            answered();
            assertNull(amount[0], ShadowToast.getTextOfLatestToast());
            assertEquals(amount[1], text(cash, R.id.tv_chaochu));
        }
        // The bank card radio renames the number field and shows the bank name row.
        click(cash, R.id.rb_yhk);
        assertEquals("银行卡账号", text(cash, R.id.tv_card_num));
        assertEquals(View.VISIBLE, cash.findViewById(R.id.ll_bank).getVisibility());
        type(cash, R.id.mte_card_num, "6222020200112233");
        type(cash, R.id.mte_bank_name, "工商银行");
        type(cash, R.id.et_tixian_num, "10");
        click(cash, R.id.bt_tixian);
        assertToast("提款交易已申请,请注意查收");
        // The backend stores the bank withdrawal with type "2", followed by the bank name and the
        // card number.
        assertEquals("2工商银行6222020200112233", last(backend.withdrawals).get("type")
                + last(backend.withdrawals).get("bank") + last(backend.withdrawals).get("number"));
        assertEquals(20, backend.users.get(phone).balance, 0);
    }

    @Test
    public void withdrawalAmountStates() {
        // The screen gets its balance only from the "yue" extra, so no backend call is needed
        // here.
        TiXianActivity cash = open(TiXianActivity.class, new Intent(RuntimeEnvironment.getApplication(), TiXianActivity.class).putExtra("yue", 50.0));
        // Each amount shows either the balance line or the error line: too much, a leading zero
        // and a negative sign are errors, while a valid amount or an empty field shows the
        // balance.
        String[][] states = {{"60", "输入金额超出当前余额"}, {"05", "格式不正确"}, {"-5", "金额不能为负"},
                {"20", "当前零钱余额50.0元，"}, {"", "当前零钱余额50.0元，"}};
        for (String[] state : states) {
            type(cash, R.id.et_tixian_num, state[0]);
            View shown = cash.findViewById(state[1].startsWith("当前") ? R.id.tv_yue_jieshao : R.id.tv_chaochu);
            assertTrue(state[0], shown.isShown() && state[1].equals(((TextView) shown).getText().toString()));
        }
        // A third decimal is cut off as it is typed, leaving two.
        type(cash, R.id.et_tixian_num, "1.234");
        assertEquals("1.23", text(cash, R.id.et_tixian_num));
        click(cash, R.id.tv_all_money);
        assertEquals("50.0", text(cash, R.id.et_tixian_num));
        // Filling in the whole balance clears any error line.
        assertEquals(View.GONE, cash.findViewById(R.id.tv_chaochu).getVisibility());
    }

    // ---------------------------------------------------------------- the user's steps

    /** Registers the number as RegistActivity does (Tcustomer). */
    private static String register(String phone) {
        // The request sends a timestamp and its MD5 as the server expects; the callback stores
        // either the body or the error's text in a one-element array, since the anonymous class
        // can only write into an effectively final variable.
        String sj = DeviceUtils.getTimestamp();
        String[] answer = new String[1];
        OkHttpUtils.get().url("http://203.0.113.10:8082/trafficUP.asmx/Tcustomer?Password=pw1234&MobilePhone=" + phone
                + "&sj=" + sj + "&sjmd5=" + Md5Utils.md5(sj)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = e.toString();
            }

            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }
        });
        AppHarness.waitFor(() -> answer[0] != null);
        // "1" is the server's success answer; a timeout leaves null and fails here.
        assertEquals("1", answer[0]);
        return phone;
    }

    /** The preferences LoginActivity saves after a login. */
    private static String login(String phone, String typeName, boolean agent) {
        // Writes the keys the app reads for a login, with the same password used in register(),
        // and returns the number so calls can be nested.
        DeviceUtils.getSharedPreferencesEditor().putBoolean("isLogin", true).putString("j", phone)
                .putString("pard", "pw1234").putString("typeName", typeName).putBoolean("isTAgent", agent).commit();
        return phone;
    }

    private static MainActivity mainScreen() {
        // Overlays must read as allowed before the main screen is built.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = open(MainActivity.class, null);
        answered();
        // The main screen's own starts are drained, so later next() calls see only the intents the
        // test caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's own permission requests
        }
        return main;
    }

    private static MainActivity agentTab() {
        MainActivity main = mainScreen();
        // Tab 2 is the agent tab, and answered() waits for its level load.
        main.tabHost.setCurrentTab(2);
        answered();
        return main;
    }

    /** Asks for the code, types what the SMS brought (or the given code), submits; the toast shown. */
    private String develop(Activity screen, String sub, String code) {
        type(screen, R.id.et_next_agent, sub);
        click(screen, R.id.bt_get_auth_code);
        answered();
        // Without a given code, the code the backend recorded for that number is typed.
        type(screen, R.id.et_auth_code, code != null ? code : backend.smsCodes.get(sub));
        // The reset makes the returned toast the one caused by submit, or null if it showed none.
        ShadowToast.reset();
        click(screen, R.id.bt_submit);
        answered();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Swaps the static wxApi for a proxy that records each PayReq passed to sendReq and answers
     * false, then pays by WeChat from list row 1 and checks the order the backend stored.
     */
    private void assertWechatOrder(Activity pay, String kind, double yuan) {
        List<PayReq> sent = new ArrayList<>();   // what reaches WeChat (no WeChat app here)
        IWXAPI real = MyApplication.getWxApi();
        staticField(MyApplication.class, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((PayReq) args[0]) ? false : null));
        ListView ways = (ListView) pay.findViewById(R.id.lv_agent_pay);
        ways.performItemClick(ways.getChildAt(1), 1, 1);
        ShadowToast.reset();
        click(pay, R.id.bt_agent_pay);
        answered();
        BackendServer.Order order = last(backend.orders);
        assertEquals("微信支付" + kind + yuan, order.type + order.kind + order.Payment);
        // The prepay id must start with "wx" plus the order number, and the timestamp must be ten
        // digits.
        assertTrue(last(sent).prepayId.startsWith("wx" + order.OrderNo) && last(sent).timeStamp.matches("\\d{10}"));
        // A quiet WeChat hand-off shows no toast and leaves no wait dialog behind.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(pay.getFragmentManager().findFragmentByTag("mMyWaitDialogFragment"));
        // The real API is put back for the rest of the run.
        staticField(MyApplication.class, "wxApi", real);
    }

    /**
     * Reads the spinner's items through its adapter, in order.
     */
    private static List<String> levels(JingjiPayAgentActivity upgrade) {
        AdapterView<?> spinner = (AdapterView<?>) upgrade.findViewById(R.id.spJieBie);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.add((String) spinner.getItemAtPosition(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- host side

    private static RecyclerView grid(Activity screen) {
        // The level grid, shared by the agent tab and the agent centre under the same id.
        return (RecyclerView) screen.findViewById(R.id.rv_agent_size);
    }

    private static View cell(Activity screen, int position) {
        // The grid fills in after its load, so the helper waits for all seven children; it does
        // not check the wait's result, so a short grid shows up as a null cell.
        AppHarness.waitFor(() -> grid(screen).getChildCount() == GRID.size());
        return grid(screen).getChildAt(position);
    }

    private static void click(Activity screen, int id) {
        // performClick runs the click handler at once; any server answer still needs answered().
        screen.findViewById(id).performClick();
    }

    private static List<String> screen(Activity screen) {
        // All texts under the content root, so a test can look for a line without knowing its view
        // id.
        return AppHarness.texts(screen.findViewById(android.R.id.content));
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, which fails the test when nothing was recorded.
        return list.get(list.size() - 1);
    }

    private static void assertToast(String expected) {
        // Polls because many toasts follow a server answer; the reset afterwards stops the same
        // toast from matching the next check.
        assertTrue(expected, AppHarness.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    /** Waits until the app's requests have answered and their callbacks have run. */
    private static void answered() {
        // Waits first for OkHttp to have no running calls, then idles the looper so the callbacks
        // posted to the main thread run.
        assertTrue(AppHarness.waitFor(() -> http().dispatcher().runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static OkHttpClient http() {
        // Reads OkHttpUtils' private static client, the one the app's requests use.
        return (OkHttpClient) staticField(OkHttpUtils.class, "client", null);
    }

    /** Reads a private static field, or sets it when a value is given. */
    private static Object staticField(Class<?> owner, String name, Object value) {
        // A null value means read only, so this helper can never set a field to null.
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            if (value != null) {
                field.set(null, value);
            }
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
