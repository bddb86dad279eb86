/*
 * Checks the in-app update flow when the backend offers version 12. The home screen shows a dialog
 * with the backend's description. Its OK button reports the update to the backend and queues a
 * DownloadManager download of the backend's downloadUrl. A finished download opens the APK for
 * install only when it is signed like the app. updateAndFinishDownload sets the offered version
 * through system properties and drives every step up to a finished download carrying a chosen
 * signature. The DeviceLikeRequest shadow makes Robolectric's download requests behave as on a
 * device for this app.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Every DownloadManager.Request in these tests goes through DeviceLikeRequest.
 */
@Config(shadows = UpdateCheckTest.DeviceLikeRequest.class)
public class UpdateCheckTest extends AppTestCase {

    /**
     * Robolectric's request as Android treats this app: a non-standard public folder is allowed (target
     * SDK 23, legacy storage), and an untitled download does not break the download cursor.
     */
    @Implements(DownloadManager.Request.class)
    public static class DeviceLikeRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The request being shadowed, returned so that callers can keep chaining setters.
         */
        @RealObject
        private DownloadManager.Request real;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Creates the public folder when it is missing, then places the file in it, as legacy
            // storage allows.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            assertTrue(dir.isDirectory() || dir.mkdirs());
            setDestinationFromBase(dir, subPath);
            return real;
        }

        @Override
        public CharSequence getTitle() {
            // An untitled request reports "" instead of null.
            return super.getTitle() == null ? "" : super.getTitle();
        }
    }

    /**
     * Installed as the app's own signature, so an archive signed the same way counts as the app's.
     */
    private static final Signature APP_SIGNATURE = new Signature("0a0b0c0d");

    /** Version 12 on the backend: dialog, OK, report, queued download, then a finished archive of this package. */
    private static HomeActivity updateAndFinishDownload(Signature archiveSignature) throws Exception {
        // The nanoTime suffix makes each run's description unique, so the dialog check cannot
        // match text from an earlier run.
        String description = "新版本说明 " + System.nanoTime();
        // setProperty returns the previous values, and the finally block puts them back.
        String oldVersion = System.setProperty("leji.latestVersion", "12");
        String oldDescription = System.setProperty("leji.updateDescription", description);
        try {
            JsonObject latest = post("api/appApk/latestApkVersion", "apkCode", "leji").getAsJsonObject("data");
            String stat = "stub/statUpdate?apkId=" + latest.get("apkId").getAsString();
            // The backend's update counter before OK; the click must raise it by exactly one.
            int reported = Integer.parseInt(get(stat).trim());
            // As on Android, public folders are in the external storage root (Robolectric keeps them apart).
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Gives the installed package a signature for the archive to be compared against.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                    new Signature[] {APP_SIGNATURE};
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.getContentView().getText().toString().contains(description));
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // OK must report the update, which raises the counter by one.
            waitUntil(() -> Integer.parseInt(get(stat).trim()) == reported + 1);

            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor queued = manager.query(new DownloadManager.Query());
            // The first queued download is the update, and its URI must be the backend's
            // downloadUrl.
            assertTrue(queued.moveToFirst());
            long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            assertEquals(latest.get("downloadUrl").getAsString(), shadowOf(request).getUri().toString());

            PackageInfo archive = new PackageInfo();
            archive.packageName = activity.getPackageName();
            archive.signatures = new Signature[] {archiveSignature};
            // The archive at the download's destination reads as this package with the given
            // signature.
            shadowOf(activity.getPackageManager()).setPackageArchiveInfo(shadowOf(request).getDestination().getPath(), archive);
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The status becomes successful, and a change on this download's URI tells observers
            // that it finished.
            activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
            return activity;
        } finally {
            restore("leji.latestVersion", oldVersion);
            restore("leji.updateDescription", oldDescription);
        }
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Dialog with the backend's text; OK reports, downloads, and opens the app's own APK for install. */
    @Test
    public void updateReportsDownloadsAndInstallsOwnApk() throws Exception {
        HomeActivity activity = updateAndFinishDownload(APP_SIGNATURE);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent views the downloaded APK saved as Leji/Leji.apk.
        assertTrue(install.getData().getPath().endsWith("/Leji/Leji.apk"));
    }

    /** An APK of this package not signed like the app is refused. */
    @Test
    public void apkSignedByOthersIsRefused() throws Exception {
        HomeActivity activity = updateAndFinishDownload(new Signature("0e0e0e0e"));
        // A foreign signature means no install activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
