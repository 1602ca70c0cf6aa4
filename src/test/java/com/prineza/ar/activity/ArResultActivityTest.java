/*
 * Checks ArResultActivity for a video result and a picture result: preview, saving to the public
 * Pictures folder and the media store, the share popup and its dialog, and the back button. Each
 * test copies a sample from stubs/apiserver/files into the app's files folder and opens the screen
 * with the FILE_TYPE and FILE_NAME extras. The save button's clickable state tracks the outcome:
 * it stays clickable after a failed save and turns off after a successful one. Storage permission
 * is granted through the shadow application before a save is expected to succeed; without it, the
 * picture test sees a dialog instead.
 */
package com.prineza.ar.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.prineza.ar.OnServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.prineza.ar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ArResultActivityTest {

    @Test
    public void aRecordedVideoIsPreviewedSavedAndSharedToWeChat() throws Exception {
        File clip = result("shot.mp4", "stubs/apiserver/files/clip.mp4");
        ArResultActivity screen = open(clip, ArResultActivity.RESULT_VIDEO);
        VideoView video = screen.findViewById(R.id.ar_result_video_view);
        View play = screen.findViewById(R.id.ar_result_video_play);
        // Before play only the play button shows; the click reveals the VideoView and hands it the
        // clip's path.
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        play.performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        View save = screen.findViewById(R.id.ar_result_save);
        save.performClick();
        // The saved copy keeps the result's file name: shot.mp4 in the Pictures folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.mp4");
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath()));
        // The first insert must be a video row that points at the saved file's absolute path.
        ShadowContentResolver.InsertStatement row = shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(saved.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        assertFalse(save.isClickable());
        // await idles the looper until the success toast is the latest one.
        await(() -> screen.getString(R.string.save_res_success).equals(ShadowToast.getTextOfLatestToast()));

        share(screen, R.id.share_wechat_view);
        Intent weChat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://"), weChat.getData());
    }

    @Test
    public void aVideoThatCannotBeWrittenIsNotShownSaved() throws Exception {
        ArResultActivity screen = open(result("shot.mp4", "stubs/apiserver/files/clip.mp4"), ArResultActivity.RESULT_VIDEO);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A directory already holding the target name makes writing the copy fail, so no row is
        // inserted and the button stays clickable.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.mp4").mkdir()); // the name is taken
        View save = screen.findViewById(R.id.ar_result_save);
        save.performClick();
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(save.isClickable());
        await(() -> screen.getString(R.string.save_res_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVideoSharedToQqIsSavedFirst() throws Exception {
        ArResultActivity screen = open(result("shot.mp4", "stubs/apiserver/files/clip.mp4"), ArResultActivity.RESULT_VIDEO);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The package must be installed and have a launcher entry before the share can start it.
        installQq();
        share(screen, R.id.share_qq_view);
        // Exactly one insert shows that the video was saved before the share went out.
        assertEquals(1, shadowOf(screen.getContentResolver()).getInsertStatements().size());
        assertEquals("com.tencent.mobileqq", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPictureIsShownSavedOnlyWithStorageAndBackDropsIt() throws Exception {
        File shot = result("shot.png", "stubs/apiserver/files/ar-301.png");
        ArResultActivity screen = open(shot, ArResultActivity.RESULT_PIC);
        ImageView picture = screen.findViewById(R.id.ar_result_picture_view);
        // The picture is loaded after setup, so the test waits for a drawable to appear.
        await(() -> picture.getDrawable() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.ar_result_video_view).getVisibility());
        View save = screen.findViewById(R.id.ar_result_save);
        save.performClick();
        // Without the permission, the click only opens this dialog: nothing is inserted and the
        // button stays clickable.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the ask for storage
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(save.isClickable());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        save.performClick(); // the gallery can't take the copy
        await(() -> screen.getString(R.string.save_res_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(save.isClickable());
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The test expects this third save's copy at the images URI with id 2 and registers a
        // stream there to receive it.
        shadowOf(screen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), copy);
        save.performClick();
        assertTrue(copy.size() > 0);
        // Index 1: the failed attempt before also left an insert statement, at index 0.
        ShadowContentResolver.InsertStatement row = shadowOf(screen.getContentResolver()).getInsertStatements().get(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The display name keeps a leading slash: /shot.png.
        assertEquals("/shot.png", row.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertFalse(save.isClickable());
        await(() -> screen.getString(R.string.save_res_success).equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.ar_result_back).performClick();
        assertTrue(screen.isFinishing());
        // Back both finishes the screen and deletes the result file.
        assertFalse(shot.exists());
    }

    /** The popup's target, then the dialog's share button. */
    private static void share(ArResultActivity screen, int target) {
        screen.findViewById(R.id.ar_result_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking a target closes the popup; the dialog that follows is then confirmed with its
        // share button.
        popup.getContentView().findViewById(target).performClick();
        assertFalse(popup.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_share_dialog_share).performClick();
    }

    private static void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // A launcher intent restricted to the package resolves to this activity, so a launch
        // lookup for the package finds it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.packageName);
        ActivityInfo main = new ActivityInfo();
        main.packageName = qq.packageName;
        main.name = "com.tencent.mobileqq.activity.SplashActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, resolve(main));
    }

    private static android.content.pm.ResolveInfo resolve(ActivityInfo info) {
        android.content.pm.ResolveInfo r = new android.content.pm.ResolveInfo();
        r.activityInfo = info;
        return r;
    }

    /** A result as the Unity scene leaves it, then the screen started as UnityArActivity.startResult does. */
    private static File result(String name, String from) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Files.copy throws if the name already exists in the files folder.
        Files.copy(Paths.get(from), file.toPath());
        return file;
    }

    private static ArResultActivity open(File file, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArResultActivity.class)
                .putExtra("FILE_TYPE", type).putExtra("FILE_NAME", file.getPath());
        return Robolectric.buildActivity(ArResultActivity.class, intent).setup().get();
    }
}
