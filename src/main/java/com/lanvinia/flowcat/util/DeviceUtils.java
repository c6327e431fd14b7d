/*
 * Static helpers built on the application context and preferences from MyApplication: device and
 * SIM identity, network type and speed, public IP, app version, money arithmetic and parsing of
 * the order-reply xml. Lookups that can fail catch their exceptions and return a fixed fallback
 * such as "", "0", 0 or an empty map, so callers check values instead of handling errors. Only
 * getPublicIp does network I/O; the rest read local system services.
 */
package com.lanvinia.flowcat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.lanvinia.flowcat.base.MyApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设备、网络和应用信息等公共方法
 */
public class DeviceUtils {

    // 查询本机外网ip的地址（返回内容中的第一个IPv4地址）
    private static final String PUBLIC_IP_URL = "http://ip.example/";

    public static Context getContext() {
        return MyApplication.getContext();
    }

    public static SharedPreferences getSharedPreferences() {
        return MyApplication.getPreferences();
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        return MyApplication.getPreferencesEditor();
    }

    // 任意线程都可调用，非主线程时切回主线程显示
    public static void showToast(final String text, final int duration) {
        // Toasts need the main looper; comparing loopers tells whether we are already on it,
        // otherwise the toast is posted there, which is why the parameters are final.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), text, duration).show();
                }
            });
        }
    }

    // 时间戳 yyyyMMddHHmmss
    public static String getTimestamp() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the result is
        // 14 digits in the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用硬件信息的MD5，不需要权限，同一设备不变
     */
    public static String getDeviceId() {
        String androidId = null;
        // Any failure leaves androidId null, which falls through to the hardware hash below.
        try {
            androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 9774d56d682e549c 是部分2.2设备共用的错误值
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        // Build fields are fixed for a device build, so the MD5 of their concatenation gives the
        // same 32-character id on every call.
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.HARDWARE;
        return Md5Utils.md5(hardware);
    }

    // IMEI，没有权限或取不到时返回""
    public static String getImei() {
        // Throwable is caught so a missing phone-state permission (SecurityException) or an absent
        // telephony service yields "" instead of a crash.
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    // SIM卡运营商代码(MCC+MNC)，没有时返回""
    public static String getSimOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }

    // SIM卡运营商名称，没有时返回""
    public static String getOperatorName() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Null when nothing is active or the lookup throws.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 移动网络的子类型(TelephonyManager.NETWORK_TYPE_*)，取不到时为0(UNKNOWN)
     */
    public static int getRawNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active mobile connection reports its own subtype; on Wi-Fi or with no connection the
        // radio's type is asked from TelephonyManager instead.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtype();
        }
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkType();
        } catch (Throwable e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * 网络类型："WIFI"、"4G"、"3G"、"2G"，无网络或无法识别时为"未知"
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as unknown.
        if (info == null || !info.isConnected()) {
            return "未知";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any other transport, such as Ethernet, is unknown too.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "未知";
        }
        // Known subtypes map directly, e.g. HSDPA gives "3G" and LTE "4G"; everything else falls
        // to the name check below.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                // 国内三种3G制式的子类型名
                String subtypeName = info.getSubtypeName();
                if ("TD-SCDMA".equalsIgnoreCase(subtypeName) || "WCDMA".equalsIgnoreCase(subtypeName)
                        || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    return "3G";
                }
                return "未知";
        }
    }

    // 当前WiFi连接速率(Mbps)，取不到时为0
    public static int getWifiLinkSpeed() {
        try {
            WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // A negative speed means unknown and, like any failure, becomes 0.
            if (info != null && info.getLinkSpeed() > 0) {
                return info.getLinkSpeed();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 外网ip，要联网，不能在主线程调用；失败时返回""
     */
    public static String getPublicIp() {
        try {
            // A fresh client per call, with 5-second connect and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(PUBLIC_IP_URL).build();
            // execute blocks the calling thread until the reply arrives or a timeout fires.
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return "";
                }
                // Takes the first match of four dot-separated groups of 1-3 digits anywhere in the
                // body, so surrounding text or markup is ignored.
                Matcher matcher = Pattern.compile("\\b(\\d{1,3}\\.){3}\\d{1,3}\\b").matcher(response.body().string());
                if (matcher.find()) {
                    return matcher.group();
                }
            } finally {
                // Closing in finally releases the connection on every path, including the early
                // return.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a failed request or when the body holds no address.
        return "";
    }

    // 应用的versionCode（字符串），取不到时为"0"
    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        // versionCode is an int, returned as its decimal string.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    // 应用的versionName，取不到时为""
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context context = getContext();
            // Flags 0 request no extra data; only NameNotFoundException is caught.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 精确相乘，例如折扣0.85乘10得8.5，去掉末尾多余的0
     */
    public static BigDecimal multiplyToMoney(double value, int times) {
        // valueOf(double) goes through Double.toString, so 0.85 stays exactly 0.85 rather than its
        // binary expansion; 0.85 × 10 = 8.50, stripped to 8.5.
        BigDecimal result = BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(times)).stripTrailingZeros();
        // 避免整十时显示成1E+1
        if (result.scale() < 0) {
            // For example 1.0 × 10 = 10.0 strips to scale -1; setScale(0) makes it 10 without
            // changing the value.
            result = result.setScale(0);
        }
        return result;
    }

    /**
     * 解析微信统一下单返回的xml(<xml><return_code>...</return_code>...</xml>)为Map，
     * 解析失败时返回空Map
     */
    public static Map<String, String> parseXml(String xml) {
        // Filled in place and returned; an empty or null input gives this empty map.
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(xml)) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // 根节点<xml>下的每个子节点
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    // Depth 2 is a direct child of the root; nextText throws if such a child holds
                    // elements, which empties the whole result.
                    String name = parser.getName();
                    // nextText leaves the parser on the END_TAG, so the following next() reaches
                    // the next sibling; a repeated name keeps its last value.
                    map.put(name, parser.nextText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Partial entries are discarded, so callers see either the full map or nothing.
            return new HashMap<>();
        }
        return map;
    }
}
