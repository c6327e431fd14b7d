/*
 * Robolectric tests that drive the account screens through their views, against the BackendServer
 * back end started in setUp. Helpers type into fields, click and then wait for the screen to
 * finish or a toast to appear. Results are read from toasts, from shared preferences and from the
 * back end's user records. Each test registers its own numbers built from P, so no test relies on
 * another's account; preferences are read through DeviceUtils, the same store the app uses.
 */
package com.lanvinia.flowcat;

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
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanvinia.flowcat.activity.LoginActivity;
import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.activity.PayDetailsResultActivity;
import com.lanvinia.flowcat.activity.PersonerActivity;
import com.lanvinia.flowcat.activity.RegistActivity;
import com.lanvinia.flowcat.activity.SplashActivity;
import com.lanvinia.flowcat.activity.WanActivity;
import com.lanvinia.flowcat.activity.XiugaiActivity;
import com.lanvinia.flowcat.util.DeviceUtils;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Accounts: register, log in, change the password, log out and the user info, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String P = "1990404";   // this class's numbers: P + 4 digits
    /**
     * The toast every refused user-info submission shows.
     */
    private static final String BAD_INFO = "信息有误，请检查后再输入";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppHarness.startBackend();
        prefs = DeviceUtils.getSharedPreferences();
    }

    /** Clicks and lets the app answer: until the screen closes or a toast shows. */
    private static void click(Activity a, int id) {
        // Clearing first stops an older toast from ending the wait at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppHarness.waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * A null intent opens the screen directly; the screen is returned so callers can check whether
     * it finished or which toast it showed.
     */
    private static RegistActivity register(Intent intent, String phone, String password, String again) {
        RegistActivity regist = open(RegistActivity.class, intent);
        type(regist, R.id.met_newpassword, phone);
        type(regist, R.id.med_password, password);
        type(regist, R.id.med_password_concir, again);
        click(regist, R.id.bt_regist);
        return regist;
    }

    /**
     * Returns the login screen so callers can check whether it finished or read its toast.
     */
    private static LoginActivity login(LoginActivity login, String phone, String password) {
        type(login, R.id.met_telephone1, phone);
        type(login, R.id.med_password1, password);
        click(login, R.id.bt_login);
        return login;
    }

    /**
     * Uses the fixed password pw1234 and asserts isLogin, so later steps start logged in.
     */
    private void registerAndLogIn(String phone) {
        register(null, phone, "pw1234", "pw1234");
        login(open(LoginActivity.class, null), phone, "pw1234");
        assertTrue(prefs.getBoolean("isLogin", false));
    }

    /** The personal centre with its menu rows laid out: 0 orders ... 3 share, 4 logout. */
    private static View row(PersonerActivity personer, int position) {
        ListView list = (ListView) personer.findViewById(R.id.lv_personer);
        // populateItems lays out the rows so getChildAt returns them without a real layout pass.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private WanActivity openUserInfo(String phone) {
        PersonerActivity personer = open(PersonerActivity.class, null);
        row(personer, 1).performClick();
        WanActivity wan = open(WanActivity.class, next(personer, WanActivity.class));
        // Waits until the loaded phone number shows, which means the user-info request has
        // answered.
        assertTrue(AppHarness.waitFor(() -> phone.equals(text(wan, R.id.tv_mobilephone))));
        return wan;
    }

    /**
     * Address and memo are fixed; the fields under test vary per call.
     */
    private static void fillUserInfo(WanActivity wan, String name, String idCard, String qq) {
        type(wan, R.id.tv_customername, name);
        type(wan, R.id.tv_idcard, idCard);
        type(wan, R.id.tv_address, "北京市朝阳区");
        type(wan, R.id.tv_qq, qq);
        type(wan, R.id.et_memo, "常用号码");
    }

    @Test
    public void registerNewNumberOpensLogin() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_regist).performClick();
        RegistActivity regist = register(next(login, RegistActivity.class), P + "1001", "pw1234", "pw1234");
        // Success closes the register screen, opens login and leaves the placeholder 请登录 in j.
        assertTrue(regist.isFinishing());
        next(regist, LoginActivity.class);
        assertEquals("请登录", prefs.getString("j", ""));
    }

    @Test
    public void registerRefusesMismatchBadFormatAndKnownNumber() {
        // The first three attempts are refused in place: mismatched passwords, a 10-digit number
        // starting with 2, and a 3-character password.
        assertEquals("两次密码不一致，请检查密码", toastOf(register(null, P + "1101", "pw1234", "pw12345")));
        assertEquals("格式错误", toastOf(register(null, "2990404110", "pw1234", "pw1234")));
        assertEquals("格式错误", toastOf(register(null, P + "1101", "pw1", "pw1")));
        register(null, P + "1101", "pw1234", "pw1234");
        // A repeat of a registered number is refused too, but still hands over to the login
        // screen.
        RegistActivity again = register(null, P + "1101", "other9", "other9");
        assertEquals("该号码已注册，请直接登录", ShadowToast.getTextOfLatestToast());
        next(again, LoginActivity.class);
    }

    /**
     * Asserts the screen stayed open, then returns the latest toast text.
     */
    private static String toastOf(Activity a) {
        assertFalse(a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFromSpeedScreenShowsNumber() {
        String phone = P + "1201";
        register(null, phone, "pw1234", "pw1234");
        // Overlay permission is granted before MainActivity is built.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("请登录", text(main.get(), R.id.tv_message));   // set by the registration
        main.get().findViewById(R.id.tv_message).performClick();
        // Login is reached by tapping the message line, then the saved account fields are checked.
        LoginActivity login = login(open(LoginActivity.class, next(main.get(), LoginActivity.class)), phone, "pw1234");
        assertTrue(login.isFinishing());
        assertEquals(phone, prefs.getString("j", ""));
        assertEquals("pw1234", prefs.getString("pard", ""));
        assertEquals("普通用户", prefs.getString("typeName", ""));
        assertFalse(prefs.getBoolean("isTAgent", true));
        // After a pause and resume the label shows the logged-in number.
        main.pause().resume();
        assertEquals(phone, text(main.get(), R.id.tv_message));
    }

    @Test
    public void wrongPasswordOrUnknownUserLeavesNoLogin() {
        String phone = P + "1301", password = "pw&12+34";   // characters that a query reserves
        register(null, phone, password, password);
        LoginActivity login = login(open(LoginActivity.class, null), phone, "pw9999");
        assertEquals("请输入正确的用户名密码", toastOf(login));
        assertFalse(prefs.getBoolean("isLogin", false));

        // the start checks the saved login: a known one stays, one the server no longer knows is cleared
        login(open(LoginActivity.class, null), phone, password);
        // The successful login just above, with the same password, shows its reserved characters
        // reach the back end intact; a log entry from SplashActivity marks the end of its check.
        open(SplashActivity.class, null);
        assertTrue(AppHarness.waitFor(() -> !ShadowLog.getLogsForTag("SplashActivity").isEmpty()));
        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals(phone, prefs.getString("j", ""));
        // Pointing j at a number never registered makes the next start clear the login.
        prefs.edit().putString("j", P + "1399").commit();
        // Clearing the log stops the first entry from ending the second wait.
        ShadowLog.clear();
        open(SplashActivity.class, null);
        assertTrue(AppHarness.waitFor(() -> !ShadowLog.getLogsForTag("SplashActivity").isEmpty()));
        assertFalse(prefs.getBoolean("isLogin", true));
        assertEquals("", prefs.getString("j", null));
    }

    /** The SMS the user receives: the code the app was sent. */
    private static String smsCode(XiugaiActivity xiugai) throws Exception {
        // The code is read from the screen's private field by reflection, after tapping send, once
        // it is non-null.
        Field code = XiugaiActivity.class.getDeclaredField("code");
        code.setAccessible(true);
        xiugai.findViewById(R.id.bt_bt).performClick();
        assertTrue(AppHarness.waitFor(() -> {
            try {
                return code.get(xiugai) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        return (String) code.get(xiugai);
    }

    @Test
    public void changePasswordWithSmsCode() throws Exception {
        String phone = P + "1401";
        registerAndLogIn(phone);
        PersonerActivity personer = open(PersonerActivity.class, null);
        // Row 2 opens password change, prefilled with the logged-in number.
        row(personer, 2).performClick();
        XiugaiActivity xiugai = open(XiugaiActivity.class, next(personer, XiugaiActivity.class));
        assertEquals(phone, text(xiugai, R.id.shouji));
        type(xiugai, R.id.yanzhenma, smsCode(xiugai));
        // Confirming the right code shows the change button.
        xiugai.findViewById(R.id.sure).performClick();
        type(xiugai, R.id.met_newpassword, "new5678");
        type(xiugai, R.id.med_password, "new5678");
        // Success closes the screen with a toast and keeps the account type.
        click(xiugai, R.id.bt_xiugai);
        assertTrue(xiugai.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("普通用户", prefs.getString("typeName", ""));

        // Clearing preferences forces a fresh login with the new password.
        prefs.edit().clear().commit();
        login(open(LoginActivity.class, null), phone, "new5678");
        assertTrue(prefs.getBoolean("isLogin", false));
    }

    @Test
    public void passwordChangeRefusesWrongCodeAndMismatchedPasswords() throws Exception {
        String phone = P + "1501";
        register(null, phone, "pw1234", "pw1234");
        LoginActivity login = open(LoginActivity.class, null);
        // Opened from the forgotten-password link while logged out.
        login.findViewById(R.id.tv_wangji).performClick();
        XiugaiActivity xiugai = open(XiugaiActivity.class, next(login, XiugaiActivity.class));
        assertTrue(xiugai.findViewById(R.id.shouji).isFocusable() && text(xiugai, R.id.shouji).isEmpty());   // j holds 请登录
        type(xiugai, R.id.shouji, phone);
        // A code tried before any was sent is refused.
        type(xiugai, R.id.yanzhenma, "123456");
        click(xiugai, R.id.sure);
        assertEquals("验证码有误,请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        String code = smsCode(xiugai);
        // One six-digit code that differs from the real one, and a one-character prefix of it.
        for (String wrong : new String[] {code.equals("999999") ? "000000" : "999999", code.substring(0, 1)}) {
            type(xiugai, R.id.yanzhenma, wrong);
            click(xiugai, R.id.sure);
            assertEquals(wrong, "验证码有误,请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        }
        // The change button stays hidden until the right code is confirmed.
        assertEquals(View.GONE, xiugai.findViewById(R.id.bt_xiugai).getVisibility());
        type(xiugai, R.id.yanzhenma, code);
        xiugai.findViewById(R.id.sure).performClick();
        assertEquals(View.VISIBLE, xiugai.findViewById(R.id.bt_xiugai).getVisibility());
        type(xiugai, R.id.met_newpassword, "new5678");
        type(xiugai, R.id.med_password, "new5679");
        click(xiugai, R.id.bt_xiugai);
        assertEquals("输入密码不一致，请重新输入", toastOf(xiugai));
        login(open(LoginActivity.class, null), phone, "pw1234");
        assertTrue("the password is unchanged", prefs.getBoolean("isLogin", false));
    }

    @Test
    public void logoutAndLoginChecksOfPersonalCentre() {
        PersonerActivity personer = open(PersonerActivity.class, null);
        // While logged out, quit, user info and password change are refused with toasts, but the
        // order list still opens.
        row(personer, 4).findViewById(R.id.bt_quit).performClick();
        assertEquals("你暂未登录", ShadowToast.getTextOfLatestToast());
        row(personer, 1).performClick();
        assertEquals("登录后操作", ShadowToast.getTextOfLatestToast());
        row(personer, 0).performClick();
        next(personer, PayDetailsResultActivity.class);

        registerAndLogIn(P + "1601");
        // Logging out resets isLogin, j and typeName to their logged-out values.
        row(personer, 4).findViewById(R.id.bt_quit).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isLogin", true));
        assertEquals("请登录", prefs.getString("j", ""));
        assertEquals("普通用户", prefs.getString("typeName", ""));
        // Clears earlier starts so the null check below sees only what row 2 starts after logout.
        shadowOf(personer).clearNextStartedActivities();
        row(personer, 2).performClick();
        assertEquals("登录后操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(personer).getNextStartedActivity());
    }

    @Test
    public void userInfoLoadEditCancelSubmit() {
        String phone = P + "1701";
        registerAndLogIn(phone);
        // The back end's record gets an agent number before the screen loads it.
        BackendServer.last.users.get(phone).superior = "13800138000";
        WanActivity wan = openUserInfo(phone);
        assertEquals("普通用户", text(wan, R.id.tv_jiebie));
        // The agent number is shown with its middle four digits masked.
        assertEquals("138****8000", text(wan, R.id.tv_agent));
        Button edit = (Button) wan.findViewById(R.id.bt_bianji);
        edit.performClick();
        // The edit button toggles to cancel, and cancelling empties the typed name.
        assertEquals("取消", edit.getText().toString());
        type(wan, R.id.tv_customername, "张三");
        edit.performClick();
        assertEquals("", text(wan, R.id.tv_customername));
        edit.performClick();
        fillUserInfo(wan, "张三", "11010519491231002X", "1234567");
        click(wan, R.id.bt_tijiao);
        assertTrue(wan.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("the agent number is sent whole", "13800138000", BackendServer.last.users.get(phone).superior);

        // Reopening shows the saved values; QQ and memo are also kept in preferences.
        WanActivity again = openUserInfo(phone);
        assertEquals("张三", text(again, R.id.tv_customername));
        assertEquals("11010519491231002X", text(again, R.id.tv_idcard));
        assertEquals("1234567", prefs.getString("qqhaha", ""));
        assertEquals("常用号码", prefs.getString("memo", ""));
    }

    @Test
    public void userInfoRefusesBadIdNumberQqAndPhone() {
        String phone = P + "1801";
        registerAndLogIn(phone);
        WanActivity wan = openUserInfo(phone);
        wan.findViewById(R.id.bt_bianji).performClick();
        String[] badIds = {"11010519900101123", "110105194902300020", "110105199001011231"};   // length, date, check digit
        for (String id : badIds) {
            fillUserInfo(wan, "张三", id, "1234567");
            click(wan, R.id.bt_tijiao);
            assertEquals(id, BAD_INFO, toastOf(wan));
        }
        // Five and eleven digits are refused for QQ; the ten-digit value below passes.
        for (String qq : new String[] {"12345", "12345678901"}) {
            // A 15-digit number with a valid 1949 birth date, so only the QQ field is wrong.
            fillUserInfo(wan, "张三", "110105491231002", qq);
            click(wan, R.id.bt_tijiao);
            assertEquals(qq, BAD_INFO, toastOf(wan));
        }
        fillUserInfo(wan, "张三", "110105491231002", "1234567890");
        for (String bad : new String[] {"29904041801", phone.substring(0, 10)}) {   // not a mobile; a digit deleted
            // Each round starts from the real number before entering the bad one.
            type(wan, R.id.tv_mobilephone, phone);
            type(wan, R.id.tv_mobilephone, bad);
            click(wan, R.id.bt_tijiao);
            assertEquals(bad, BAD_INFO, toastOf(wan));
        }

        // With the real number back, every field is valid and the submission succeeds.
        type(wan, R.id.tv_mobilephone, phone);
        click(wan, R.id.bt_tijiao);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
