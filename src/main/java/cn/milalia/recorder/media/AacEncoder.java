/*
 * Wraps an Android MediaCodec AAC-LC encoder for PCM audio. The static isSupported check rejects
 * old API levels and listed devices, then reads a cached result from EncoderSettings, scans the
 * codec list only when that result is 0, and stores what it finds. An instance is set up through
 * the three setters, and start then creates and runs the codec. Each encode call feeds one PCM
 * chunk and drains every ready output packet into a MediaOutput, and stop and release end the
 * codec. encode, stop and release all dereference codec, so each needs a start that returned
 * normally.
 */
package cn.milalia.recorder.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import cn.milalia.core.biz.EncoderSettings;
import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.recorder.MediaOutput;

import com.mob.MobSDK;
import com.mob.tools.utils.DeviceHelper;

import java.nio.ByteBuffer;

/**
 * AAC 音频编码器
 */
public class AacEncoder {
	/**
	 * Each entry is compared exactly, case included, against manufacturer + "::" + model. A match
	 * makes isSupported return false before the cache is read or the codec list is scanned.
	 */
	private static final String[] deviceBlacklist = {
		"motorola::XT910",
		"vivo::vivo X5Pro D",
		"xiaomi::redmi note 3"
	};
	private int channels;
	private int sampleRate;
	private int bitrate;
	private MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo;
	
	/** 底层是否支持AAC硬件编码 */
	static boolean isSupported() {
		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}
		String model = DeviceHelper.getInstance(MobSDK.getContext()).getModel();
		String deviceName = DeviceHelper.getInstance(MobSDK.getContext()).getManufacturer() + "::" + model;
		for (String device : deviceBlacklist) {
			if (device.equals(deviceName)) {
				return false;
			}
		}
		
		// A stored 0 triggers a scan, whose result is saved as a boolean. The method reports
		// support for any value other than -1.
		int found = EncoderSettings.getInstance().getAacEncoderSupport();
		if (found == 0) {
			found = findAacEncoder();
			EncoderSettings.getInstance().setAacEncoderSupported(found == 1);
		}
		return found != -1;
	}

	/**
	 * Returns 1 at the first encoder that lists the AAC MIME type, after recording that encoder's
	 * name in EncoderSettings. Returns -1 when no encoder lists it.
	 */
	private static int findAacEncoder() {
		int codecCount = MediaCodecList.getCodecCount();
		for (int i = 0; i < codecCount; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				if ("audio/mp4a-latm".equals(type)) {
					EncoderSettings.getInstance().setAudioEncoderName(codecInfo.getName());
					return 1;
				}
			}
		}
		return -1;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void start() throws Throwable {
		try {
			MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate,
					channels);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE,
					MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			bufferInfo = new MediaCodec.BufferInfo();
		} catch (Exception e) {
			ErrorLogger.getInstance().w(e);
			// A codec that was created but failed to configure or start is released, and the
			// failure goes to the caller, so start returns normally only once the codec is running.
			if (codec != null) {
				codec.release();
			}
			throw e;
		}
	}

	/**
	 * offset is the offset into buffer, and length is the byte count.
	 */
	public void encode(byte[] buffer, int offset, int length, long elapsedTime, MediaOutput output) {
		synchronized (codec) {
			// Presentation time in microseconds, shifted back by elapsedTime. With elapsedTime at
			// 2,000,000, the stamp is two seconds earlier than the clock.
			long timestamp = System.nanoTime() / 1000 - elapsedTime;
			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			// A timeout of -1 waits with no limit until the codec frees an input buffer.
			int index = codec.dequeueInputBuffer(-1);
			if (index >= 0) {
				ByteBuffer buf = inputBuffers[index];
				buf.clear();
				// Bytes past the buffer limit are dropped. With a limit of 4096 and a length of
				// 8192, only the first 4096 bytes are queued.
				if (length > buf.limit()) {
					length = buf.limit();
				}
				buf.put(buffer, offset, length);
				codec.queueInputBuffer(index, 0, length, timestamp, 0);
			}

			ByteBuffer[] outputBuffers = codec.getOutputBuffers();
			// A timeout of 0 makes the drain non-blocking: the loop emits every packet already
			// ready and stops at the first negative index.
			index = codec.dequeueOutputBuffer(bufferInfo, 0);
			while (index >= 0) {
				ByteBuffer outputBuffer = outputBuffers[index];
				if (outputBuffer != null) {
					int flag = 0;
					// The key-frame flag is tested first, so a packet carrying both flags is
					// reported as 1. Config packets get 2 and all others get 0.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
						flag = 1;
					} else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
						flag = 2;
					}
					output.onAudio(outputBuffer, bufferInfo.size, bufferInfo.presentationTimeUs, flag);
				}
				// Each dequeued buffer is handed back to the codec, even when its slot in the
				// array is null.
				codec.releaseOutputBuffer(index, false);
				index = codec.dequeueOutputBuffer(bufferInfo, 0);
			}
		}
	}

	public void stop() {
		codec.stop();
	}

	public void release() {
		codec.release();
	}
}
