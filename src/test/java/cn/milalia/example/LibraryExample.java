package cn.milalia.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import cn.milalia.core.biz.BitrateHelper;
import cn.milalia.core.gui.OrientationActivity;
import cn.milalia.core.gui.UiHelper;
import cn.milalia.recorder.Recorder;
import cn.milalia.uploader.biz.VideoUploader;
import cn.milalia.uploader.uploadvideo.UploadVideoUtils;

import com.mob.MobSDK;
import com.mob.tools.FakeActivity;
import com.mob.tools.PageHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * A short run of the cn.milalia library under Robolectric, printing each result.
 * Run: mvn -B test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-xxhdpi")
public class LibraryExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);

		// sizes: design dp to px on a 1080x1920 screen, portrait then landscape
		System.out.println("scaleDp(10) portrait = " + UiHelper.scaleDp(10));
		OrientationActivity.setOrientation(2);
		System.out.println("scaleDp(10) landscape = " + UiHelper.scaleDp(10));
		System.out.println("scaleDp(10, false) = " + UiHelper.scaleDp(10, false));
		OrientationActivity.setOrientation(1);

		// blurred background from a 400x300 picture, left half white, right half blue
		int[] px = new int[400 * 300];
		for (int i = 0; i < px.length; i++) {
			px[i] = i % 400 < 200 ? 0xFFFFFFFF : 0xFF2040C0;
		}
		Bitmap picture = Bitmap.createBitmap(px, 400, 300, Bitmap.Config.ARGB_8888);
		BitmapDrawable bg = UiHelper.blurBackground(picture);
		Bitmap blurred = bg.getBitmap();
		System.out.println("blurBackground: " + blurred.getWidth() + "x" + blurred.getHeight()
				+ ", centre pixel " + Integer.toHexString(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2)));
		Bitmap black = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		black.eraseColor(0xFF000000);
		System.out.println("blurBackground(all black) = " + UiHelper.blurBackground(black));

		// progress dialog with a message
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = UiHelper.createProgressDialog(activity);
		dialog.show();
		UiHelper.setDialogMessage(dialog, "上传中...");
		System.out.println("progress dialog showing=" + dialog.isShowing() + ", message: "
				+ ((TextView) dialog.findViewById(2)).getText());
		dialog.dismiss();

		// bitrates and hex
		System.out.println("getBitrate(1280x720, MEDIUN) = " + BitrateHelper.getBitrate(
				Recorder.LevelMaxFrameSize.LEVEL_1280_720, Recorder.LevelVideoQuality.LEVEL_MEDIUN));
		System.out.println("getBitrate(320x240, SUPER_LOW) = " + BitrateHelper.getBitrate(
				Recorder.LevelMaxFrameSize.LEVEL_320_240, Recorder.LevelVideoQuality.LEVEL_SUPER_LOW));
		System.out.println("bytesToHex = " + BitrateHelper.bytesToHex(new byte[] {0x0a, (byte) 0xff, 0x3c}));

		// an OrientationActivity page shown through FakeActivity, landscape
		OrientationActivity.setOrientation(2);
		final OrientationActivity page = new OrientationActivity() {
			@Override
			protected void onLandscape() {
				System.out.println("page onLandscape in " + getContext().getClass().getSimpleName());
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("closed", "landscape page");
				setResult(res);
			}
		};
		page.showForResult(app, null, new FakeActivity() {
			@Override
			public void onResult(HashMap<String, Object> data) {
				System.out.println("page result: " + data);
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		Activity host = Robolectric.buildActivity(PageHostActivity.class, started).setup().get();
		System.out.println("host requested orientation = " + host.getRequestedOrientation()
				+ " (landscape is 0)");
		page.finish();
		OrientationActivity.setOrientation(0);

		// upload to the stand-in server, then the share page. The file is a small stand-in that
		// this example writes, until issue 10's encoding makes a real .mp4 here.
		ApiServer server = ApiServer.start(0);
		System.setProperty(VideoUploader.UPLOAD_URL_PROPERTY, server.baseUrl() + "milalia/upload");
		File clip = new File(app.getCacheDir(), "example-clip.mp4");
		byte[] bytes = new byte[64 * 1024];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		FileOutputStream out = new FileOutputStream(clip);
		out.write(bytes);
		out.close();
		final UploadVideoUtils.Result[] answer = new UploadVideoUtils.Result[1];
		UploadVideoUtils.setUploadLinstener(new UploadVideoUtils.UploadLinstener() {
			@Override
			public void onResultOk(UploadVideoUtils.Result result) {
				System.out.println("upload done: vid=" + result.vid + " mp4url=" + result.mp4url);
				answer[0] = result;
			}

			@Override
			public void onResultProgress(int progress) {
				System.out.print("upload " + progress + "% ");
			}
		});
		System.out.println("uploading " + clip.length() + " bytes of " + clip.getName());
		UploadVideoUtils.upload(clip.getPath(), app, false);
		for (int i = 0; i < 400 && answer[0] == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		long videoId = VideoUploader.findVideoInfo(clip.getPath()).getVideoId();
		UploadVideoUtils.shareVideo(videoId, new Runnable() {
			@Override
			public void run() {
				System.out.println("share page closed: onClosed ran");
			}
		});
		Activity share = Robolectric.buildActivity(PageHostActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ViewGroup sharePage = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < sharePage.getChildCount(); i++) {
			System.out.println("share page: " + ((TextView) sharePage.getChildAt(i)).getText());
		}
		sharePage.getChildAt(2).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		System.out.println("share sheet text: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
		sharePage.getChildAt(3).performClick();
		server.stop();
	}
}
