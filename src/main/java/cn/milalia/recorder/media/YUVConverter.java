/*
 * Converts RGB565 or RGBA pixels to I420, NV12 or NV21 through native routines that share one
 * native context. Optional rotation goes through a buffer the caller supplies. The semi-planar
 * variants first build I420 in a static scratch buffer, then write the destination from it. A
 * negative height carries the flipped flag from VideoEncoder.
 */
package cn.milalia.recorder.media;

import cn.milalia.recorder.Recorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * YUV转换工具
 */
public final class YUVConverter {
	static {
		System.loadLibrary("milalia");
	}

	/**
	 * Static initializers run in textual order, so the library is loaded before nativeNew is
	 * called.
	 */
	private static final long nativeContext = nativeNew();
	private static ByteBuffer scratchBuffer;
	
	static{
		int max = 0;
		for (Recorder.LevelMaxFrameSize maxFrameSize : Recorder.LevelMaxFrameSize.values()) {
			if (max < maxFrameSize.getPixels()) {
				max = maxFrameSize.getPixels();
			}
		}
		// Sized for the largest LevelMaxFrameSize pixel count at 1.5 bytes per pixel. Frames
		// passed to the NV12 and NV21 converters must not exceed that pixel count, and all of
		// those conversions write this one buffer.
		scratchBuffer = ByteBuffer.allocateDirect(max * 3/2);
		scratchBuffer.position(0);
	}
	
	public static void convertRgb565ToI420(Buffer src,
			Buffer dest, int width, int height,
			int stride, Buffer buf) {
		// With a rotation buffer, the source is converted into buf with width and height swapped
		// and then rotated into dest. For example, width 720 and height 1280 convert as 1280x720
		// and rotate with isSwap 1, since 720 < 1280.
		if (buf != null) { // 需要旋转
			if (height < 0) {
				// When the frame is flipped, the negative sign moves to the converter's height
				// argument, and the rotation gets the positive height.
				rgb565ToI420(nativeContext, src, buf, -height, -width, stride == -1 ? -height*2 : stride);
				i420Rotate(nativeContext, buf, dest, width, -height, width < -height ? 1 : 0);
			} else {
				rgb565ToI420(nativeContext, src, buf, height, width, stride == -1 ? height*2 : stride);
				i420Rotate(nativeContext, buf, dest, width, height, width < height ? 1 : 0);
			}
		} else { // 不用旋转
			// A stride of -1 means tightly packed rows of 2 bytes per pixel.
			rgb565ToI420(nativeContext, src, dest, width, height, stride == -1 ? width*2 : stride);
		}
	}
	
	public static void convertRgb565ToNv12(Buffer src,
			Buffer dest, int width, int height,
			int stride, Buffer buf) {
		convertRgb565ToI420(src, scratchBuffer, width, height, stride, buf);

		// dest is filled from the scratch I420 image with a positive height, because the sign was
		// consumed in the first stage.
		i420ToNv12(nativeContext, scratchBuffer, dest, width, height < 0 ? -height : height);
	}
	
	public static void convertRgb565ToNv21(Buffer src,
			Buffer dest, int width, int height,
			int stride, Buffer buf) {
		convertRgb565ToI420(src, scratchBuffer, width, height, stride, buf);

		i420ToNv21(nativeContext, scratchBuffer, dest, width, height < 0 ? -height : height);
	}
	
	public static void convertRgbaToI420(Buffer src,
			Buffer dest, int width, int height,
			int stride, Buffer buf) {
		if (buf != null) { // 需要旋转
			if (height < 0) {
				// Same as the RGB565 path, except that a stride of -1 means 4 bytes per pixel.
				rgbaToI420(nativeContext, src, buf, -height, -width, stride == -1 ? -height*4 : stride);
				i420Rotate(nativeContext, buf, dest, width, -height, width < -height ? 1 : 0);
			} else {
				rgbaToI420(nativeContext, src, buf, height, width, stride == -1 ? height*4 : stride);
				i420Rotate(nativeContext, buf, dest, width, height, width < height ? 1 : 0);
			}
		} else { // 不用旋转
			rgbaToI420(nativeContext, src, dest, width, height, stride == -1 ? width*4 : stride);
		}
	}
	
	public static void convertRgbaToNv12(Buffer src,
			Buffer dest, int width, int height,
			int stride, Buffer buf) {
		convertRgbaToI420(src, scratchBuffer, width, height, stride, buf);

		i420ToNv12(nativeContext, scratchBuffer, dest, width, height < 0 ? -height : height);
	}
	
	public static void convertRgbaToNv21(Buffer src,
			Buffer dest, int width, int height,
			int stride, Buffer buf) {
		convertRgbaToI420(src, scratchBuffer, width, height, stride, buf);

		i420ToNv21(nativeContext, scratchBuffer, dest, width, height < 0 ? -height : height);
	}
	
	private static native long nativeNew();
	
	private static native void rgb565ToI420(long nativeId, Buffer src, Buffer dest, int width, int height, int stride);
	
	private static native void i420ToNv12(long nativeId, Buffer src, Buffer dest, int width, int height);
	
	private static native void i420ToNv21(long nativeId, Buffer src, Buffer dest, int width, int height);
	
	private static native void i420Rotate(long nativeId, Buffer src, Buffer dest, int width, int height, int isSwap);
	
	private static native void rgbaToI420(long nativeId, Buffer src, Buffer dest, int width, int height, int stride);
}
