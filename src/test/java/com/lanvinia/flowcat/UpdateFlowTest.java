/*
 * Covers the splash and the update flow. The splash stores the server's announcement and the share
 * picture, counts down and can be skipped. On the main screen a newer server version makes
 * MainActivity request WRITE_EXTERNAL_STORAGE with request code 9; after a grant it shows the
 * update dialog, whose positive button queues a DownloadManager request and stores its id in the
 * shared preferences. A download-complete broadcast with that id and a successful status then
 * starts the package installer. On the next start, a finished download is offered only when its
 * archive's versionCode is higher than the installed one; otherwise the download is removed.
 */
package com.lanvinia.flowcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanvinia.flowcat.activity.MainActivity;
import com.lanvinia.flowcat.activity.SplashActivity;
import com.lanvinia.flowcat.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Start (splash) and the update: version check, storage permission, dialog, download, installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    /**
     * MIME type that the installer intent must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's DownloadManager shadow records every enqueued request, so the tests read
     * requests and their count from it.
     */
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    @Before
    public void setUp() {
        // The update tests need the backend to announce a newer version, and overlays must read as
        // allowed before MainActivity is built.
        AppHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);
        // FileProvider keeps its roots per process; each Robolectric test has its own directories
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Each call removes one intent from the application-level queue of started activities; it
     * returns null once the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks the view action, the APK type, the content URI built from the fileprovider authority,
     * the downloads root and the file name, and FLAG_ACTIVITY_NEW_TASK, which Android requires for
     * an activity started from outside an activity.
     */
    private void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK_TYPE, intent.getType());
        assertEquals("content://com.lanvinia.flowcat.fileprovider/downloads/cesumao.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Main screen until the server's newer version has the storage permission asked for. */
    private MainActivity mainAskingForStorage() {
        // The version check answers asynchronously, so the test polls until request code 9 has
        // been made, and that request must ask only for external storage.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHarness.waitFor(() -> shadowOf(main).getLastRequestedPermission().requestCode == 9));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        return main;
    }

    private static AlertDialog allowStorage(MainActivity main) {
        // The permission is granted in the shadow first, then the result is delivered by hand,
        // since Robolectric shows no system permission dialog.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，升级至最新版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void splashKeepsAnnouncementAndSharePictureAndSkipsToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The announcement arrives from the backend asynchronously and is stored under "gongao";
        // the share picture must be written to a non-empty file at sharePicPath.
        assertTrue(AppHarness.waitFor(() -> !DeviceUtils.getSharedPreferences().getString("gongao", "").isEmpty()));
        assertTrue(new File(SplashActivity.sharePicPath).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView skip = (TextView) splash.findViewById(R.id.tv_jishi);
        // One second into the countdown the skip label reads 2.
        assertEquals("2 跳过", skip.getText().toString());
        skip.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen shows the announcement stored by the splash.
        assertEquals(DeviceUtils.getSharedPreferences().getString("gongao", ""),
                ((TextView) main.findViewById(R.id.tv_gongao)).getText().toString());
    }

    @Test
    public void updateDownloadsTheServersApkAndTheReceiverOpensTheInstaller() {
        MainActivity main = mainAskingForStorage();
        allowStorage(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's work, which queues the download.
        shadowOf(Looper.getMainLooper()).idle();

        // The download id is stored under the key EXTRA_DOWNLOAD_ID; -1 means nothing was stored.
        long id = DeviceUtils.getSharedPreferences().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("http://203.0.113.10:8082/apk/com.lanvinia.flowcat.apk", shadowOf(request).getUri().toString());
        // Only the end of the destination path is checked, since the directory above Download
        // depends on the test run.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/cesumao.apk"));

        // Draining the queue leaves only intents started by the receiver, so the null check below
        // refers to the broadcasts alone.
        while (nextStarted() != null) {
            // the permission screens opened before
        }
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A completion for another id (id + 1) must start nothing.
        main.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        // The request is marked successful first; the same intent is reused, with putExtra
        // replacing the id by the stored one.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertInstaller(nextStarted());
    }

    @Test
    public void updateRefusedOrCancelledDownloadsNothing() {
        MainActivity main = mainAskingForStorage();
        // A denied result shows the missing-permission toast and no dialog; the grant afterwards
        // brings the dialog back.
        main.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有相应权限，请添加权限", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = allowStorage(main);
        // The negative button closes the dialog without queuing any download.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void nextStartOffersOnlyANewerDownloadedApk() {
        // Sets up what an earlier update run would leave behind: a successful download at the
        // expected file in the app's external Downloads directory, with its id stored in the
        // shared preferences.
        DownloadManager.Request done = new DownloadManager.Request(Uri.parse("http://203.0.113.10:8082/apk/com.lanvinia.flowcat.apk"))
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "cesumao.apk");
        long id = downloads.enqueue(done);
        shadowOf(done).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        DeviceUtils.getSharedPreferencesEditor().putLong(DownloadManager.EXTRA_DOWNLOAD_ID, id).commit();
        // The archive claims the app's own package with versionCode 2, which the next start treats
        // as newer; the later change to 1 is read as the installed version.
        PackageInfo apk = new PackageInfo();
        apk.packageName = app.getPackageName();
        apk.versionCode = 2;
        String path = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cesumao.apk").getPath();
        // the app hands the path on without its leading '/': a phone resolves it from its working directory '/'
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path.substring(1), apk);

        // Building the splash alone is enough for the stored download to be checked and the
        // installer started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertInstaller(nextStarted());
        // The offered download stays queued, while the one at the installed version is removed.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // the same version as installed: not offered, the download is removed
        apk.versionCode = 1;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(nextStarted());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }
}
