/*
 * Runs the floating speed window as a started service. onCreate restores the saved position and
 * builds the window, onStartCommand shows it, and onDestroy saves the window's position and hides
 * it. The running flag links the last two, so repeated start commands show the window once and
 * destroy hides only a shown window.
 */
package com.lanvinia.flowcat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.FloatingWindow;

/**
 * 显示悬浮窗显示网速
 */
public class SpeedCalculationService extends Service {
    /**
     * 悬浮窗对象
     */
    private FloatingWindow floatingWindow;

    /**
     * service的运行状态：true：运行 false：停止
     */
    private boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved coordinates go into FloatingWindow's static fields before the window is built.
        // With nothing saved, x is 0 and y is the status bar offset.
        FloatingWindow.positionX=DeviceUtils.getSharedPreferences().getInt("positionX",0);
        FloatingWindow.positionY=DeviceUtils.getSharedPreferences().getInt("positionY", FloatingWindow.statusBarOffset);
        if (floatingWindow == null)
            floatingWindow = new FloatingWindow(SpeedCalculationService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(SpeedCalculationService.class.getSimpleName(), "onDestroy: ");
        // 保存悬浮窗位置，停止service时隐藏悬浮窗
        WindowManager.LayoutParams layoutParams=(WindowManager.LayoutParams) floatingWindow.floatingView.getLayoutParams();
        // Each put is committed separately and synchronously.
        DeviceUtils.getSharedPreferencesEditor().putInt("positionX",layoutParams.x).commit();
        DeviceUtils.getSharedPreferencesEditor().putInt("positionY", layoutParams.y).commit();
        if (running) {
            floatingWindow.hide();
            running = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(SpeedCalculationService.class.getSimpleName(), "onStartCommand: ");
        if (!running) {
            floatingWindow.show();
            running = true;
        }
        // Not sticky: if the system kills the service, it is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }
}
