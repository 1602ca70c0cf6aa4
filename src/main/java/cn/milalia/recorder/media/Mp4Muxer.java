package cn.milalia.recorder.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.recorder.MediaOutput;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MP4 输出：H.264 与 AAC 经 MediaMuxer 写入 .mp4
 * The tracks are made from the config packets (flag 2), and the muxer starts once both are known;
 * packets that come before wait in memory (stop starts it with the tracks it has). Flag 1 marks a
 * key frame. Video pts are microseconds since the recording began; audio pts are on
 * System.nanoTime()/1000 less the pauses, so they are moved onto the video's base by the time at
 * which this muxer was made.
 */
public class Mp4Muxer implements MediaOutput {
	/** The AAC sample rates by their AudioSpecificConfig index. */
	static final int[] AAC_SAMPLE_RATES = {
		96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
	};
	private final MediaMuxer muxer;
	private final int width;
	private final int height;
	private final long startUs = System.nanoTime() / 1000;
	private final List<Sample> pending = new ArrayList<Sample>();
	private MediaFormat videoFormat;
	private MediaFormat audioFormat;
	private int videoTrack = -1;
	private int audioTrack = -1;
	private boolean started;
	private String audioEncoderName;

	private static class Sample {
		boolean video;
		ByteBuffer data;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	}

	/** width and height are the encoded video's. */
	public Mp4Muxer(String path, int width, int height) throws IOException {
		muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		this.width = width;
		this.height = height;
	}

	public void setAudioEncoderName(String name) {
		audioEncoderName = name;
	}

	@Override
	public synchronized void onVideo(ByteBuffer data, int size, long ptsUs, int flag) {
		if (flag == 2) {
			videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
			putParameterSets(videoFormat, copy(data, size).array());
			startWhenReady();
		} else {
			write(true, data, size, ptsUs, flag);
		}
	}

	@Override
	public synchronized void onAudio(ByteBuffer data, int size, long ptsUs, int flag) {
		if (flag == 2) {
			int b0 = data.get(0) & 0xff, b1 = data.get(1) & 0xff;
			audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm",
					AAC_SAMPLE_RATES[(b0 & 7) << 1 | b1 >> 7], b1 >> 3 & 15);
			audioFormat.setByteBuffer("csd-0", copy(data, size));
			startWhenReady();
		} else {
			write(false, data, size, Math.max(0, ptsUs - startUs), flag);
		}
	}

	/** Writes what waits and finishes the file. */
	public synchronized void stop() {
		if (!started && (videoFormat != null || audioFormat != null)) {
			start();
		}
		if (started) {
			muxer.stop();
		}
		muxer.release();
		ErrorLogger.getInstance().d("mp4 finished, audio encoder " + audioEncoderName);
	}

	/** csd-0 gets the SPS (NAL type 7), csd-1 the PPS (8), each with its start code. */
	private static void putParameterSets(MediaFormat format, byte[] config) {
		int unit = -1, payload = -1;
		for (int i = 0; i <= config.length; i++) {
			boolean code = i + 3 < config.length && config[i] == 0 && config[i + 1] == 0 && config[i + 2] == 1;
			if (!code && i < config.length) {
				continue;
			}
			int end = code && i > 0 && config[i - 1] == 0 ? i - 1 : i;
			int type = unit < 0 ? 0 : config[payload] & 0x1f;
			if (type == 7 || type == 8) {
				format.setByteBuffer(type == 7 ? "csd-0" : "csd-1", ByteBuffer.wrap(Arrays.copyOfRange(config, unit, end)));
			}
			unit = end;
			payload = i + 3;
		}
	}

	private void startWhenReady() {
		if (!started && videoFormat != null && audioFormat != null) {
			start();
		}
	}

	private void start() {
		if (videoFormat != null) {
			videoTrack = muxer.addTrack(videoFormat);
		}
		if (audioFormat != null) {
			audioTrack = muxer.addTrack(audioFormat);
		}
		muxer.start();
		started = true;
		for (Sample sample : pending) {
			writeSample(sample);
		}
		pending.clear();
	}

	private void write(boolean video, ByteBuffer data, int size, long ptsUs, int flag) {
		Sample sample = new Sample();
		sample.video = video;
		sample.data = started ? data.duplicate() : copy(data, size);
		sample.data.clear();
		sample.info.set(0, size, ptsUs, flag == 1 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
		if (started) {
			writeSample(sample);
		} else {
			pending.add(sample);
		}
	}

	private void writeSample(Sample sample) {
		int track = sample.video ? videoTrack : audioTrack;
		if (track >= 0) {
			muxer.writeSampleData(track, sample.data, sample.info);
		}
	}

	/** The payload is data[0, size), whatever its position and limit say. */
	private static ByteBuffer copy(ByteBuffer data, int size) {
		ByteBuffer src = data.duplicate();
		src.clear();
		src.limit(size);
		ByteBuffer copy = ByteBuffer.allocate(size);
		copy.put(src);
		copy.flip();
		return copy;
	}
}
