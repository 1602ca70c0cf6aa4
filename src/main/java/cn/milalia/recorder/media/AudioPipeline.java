/*
 * Chooses and drives an AAC encoder for recorded PCM audio. It uses the MediaCodec-based
 * AacEncoder when hardware is allowed and supported, and FAACEncoder otherwise, including when the
 * hardware start throws. Sample rate and channel count must be set before start, which also tells
 * an Mp4Muxer output the encoder's name. writeAudio routes each PCM range to whichever encoder
 * exists and stop tears that encoder down, both under one static lock shared by every pipeline
 * instance. markStartTime and accumulateElapsed add up time spans in elapsedUs, which is
 * subtracted from the clock to form audio timestamps.
 */
package cn.milalia.recorder.media;

import cn.milalia.core.biz.EncoderSettings;
import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.recorder.MediaOutput;
import cn.milalia.recorder.Recorder;

import java.nio.ByteBuffer;

public class AudioPipeline {
	private static final Object lock = new Object();
	
	private int sampleRate;
	private int channelCount;
	private boolean hardwareDisabled;
	private AacEncoder aacEncoder;
	private FAACEncoder faacEncoder;
	private MediaOutput output;
	private long startTimeUs;
	/**
	 * Sum, in microseconds, of each span from markStartTime to the following accumulateElapsed
	 * call.
	 */
	private long elapsedUs;
	private Recorder recorder;

	/** 设置采样率 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	/** 获取采样率 */
	public int getSampleRate() {
		return sampleRate;
	}
	
	/** 设置声道数 */
	public void setChannels(int channelCount) {
		this.channelCount = channelCount;
	}
	
	/** 获取声道数 */
	public int getChannels() {
		return channelCount;
	}
	
	/** 禁用硬件编码器 */
	public void disableHardware() {
		hardwareDisabled = true;
	}

	/** 开始音频编码 */
	public void start(MediaOutput output) {
		this.output = output;
		if (hardwareDisabled || !AacEncoder.isSupported()) {
			startSoftwareEncoder();
		} else {
			try {
				startHardwareEncoder();
			} catch (final Throwable t) {
				ErrorLogger.getInstance().w(t);
				aacEncoder = null;
				startSoftwareEncoder();
			}
		}
	}

	public void markStartTime() {
		startTimeUs = System.nanoTime() / 1000;
	}

	public void accumulateElapsed() {
		elapsedUs += System.nanoTime() / 1000 - startTimeUs;
	}

	public void stop() {
		synchronized (lock) {
			// 停止音频编码器
			if (aacEncoder != null) {
				aacEncoder.stop();
				aacEncoder.release();
				aacEncoder = null;
			} else if (faacEncoder != null) {
				faacEncoder.close();
				faacEncoder = null;
			}
		}
	}

	private void startHardwareEncoder() throws Throwable {
		aacEncoder = new AacEncoder();
		aacEncoder.setBitrate(64000);
		aacEncoder.setSampleRate(sampleRate);
		aacEncoder.setChannels(channelCount);
		aacEncoder.start();
		
		if (output instanceof Mp4Muxer) {
			((Mp4Muxer)output).setAudioEncoderName(EncoderSettings.getInstance().getAudioEncoderName());
		}
	}
	
	private void startSoftwareEncoder() {
		faacEncoder = new FAACEncoder();
		faacEncoder.setChannels(channelCount);
		faacEncoder.setSampleRate(sampleRate);
		faacEncoder.setBitrate(64000);
		faacEncoder.start();
		if (output instanceof Mp4Muxer) {
			((Mp4Muxer)output).setAudioEncoderName("faac");
		}
	}

	public void writeAudio(byte[] data, int start, int end) {
		synchronized (lock) {
			// If hardwareDisabled is set after a hardware start, the last branch still sends data
			// to the hardware encoder as long as no software encoder exists.
			if (aacEncoder != null && !hardwareDisabled) {
				encodeHardware(data, start, end);
			} else if (faacEncoder != null) {
				encodeSoftware(data, start, end);
			} else if (aacEncoder != null) {
				encodeHardware(data, start, end);
			}
		}
	}

	private void encodeHardware(byte[] data, int start, int end) {
		try {
			aacEncoder.encode(data, start, end - start, elapsedUs, output);
		} catch (Throwable t) {
			recorder.onError(t);
		}
	}

	private void encodeSoftware(byte[] data, int start, int end) {
		try {
			ByteBuffer buffer = faacEncoder.getConfigData();
			if (buffer != null) {
				long elapsed = System.nanoTime() / 1000 - elapsedUs;
				// Config data, when present, goes out with flag 2 and its position as the size,
				// ahead of any audio packet from this call.
				output.onAudio(buffer, buffer.position(), elapsed, 2);
			}

			ByteBuffer buf = faacEncoder.getInputBuffer();
			int limit = buf.limit();
			// Free space left in the FAAC input buffer, which keeps bytes from earlier calls up to
			// its current position.
			int remaining = limit - buf.position();
			// Here end is used as an end offset into data.
			int len = end - start;
			// 如果数组长度满足 faac 输入要求
			while (remaining <= len) {
				// len briefly holds the old start offset, so the copy reads from there while start
				// moves past the copied bytes. For example, with a limit of 2048, a position of
				// 1500 and 3000 bytes in, 548 and then 2048 bytes fill two full buffers, each one
				// is encoded, and 404 bytes are left over.
				len = start;
				start += remaining;
				buf.put(data, len, remaining);

				buffer = faacEncoder.getOutputBuffer();
				buffer.position(0);
				long elapsed = System.nanoTime() / 1000 - elapsedUs;
				int packetLen = faacEncoder.encode(buf, buffer);
				if (packetLen > 0) {
					output.onAudio(buffer, packetLen, elapsed, 1);
				}
				len = end - start;
				// After a full buffer is encoded, it is refilled from position 0 with the whole
				// limit free.
				buf.position(0);
				remaining = limit;
			}

			// 数组长度不满足 buffer 剩余容量
			len = end - start;
			// The leftover bytes, fewer than a full buffer, stay in the input buffer until the
			// next call tops it up.
			buf.put(data, start, len);
		} catch (Throwable t) {
			recorder.onError(t);
		}
	}
	
	public AudioPipeline(Recorder recorder){
		this.recorder = recorder;
	}
}
