/*
 * Checks the two video encoders. The x264 test feeds three 64x48 RGB565 frames and records in one
 * list both the FrameWatcher's calls and the H.264 packets sent to the MediaOutput. Each packet is
 * logged with the NAL unit types found after its 3-byte start-code patterns. The MediaCodec test
 * registers an AVC encoder whose only colour format is NV12 and checks that MediaCodecVideoEncoder
 * configures it with that format.
 */
package cn.milalia.recorder.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import cn.milalia.recorder.FrameWatcher;
import cn.milalia.recorder.MediaOutput;

import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class X264EncoderTest {

	@Test
	public void configPacketComesOnceBeforeTheKeyPictureThenPictures() throws Throwable {
		final List<String> out = new ArrayList<String>();
		MediaOutput output = new MediaOutput() {
			@Override
			public void onVideo(ByteBuffer data, int size, long ptsUs, int flag) {
				// Each packet is logged as flag@pts, followed by the NAL types found.
				StringBuilder s = new StringBuilder(flag + "@" + ptsUs + ":");
				// the NAL unit types behind each start code
				for (int i = 0; i + 3 < size; i++) {
					// A 4-byte start code also matches here, one byte further on, so each unit is
					// counted once.
					if (data.get(i) == 0 && data.get(i + 1) == 0 && data.get(i + 2) == 1) {
						// The low 5 bits of the byte after the start code are the NAL unit type.
						s.append(' ').append(data.get(i + 3) & 0x1f);
					}
				}
				out.add(s.toString());
			}

			@Override
			public void onAudio(ByteBuffer data, int size, long ptsUs, int flag) {
			}
		};
		FrameWatcher watcher = new FrameWatcher() {
			@Override
			public void onEncode(ByteBuffer yuv, int size, YUVFormat format) {
				// Logs the raw frame's format and size: 64 * 48 * 3 / 2 = 4608 bytes of I420.
				out.add(format + " " + size);
			}

			@Override
			public void onOutput(ByteBuffer h264, int size, H264FrameType type) {
				out.add(type.toString());
			}
		};
		X264Encoder encoder = new X264Encoder();
		encoder.setSize(64, 48);
		encoder.setBitrate(200000);
		encoder.setFrameRate(10);
		encoder.setIFrameInterval(1);
		encoder.initialize();
		// One 64 * 48 * 2-byte RGB565 frame, all zero except the bytes set in the loop.
		ByteBuffer rgb = ByteBuffer.allocateDirect(64 * 48 * 2);
		for (int i = 0; i < 3; i++) {
			// One more byte goes to 0xff each frame, at 0, 100 and 200, so no two pictures are the
			// same.
			rgb.put(i * 100, (byte) 0xff);
			VideoEncoder.Frame frame = encoder.getInputFrame();
			// No rotation buffer is given.
			encoder.convertFrame(rgb, frame, 0, null);
			// Timestamps of 0, 100000 and 200000 µs, one every 0.1 s at 10 fps.
			encoder.encodeFrame(i * 100000L, frame, output, watcher);
		}
		encoder.release();
		// watcher and output in call order; "flag@pts: NAL types" per packet (7 SPS, 8 PPS, 5 IDR, 1 slice)
		assertEquals("[I420 4608, CONFIG, 2@0: 7 8, KEY, 1@0: 5, I420 4608, P, 0@100000: 1, "
				+ "I420 4608, P, 0@200000: 1]", out.toString());
	}

	@Test
	public void mediaCodecEncoderOpensTheProbedEncoderInItsColourFormat() throws Throwable {
		MobSDK.init(RuntimeEnvironment.getApplication());
		// the probe finds an NV12 (21) encoder by name; the stand-in opens another for the type alone
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("nv12.avc").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 48)).setIsEncoder(true)
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
		final List<Integer> configured = new ArrayList<Integer>();
		// Input and output buffers of 4608 bytes, one 64x48 4:2:0 frame; process leaves them
		// untouched.
		ShadowMediaCodec.addEncoder("nv12.avc", new ShadowMediaCodec.CodecConfig(4608, 4608,
				new ShadowMediaCodec.CodecConfig.Codec() {
					@Override
					public void process(ByteBuffer in, ByteBuffer out) {
					}

					@Override
					public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
						// Records the colour format from each configure call.
						configured.add(format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
					}
				}));
		// The probe finds the codec registered above.
		assertTrue(MediaCodecVideoEncoder.isSupported());
		MediaCodecVideoEncoder encoder = new MediaCodecVideoEncoder();
		encoder.setSize(64, 48);
		encoder.setBitrate(200000);
		encoder.setFrameRate(10);
		encoder.setIFrameInterval(1);
		encoder.initialize();
		encoder.release();
		// There is exactly one configure, using the NV12 format the probe found.
		assertEquals("[21]", configured.toString());
	}
}
