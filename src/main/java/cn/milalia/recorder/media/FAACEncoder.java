package cn.milalia.recorder.media;

import java.nio.ByteBuffer;

/**
 * 软件 AAC 编码器 (AAC-LC, native libvo-aacenc)
 * Each encode takes one frame of 1024 16-bit samples per channel and gives one raw AAC frame.
 */
public class FAACEncoder {
	static {
		System.loadLibrary("milalia");
	}

	private int channels;
	private int sampleRate;
	private int bitrate;
	private long handle;
	private ByteBuffer config;
	private ByteBuffer input;
	private ByteBuffer output;

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void start() {
		int index = 0;
		while (index < Mp4Muxer.AAC_SAMPLE_RATES.length && Mp4Muxer.AAC_SAMPLE_RATES[index] != sampleRate) {
			index++;
		}
		if (index == Mp4Muxer.AAC_SAMPLE_RATES.length || channels < 1 || channels > 2) {
			throw new IllegalArgumentException("unsupported aac format: " + sampleRate + "Hz x" + channels);
		}
		handle = open(channels, sampleRate, bitrate);
		if (handle == 0) {
			throw new IllegalStateException("failed to open aac encoder!");
		}
		// AudioSpecificConfig: object type 2 (AAC-LC), sample rate index, channel configuration.
		// The caller takes its length from position().
		config = ByteBuffer.allocateDirect(2);
		config.put((byte) (2 << 3 | index >> 1)).put((byte) ((index & 1) << 7 | channels << 3));
		input = ByteBuffer.allocateDirect(1024 * channels * 2);
		// An AAC frame holds at most 6144 bits per channel.
		output = ByteBuffer.allocateDirect(768 * channels);
	}

	/** The AudioSpecificConfig on the first call, null after. */
	public ByteBuffer getConfigData() {
		ByteBuffer data = config;
		config = null;
		return data;
	}

	/** The same buffer each time; the caller fills it up to its limit, one encoder frame. */
	public ByteBuffer getInputBuffer() {
		return input;
	}

	public ByteBuffer getOutputBuffer() {
		return output;
	}

	/** Encodes in[0, limit) into out from index 0 and returns the byte count. */
	public int encode(ByteBuffer in, ByteBuffer out) {
		int len = encode(handle, in, in.limit(), out, out.capacity());
		if (len < 0) {
			throw new IllegalStateException("aac encoding failed");
		}
		return len;
	}

	public void close() {
		if (handle != 0) {
			close(handle);
			handle = 0;
		}
	}

	private native long open(int channels, int sampleRate, int bitrate);

	private native int encode(long handle, ByteBuffer in, int len, ByteBuffer out, int outLen);

	private native void close(long handle);
}
