/*
 * Adapts an Android MediaCodec H.264 encoder to the VideoEncoder interface. The static isSupported
 * check rejects old API levels and listed devices, then takes the color format cached in
 * EncoderSettings or scans the codec list, storing the chosen format and encoder name; initialize
 * later reads both back from EncoderSettings. For each frame, getInputFrame hands out one codec
 * input buffer and the caller fills it, for example with convertFrame. encodeFrame then queues
 * that buffer and drains all ready output to the watcher and the MediaOutput. Whether semi-planar
 * frames are written as NV21 or NV12 is fixed once per process from a device whitelist.
 */
package cn.milalia.recorder.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import cn.milalia.core.biz.EncoderSettings;
import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.recorder.FrameWatcher;
import cn.milalia.recorder.MediaOutput;

import com.mob.MobSDK;
import com.mob.tools.utils.DeviceHelper;

import java.nio.ByteBuffer;

public class MediaCodecVideoEncoder extends VideoEncoder {
	/**
	 * Each entry is matched exactly against manufacturer + "::" + model. A match sets yuvFormat to
	 * -1 and skips the scan.
	 */
	private static final String[] deviceBlacklist = {
		"samsung::SM-N9108V",
		"samsung::SM-G9006V",
		"samsung::SM-N9006",
		"samsung::SM-G5308W",
		"samsung::SM-G9300",
		"Xiaomi::Redmi 3X",
		"samsung::SCH-P709",
		"samsung::GT-S7572",
		"huawei::mt2-l01",
		"coolpad::8297-t01",
		"smartisan::sm801",
		"samsung::SM-N9009",
		"samsung::SM-N9109W",
		"samsung::sm-j3109",
		"samsung::gt-i8262d"
	};
	
	// 使用 Nv21 的设备白名单
	private static final String[] deviceWhitelist = {
		
	};
	/**
	 * Written only by isSupported, and getInputFrame copies it into each Frame. isSupported must
	 * therefore run first, or frames carry 0.
	 */
	private static int yuvFormat;
	private static final boolean usesNv21;
	private MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo;

	// 底层是否支持 H264 硬件编码
	static boolean isSupported() {
		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}
		
		String model = DeviceHelper.getInstance(MobSDK.getContext()).getModel();
		String deviceName = DeviceHelper.getInstance(MobSDK.getContext()).getManufacturer() + "::" + model;
		for (String device : deviceBlacklist) {
			if (device.equals(deviceName)) {
				yuvFormat = -1;
				return false;
			}
		}
		
