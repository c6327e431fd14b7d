/*
 * Shows a launch screen with a roughly three-second skippable countdown, then opens MainActivity,
 * while starting several one-off jobs. checkLogin clears the stored login when the server returns
 * no phone number. installDownloadedApk offers a previously downloaded APK for install if it is a
 * newer build of this app. cacheSharePic writes a JPEG copy of a drawable into the cache folder,
 * and fetchAnnouncement stores the server's message text. The countdown runs on countdownHandler
 * messages with what = 1; the final tick, the skip text and onDestroy all clear that queue, so
 * MainActivity is not started twice or after leaving.
 */
package com.lanvinia.flowcat.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.bean.Login;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;

public class SplashActivity extends AppCompatActivity {
    /*分享图片的缓存路径*/
    public static String sharePicPath;
    /**
     * Written by getArchivePackageInfo; installDownloadedApk works with its own local variable of
     * the same name.
     */
    PackageInfo archiveInfo; // APK 的包信息
    /**
     * Assigned in installDownloadedApk before any query helper runs; queryDownloadedPath,
     * getDownloadedUri and getDownloadStatus all need it set.
     */
    private DownloadManager downloadManager;
    /**
     * Built during construction on the activity's thread, so its messages are handled there even
     * when sent from the worker thread in onCreate.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting from 3, the first tick lowers it to 2 and the second to 1, and the
                    // third tick sees 1 and opens MainActivity, about three seconds in all.
                    if (countdown == 1) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        countdownHandler.removeCallbacksAndMessages(null);
                        break;
                    }
                    countdown--;
                    skipText.setText(countdown + " 跳过");
                    Message mes = Message.obtain();
                    mes.what = 1;
                    countdownHandler.sendMessageDelayed(mes, 1000);
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    private int countdown = 3;
    private TextView skipText;

    /*获取下载的 APK 包信息*/
    private PackageInfo getArchivePackageInfo(Context context, String downloadedFilePath) {
        PackageManager packageManager = context.getPackageManager();
        String downloadedFileProtocolRemoved;
        if (downloadedFilePath.contains(":")) {
            int filePathIndex = downloadedFilePath.indexOf(":");
            int fileArchivePathIndex = filePathIndex + 4;
            int fileArchivePathEndIndex = downloadedFilePath.length();
            downloadedFileProtocolRemoved = downloadedFilePath.substring(fileArchivePathIndex, fileArchivePathEndIndex);
            archiveInfo = packageManager.getPackageArchiveInfo(downloadedFileProtocolRemoved, PackageManager.GET_ACTIVITIES);
            if (archiveInfo != null) {
                return archiveInfo;
            }
        }
        // Returns null when the path has no colon or the package manager cannot read the archive.
        return null;
    }

