package cn.milalia.recorder;

import java.nio.ByteBuffer;

/**
 * 编码输出：接收 H.264 与 AAC 数据包
 * The payload is bytes [0, size) of data, read at absolute positions (position and limit are not
 * reliable). flag: 2 = codec config, 1 = key frame, 0 = other. The buffer is reused after the
 * call returns, so an implementation must copy what it keeps.
 */
public interface MediaOutput {

	void onVideo(ByteBuffer data, int size, long ptsUs, int flag);

	void onAudio(ByteBuffer data, int size, long ptsUs, int flag);
}