		// A 0 in EncoderSettings means no earlier scan has run. The scanned value, -1 included, is
		// stored so that later calls skip the codec scan.
		yuvFormat = EncoderSettings.getInstance().getVideoColorFormat();
		if (yuvFormat == 0) {
			yuvFormat = selectColorFormat();
			EncoderSettings.getInstance().setVideoColorFormat(yuvFormat);
		}
		return yuvFormat != -1;
	}
	

	static {
		DeviceHelper dh = DeviceHelper.getInstance(MobSDK.getContext());
		String deviceName = dh.getManufacturer() + "::" + dh.getModel();
		boolean whitelisted = false;
		for (String device : deviceWhitelist) {
			if (device.equals(deviceName)) {
				whitelisted = true;
				break;
			}
		}
		// An empty whitelist leaves this false.
		usesNv21 = whitelisted;
	}
	
	private static int selectColorFormat() {
		// 查询硬编码支持的颜色格式
		int codecCount = MediaCodecList.getCodecCount();
		boolean i420 = false, topaz = false, nv12 = false;
		String i420Name = null, nv12Name = null;
		for (int i = 0; i < codecCount; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}

			String name = codecInfo.getName();
			// 优先使用 TOPAZ 编码器
			if ("OMX.IMG.TOPAZ.VIDEO.Encoder".equals(name)) {
				topaz = true;
				continue;
			}
			
			String[] types = codecInfo.getSupportedTypes();
			for (String type : types) {
				if ("video/avc".equals(type)) {
					// 获取编码能力可能抛出异常
					int colorFormats[] = null;
					try {
						MediaCodecInfo.CodecCapabilities capabilities = codecInfo
								.getCapabilitiesForType(type);
						colorFormats = capabilities.colorFormats;
					} catch (Throwable t) {
						ErrorLogger.getInstance().w(t);
					}
					if (colorFormats == null || colorFormats.length <= 0) {
						continue;
					}

					int len = colorFormats.length;
					for (int j = 0; j < len; j++) {
						if (colorFormats[j] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
							ErrorLogger.getInstance().d("found i420(19) encoder: " + name);
							// A later encoder with the same format overwrites the recorded name,
							// so the last match in list order wins.
							i420Name = name;
							i420 = true;
						} else if (colorFormats[j] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
							ErrorLogger.getInstance().d("found Nv12(21) encoder: " + name);
							nv12Name = name;
							nv12 = true;
						}
					}
				}
			}
		}

		// Priority is this named encoder first, then semi-planar, then planar. Each branch stores
		// the encoder name that goes with the format it returns.
		if (topaz) {
			EncoderSettings.getInstance().setVideoEncoderName("OMX.IMG.TOPAZ.VIDEO.Encoder");
			return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
		} else if (nv12) {
			EncoderSettings.getInstance().setVideoEncoderName(nv12Name);
			return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
		} else if (i420) {
			EncoderSettings.getInstance().setVideoEncoderName(i420Name);
			return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		} else {
			// 底层不支持硬编
			return -1;
		}
	}
	
	@Override
	public String getName() {
		return EncoderSettings.getInstance().getVideoEncoderName();
	}
	
	@Override
	public void initialize() throws Throwable {
		// Uses the format and name that isSupported stored, not the static field. The VideoEncoder
		// setters must already have run, so that width, height, bitrate, frame rate and key-frame
		// interval are set.
		final int colorFormat = EncoderSettings.getInstance().getVideoColorFormat();
		MediaFormat format = MediaFormat.createVideoFormat("video/avc",
				width, height);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);
		
		codec = MediaCodec.createByCodecName(getName());
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		bufferInfo = new MediaCodec.BufferInfo();
	}

	@Override
	public boolean usesNv21() {
		return usesNv21;
	}

	@Override
	public Frame getInputFrame() throws Throwable {
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		// Blocks until the codec frees an input buffer. The index is kept in the Frame because
		// encodeFrame must queue that same slot.
		int index = codec.dequeueInputBuffer(-1);
		if (index >= 0) {
			ByteBuffer buf = inputBuffers[index];
			// Position 0 lets the converter write from the start of the buffer.
			buf.position(0);
			Frame input = new Frame();
			input.buffer = buf;
			input.index = index;
			input.format = yuvFormat;
			return input;
		}
		return null;
	}
	
	@Override
	public void encodeFrame(long elapsed, Frame frame, MediaOutput output, FrameWatcher watcher) throws Throwable {
		if (watcher != null) {
			// The watcher sees the raw input: planar frames are reported as I420 and every other
			// format as NV12.
			watcher.onEncode(frame.buffer, frame.buffer.limit(), frame.format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ? FrameWatcher.YUVFormat.I420 : FrameWatcher.YUVFormat.NV12);
		}
		// 送入编码器
		codec.queueInputBuffer(frame.index, 0, frame.buffer.limit(), elapsed, 0);
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();
		// The drain is non-blocking: every packet ready now is delivered, and the rest arrive on
		// later encodeFrame calls.
		int index = codec.dequeueOutputBuffer(bufferInfo, 0);
		while (index >= 0) {
			ByteBuffer outputBuffer = outputBuffers[index];
			if (outputBuffer != null) {
				int flag = 0;
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
					flag = 1;
				} else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
					flag = 2;
				}
				if (watcher != null) {
					// Flags map to watcher types: 2 to CONFIG, 1 to KEY and anything else to P.
					FrameWatcher.H264FrameType type = FrameWatcher.H264FrameType.P;
					if (flag == 2) {
						type = FrameWatcher.H264FrameType.CONFIG;
					} else if (flag == 1) {
						type = FrameWatcher.H264FrameType.KEY;
					}
					watcher.onOutput(outputBuffer, bufferInfo.size, type);
				}
				output.onVideo(outputBuffer, bufferInfo.size, bufferInfo.presentationTimeUs, flag);
			}
			codec.releaseOutputBuffer(index, false);
			index = codec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}
	
	@Override
	public void release() {
		// The codec is stopped before it is released, and both steps need a successful initialize.
		codec.stop();
		codec.release();
	}
}
