/*
 * Keeps the results of audio and video encoder probing across app runs so the probe does not have
 * to run again. Each getter reads the named preferences file through the context MobSDK returns,
 * and each setter writes one key with apply(). The instance itself holds no state, so every call
 * sees the latest stored value. Unset ints read as 0 and unset names read as null.
 */
package cn.milalia.core.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/**
 * 编码器探测结果，保存在 SharedPreferences 中，之后不再重复探测
 * Support and colour format: 0 = not probed. AAC support: 1 supported, -1 not.
 * Colour format: -1 none, 19 I420, 21 NV12.
 */
public class EncoderSettings {
    private static final String PREFS = "srec_encoder_settings";
    private static final String AAC_SUPPORT = "aac_support";
    private static final String AUDIO_ENCODER = "audio_encoder";
    private static final String VIDEO_COLOR_FORMAT = "video_color_format";
    private static final String VIDEO_ENCODER = "video_encoder";
    private static EncoderSettings instance;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
     * two.
     */
    public static synchronized EncoderSettings getInstance() {
        if (instance == null) {
            instance = new EncoderSettings();
        }
        return instance;
    }

    /**
     * The preferences are fetched anew on every call rather than cached in a field.
     */
    private SharedPreferences prefs() {
        return MobSDK.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getAacEncoderSupport() {
        return prefs().getInt(AAC_SUPPORT, 0);
    }

    public void setAacEncoderSupported(boolean supported) {
        // False is stored as -1, not 0, so a probe that found no AAC encoder can be told apart
        // from no probe at all.
        prefs().edit().putInt(AAC_SUPPORT, supported ? 1 : -1).apply();
    }

    public String getAudioEncoderName() {
        return prefs().getString(AUDIO_ENCODER, null);
    }

    public void setAudioEncoderName(String name) {
        prefs().edit().putString(AUDIO_ENCODER, name).apply();
    }

    public int getVideoColorFormat() {
        return prefs().getInt(VIDEO_COLOR_FORMAT, 0);
    }

    public void setVideoColorFormat(int format) {
        // The value is stored as given, with no check against the formats listed above.
        prefs().edit().putInt(VIDEO_COLOR_FORMAT, format).apply();
    }

    public String getVideoEncoderName() {
        return prefs().getString(VIDEO_ENCODER, null);
    }

    public void setVideoEncoderName(String name) {
        prefs().edit().putString(VIDEO_ENCODER, name).apply();
    }
}
