/* cn.milalia.recorder.media.YUVConverter's natives over libyuv.
 * Destinations are tightly packed: I420 is Y (w*h), then U and V ((w+1)/2 * (h+1)/2 each);
 * NV12/NV21 is Y, then interleaved UV/VU. A negative height flips the source vertically. */
#include <stdlib.h>
#include <libyuv.h>
#include "buffers.h"

#define FN(name) Java_cn_milalia_recorder_media_YUVConverter_##name

typedef int (*to_i420)(const uint8_t *, int, uint8_t *, int, uint8_t *, int, uint8_t *, int, int, int);

static void rgb_to_i420(JNIEnv *env, to_i420 convert, jobject src, jobject dst, jint w, jint h, jint stride)
{
	int ah = abs(h), cw = (w + 1) / 2, ch = (ah + 1) / 2;
	uint8_t *s = buffer_at(env, src, (jlong)stride * ah);
	uint8_t *d = s ? buffer_at(env, dst, (jlong)w * ah + 2L * cw * ch) : NULL;
	if (d)
		convert(s, stride, d, w, d + w * ah, cw, d + w * ah + cw * ch, cw, w, h);
}

/* libyuv keeps no state between calls: the handle only tells that the library is loaded. */
JNIEXPORT jlong JNICALL FN(nativeNew)(JNIEnv *env, jclass cls)
{
	return 1;
}

/* RGB565 as Android stores it: 16-bit little endian, red in the high bits. */
JNIEXPORT void JNICALL FN(rgb565ToI420)(JNIEnv *env, jclass cls, jlong ctx, jobject src, jobject dst,
		jint w, jint h, jint stride)
{
	rgb_to_i420(env, RGB565ToI420, src, dst, w, h, stride);
}

/* Android's RGBA_8888 bytes run R, G, B, A, which libyuv calls ABGR. */
JNIEXPORT void JNICALL FN(rgbaToI420)(JNIEnv *env, jclass cls, jlong ctx, jobject src, jobject dst,
		jint w, jint h, jint stride)
{
	rgb_to_i420(env, ABGRToI420, src, dst, w, h, stride);
}

static void i420_to_semi(JNIEnv *env, jobject src, jobject dst, jint w, jint h, int vu)
{
	int cw = (w + 1) / 2, ch = (h + 1) / 2;
	jlong size = (jlong)w * h + 2L * cw * ch;
	uint8_t *s = buffer_at(env, src, size), *d = s ? buffer_at(env, dst, size) : NULL;
	if (d)
		(vu ? I420ToNV21 : I420ToNV12)(s, w, s + w * h, cw, s + w * h + cw * ch, cw,
				d, w, d + w * h, cw * 2, w, h);
}

JNIEXPORT void JNICALL FN(i420ToNv12)(JNIEnv *env, jclass cls, jlong ctx, jobject src, jobject dst, jint w, jint h)
{
	i420_to_semi(env, src, dst, w, h, 0);
}

JNIEXPORT void JNICALL FN(i420ToNv21)(JNIEnv *env, jclass cls, jlong ctx, jobject src, jobject dst, jint w, jint h)
{
	i420_to_semi(env, src, dst, w, h, 1);
}

/* src is an I420 image h wide and w tall; dst gets it turned a quarter into w wide and h tall.
 * isSwap (portrait output from a landscape source) turns it clockwise, otherwise it turns
 * counter-clockwise, so a frame turned to portrait and back comes out as it went in. */
JNIEXPORT void JNICALL FN(i420Rotate)(JNIEnv *env, jclass cls, jlong ctx, jobject src, jobject dst,
		jint w, jint h, jint isSwap)
{
	int cw = (w + 1) / 2, ch = (h + 1) / 2;
	jlong size = (jlong)w * h + 2L * cw * ch;
	uint8_t *s = buffer_at(env, src, size), *d = s ? buffer_at(env, dst, size) : NULL;
	if (d)
		I420Rotate(s, h, s + w * h, ch, s + w * h + cw * ch, ch,
				d, w, d + w * h, cw, d + w * h + cw * ch, cw,
				h, w, isSwap ? kRotate90 : kRotate270);
}
