package cn.milalia.recorder;

import java.nio.ByteBuffer;

/**
 * 编码观察者：看到送入编码器的 YUV 帧和编码器输出的 H.264 数据包
 */
public interface FrameWatcher {

	enum YUVFormat {
		I420,
		NV12
	}

	enum H264FrameType {
		CONFIG,
		KEY,
		P
	}

	/** 送入编码器的帧，bytes [0, size) */
	void onEncode(ByteBuffer frame, int size, YUVFormat format);

	/** 编码器输出的数据包，bytes [0, size) */
	void onOutput(ByteBuffer packet, int size, H264FrameType type);
}
