/*
 * Drives AudioPipeline into a MediaOutput that copies each audio packet and its flag into two
 * lists, and checks which AAC encoder the pipeline uses. With no MediaCodec AAC encoder, the
 * software path sends one config packet and then one frame per 1024 samples. A Robolectric codec
 * that copies its input to its output plays the hardware encoder. A codec whose configure throws
 * makes the pipeline switch to the software encoder after a single attempt.
 */
package cn.milalia.recorder.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import cn.milalia.recorder.MediaOutput;
import cn.milalia.recorder.Recorder;

import com.mob.MobSDK;

import org.junit.Before;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioPipelineTest {
	/**
	 * Filled by onAudio in call order, so flags.get(i) belongs to packets.get(i).
	 */
	private final List<Integer> flags = new ArrayList<Integer>();
	private final List<byte[]> packets = new ArrayList<byte[]>();
	private final MediaOutput output = new MediaOutput() {
		@Override
		public void onVideo(ByteBuffer data, int size, long ptsUs, int flag) {
		}

		@Override
		public void onAudio(ByteBuffer data, int size, long ptsUs, int flag) {
			// Copied with absolute gets from index 0, which leaves the buffer's position as it
			// was.
			byte[] packet = new byte[size];
			for (int i = 0; i < size; i++) {
				packet[i] = data.get(i);
			}
			flags.add(flag);
			packets.add(packet);
		}
	};

	@Before
	public void setUp() {
		MobSDK.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Little-endian 16-bit samples of a sine with a period of 8π, about 25 samples; with an odd
	 * byte count the last byte stays 0.
	 */
	private static byte[] tone(int bytes) {
		byte[] pcm = new byte[bytes];
		for (int i = 0; i < bytes / 2; i++) {
			short s = (short) (8000 * Math.sin(i / 4.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	@Test
	public void softwareAacSendsItsConfigOnceThenAFramePer1024Samples() {
		AudioPipeline pipeline = new AudioPipeline(new Recorder());
		pipeline.setSampleRate(44100);
		pipeline.setChannels(2);
		pipeline.start(output);
		byte[] pcm = tone(6000);
		// 5000 + 5000 bytes hold two frames of 1024 stereo samples (4096 bytes each)
		pipeline.writeAudio(pcm, 1000, 6000);
		pipeline.writeAudio(pcm, 0, 5000);
		// No packet comes for the 1808 leftover bytes: only the config and two frames arrive.
		pipeline.stop();
		assertEquals(Arrays.asList(2, 1, 1), flags);
		// AudioSpecificConfig: AAC-LC, 44100 Hz (index 4), 2 channels
		assertArrayEquals(new byte[] {0x12, 0x10}, packets.get(0));
		for (byte[] frame : packets.subList(1, 3)) {
			// Each frame is non-empty, at most 1536 bytes, and does not start with 0xff, the first
			// byte of an ADTS header.
			assertTrue(frame.length > 0 && frame.length <= 1536 && (frame[0] & 0xff) != 0xff);
		}
		// the probe's answer is stored: a codec that shows up later is not looked for
		addAacCodec();
		assertFalse(AacEncoder.isSupported());
	}

	private static void addAacCodec() {
		// Registers an AAC encoder named aac.encoder in MediaCodecList, so the probe has one to
		// find.
		MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(aac).setIsEncoder(true).build()).build());
	}

	/** The AAC encoder hands back its input and keeps each format it is configured with. */
	private final List<MediaFormat> configured = new ArrayList<MediaFormat>();
	/**
	 * When true, the registered codec's configure throws after recording the format.
	 */
	private boolean configureFails;

	private void addAacEncoder() {
		addAacCodec();
		// Input and output buffers are 512 bytes each, and process copies the input into the
		// output unchanged.
		ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(512, 512,
				new ShadowMediaCodec.CodecConfig.Codec() {
					@Override
					public void process(ByteBuffer in, ByteBuffer out) {
						out.put(in);
					}

					@Override
					public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
						configured.add(format);
						if (configureFails) {
							throw new IllegalArgumentException("unsupported format");
						}
					}
				}));
	}

	@Test
	public void hardwareAacThatFailsToConfigureGivesWayToFaacAtOnce() {
		// Set before the codec is added, so its very first configure fails.
		configureFails = true;
		addAacEncoder();
		AudioPipeline pipeline = new AudioPipeline(new Recorder());
		pipeline.setSampleRate(44100);
		pipeline.setChannels(2);
		pipeline.start(output);
		pipeline.writeAudio(tone(100), 0, 100);
		pipeline.stop();
		// There is one configure attempt only, and the first packet is the software encoder's
		// config, as in the first test.
		assertEquals(1, configured.size());
		assertArrayEquals(new byte[] {0x12, 0x10}, packets.get(0));
	}

	@Test
	public void hardwareAacTakesTheBytesFromStartToEnd() {
		addAacEncoder();
		AudioPipeline pipeline = new AudioPipeline(new Recorder());
		pipeline.setSampleRate(44100);
		pipeline.setChannels(1);
		pipeline.start(output);
		byte[] pcm = new byte[300];
		pcm[100] = 7;
		pcm[299] = 9;
		// The stand-in codec hands back its input; its output shows on the next call.
		pipeline.writeAudio(pcm, 100, 300);
		// Written a second time so that the first write's output gets drained.
		pipeline.writeAudio(pcm, 100, 300);
		pipeline.stop();
		// The packet is bytes 100 to 299: the end is exclusive, and the leading 100 zero bytes are
		// not sent.
		assertArrayEquals(Arrays.copyOfRange(pcm, 100, 300), packets.get(0));
		// The codec was configured with the pipeline's sample rate and channel count.
		assertEquals(44100, configured.get(0).getInteger(MediaFormat.KEY_SAMPLE_RATE));
		assertEquals(1, configured.get(0).getInteger(MediaFormat.KEY_CHANNEL_COUNT));
	}
}
