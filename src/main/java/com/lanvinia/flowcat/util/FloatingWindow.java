/*
 * Shows upload and download speed in an overlay window. The constructor builds the window
 * parameters from the static positionX and positionY, so those must be set before construction.
 * show adds the view, records TrafficStats totals and the time as a baseline, and schedules
 * refreshTask on the main looper; refreshTask recomputes speeds from the difference and re-posts
 * itself each second until hide removes it.
 */
package com.lanvinia.flowcat.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;

import com.lanvinia.flowcat.view.FloatingSpeedView;

/**
 * 显示网速的悬浮窗：每秒刷新一次上传和下载速度
 */
public class FloatingWindow {
    /**
     * 悬浮窗位置，SpeedCalculationService创建悬浮窗前从配置中读取
     */
    public static int positionX;
    public static int positionY;
    /**
     * 状态栏高度，MainActivity中获取
     */
    public static int statusBarOffset;

    /**
     * 刷新间隔(毫秒)
     */
    private static final long REFRESH_INTERVAL = 1000;

    /**
     * 悬浮窗布局
     */
    public FloatingSpeedView floatingView;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against adding or removing the view twice, which WindowManager rejects with an
     * exception.
     */
    private boolean showing = false;

    // 上一次统计的流量和时间
    private long lastTxBytes;
    private long lastRxBytes;
    private long lastTime;

    /**
     * Re-posts itself after every refresh; removeCallbacks in hide is the only thing here that
     * stops it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshSpeed();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public FloatingWindow(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        floatingView = new FloatingSpeedView(context);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required for overlays from O on; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 不获取焦点，不影响其他应用的输入
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With LEFT|TOP gravity these are offsets from the screen's top-left corner.
        layoutParams.x = positionX;
        layoutParams.y = positionY;
        // 未显示时也能取到位置参数
        floatingView.setLayoutParams(layoutParams);
    }

    /**
     * 显示悬浮窗并开始刷新网速
     */
    public void show() {
        if (showing) {
            return;
        }
        windowManager.addView(floatingView, layoutParams);
        showing = true;
        // Taking the baseline here makes the first tick measure one second of traffic, not the
        // total since boot.
        lastTxBytes = TrafficStats.getTotalTxBytes();
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTime = SystemClock.elapsedRealtime();
        floatingView.speedUpView.setText(formatSpeed(0));
        floatingView.speedDownView.setText(formatSpeed(0));
        handler.postDelayed(refreshTask, REFRESH_INTERVAL);
    }

    /**
     * 隐藏悬浮窗并停止刷新
     */
    public void hide() {
        // Removed before the showing check, so a pending tick is cancelled on every call.
        handler.removeCallbacks(refreshTask);
        if (!showing) {
            return;
        }
        showing = false;
        windowManager.removeView(floatingView);
    }

    // 按两次统计的流量差计算每秒字节数
    private void refreshSpeed() {
        long txBytes = TrafficStats.getTotalTxBytes();
        long rxBytes = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        // The real elapsed time is used because posting is not exact: 3000 bytes over 1500 ms
        // gives 3000 × 1000 / 1500 = 2000 B/s.
        long elapsed = now - lastTime;
        long upSpeed = 0;
        long downSpeed = 0;
        // 设备不支持流量统计时为UNSUPPORTED(-1)
        if (elapsed > 0 && txBytes != TrafficStats.UNSUPPORTED && lastTxBytes != TrafficStats.UNSUPPORTED) {
            // max keeps a counter that went backwards from producing a negative speed.
            upSpeed = Math.max(0, (txBytes - lastTxBytes) * 1000 / elapsed);
        }
        if (elapsed > 0 && rxBytes != TrafficStats.UNSUPPORTED && lastRxBytes != TrafficStats.UNSUPPORTED) {
            downSpeed = Math.max(0, (rxBytes - lastRxBytes) * 1000 / elapsed);
        }
        // The baseline always advances, even when a speed was forced to 0.
        lastTxBytes = txBytes;
        lastRxBytes = rxBytes;
        lastTime = now;
        floatingView.speedUpView.setText(formatSpeed(upSpeed));
        floatingView.speedDownView.setText(formatSpeed(downSpeed));
    }

    // 字节/秒转成 B/s、KB/s、MB/s
    private static String formatSpeed(long bytesPerSecond) {
        // 1023 gives "1023B/s", 1536 gives "1.5KB/s", 1572864 gives "1.50MB/s"; Locale.US keeps
        // the decimal separator a dot.
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + "B/s";
        } else if (bytesPerSecond < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1fKB/s", bytesPerSecond / 1024.0);
        } else {
            return String.format(java.util.Locale.US, "%.2fMB/s", bytesPerSecond / (1024.0 * 1024.0));
        }
    }
}
