/*
 * Drives the SDK's update check from a running game in two cases. In the first, the backend has a
 * newer version, and the test follows the prompt through the download to the install intent. In
 * the second, the installed versionCode is raised so that nothing is newer. Both tests wait for
 * the login screen and pause past the SDK's repeat guard before calling checkUpdate on the game
 * activity.
 */
package com.dx.swzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.account2.LoginFragment;
import com.lanrenia.sdk.android.app.init.InitFragment;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.dialog.TipsDialog;
import com.lanrenia.sdk.local.LocalDownloadDao;
import com.lanrenia.sdk.util2.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's update check (AcehandSDK.checkUpdate) against the stand-in's newest version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            // Closing the login screen without logging in returns to the game, so the update check
            // runs with no user signed in.
            app.top().finish();
            app.waitUntil(() -> app.top() == app.main(), "the game");
            Thread.sleep(600); // the SDK ignores a call within 500 ms of login's
            AcehandSDK.getInstance().checkUpdate(app.main());
            app.waitFor(InitFragment.class);
            app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog, "the update prompt");
            // The prompt must show the newest version's notes exactly as sent, including the
            // newline between the two items.
            assertEquals("1. 新增周末礼包\n2. 修复已知问题",
                    ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.acehand_tv_tips)).getText().toString());
            // Confirming the prompt starts the download, and the install intent checked below only
            // appears once it finishes.
            ShadowDialog.getLatestDialog().findViewById(R.id.acehand_btn_positive).performClick();

            // The first intent recorded in otherIntents after the confirm is taken to be the
            // installer's.
            app.waitUntil(() -> !app.otherIntents.isEmpty(), "the installer");
            Intent install = app.otherIntents.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is handed over as a content URI from the app's FileProvider, checked by its
            // authority, rather than as a file path.
            assertEquals("com.lanrenia.tfppbgp.fileprovider", install.getData().getAuthority());
            // The backend's sendApk fills file_size bytes by repeating "TfppBgp " plus
            // version_name plus a newline. For 1.1 that line is 12 bytes, so 1024 bytes hold 85
            // full copies and 4 bytes more, and the file begins with one whole copy.
            File apk = new File(FileUtils.getDownloadDir(), "tfppbgp-1.1.apk");
            assertEquals(1024, apk.length());
            assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("TfppBgp 1.1\n"));
            // the finished download leaves no task behind
            assertTrue(LocalDownloadDao.getInstance(RuntimeEnvironment.getApplication()).getAllDownloadInfos().isEmpty());
        }
    }

    @Test
    public void theNewestVersionClosesTheScreenWithItsMessage() throws Exception {
        try (AppRun app = AppRun.start()) {
            app.waitFor(LoginFragment.class);
            // Changing the shadow's mutable PackageInfo changes the versionCode the app reads for
            // itself. At 2, the backend's updateVersion finds version <= current and answers ret
            // 26 instead of the version.
            PackageInfo installed = shadowOf(app.main().getPackageManager()).getInternalMutablePackageInfo(app.main().getPackageName());
            installed.versionCode = 2;
            Thread.sleep(600); // the SDK ignores a call within 500 ms of login's
            AcehandSDK.getInstance().checkUpdate(app.main());
            app.waitUntil(() -> "当前已是最新版本".equals(AppRun.toast()), "the message");
            // Besides the toast, the update screen must close by itself, with no click.
            app.waitUntil(() -> app.fragment(InitFragment.class) == null, "the screen closed");
        }
    }
}
