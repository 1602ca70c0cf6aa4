/*
 * Runs the cn.milalia library end to end under Robolectric on a 1080x1920 screen and prints what
 * each step gives. The steps cover UiHelper sizing, blur and the progress dialog, then
 * BitrateHelper bitrates and hex, then an OrientationActivity page shown through a
 * PageHostActivity. After that it encodes two clips with x264 and the AAC pipeline into Mp4Muxer,
 * uploads the first clip to a local ApiServer, and opens the share page for it. Robolectric only
 * records started activities, so each one is taken from the application's shadow with
 * getNextStartedActivity and built by hand. Static state that a step reads, the orientation and
 * the upload URL property, is set just before that step.
 */
package cn.milalia.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import cn.milalia.core.biz.BitrateHelper;
import cn.milalia.core.biz.EncoderSettings;
import cn.milalia.core.gui.OrientationActivity;
import cn.milalia.core.gui.UiHelper;
import cn.milalia.recorder.Recorder;
import cn.milalia.recorder.media.AacEncoder;
import cn.milalia.recorder.media.AudioPipeline;
import cn.milalia.recorder.media.MediaCodecVideoEncoder;
import cn.milalia.recorder.media.Mp4Muxer;
import cn.milalia.recorder.media.VideoEncoder;
import cn.milalia.recorder.media.X264Encoder;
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
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
	public void run() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		// MobSDK is given the application before any library call below.
		MobSDK.init(app);

		// sizes: design dp to px on a 1080x1920 screen, portrait then landscape
		System.out.println("scaleDp(10) portrait = " + UiHelper.scaleDp(10));
		// The orientation is static on OrientationActivity, and scaleDp reads it, so the same call
		// gives the landscape figure.
		OrientationActivity.setOrientation(2);
		System.out.println("scaleDp(10) landscape = " + UiHelper.scaleDp(10));
		System.out.println("scaleDp(10, false) = " + UiHelper.scaleDp(10, false));
		// The orientation is set back before the next steps; the page step sets it again later.
		OrientationActivity.setOrientation(1);

		// blurred background from a 400x300 picture, left half white, right half blue
		int[] px = new int[400 * 300];
		for (int i = 0; i < px.length; i++) {
			// Pixels in the first 200 columns of each 400-pixel row are white and the rest are an
			// opaque blue. The crop is taken around the middle, so the centre of the result lies
			// near the white-blue edge.
			px[i] = i % 400 < 200 ? Color.WHITE : 0xFF2040C0;
		}
		Bitmap picture = Bitmap.createBitmap(px, 400, 300, Bitmap.Config.ARGB_8888);
		// This picture is not all black, so the result is not null, unlike the black one below,
		// and getBitmap can be called directly.
		Bitmap blurred = UiHelper.blurBackground(picture).getBitmap();
		System.out.println("blurBackground: " + blurred.getWidth() + "x" + blurred.getHeight()
				+ ", centre pixel " + Integer.toHexString(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2)));
		Bitmap black = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		System.out.println("blurBackground(all black) = " + UiHelper.blurBackground(black));

		// progress dialog with a message
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is shown and then given its message; the text is read from the view with id
		// 2, as in UiHelperTest.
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
		// Three bytes, one of them negative as a signed Java byte.
		System.out.println("bytesToHex = " + BitrateHelper.bytesToHex(new byte[] {0x0a, (byte) 0xff, 0x3c}));

		// an OrientationActivity page shown through FakeActivity, landscape
		OrientationActivity.setOrientation(2);
		// Overrides onLandscape to print the class of its context and hand a one-entry map to
		// setResult.
		final OrientationActivity page = new OrientationActivity() {
			@Override
			protected void onLandscape() {
				System.out.println("page onLandscape in " + getContext().getClass().getSimpleName());
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("closed", "landscape page");
				setResult(res);
			}
		};
		// showForResult only asks the application to start an activity; under Robolectric nothing
		// is created until the recorded intent is taken and built below.
		page.showForResult(app, null, new FakeActivity() {
			@Override
			public void onResult(HashMap<String, Object> data) {
				System.out.println("page result: " + data);
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		// Building the host from the recorded intent creates the page; its requested orientation
		// is printed, and ActivityInfo's landscape constant is 0.
		Activity host = Robolectric.buildActivity(PageHostActivity.class, started).setup().get();
		System.out.println("host requested orientation = " + host.getRequestedOrientation()
				+ " (landscape is 0)");
		// The page is closed, then the static orientation is put back to 0.
		page.finish();
		OrientationActivity.setOrientation(0);

		// encoding: the host has no MediaCodec encoders, so the probes say no and x264 and the
		// software AAC encoder do the work
		System.out.println("MediaCodecVideoEncoder.isSupported() = " + probe(MediaCodecVideoEncoder.class)
				+ ", colour format " + EncoderSettings.getInstance().getVideoColorFormat());
		System.out.println("AacEncoder.isSupported() = " + probe(AacEncoder.class));
		// The first clip is RGB565 and 320x240, and only it is uploaded; the second, RGBA,
		// exercises the rotated path.
		File clip = encodeClip(app, "example-clip.mp4", false);
		encodeClip(app, "example-portrait.mp4", true);

		// upload the first clip to the stand-in server, then the share page
		ApiServer server = ApiServer.start(0);
		// The upload address is passed through this system property, built from the server's own
		// baseUrl.
		System.setProperty(VideoUploader.UPLOAD_URL_PROPERTY, server.baseUrl() + "milalia/upload");
		// A one-element array lets the anonymous listener hand the result back to this method; it
		// stays null until onResultOk runs.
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
		// upload returns before the work is done. The loop waits at most 400 x 25 ms = 10 s and
		// idles the main looper each time, so callbacks posted to it run.
		UploadVideoUtils.upload(clip.getPath(), app, false);
		for (int i = 0; i < 400 && answer[0] == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// The video id is looked up by the clip's local path and used to open its share page.
		long videoId = VideoUploader.findVideoInfo(clip.getPath()).getVideoId();
		UploadVideoUtils.shareVideo(videoId, new Runnable() {
			@Override
			public void run() {
				System.out.println("share page closed: onClosed ran");
			}
		});
		// shareVideo starts a PageHostActivity through the application, so its intent is taken
		// from the shadow and built in the same way as the earlier page.
		Activity share = Robolectric.buildActivity(PageHostActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The page's root is the first child of the content frame; each of its children is cast to
		// TextView when printed, so a child of another type would throw.
		ViewGroup sharePage = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < sharePage.getChildCount(); i++) {
			System.out.println("share page: " + ((TextView) sharePage.getChildAt(i)).getText());
		}
		// Clicking the third child starts a chooser from the share activity; the text to share is
		// in the intent that the chooser wraps as EXTRA_INTENT.
		sharePage.getChildAt(2).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		System.out.println("share sheet text: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
		// The fourth child is clicked last, before the server stops; the Runnable given to
		// shareVideo prints when the page closes.
		sharePage.getChildAt(3).performClick();
		server.stop();
	}

	/**
	 * Calls an encoder class's static isSupported by reflection, opening access first so the call
	 * works from this other package even if the method is not public.
	 */
	private static boolean probe(Class<?> encoder) throws Exception {
		Method isSupported = encoder.getDeclaredMethod("isSupported");
		isSupported.setAccessible(true);
		return (Boolean) isSupported.invoke(null);
	}

	/**
	 * Two seconds of made-up 320x240 frames (a white square moving over a red-to-blue ramp) and a
	 * 440 Hz tone, through X264Encoder and AudioPipeline into an Mp4Muxer file, paced in real time
	 * so both clocks agree. RGB565 frames come bottom-up (flip); RGBA ones are turned into a
	 * 240x320 portrait video (rotation). Prints each packet as flag:size (2 config, 1 key, 0 other).
	 */
	private static File encodeClip(Application app, String name, boolean rgba) throws Throwable {
		// RGBA clips come out as 240x320 after rotation and RGB565 ones as 320x240; the source
		// drawn below is always 320x240.
		final int fps = 15, w = rgba ? 240 : 320, h = rgba ? 320 : 240;
		final StringBuilder video = new StringBuilder(), audio = new StringBuilder();
		// A one-element array so the anonymous muxer can add to it. Config packets (flag 2) are
		// left out, so the total can be set against the file size printed at the end.
		final long[] sampleBytes = new long[1];
		File file = new File(app.getCacheDir(), name);
		// The subclass only records each packet and the audio encoder's name, then passes
		// everything to Mp4Muxer unchanged.
		Mp4Muxer muxer = new Mp4Muxer(file.getPath(), w, h) {
			@Override
			public void setAudioEncoderName(String encoderName) {
				audio.append(" (").append(encoderName).append(")");
				super.setAudioEncoderName(encoderName);
			}

			@Override
			public synchronized void onVideo(ByteBuffer data, int size, long ptsUs, int flag) {
				video.append(' ').append(flag).append(':').append(size);
				sampleBytes[0] += flag == 2 ? 0 : size;
				super.onVideo(data, size, ptsUs, flag);
			}

			@Override
			public synchronized void onAudio(ByteBuffer data, int size, long ptsUs, int flag) {
				audio.append(' ').append(flag).append(':').append(size);
				sampleBytes[0] += flag == 2 ? 0 : size;
				super.onAudio(data, size, ptsUs, flag);
			}
		};
		X264Encoder encoder = new X264Encoder();
		encoder.setSize(w, h);
		encoder.setFrameRate(fps);
		// Both runs use the 320x240 bitrate, including the rotated 240x320 clip, which has the
		// same pixel count.
		encoder.setBitrate(BitrateHelper.getBitrate(Recorder.LevelMaxFrameSize.LEVEL_320_240,
				Recorder.LevelVideoQuality.LEVEL_MEDIUN));
		encoder.setIFrameInterval(1);
		if (rgba) {
			encoder.rotate();
		} else {
			encoder.flip();
		}
		// Size, frame rate, bitrate, key interval and flip or rotate are all set before
		// initialize.
		encoder.initialize();
		// The pipeline takes 44.1 kHz mono 16-bit PCM and sends its AAC packets to the same muxer
		// as the video.
		AudioPipeline pipeline = new AudioPipeline(new Recorder());
		pipeline.setSampleRate(44100);
		pipeline.setChannels(1);
		pipeline.start(muxer);

		int bpp = rgba ? 4 : 2;
		// The source stays 320x240 whatever w and h are; little-endian order fixes the byte layout
		// that putInt and putShort write below.
		ByteBuffer src = ByteBuffer.allocateDirect(320 * 240 * bpp).order(ByteOrder.LITTLE_ENDIAN);
		// Scratch space for the rotated picture, w * h * 3 / 2 = 240 * 320 * 1.5 = 115200 bytes;
		// it is null when not rotating.
		ByteBuffer rotation = rgba ? ByteBuffer.allocateDirect(w * h * 3 / 2) : null;
		// The first 100 bytes stay unused and are skipped through the start offset. The rest holds
		// one frame's audio: 2 * 44100 / 15 = 5880 bytes, or 2940 samples.
		byte[] pcm = new byte[100 + 2 * 44100 / fps];
		long start = System.nanoTime();
		for (int i = 0; i < 2 * fps; i++) {
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 320; x++) {
					// The 64x64 white square moves 8 px right each frame, from x = 0 at frame 0 to
					// x = 232 at frame 29.
					boolean square = x >= i * 8 && x < i * 8 + 64 && y >= 88 && y < 152;
					// Outside the square, red falls and blue rises across x: x = 0 is pure red and
					// x = 319 is pure blue.
					int r = square ? 255 : 255 - x * 255 / 319, g = square ? 255 : 0, b = square ? 255 : x * 255 / 319;
					// RGB565 rows are stored bottom-up (source row 239 - y) and RGBA rows
					// top-down.
					int at = ((rgba ? y : 239 - y) * 320 + x) * bpp;
					if (rgba) {
						// A little-endian int with r in its low byte puts the bytes in memory as
						// R, G, B, A.
						src.putInt(at, 0xff000000 | b << 16 | g << 8 | r);
					} else {
						// RGB565 puts 5 bits of red at the top, then 6 of green and 5 of blue,
						// stored little-endian.
						src.putShort(at, (short) ((r >> 3) << 11 | (g >> 2) << 5 | b >> 3));
					}
				}
			}
			VideoEncoder.Frame frame = encoder.getInputFrame();
			// The stride is one source row in bytes: 640 for RGB565 or 1280 for RGBA.
			encoder.convertFrame(src, frame, 320 * bpp, rotation);
			// The timestamp in microseconds comes from the frame index, so frame 15 is at 1000000.
			encoder.encodeFrame(i * 1000000L / fps, frame, muxer, null);
			// this frame's share of the tone, from offset 100 of the array
			for (int k = 0; k < (pcm.length - 100) / 2; k++) {
				// The sample index runs on across frames as i * 2940 + k, so the tone has no break
				// between writes.
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i * (pcm.length - 100) / 2 + k) / 44100));
				pcm[100 + 2 * k] = (byte) v;
				pcm[101 + 2 * k] = (byte) (v >> 8);
			}
			// The last two arguments are a start and an exclusive end, not a count: bytes 100 up
			// to pcm.length are written.
			pipeline.writeAudio(pcm, 100, pcm.length);
			// Sleeps until frame i + 1 is due, at start + (i + 1) / 15 s, converted to ms; if
			// encoding runs late the wait is 0.
			Thread.sleep(Math.max(0, (start + (i + 1) * 1000000000L / fps - System.nanoTime()) / 1000000));
		}
		// The order is video encoder, then audio pipeline, then the muxer that both of them feed.
		encoder.release();
		pipeline.stop();
		muxer.stop();
		System.out.println(name + " (" + (rgba ? "RGBA, rotated" : "RGB565, flipped") + ", " + w + "x" + h + ")");
		System.out.println("  H.264 packets:" + video);
		System.out.println("  AAC packets" + audio);
		System.out.println("  file " + file.length() + " bytes; samples handed to MediaMuxer " + sampleBytes[0]
				+ " bytes (Robolectric's MediaMuxer writes the samples without MP4 boxes)");
		return file;
	}
}