    /*查询下载完成的 APK 包的本地 URI*/
    private String queryDownloadedPath(long reference) {
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(reference);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                // Returns null when the cursor is null or no row matches the id; the finally block
                // closes the cursor even on the early return.
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /*验证是否有更新 APK 版本*/
    private boolean isNewerVersion(PackageInfo downloadedArchiveInfo, Context context) {
        boolean newerVersion = false;
        if (downloadedArchiveInfo != null) {
            String currentPackageName = context.getPackageName();
            String downloadedPackageName = downloadedArchiveInfo.packageName;
            // True only for the same package with a strictly higher versionCode: installed 5 and
            // downloaded 6 gives true, while 6 and 6 gives false.
            if (downloadedPackageName.equals(currentPackageName)) {
                try {
                    PackageInfo currentPackageInfo = context.getPackageManager().getPackageInfo(currentPackageName, 0);
                    int currentVersionCode = currentPackageInfo.versionCode;
                    int downloadedVersionCode = downloadedArchiveInfo.versionCode;
                    if (downloadedVersionCode > currentVersionCode) {
                        newerVersion = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return newerVersion;
    }

    /*查询下载完成的 APK 包的 URI*/
    private Uri getDownloadedUri(long reference) {
        return downloadManager.getUriForDownloadedFile(reference);
    }

    /*查询下载状态*/
    private int getDownloadStatus(long reference) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(reference);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // -1 means the status is unknown: there is no cursor, no matching row, or the status
        // column is missing.
        return -1;
    }

    /*安装 APK*/
    private void installDownloadedApk() {
        SharedPreferences sharedPreferences = DeviceUtils.getSharedPreferences();
        // The download id is read from preferences under the DownloadManager.EXTRA_DOWNLOAD_ID
        // key; -1 means none was saved.
        long downloadReference = sharedPreferences.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Short-circuiting keeps getDownloadStatus from querying with the -1 placeholder.
        if (downloadReference != -1 && getDownloadStatus(downloadReference) == DownloadManager.STATUS_SUCCESSFUL) {
            String downloadedFilePath = queryDownloadedPath(downloadReference);
            Uri downloadedFileUri = getDownloadedUri(downloadReference);
            if (downloadedFileUri != null) {
                PackageInfo archiveInfo = getArchivePackageInfo(DeviceUtils.getContext(), downloadedFilePath);
                Context context = DeviceUtils.getContext();
                if (isNewerVersion(archiveInfo, context)) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // From Android 7.0 on, file URIs cannot be handed to another app, so the
                    // intent uses a FileProvider content URI for cesumao.apk in this app's
                    // external Downloads folder and grants read access; older versions pass the
                    // DownloadManager URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File cesumaoApk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cesumao.apk");
                        Uri uriForFile = FileProvider.getUriForFile
                                (this, "com.lanvinia.flowcat.fileprovider", cesumaoApk);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(downloadedFileUri, "application/vnd.android.package-archive");
                    }
                    // NEW_TASK is required when an activity is started from a context that is not
                    // itself an activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DeviceUtils.getContext().startActivity(installIntent);
                } else {
                    // DownloadManager.remove drops the entry and its downloaded file, so an
                    // outdated or foreign APK is not offered again.
                    downloadManager.remove(downloadReference);
                }
            }
        }
    }

    private void checkLogin() {
        // The credentials come from the "pard" and "j" preferences and are URI-encoded for the
        // query.
        String pw = DeviceUtils.getSharedPreferences().getString("pard", "");
        String phone = DeviceUtils.getSharedPreferences().getString("j", "");
        String url = "http://203.0.113.10:8082/trafficUP.asmx/Login?Name=" + Uri.encode(phone) + "&Pwd=" + Uri.encode(pw);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null result, or one without a phone number, counts as a failed login,
                        // and both "isLogin" and "j" are cleared; a failed request in onError
                        // leaves them untouched.
                        Login login = new Gson().fromJson(response, Login.class);
                        if (login != null) {
                            if (login.getMobilePhone() == null) {
                                DeviceUtils.getSharedPreferencesEditor()
                                        .putBoolean("isLogin", false)
                                        .commit();
                                DeviceUtils.getSharedPreferencesEditor()
                                        .putString("j", "")
                                        .commit();
                            }
                        } else if (login == null) {
                            DeviceUtils.getSharedPreferencesEditor()
                                    .putBoolean("isLogin", false)
                                    .commit();
                            DeviceUtils.getSharedPreferencesEditor()
                                    .putString("j", "")
                                    .commit();
                        }
                        Log.i("SplashActivity", "onResponse: " + response);
                    }
                });
    }

    private void fetchAnnouncement() {
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8082/trafficUP.asmx/APPMassage")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Each successful reply overwrites "gongao"; a failed request keeps the
                        // previous text.
                        DeviceUtils.getSharedPreferencesEditor()
                                .putString("gongao", response)
                                .commit();
                    }
                });
    }

    /*缓存分享用的充值图片*/
    private void cacheSharePic() {
        try {
            /*缓存目录里没有此图时再存入*/
            sharePicPath = getApplicationContext().getCacheDir().getPath() + "/share_pic3.jpg";
            File file = new File(sharePicPath);
            // The image is written only when the file is missing, so it is reused across launches;
            // any failure sets sharePicPath to null.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.charge);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Quality 100 applies the least JPEG compression.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            sharePicPath = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //4.4 及以上设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        skipText = (TextView) findViewById(R.id.tv_jishi);
        TextView introduceText = (TextView) findViewById(R.id.tv_jieshao);
        // checkLogin and fetchAnnouncement return at once and finish in their callbacks, while
        // installDownloadedApk and cacheSharePic do their work here before the countdown starts.
        checkLogin();
        installDownloadedApk();
        cacheSharePic();
        fetchAnnouncement();
        introduceText.getPaint().setFakeBoldText(true);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // Clears the pending tick, as the final tick does, so the countdown cannot open a
                // second MainActivity.
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });
        // The worker thread only posts the first tick with a one-second delay; every later tick is
        // sent by the handler itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message mess = Message.obtain();
                mess.what = 1;
                countdownHandler.sendMessageDelayed(mess, 1000);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // 离开启动页后倒计时不再打开主界面
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
