/*
 * Maps a frame-size level and a video-quality level to an integer bitrate, and turns byte arrays
 * into uppercase hex text. getBitrate chooses a table with an outer switch on frame size, then a
 * value in that table with an inner switch on quality. In every table each quality step roughly
 * doubles the value, rising through SUPER_LOW, VERY_LOW, LOW, MEDIUN, HIGH and VERY_HIGH to
 * SUPER_HIGH. Several sizes reuse one base series, 196608 up to 12582912, divided or multiplied by
 * a fixed factor. Both methods are static and keep no state.
 */
package cn.milalia.core.biz;

import cn.milalia.recorder.Recorder;

/**
 * 视频码率助手类
 *
 */
public class BitrateHelper {

    /** 获取码率 */
    public static int getBitrate(Recorder.LevelMaxFrameSize levelMaxFrameSize,
                                 Recorder.LevelVideoQuality levelVideoQuality) {
        int result = 24 * 1024 * 1024;
        // Switching on a null enum throws NullPointerException, so both arguments must be
        // non-null. A frame size not named in these cases falls to the default table at the end.
        switch (levelMaxFrameSize) {
            // Values run from 48 * 1024 to 3072 * 1024, doubling at each quality step. SUPER_HIGH
            // is listed last but is the largest, 3145728.
            case LEVEL_320_240:
                switch (levelVideoQuality) {
                    case LEVEL_VERY_HIGH:
                        result = 1536 * 1024;
                        break;
                    case LEVEL_HIGH:
                        result = 768 * 1024;
                        break;
                    case LEVEL_MEDIUN:
                        result = 384 * 1024;
                        break;
                    case LEVEL_LOW:
                        result = 192 * 1024;
                        break;
                    case LEVEL_VERY_LOW:
                        result = 96 * 1024;
                        break;
                    case LEVEL_SUPER_LOW:
                        result = 48 * 1024;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 3072 * 1024;
                        break;
                    // A quality constant not named in the cases yields 0 rather than the starting
                    // value. Every inner switch below does the same.
                    default:
                        result = 0;
                        break;
                }
                break;
            // This table has the same doubling shape as 320_240 but is one third higher. It runs
            // from 64 * 1024 (65536) at SUPER_LOW up to 4096 * 1024 (4194304) at SUPER_HIGH.
            case LEVEL_480_360:
                switch (levelVideoQuality) {
                    case LEVEL_VERY_HIGH:
                        result = 2048 * 1024;
                        break;
                    case LEVEL_HIGH:
                        result = 1024 * 1024;
                        break;
                    case LEVEL_MEDIUN:
                        result = 512 * 1024;
                        break;
                    case LEVEL_LOW:
                        result = 256 * 1024;
                        break;
                    case LEVEL_VERY_LOW:
                        result = 128 * 1024;
                        break;
                    case LEVEL_SUPER_LOW:
                        result = 64 * 1024;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 4096 * 1024;
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is divided by 2.2 in double arithmetic and the cast truncates. For
            // example, MEDIUN gives 1572864 / 2.2 = 714938.18, so 714938.
            case LEVEL_800_600:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 / 2.2);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 / 2.2);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 / 2.2);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 / 2.2);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 / 2.2);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 / 2.2);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 / 2.2);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // Values run from 192 * 1024 (196608) at SUPER_LOW up to 12 * 1024 * 1024 (12582912).
            // These are the same numbers as the 1280_768 base series.
            case LEVEL_1280_720:
                switch (levelVideoQuality) {
                    case LEVEL_VERY_HIGH:
                        result = 6 * 1024 * 1024;
                        break;
                    case LEVEL_HIGH:
                        // 3 * 1024 * 1024 is an int, promoted to float for + 0.5f. 3145728.5 is
                        // exact in float, and the cast truncates it back to 3145728.
                        result = (int) (3 * 1024 * 1024 + 0.5f);
                        break;
                    case LEVEL_MEDIUN:
                        result = 1536 * 1024;
                        break;
                    case LEVEL_LOW:
                        result = 768 * 1024;
                        break;
                    case LEVEL_VERY_LOW:
                        result = 384 * 1024;
                        break;
                    case LEVEL_SUPER_LOW:
                        result = 192 * 1024;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 12 * 1024 * 1024;
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // Each value is one and a half times the matching 1280_720 value, from 288 * 1024
            // (294912) up to 18 * 1024 * 1024 (18874368).
            case LEVEL_1920_1080:
                switch (levelVideoQuality) {
                    case LEVEL_VERY_HIGH:
                        // Above 2^23 float values step by 1, so 9437184 + 0.5f rounds to 9437184
                        // and the cast returns the plain product.
                        result = (int) (9 * 1024 * 1024 + 0.5f);
                        break;
                    case LEVEL_HIGH:
                        // 4.5f * 1024 * 1024 is exactly 4718592, and adding 0.5f then truncating
                        // leaves 4718592. The MEDIUN and LOW lines likewise give 2359296 and
                        // 1179648.
                        result = (int) (4.5f * 1024 * 1024 + 0.5f);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (2.25f * 1024 * 1024 + 0.5f);
                        break;
                    case LEVEL_LOW:
                        result = (int) (1.125f * 1024 * 1024 + 0.5f);
                        break;
                    case LEVEL_VERY_LOW:
                        result = 576 * 1024;
                        break;
                    case LEVEL_SUPER_LOW:
                        result = 288 * 1024;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 18 * 1024 * 1024;
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is divided by 2.4 and truncated. For example, SUPER_LOW gives 196608
            // / 2.4 = 81920.
            case LEVEL_854_480:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 / 2.4);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 / 2.4);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 / 2.4);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 / 2.4);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 / 2.4);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 / 2.4);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 / 2.4);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is divided by 2.6 and truncated. For example, LOW gives 786432 / 2.6
            // = 302473.85, so 302473.
            case LEVEL_800_480:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 / 2.6);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 / 2.6);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 / 2.6);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 / 2.6);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 / 2.6);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 / 2.6);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 / 2.6);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // This is the unscaled base series, 196608 (192 * 1024) doubling up to 12582912 (12 *
            // 1024 * 1024). The 800_600, 854_480, 800_480, 432_240, 400_240, 480_320 and 2560_1440
            // tables are built from these numbers.
            case LEVEL_1280_768:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = 196608;
                        break;
                    case LEVEL_VERY_LOW:
                        result = 393216;
                        break;
                    case LEVEL_LOW:
                        result = 786432;
                        break;
                    case LEVEL_MEDIUN:
                        result = 1572864;
                        break;
                    case LEVEL_HIGH:
                        result = 3145728;
                        break;
                    case LEVEL_VERY_HIGH:
                        result = 6291456;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 12582912;
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is divided by 3.5 and truncated. For example, SUPER_HIGH gives
            // 12582912 / 3.5 = 3595117.71, so 3595117.
            case LEVEL_432_240:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 / 3.5);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 / 3.5);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 / 3.5);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 / 3.5);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 / 3.5);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 / 3.5);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 / 3.5);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is divided by 3.6, the largest divisor here, so these are the
            // smallest ratio-built values. For example, HIGH gives 3145728 / 3.6 = 873813.33, so
            // 873813.
            case LEVEL_400_240:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 / 3.6);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 / 3.6);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 / 3.6);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 / 3.6);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 / 3.6);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 / 3.6);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 / 3.6);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is divided by 3.2. These values therefore sit below the 854_480
            // table and above the 432_240 and 400_240 tables.
            case LEVEL_480_320:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 / 3.2);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 / 3.2);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 / 3.2);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 / 3.2);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 / 3.2);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 / 3.2);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 / 3.2);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // Each value is twice the matching 1280_720 value, from 384 * 1024 (393216) up to 24 *
            // 1024 * 1024 (25165824). These match the default table exactly.
            case LEVEL_2048_1152:
                switch (levelVideoQuality) {
                    case LEVEL_VERY_HIGH:
                        result = 12 * 1024 * 1024;
                        break;
                    case LEVEL_HIGH:
                        result = 6 * 1024 * 1024;
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (3 * 1024 * 1024 + 0.5f);
                        break;
                    case LEVEL_LOW:
                        result = 1536 * 1024;
                        break;
                    case LEVEL_VERY_LOW:
                        result = 768 * 1024;
                        break;
                    case LEVEL_SUPER_LOW:
                        result = 384 * 1024;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 24 * 1024 * 1024;
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // The base series is multiplied by 2.4 and truncated. SUPER_HIGH gives 12582912 * 2.4
            // = 30198988.8, so 30198988, the largest value in the method and still within int
            // range.
            case LEVEL_2560_1440:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = (int) (196608 * 2.4);
                        break;
                    case LEVEL_VERY_LOW:
                        result = (int) (393216 * 2.4);
                        break;
                    case LEVEL_LOW:
                        result = (int) (786432 * 2.4);
                        break;
                    case LEVEL_MEDIUN:
                        result = (int) (1572864 * 2.4);
                        break;
                    case LEVEL_HIGH:
                        result = (int) (3145728 * 2.4);
                        break;
                    case LEVEL_VERY_HIGH:
                        result = (int) (6291456 * 2.4);
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = (int) (12582912 * 2.4);
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
            // Any frame size not named above gets the base series doubled, from 393216 up to
            // 25165824.
            default:
                switch (levelVideoQuality) {
                    case LEVEL_SUPER_LOW:
                        result = 393216;
                        break;
                    case LEVEL_VERY_LOW:
                        result = 786432;
                        break;
                    case LEVEL_LOW:
                        result = 1572864;
                        break;
                    case LEVEL_MEDIUN:
                        result = 3145728;
                        break;
                    case LEVEL_HIGH:
                        result = 6291456;
                        break;
                    case LEVEL_VERY_HIGH:
                        result = 12582912;
                        break;
                    case LEVEL_SUPER_HIGH:
                        result = 25165824;
                        break;
                    default:
                        result = 0;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Each byte becomes exactly two uppercase hex digits, so the result is twice the array length.
     * An empty array gives an empty string, and a null array throws NullPointerException at
     * bytes.length.
     */
    public static final String bytesToHex(byte[] bytes) {
        // The initial capacity is only bytes.length, so the buffer grows as two characters are
        // appended per byte.
        StringBuffer hex = new StringBuffer(bytes.length);
        int value;
        for (int i = 0; i < bytes.length; i++) {
            value = bytes[i];
            // Java bytes are signed, and adding 256 maps -128..-1 onto 128..255. For example, -1
            // becomes 255 and prints FF.
            if (value < 0) {
                value += 256;
            }
            // Values below 16 produce a single hex digit, so a leading 0 keeps each byte two
            // characters wide. For example, 10 prints 0A.
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value).toUpperCase());
        }
        return hex.toString();
    }

}
