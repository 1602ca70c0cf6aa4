/*
 * Base class for the H.264 encoders. Subclasses supply an input Frame, encode it and release the
 * encoder, while this class holds the shared settings and converts captured pixels into the
 * Frame's YUV layout. The setters must run before initialize, because subclasses read the
 * protected fields there.
 */
package cn.milalia.recorder.media;

import android.media.MediaCodecInfo;

import cn.milalia.recorder.FrameWatcher;
import cn.milalia.recorder.MediaOutput;

import java.nio.ByteBuffer;

/**
 * 视频编码器适配器
 */
public abstract class VideoEncoder {
	/**
	 * Holds the buffer to fill, the codec input slot index used by the MediaCodec encoder, and the
	 * YUV color format the buffer must hold.
	 */
	public class Frame {
		public ByteBuffer	buffer;
		public int		index;
		public int		format;
	}

	public abstract String getName();

	public abstract void initialize() throws Throwable;

	protected int bitrate;

	protected int frameRate;

	protected int width;

	protected int height;

	protected int iFrameInterval;

	protected boolean flipped;

	protected boolean rotated;

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void setIFrameInterval(int iFrameInterval) {
		this.iFrameInterval = iFrameInterval;
	}
	
	public void flip() {
		flipped = true;
	}

	public void rotate() {
		rotated = true;
	}

	public abstract Frame getInputFrame() throws Throwable;

	/**
	 * stride is the source row length in bytes. When it is 0 it defaults to width*2, so a
	 * 720-pixel row gives 1440.
	 */
	public void convertFrame(ByteBuffer buffer, Frame input, int stride, ByteBuffer tmp) {
		if (stride == 0) {
			stride = width * 2;
		}
		// rotated selects the RGBA source converters, otherwise RGB565 is used. flipped is passed
		// on as a negative height. tmp goes to YUVConverter, which rotates only when tmp is
		// non-null.
		if (rotated) {
			if (input.format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
				YUVConverter.convertRgbaToI420(buffer, input.buffer, width, flipped ? -height : height, stride, tmp);
			} else {
				// Any non-planar frame is treated as semi-planar, and the subclass decides between
				// NV21 and NV12 chroma order.
				if (usesNv21()) {
					YUVConverter.convertRgbaToNv21(buffer, input.buffer, width, flipped ? -height : height, stride, tmp);
				} else {
					YUVConverter.convertRgbaToNv12(buffer, input.buffer, width, flipped ? -height : height, stride, tmp);
				}
			}
		} else {
			if (input.format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
				YUVConverter.convertRgb565ToI420(buffer, input.buffer, width, flipped ? -height : height, stride, tmp);
			} else {
				if (usesNv21()) {
					YUVConverter.convertRgb565ToNv21(buffer, input.buffer, width, flipped ? -height : height, stride, tmp);
				} else {
					YUVConverter.convertRgb565ToNv12(buffer, input.buffer, width, flipped ? -height : height, stride, tmp);
				}
			}
		}
	}

	/**
	 * Subclasses override this to get NV21 output.
	 */
	protected boolean usesNv21() {
		return false;
	}

	public abstract void encodeFrame(long elapsed, Frame input, MediaOutput output, FrameWatcher watcher) throws Throwable;

	public abstract void release() throws Throwable;
}
