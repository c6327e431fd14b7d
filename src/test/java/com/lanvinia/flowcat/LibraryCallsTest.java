/*
 * Checks two library-style parts without opening any screen. The first is a greenDAO session over
 * a SQLite file created by a local open helper. The second is the device helper b and DeviceUtils,
 * run against Robolectric's shadowed telephony, Wi-Fi and connectivity services. Each device test
 * sets the shadows first and then builds a fresh helper, because b caches what it reads in a
 * static instance.
 */
package com.lanvinia.flowcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alipay.sdk.i.b;
import com.alipay.sdk.i.d;
import com.lanvinia.flowcat.bean.DaoSession;
import com.lanvinia.flowcat.bean.GreenDaoNextAgent;
import com.lanvinia.flowcat.bean.GreenDaoNextAgentDao;
import com.lanvinia.flowcat.util.DeviceUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Library-style calls: the next-agent DAO over SQLite, and the device helper com.alipay.sdk.i.b. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nextAgentsRoundTripThroughTheDaoSession() {
        // onCreate runs only when the database file is first created, so the table is made once
        // and ifNotExists can stay false.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(app, "next-agents.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                GreenDaoNextAgentDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase opens or creates the file, which runs onCreate before any DAO
        // touches the table.
        Database db = new StandardDatabase(helper.getWritableDatabase());
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();
        // The session is handed one DaoConfig for each DAO class it serves; here only the
        // next-agent DAO.
        configs.put(GreenDaoNextAgentDao.class, new DaoConfig(db, GreenDaoNextAgentDao.class));
        // IdentityScopeType.Session caches inserted and loaded entities by key, so within the
        // session a load returns the cached object until clear() empties that cache.
        DaoSession session = new DaoSession(db, IdentityScopeType.Session, configs);
        GreenDaoNextAgentDao dao = session.getGreenDaoNextAgentDao();

        GreenDaoNextAgent first = new GreenDaoNextAgent(null, "13700070011");
        // insert returns the new row id and also writes it into the entity, which the next
        // assertion checks.
        long firstId = dao.insert(first);
        assertEquals(Long.valueOf(firstId), first.getId());
        GreenDaoNextAgent nameless = new GreenDaoNextAgent();
        // Inserted through the session with no agent name, this row keeps a null column and is
        // never deleted, which is why the final count is 1.
        session.insert(nameless);
        // Without clear(), load would hand back first itself from the identity scope and
        // assertNotSame would fail.
        session.clear();
        GreenDaoNextAgent loaded = dao.load(firstId);
        assertNotSame(first, loaded);
        assertEquals("13700070011", loaded.getAgentname());
        assertNull(dao.load(nameless.getId()).getAgentname());

        loaded.setAgentname("13700070012");
        dao.update(loaded);
        // Clearing again forces the next load to read the updated row from SQLite, not the cached
        // entity.
        session.clear();
        assertEquals("13700070012", dao.load(firstId).getAgentname());
        dao.delete(loaded);
        assertNull(dao.load(firstId));
        assertEquals(1, dao.count());
    }

    /**
     * b keeps its singleton in the static field instance; setting it to null makes b.a build a new
     * helper that reads the ids from the shadows as they are now.
     */
    private b freshDeviceHelper() {
        ReflectionHelpers.setStaticField(b.class, "instance", null);
        return b.a(app);
    }

    @Test
    public void deviceHelperPadsIdsAndFallsBack() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // the phone refuses the ids (no permission): the lookups stop there, zeros everywhere
        shadowOf(phone).setReadPhoneStatePermission(false);
        // With the phone-state permission refused, the device and subscriber ids fall back to
        // fifteen zeros, the MAC address to six zero pairs, and c to eight zeros.
        b denied = freshDeviceHelper();
        assertEquals("000000000000000", denied.b());
        assertEquals("000000000000000", denied.a());
        assertEquals("00:00:00:00:00:00", denied.macAddress);
        assertEquals("00000000", b.c(app));

        shadowOf(phone).setReadPhoneStatePermission(true);
        shadowOf(phone).setDeviceId("35-12AB");
        shadowOf(phone).setSubscriberId("46001");
        shadowOf(wifi).setMacAddress("ac:de:48:00:11:22");
        b helper = freshDeviceHelper();
        // The device id 35-12AB is expected back as 15 characters, 35012 followed by zero padding;
        // the subscriber id 46001 is padded to 15 the same way.
        assertEquals("350120000000000", helper.b());
        assertEquals("460010000000000", helper.a());
        assertEquals("ac:de:48:00:11:22", helper.macAddress);
        // c gives the first 8 characters of the padded device id: 350120000000000 becomes
        // 35012000.
        assertEquals("35012000", b.c(app));
        // Without a reset in between, b.a returns the cached instance.
        assertSame(helper, b.a(app));
        assertEquals(app.getResources().getConfiguration().locale.toString(), b.d(app));
        // With no context, d returns an empty string instead of a locale.
        assertEquals("", b.d(null));

        shadowOf(phone).setDeviceId("8612345678901234567");
        shadowOf(phone).setSubscriberId(null);
        shadowOf(wifi).setMacAddress(null);
        helper = freshDeviceHelper();
        // A 19-digit id is cut to its first 15 digits; a null subscriber id and a null MAC address
        // give the all-zero fallbacks.
        assertEquals("861234567890123", helper.b());
        assertEquals("000000000000000", helper.a());
        assertEquals("00:00:00:00:00:00", helper.macAddress);
    }

    @Test
    public void networkTypesMapToTheirGenerations() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // type, subtype, subtype name, connected -> DeviceUtils' generation and b's network type
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, 0, "", true, "WIFI WIFI"},
                {mobile, TelephonyManager.NETWORK_TYPE_GPRS, "GPRS", true, "2G GPRS"},
                {mobile, TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT", true, "2G ONE_X_RTT"},
                {mobile, TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+", true, "3G HSPAP"},
                {mobile, TelephonyManager.NETWORK_TYPE_TD_SCDMA, "TD-SCDMA", true, "3G TD_SCDMA"},
                {mobile, TelephonyManager.NETWORK_TYPE_LTE, "LTE", true, "4G LTE"},
                {mobile, TelephonyManager.NETWORK_TYPE_NR, "NR", true, "未知 NR"},
                {mobile, 99, "", true, "未知 UNKNOWN"},
                {mobile, TelephonyManager.NETWORK_TYPE_LTE, "LTE", false, "未知 LTE"}};
        // Each case installs one active network; the expected value joins DeviceUtils' generation
        // label and b's network type with a space.
        for (Object[] c : cases) {
            // The detailed state is CONNECTED in every case; only the fourth field chooses State
            // CONNECTED or DISCONNECTED, and only the last case uses the second.
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, (int) c[0], (int) c[1], true,
                    (boolean) c[3] ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // The subtype name is set by reflection because newInstance takes no name.
            ReflectionHelpers.setField(info, "mSubtypeName", c[2]);
            shadowOf(connectivity).setActiveNetworkInfo(info);
            // NR, the unrecognised subtype 99 and the disconnected LTE case all get the same
            // generation label from DeviceUtils, while b still names LTE when the network is
            // disconnected.
            assertEquals(c[4], DeviceUtils.getNetworkType() + " " + b.b(app));
        }
        // With no active network at all, DeviceUtils gives that same label and b returns d.NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("未知", DeviceUtils.getNetworkType());
        assertEquals(d.NONE, b.b(app));
    }
}
