/*
 * Walks start-up step by step and prints what it finds instead of asserting. The server runs for
 * the whole walk and is stopped in finally even when a step throws. The permission result is
 * delivered by hand, because Robolectric shows no dialog. The activity that LoadingActivity
 * started is then built from its recorded intent. The test fails only on an exception: for
 * instance, if no permission was requested, request is null and the print line throws.
 */
package com.prineza.ar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineza.ar.activity.LoadingActivity;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.network.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * Starts the app as its host does, under Robolectric, against the stand-in API server:
 * ArApplication from the manifest, LoadingActivity and its permission request, then
 * MainActivity; prints the texts that the main screen shows. Run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = StandInServer.start();
        try {
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // the splash timer, then the permission request
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
            System.out.println("Permission request " + request.requestCode + ": "
                    + String.join(", ", request.requestedPermissions));
            // The granted list is fixed here rather than taken from the request, so the printed
            // request shows whether the two agree.
            String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO};
            // Granting in the shadow application first makes later permission checks agree with
            // the result handed to the callback.
            shadowOf(loading.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            loading.onRequestPermissionsResult(request.requestCode, asked, granted);

            Intent next = shadowOf(loading).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // 150 rounds of idling plus 20 ms, about 3 seconds, give background replies time to
            // post back to the main looper.
            for (int i = 0; i < 150; i++) { // the visitor registration, update check and home data
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println(main.getClass().getSimpleName() + " shows:");
            printTexts(main.getWindow().getDecorView());
        } finally {
            StandInServer.stop(server);
        }
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so only text that is actually on
        // screen is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
