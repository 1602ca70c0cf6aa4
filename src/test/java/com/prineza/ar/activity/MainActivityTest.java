/*
 * Starts MainActivity under Robolectric and checks what start-up leaves in PreferenceUtils and on
 * screen: a visitor's token, nickname, id and UUID, then an update dialog whose form follows the
 * installed version. The installed version is set through the package manager's shadow before each
 * start, and dialogs are found as ShadowDialog's latest one. Accepting the update leads to the APK
 * download, the unknown-sources settings and the FileProvider install intent. The AR tab's
 * permission request and the errors shown when the API cannot be reached are checked too, the last
 * test putting the base URL back in finally.
 */
package com.prineza.ar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.network.StandInServer;
import com.prineza.ar.util.AppUtils;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's start: visitor registration and the update check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest extends OnServer {

    /**
     * The update notes the server sends with release 1.1.0, shown as the dialog message.
     */
    private static final String CONTENT = "Stand-in release 1.1.0: faster scanning, new models.";

    /**
     * Changes versionName in the package manager's own stored PackageInfo, so the app reads the
     * new version the next time it asks.
     */
    private static void setVersion(String versionName) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = versionName;
    }

    private static Dialog waitForDialog() {
        // Waits until a dialog exists and is showing, since the update check answers after the
        // screen is up.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once the home list has data, so the list request has been answered by then.
     */
    private static MainActivity startAndLoad() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.home_list_view);
        await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() > 0);
        return main;
    }

    @Test
    public void startRegistersTheVisitorAndDownloadsTheUpdate() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Registration has finished once a token is stored.
        await(() -> !PreferenceUtils.getUserToken(main).isEmpty());
        assertTrue(PreferenceUtils.getUserNick(main).matches("Visitor\\d+"));
        assertFalse(PreferenceUtils.getUserId(main).isEmpty());
        assertFalse(PreferenceUtils.getRegister(main));
        assertFalse(PreferenceUtils.getUUID(main).isEmpty());

        // 1.1.0 is newer than 1.0.0 and not forced: a dialog that may be cancelled
        Dialog dialog = waitForDialog();
        assertEquals(CONTENT, text(dialog, R.id.widget_dialog_message));
        // A visible cancel button marks the update as optional.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.widget_dialog_cancel).getVisibility());
        assertEquals(main.getString(R.string.down_update), text(dialog, R.id.widget_dialog_sure));
        dialog.findViewById(R.id.widget_dialog_sure).performClick();

        // the download, then the install step: first the unknown-sources setting
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(AppUtils.REQUEST_UNKNOWN_SOURCES, settings.requestCode);
        // The APK is saved under the root path as 110.apk, the digits of version 1.1.0.
        File apk = new File(FileUtils.getRootPath(main) + "110.apk");
        // Byte-for-byte equality with the server's file shows nothing was cut or altered.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/apiserver/files/app-1.1.0.apk")),
                Files.readAllBytes(apk.toPath()));

        // allowed in the settings: the installer opens on the APK through the FileProvider
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // receiveResult hands the settings result to the activity as coming back from the settings
        // screen would, after installs were allowed above.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.MAIN_INSTALL, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The data URI goes through the app's FileProvider authority, and read permission is
        // granted so the installer can open the file.
        assertEquals("com.prineza.ar.fileprovider", install.intent.getData().getAuthority());
        assertTrue(install.intent.getData().getPath().endsWith("/110.apk"));
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateDialogFollowsTheVersions() throws Exception {
        // the app is current and holds a token: no registration, no dialog
        setVersion("1.1.0");
        // With a token already stored, start-up must not register again, so the token stays
        // unchanged.
        PreferenceUtils.setUserToken(RuntimeEnvironment.getApplication(), "kept-token");
        startAndLoad();
        long end = System.currentTimeMillis() + 1000; // the check's answer has come by then
        await(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("kept-token", PreferenceUtils.getUserToken(RuntimeEnvironment.getApplication()));

        // below the minimum version: the download can't be refused
        setVersion("0.9.0");
        // 0.9.0 is below the minimum, so the dialog comes without a cancel button and can't be
        // dismissed by the user.
        startAndLoad();
        Dialog forced = waitForDialog();
        assertEquals(CONTENT, text(forced, R.id.widget_dialog_message));
        assertEquals(View.GONE, forced.findViewById(R.id.widget_dialog_cancel).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        // Dismissed here so that the dialog of the next start can be told apart from this one.
        forced.dismiss();

        // the APK is already here: the install is offered, and again when the settings return refused
        File apk = new File(FileUtils.getRootPath(RuntimeEnvironment.getApplication()) + "110.apk");
        // Only the file's presence matters for this check, so a single byte is written.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The new dialog is the latest one that is not the forced dialog.
        await(() -> ShadowDialog.getLatestDialog() != forced && ShadowDialog.getLatestDialog() != null);
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_app_low), text(install, R.id.widget_dialog_message));
        assertEquals(main.getString(R.string.install), text(install, R.id.widget_dialog_sure));
        // Installs are not allowed, so the click goes to the unknown-sources settings first.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);
        install.findViewById(R.id.widget_dialog_sure).performClick();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppUtils.REQUEST_UNKNOWN_SOURCES, settings.requestCode);
        // RESULT_CANCELED stands for coming back without allowing installs; the install dialog
        // must then be offered again.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        await(() -> ShadowDialog.getLatestDialog() != install);
        assertEquals(main.getString(R.string.update_app_low),
                text(ShadowDialog.getLatestDialog(), R.id.widget_dialog_message));
    }

    @Test
    public void theArTabFirstAsksForTheCameraThroughTheSystem() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.navbar_ar).performClick();
        // The tap leads to a system permission request, recognised by its request code.
        assertEquals(1101, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void unreachableApiShowsItsErrors() throws Exception {
        // Every API call goes to a path under the server that does not serve them, so start-up's
        // requests fail.
        StandInServer.useBaseUrl(server.baseUrl() + "gone/");
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // A toast reports the failure, and no token is stored.
            await(() -> ShadowToast.getLatestToast() != null);
            assertTrue(PreferenceUtils.getUserToken(main).isEmpty());
            // The no-data view is added only after the list request fails, so it is awaited until
            // it exists.
            await(() -> main.findViewById(R.id.home_no_data_hit) != null);
            assertEquals(main.getString(R.string.get_data_error),
                    ((TextView) main.findViewById(R.id.home_no_data_hit)).getText().toString());

            // with the API back, a tap on the error reloads the list
            StandInServer.useBaseUrl(server.baseUrl());
            ((View) main.findViewById(R.id.home_no_data_hit).getParent()).performClick();
            // Tapping the error's parent view retried the list load, now against the restored URL.
            RecyclerView list = main.findViewById(R.id.home_list_view);
            await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() > 0);
        } finally {
            // Put back in finally so a failing assertion can't leave the bad URL for other tests.
            StandInServer.useBaseUrl(server.baseUrl());
        }
    }
}
