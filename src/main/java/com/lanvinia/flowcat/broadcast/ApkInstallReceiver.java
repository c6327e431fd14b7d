/*
 * Starts the package installer when the app's own apk download finishes. A broadcast is acted on
 * only if it is a download-complete action, its id equals the one stored in preferences under
 * EXTRA_DOWNLOAD_ID, and DownloadManager returns a uri for the file. On N and later the installer
 * receives a FileProvider content uri for cesumao.apk in the app's external downloads directory,
 * with read permission; earlier versions get DownloadManager's own uri.
 */
package com.lanvinia.flowcat.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.lanvinia.flowcat.util.DeviceUtils;

import java.io.File;

/**
 * 新版本apk下载完成后打开安装界面
 */
public class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // MainActivity开始下载时保存的下载id
        long savedId = DeviceUtils.getSharedPreferences().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Both reads default to -1, so a broadcast without an id, or no saved id, never matches;
        // other finished downloads are skipped too.
        if (downloadId == -1 || downloadId != savedId) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadedUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (downloadedUri == null) {
            // 下载失败
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File cesumaoApk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cesumao.apk");
            Uri uriForFile = FileProvider.getUriForFile(context, "com.lanvinia.flowcat.fileprovider", cesumaoApk);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(downloadedUri, "application/vnd.android.package-archive");
        }
        // The receiver's context is not an activity, so starting one needs a new task.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }
}
