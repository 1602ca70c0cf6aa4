package cn.milalia.recorder.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Robolectric, as the other tests that load libmilalia: the JVM lets one class loader load a
 * native library, and the tests share Robolectric's sandbox loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YUVConverterTest {
	// BT.601 studio range: red Y 82 U 90 V 240, blue Y 41 U 240 V 110.
	private static final int RED_Y = 82, BLUE_Y = 41, RED_U = 90, RED_V = 240, BLUE_U = 240, BLUE_V = 110;

	interface Red {
		boolean at(int x, int y);
	}

	/** A w x h source, red where red.at says so and blue elsewhere, RGBA or RGB565. */
	private static ByteBuffer image(int w, int h, boolean rgba, Red red) {
		ByteBuffer b = ByteBuffer.allocateDirect(w * h * (rgba ? 4 : 2)).order(ByteOrder.LITTLE_ENDIAN);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean r = red.at(x, y);
				if (rgba) {
					b.putInt(r ? 0xff0000ff : 0xffff0000);
				} else {
					b.putShort((short) (r ? 0xf800 : 0x001f));
				}
			}
		}
		return b;
	}

	/** Y of each pixel: R for red, B for blue, rows joined by '/'. */
	private static String luma(ByteBuffer yuv, int w, int h) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < w * h; i++) {
			int y = yuv.get(i) & 0xff;
			s.append(Math.abs(y - RED_Y) < 4 ? 'R' : Math.abs(y - BLUE_Y) < 4 ? 'B' : '?');
			if (i % w == w - 1 && i < w * h - 1) {
				s.append('/');
			}
		}
		return s.toString();
	}

	private static void assertChroma(ByteBuffer yuv, int index, int expected) {
		assertEquals(expected, yuv.get(index) & 0xff, 3);
	}

	@Test
	public void rgb565AndRgbaBecomeI420WithTheFlipFromANegativeHeight() {
		for (boolean rgba : new boolean[] {false, true}) {
			for (boolean flip : new boolean[] {false, true}) {
				ByteBuffer src = image(4, 4, rgba, (x, y) -> y < 2);
				ByteBuffer dst = ByteBuffer.allocateDirect(24);
				int h = flip ? -4 : 4;
				if (rgba) {
					YUVConverter.convertRgbaToI420(src, dst, 4, h, -1, null);
				} else {
					YUVConverter.convertRgb565ToI420(src, dst, 4, h, -1, null);
				}
				String top = flip ? "BBBB" : "RRRR", bottom = flip ? "RRRR" : "BBBB";
				assertEquals(top + "/" + top + "/" + bottom + "/" + bottom, luma(dst, 4, 4));
				// U plane at 16 and V plane at 20, each 2x2: the first chroma row is the top.
				assertChroma(dst, 16, flip ? BLUE_U : RED_U);
				assertChroma(dst, 18, flip ? RED_U : BLUE_U);
				assertChroma(dst, 20, flip ? BLUE_V : RED_V);
				assertChroma(dst, 22, flip ? RED_V : BLUE_V);
			}
		}
	}

	@Test
	public void nv12InterleavesUThenVAndNv21VThenU() {
		ByteBuffer nv12 = ByteBuffer.allocateDirect(24), nv21 = ByteBuffer.allocateDirect(24);
		YUVConverter.convertRgb565ToNv12(image(4, 4, false, (x, y) -> y < 2), nv12, 4, 4, -1, null);
		YUVConverter.convertRgbaToNv21(image(4, 4, true, (x, y) -> y < 2), nv21, 4, -4, -1, null);
		assertEquals("RRRR/RRRR/BBBB/BBBB", luma(nv12, 4, 4));
		assertEquals("BBBB/BBBB/RRRR/RRRR", luma(nv21, 4, 4));
		int[] nv12Chroma = {RED_U, RED_V, RED_U, RED_V, BLUE_U, BLUE_V, BLUE_U, BLUE_V};
		int[] nv21Chroma = {RED_V, RED_U, RED_V, RED_U, BLUE_V, BLUE_U, BLUE_V, BLUE_U};
		for (int i = 0; i < 8; i++) {
			assertChroma(nv12, 16 + i, nv12Chroma[i]);
			// the flipped NV21 has blue on its first chroma row
			assertChroma(nv21, 16 + i, nv21Chroma[(i + 4) % 8]);
		}
	}

	@Test
	public void rotationTurnsALandscapeSourceClockwiseAndAPortraitOneBack() {
		// Red marks the source's top-left 2x2 corner, as it lies before any flip.
		for (boolean rgba : new boolean[] {false, true}) {
			for (boolean flip : new boolean[] {false, true}) {
				// 4x6 portrait output from a 6x4 source: the corner turns clockwise to the top right.
				ByteBuffer portrait = ByteBuffer.allocateDirect(36);
				ByteBuffer src = image(6, 4, rgba, (x, y) -> x < 2 && (flip ? y >= 2 : y < 2));
				convert(rgba, src, portrait, 4, flip ? -6 : 6, rgba ? 24 : 12);
				assertEquals("BBRR/BBRR/BBBB/BBBB/BBBB/BBBB", luma(portrait, 4, 6));
				// 6x4 landscape output from a 4x6 source: counter-clockwise, to the bottom left.
				ByteBuffer landscape = ByteBuffer.allocateDirect(36);
				src = image(4, 6, rgba, (x, y) -> x < 2 && (flip ? y >= 4 : y < 2));
				convert(rgba, src, landscape, 6, flip ? -4 : 4, rgba ? 16 : 8);
				assertEquals("BBBBBB/BBBBBB/RRBBBB/RRBBBB", luma(landscape, 6, 4));
				// a stride of -1 is the packed source row, as long as the output is tall
				landscape = ByteBuffer.allocateDirect(36);
				convert(rgba, src, landscape, 6, flip ? -4 : 4, -1);
				assertEquals("BBBBBB/BBBBBB/RRBBBB/RRBBBB", luma(landscape, 6, 4));
			}
		}
	}

	private static void convert(boolean rgba, ByteBuffer src, ByteBuffer dst, int w, int h, int stride) {
		ByteBuffer tmp = ByteBuffer.allocateDirect(dst.capacity());
		if (rgba) {
			YUVConverter.convertRgbaToI420(src, dst, w, h, stride, tmp);
		} else {
			YUVConverter.convertRgb565ToI420(src, dst, w, h, stride, tmp);
		}
	}
}
