/*
 * Software H.264 encoder backed by native x264 code in the milalia library, reached through a
 * native handle. initialize opens and starts the native encoder and allocates one reusable I420
 * input frame. Each encodeFrame call encodes that frame and writes the output packets over the
 * same buffer. release stops the encoder, drains and drops pending frames, then closes the handle.
 */
package cn.milalia.recorder.media;

import android.media.MediaCodecInfo;

import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.recorder.FrameWatcher;
import cn.milalia.recorder.MediaOutput;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * X264 视频编码器
 */
public class X264Encoder extends VideoEncoder {
	static {
		System.loadLibrary("milalia");
	}

	private long nativeHandle;
	private Frame inputFrame;
	
	@Override
	public String getName() {
		return "x264";
	}
	
	@Override
	public void initialize() throws Throwable {
		// A 0 handle, or a 0 result from start, is thrown as a Throwable.
		nativeHandle = open(bitrate, frameRate, width, height, iFrameInterval);
		if (nativeHandle == 0) {
			throw new Throwable("failed to open encoder!");
		}
		
		if (start(nativeHandle) == 0) {
			throw new Throwable("failed to start encoder!");
		}
		
		inputFrame = new Frame();
		// I420 needs 1.5 bytes per pixel, so 1280x720 gives 1,382,400 bytes.
		inputFrame.buffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
		// convertFrame fills this buffer as I420.
		inputFrame.format = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	}
	
	@Override
	public Frame getInputFrame() throws Throwable {
		// The same frame is handed out every time, rewound to position 0 for the next conversion.
		inputFrame.buffer.position(0);
		return inputFrame;
	}
	
	@Override
	public void encodeFrame(long timestamp, Frame frame,
			MediaOutput output, FrameWatcher watcher) throws Throwable {
		ByteBuffer buf = frame.buffer;
		if (watcher != null) {
			watcher.onEncode(buf, buf.limit(), FrameWatcher.YUVFormat.I420);
		}
		
		int len = encode(nativeHandle, buf, timestamp);
		if (len > 0) {
			int flag = readFlag(nativeHandle);
			// readFrame writes into the input buffer itself. A positive return means a config
			// packet came first; it is emitted with presentation 0, and then the flag and frame
			// are read again for the picture itself.
			int configLen = readFrame(nativeHandle, buf, len);
			if (configLen > 0) {
				// write codec config frame
				if (watcher != null) {
					watcher.onOutput(buf, configLen, FrameWatcher.H264FrameType.CONFIG);
				}
				output.onVideo(buf, configLen, 0, flag);
				
				flag = readFlag(nativeHandle);
				readFrame(nativeHandle, buf, len);
			}
			// write video frame
			if (watcher != null) {
				// Flag 1 is reported as a key frame and any other value as P.
				watcher.onOutput(buf, len, flag == 1 ? FrameWatcher.H264FrameType.KEY : FrameWatcher.H264FrameType.P);
			}
			output.onVideo(buf, len, readPresentation(nativeHandle), flag);
		}
	}
	
	@Override
	public void release() throws Throwable {
		if (stop(nativeHandle) == 0) {
			throw new Throwable("failed to stop encoder!");
		}
		// Pending encoded frames are pulled and discarded until flush returns 0.
		while (flush(nativeHandle) != 0) {
			ErrorLogger.getInstance().d("drop frame");
		}
		if (close(nativeHandle) == 0) {
			throw new RuntimeException("failed to close encoder!");
		}
	}
	
	private native long open(int bitrate, int frameRate, int width, int height, int iFrameInterval);

	private native int encode(long nativeHandle, Buffer input, long presentation);
	
	private native int readFlag(long nativeHandle);
	
	private native long readPresentation(long nativeHandle);
	
	private native int readFrame(long nativeHandle, Buffer output, int len);
	
	private native int flush(long nativeHandle);
	
	private native int start(long nativeHandle);
	
	private native int stop(long nativeHandle);
	
	private native int close(long nativeHandle);
}
