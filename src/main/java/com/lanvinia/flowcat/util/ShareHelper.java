/*
 * Shares the cached image at SplashActivity.sharePicPath through the system chooser, and does
 * nothing when the path is null or the file is gone; the file is exposed as a FileProvider content
 * uri.
 */
package com.lanvinia.flowcat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.lanvinia.flowcat.activity.SplashActivity;

import java.io.File;

/**
 * 分享启动页缓存的充值图片
 */
public class ShareHelper {

    // 通过系统分享面板分享图片；图片没有缓存时不做处理
    public static void showShare() {
        if (SplashActivity.sharePicPath == null) {
            return;
        }
        File file = new File(SplashActivity.sharePicPath);
        if (!file.exists()) {
            return;
        }
        Context context = DeviceUtils.getContext();
        Uri uri = FileProvider.getUriForFile(context, "com.lanvinia.flowcat.fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read grant is set on the chooser as well as on the inner intent, so the chosen app
        // can open the uri.
        Intent chooser = Intent.createChooser(shareIntent, "分享");
        // 用Application的Context启动，需要新任务栈
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooser);
    }
}
