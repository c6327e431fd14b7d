/*
 * Holds process-wide state. On startup it captures the application context, main thread and a
 * main-thread handler, opens the app's private shared preferences with one shared editor,
 * initializes ShareSDK and registers with the WeChat API, exposing these through static getters.
 * It also keeps a list of activities that onTerminate finishes before exiting the process.
 */
package com.lanvinia.flowcat.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * These static fields are assigned only in onCreate, so the getters return null if called
     * before the application is created.
     */
    private static SharedPreferences preferences;
    private static Context context;
    private static Handler mainHandler;
    /**
     * One editor shared by all callers, such as the commit() calls in XiugaiActivity.
     */
    private static SharedPreferences.Editor preferencesEditor;
    private static int mainThreadId;
    private static Thread mainThread;
    /**
     * Changes only through addActivity and removeActivity; nothing here adds to it automatically.
     */
    private List<Activity> activities = new ArrayList<>();
    private static IWXAPI wxApi;

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static SharedPreferences.Editor getPreferencesEditor() {
        return preferencesEditor;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static Context getContext() {
        return context;
    }

    private void registerWxApi() {
        // Uses the context field, so onCreate must assign context before calling this.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void addActivity(Activity activity) {

        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        mainThread = Thread.currentThread();

        // Built on the main thread in onCreate, so it posts to the main looper.
        mainHandler = new Handler();

        mainThreadId = android.os.Process.myTid();

        preferences = context.getSharedPreferences("trafficpay_sharedPreferences", Context.MODE_PRIVATE);

        preferencesEditor = preferences.edit();

        ShareSDK.initSDK(this);

        registerWxApi();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        for (Activity activity : activities) {
            activity.finish();
        }

        // Ends the process outright once every tracked activity has been asked to finish.
        System.exit(0);

    }
}
