package cn.milalia.core.biz;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mob.MobSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncoderSettingsTest {

    @Test
    public void probeResultsStartUnprobedAndOutliveTheInstance() {
        MobSDK.init(RuntimeEnvironment.getApplication());
        assertEquals(0, EncoderSettings.getInstance().getAacEncoderSupport());
        assertEquals(0, EncoderSettings.getInstance().getVideoColorFormat());
        EncoderSettings.getInstance().setAacEncoderSupported(false);
        EncoderSettings.getInstance().setVideoColorFormat(21);
        // a fresh object reads what the probe stored, so the probe is not repeated
        EncoderSettings later = new EncoderSettings();
        assertEquals(-1, later.getAacEncoderSupport());
        assertEquals(21, later.getVideoColorFormat());
        later.setAacEncoderSupported(true);
        assertEquals(1, EncoderSettings.getInstance().getAacEncoderSupport());
    }
}
