/*
 * Collects device identifiers once per process and hands out normalized copies. The factory
 * a(Context) builds one shared instance whose constructor reads the device ID, subscriber ID and
 * Wi-Fi MAC address. The ID getters substitute fifteen zeros for anything missing. Static helpers
 * add a network-type lookup, an eight-character key and the current locale string.
 */
package com.alipay.sdk.i;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class b {
	private static b instance = null;
	private String subscriberId;
	private String deviceId;
	public String macAddress;
	
	private b(Context context) {
		try {
			TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);			
			a(telManager.getDeviceId());

			String str = telManager.getSubscriberId();
			if (str != null) {
				// Padding with zeros and cutting to 15 always yields exactly 15 characters, so
				// "12345" becomes "123450000000000".
				subscriberId = (str + "000000000000000").substring(0, 15);
			} else {
				subscriberId = str;
			}
			
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so macAddress is never null or empty once the instance
			// exists.
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = "00:00:00:00:00:00";
			}
		}
	}
	
	public static b a(Context context) {
		if (instance == null) {
			instance = new b(context);
		}
		
		return instance;
	}
	
	// Replaces non-digit characters with '0' and pads/cuts to 15 characters
	private void a(String str) {
		if (str != null) {
			byte[] pd = str.getBytes();			
			for (int i = 0; i < pd.length; i++) {
				if (pd[i] < 0x30 || pd[i] > 0x39) {
					pd[i] = 0x30;
				}
			}
			
			// The bytes are compared with the ASCII digits '0' to '9', so "35-12A" becomes
			// "350120" and is then padded to "350120000000000".
			str = (new String(pd) + "000000000000000").substring(0, 15);
		}
		
		this.deviceId = str;
	}
	
	public final String a() {
		if (TextUtils.isEmpty(subscriberId)) {
			subscriberId = "000000000000000";
		}
		
		return subscriberId;
	}
	
	public final String b() {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "000000000000000";			
		}
		
		return deviceId;
	}
	
	/**
	 * Returns d.WIFI for an active Wi-Fi connection and passes the subtype of an active mobile
	 * connection to d.a. It returns d.NONE for no active network, any other network type, or an
	 * exception inside the try.
	 */
	public static d b(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		d type = d.NONE;
		
		try {
			NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();			
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = d.a(activeNetInfo.getSubtype());
			} else if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				type = d.WIFI;
			} else {
				type = d.NONE;
			}
		} catch (Exception e) {
			type = d.NONE;
		}
		
		return type;
	}
	
	public static String c(Context context) {
		b instance = a(context);
		String key = instance.b() + "|";
		String tmp = instance.a();
		if (TextUtils.isEmpty(tmp)) {
			key += "000000000000000";
		} else {
			key += tmp;
		}
		
		// b() always returns 15 characters, so only the first eight digits of the device ID are
		// kept and the subscriber part never reaches the result: "123456789012345" gives
		// "12345678".
		key = key.substring(0, 8);
		return key;
	}

	public static String d(Context context) {
		String str = "";
		try {
			if (context == null) {
				str = "";
			} else {
				// A null context, or any Throwable while reading the configuration, yields the
				// empty string.
				str = context.getResources().getConfiguration().locale.toString();
			}
		} catch (Throwable th) {
		}
		return str;
	}
	
}
