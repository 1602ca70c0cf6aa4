package cn.milalia.recorder;

import cn.milalia.core.biz.ErrorLogger;

/**
 * 录制器：帧尺寸、画质等级，以及编码错误的出口
 */
public class Recorder {

	/** 最大帧尺寸等级，像素数 = 宽 x 高 */
	public enum LevelMaxFrameSize {
		LEVEL_320_240(320, 240),
		LEVEL_400_240(400, 240),
		LEVEL_432_240(432, 240),
		LEVEL_480_320(480, 320),
		LEVEL_480_360(480, 360),
		LEVEL_800_480(800, 480),
		LEVEL_854_480(854, 480),
		LEVEL_800_600(800, 600),
		LEVEL_1280_720(1280, 720),
		LEVEL_1280_768(1280, 768),
		LEVEL_1920_1080(1920, 1080),
		LEVEL_2048_1152(2048, 1152),
		LEVEL_2560_1440(2560, 1440);

		private final int width;
		private final int height;

		LevelMaxFrameSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getPixels() {
			return width * height;
		}
	}

	/** 画质等级 */
	public enum LevelVideoQuality {
		LEVEL_SUPER_LOW,
		LEVEL_VERY_LOW,
		LEVEL_LOW,
		LEVEL_MEDIUN,
		LEVEL_HIGH,
		LEVEL_VERY_HIGH,
		LEVEL_SUPER_HIGH
	}

	/**
	 * Encoding errors arrive here, on the audio thread while AudioPipeline's lock is held: log
	 * them and return without waiting on another thread.
	 */
	public void onError(Throwable t) {
		ErrorLogger.getInstance().w(t);
	}
}
