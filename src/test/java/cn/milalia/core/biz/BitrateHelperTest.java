/*
 * Unit tests for BitrateHelper. They pin two table values, check that for every frame size each
 * quality level's bitrate is about double the level below it, and check its hex formatting of
 * bytes.
 */
package cn.milalia.core.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.milalia.recorder.Recorder.LevelMaxFrameSize;
import cn.milalia.recorder.Recorder.LevelVideoQuality;

import org.junit.Test;

public class BitrateHelperTest {

    @Test
    public void bitrateTablesGiveTheSizesFiguresAndEachQualityDoubles() {
        assertEquals(49152, BitrateHelper.getBitrate(LevelMaxFrameSize.LEVEL_320_240, LevelVideoQuality.LEVEL_SUPER_LOW));
        assertEquals(30198988, BitrateHelper.getBitrate(LevelMaxFrameSize.LEVEL_2560_1440, LevelVideoQuality.LEVEL_SUPER_HIGH));
        for (LevelMaxFrameSize size : LevelMaxFrameSize.values()) {
            int below = BitrateHelper.getBitrate(size, LevelVideoQuality.values()[0]);
            for (int q = 1; q < LevelVideoQuality.values().length; q++) {
                int rate = BitrateHelper.getBitrate(size, LevelVideoQuality.values()[q]);
                // A tolerance of 2 allows for rounding in the table, such as 30198988 not being an
                // exact power-of-two multiple.
                assertTrue(size + " " + q, Math.abs(rate - 2 * below) <= 2);
                below = rate;
            }
        }
    }

    @Test
    public void bytesToHexGivesTwoUppercaseDigitsPerByte() {
        // The bytes 0, 0x0a, -1 and -128 become 00, 0A, FF and 80, so negative bytes are formatted
        // as unsigned and every byte keeps its leading zero.
        assertEquals("000AFF80", BitrateHelper.bytesToHex(new byte[] {0, 0x0a, -1, -128}));
    }
}
