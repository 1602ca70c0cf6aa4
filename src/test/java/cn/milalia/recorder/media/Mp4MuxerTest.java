/*
 * Checks what Mp4Muxer passes to MediaMuxer by shadowing MediaMuxer's native addTrack and
 * writeSampleData. Each call is logged as text into two static lists that are cleared before every
 * test. A video config packet is split at its start codes into csd-0 and csd-1, and the AAC config
 * becomes the audio track's csd-0. No track or sample is written until both tracks are known, or
 * until stop when no audio arrived.
 */
package cn.milalia.recorder.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMuxer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Robolectric's MediaMuxer writes the samples' bytes one after another, with no MP4 boxes, so
 * these tests check what Mp4Muxer hands MediaMuxer: track formats and samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = Mp4MuxerTest.RecordingMuxer.class)
public class Mp4MuxerTest {
	/**
	 * Static because the shadow methods are static; each entry is either a track's format or a
	 * sample, in call order.
	 */
	static final List<String> calls = new ArrayList<String>();
	static final List<Long> times = new ArrayList<Long>();

	@Before
	public void clear() {
		calls.clear();
		times.clear();
	}

	@Implements(MediaMuxer.class)
	public static class RecordingMuxer extends ShadowMediaMuxer {
		@Implementation
		protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
			// TreeMap sorts the keys so the logged format has a fixed order; ByteBuffer values are
			// shown as hex of their remaining bytes.
			TreeMap<String, String> format = new TreeMap<String, String>();
			for (int i = 0; i < keys.length; i++) {
				format.put(keys[i], values[i] instanceof ByteBuffer ? hex((ByteBuffer) values[i], 0,
						((ByteBuffer) values[i]).remaining()) : String.valueOf(values[i]));
			}
			calls.add("track " + format);
			// After logging, the call goes on to ShadowMediaMuxer, so tracks are still added and
			// sample bytes still reach the file.
			return ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
		}

		@Implementation
		protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset,
				int size, long ptsUs, int flags) {
			calls.add("sample " + track + " flags " + flags + ": " + hex(data, offset, size));
			times.add(ptsUs);
			ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, ptsUs, flags);
		}
	}

	private static String hex(ByteBuffer b, int offset, int size) {
		StringBuilder s = new StringBuilder();
		for (int i = offset; i < offset + size; i++) {
			// Absolute gets leave the buffer's position unchanged.
			s.append(String.format("%02x", b.get(i)));
		}
		return s.toString();
	}

	/** A direct buffer with the bytes, its position left at their end. */
	private static ByteBuffer packet(int... bytes) {
		// Capacity is 4 bytes larger than the data and the position sits after it, so only the
		// size argument marks where the packet ends.
		ByteBuffer b = ByteBuffer.allocateDirect(bytes.length + 4);
		for (int v : bytes) {
			b.put((byte) v);
		}
		return b;
	}

	@Test
	public void tracksComeFromTheConfigPacketsAndSamplesWaitForBoth() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.mp4");
		long before = System.nanoTime() / 1000;
		Mp4Muxer muxer = new Mp4Muxer(file.getPath(), 64, 48);
		long after = System.nanoTime() / 1000;
		muxer.setAudioEncoderName("faac");
		// SPS, PPS: one behind a 4-byte start code, one behind a 3-byte one
		muxer.onVideo(packet(0, 0, 0, 1, 0x67, 0xaa, 0, 0, 1, 0x68, 0xbb), 11, 0, 2);
		muxer.onVideo(packet(0, 0, 0, 1, 0x65, 0x11), 6, 0, 1);
		// The config and the key frame are held back: nothing reaches MediaMuxer while the audio
		// track is unknown.
		assertTrue(calls.isEmpty());
		// This audio config gives the track sample-rate 44100 and channel-count 2.
		muxer.onAudio(packet(0x12, 0x10), 2, after, 2);
		// 5000 µs after the audio config's timestamp.
		muxer.onAudio(packet(0x21, 0x22), 2, after + 5000, 1);
		muxer.onVideo(packet(0, 0, 0, 1, 0x41, 0x33), 6, 33333, 0);
		muxer.stop();

		assertEquals("track {csd-0=0000000167aa, csd-1=00000168bb, height=48, mime=video/avc, width=64}", calls.get(0));
		assertEquals("track {channel-count=2, csd-0=1210, mime=audio/mp4a-latm, sample-rate=44100}", calls.get(1));
		// Held samples come out in arrival order: the video key frame on track 0 before the audio
		// frame on track 1.
		assertEquals("sample 0 flags 1: 000000016511", calls.get(2));
		assertEquals("sample 1 flags 1: 2122", calls.get(3));
		assertEquals("sample 0 flags 0: 000000014133", calls.get(4));
		assertEquals(5, calls.size());
		// Audio's clock is moved onto the video's, whose zero is when the muxer was made.
		assertEquals(0L, (long) times.get(0));
		// The shift is the time between the muxer's creation and after, which is at most after -
		// before, so the audio time lands in 5000 to 5000 + (after - before).
		assertTrue(times.get(1) >= 5000 && times.get(1) <= 5000 + after - before);
		assertEquals(33333L, (long) times.get(2));
		// Only sample bytes reach the file, 6 + 2 + 6, with no config.
		assertEquals(6 + 2 + 6, file.length());
	}

	@Test
	public void withoutAudioStopStartsTheVideoTrackAndWritesWhatWaited() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
		Mp4Muxer muxer = new Mp4Muxer(file.getPath(), 64, 48);
		// Both start codes here are 3 bytes, and they stay 3 bytes in csd-0, csd-1 and the sample.
		muxer.onVideo(packet(0, 0, 1, 0x67, 0xaa, 0, 0, 1, 0x68, 0xbb), 10, 0, 2);
		muxer.onVideo(packet(0, 0, 1, 0x65, 0x11), 5, 0, 1);
		// With no audio, stop adds the video track on its own and writes the held key frame.
		muxer.stop();
		assertEquals("track {csd-0=00000167aa, csd-1=00000168bb, height=48, mime=video/avc, width=64}", calls.get(0));
		assertEquals("sample 0 flags 1: 0000016511", calls.get(1));
		assertEquals(2, calls.size());
	}
}
