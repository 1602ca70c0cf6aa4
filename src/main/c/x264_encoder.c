/* cn.milalia.recorder.media.X264Encoder's natives over libx264.
 * H.264 comes out in Annex B (start codes), as MediaCodec gives it. SPS and PPS are one config
 * packet, handed out once before the first picture; pictures carry no headers of their own. */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>
#include "buffers.h"

#define FN(name) Java_cn_milalia_recorder_media_X264Encoder_##name

typedef struct {
	x264_t *enc;
	x264_param_t param;
	uint8_t config[256];
	int config_len;
	int config_pending;     /* the config packet goes out before the next picture */
	uint8_t *picture;       /* payload of the last picture, valid until the next encode */
	int picture_len;
	x264_picture_t out;
} encoder;

/* iFrameInterval is in seconds, as MediaCodec's KEY_I_FRAME_INTERVAL: 0 makes every frame a key
 * frame, a negative value only the first. Timestamps are in microseconds and pass through.
 * zerolatency: no B-frames and no lookahead, so each encode gives its own picture at once. */
JNIEXPORT jlong JNICALL FN(open)(JNIEnv *env, jobject self, jint bitrate, jint fps, jint w, jint h, jint interval)
{
	encoder *e = calloc(1, sizeof(encoder));
	x264_param_t *p = &e->param;
	if (x264_param_default_preset(p, "veryfast", "zerolatency") < 0)
		goto fail;
	p->i_log_level = X264_LOG_ERROR;
	p->i_threads = 1;
	p->i_csp = X264_CSP_I420;
	p->i_width = w;
	p->i_height = h;
	p->i_fps_num = fps > 0 ? fps : 25;
	p->i_fps_den = 1;
	p->i_timebase_num = 1;
	p->i_timebase_den = 1000000;
	p->i_keyint_max = interval < 0 ? X264_KEYINT_MAX_INFINITE : interval == 0 ? 1 : interval * p->i_fps_num;
	p->rc.i_rc_method = X264_RC_ABR;
	p->rc.i_bitrate = bitrate / 1000;
	p->b_repeat_headers = 0;
	p->b_annexb = 1;
	if ((e->enc = x264_encoder_open(p)) != NULL)
		return (jlong)(intptr_t)e;
fail:
	free(e);
	return 0;
}

/* Takes SPS and PPS from the encoder as the config packet. */
JNIEXPORT jint JNICALL FN(start)(JNIEnv *env, jobject self, jlong handle)
{
	encoder *e = (encoder *)(intptr_t)handle;
	x264_nal_t *nal;
	int n, i;
	if (e == NULL || x264_encoder_headers(e->enc, &nal, &n) < 0)
		return 0;
	e->config_len = 0;
	for (i = 0; i < n; i++) {
		if (nal[i].i_type != NAL_SPS && nal[i].i_type != NAL_PPS)
			continue;
		if (e->config_len + nal[i].i_payload > (int)sizeof(e->config))
			return 0;
		memcpy(e->config + e->config_len, nal[i].p_payload, nal[i].i_payload);
		e->config_len += nal[i].i_payload;
	}
	e->config_pending = 1;
	return 1;
}

/* Returns the byte length of the picture that came out, 0 when none did. */
JNIEXPORT jint JNICALL FN(encode)(JNIEnv *env, jobject self, jlong handle, jobject input, jlong pts)
{
	encoder *e = (encoder *)(intptr_t)handle;
	int w = e->param.i_width, h = e->param.i_height, cw = (w + 1) / 2, ch = (h + 1) / 2;
	uint8_t *y = buffer_at(env, input, (jlong)w * h + 2L * cw * ch);
	x264_picture_t in;
	x264_nal_t *nal;
	int n, size;
	if (y == NULL)
		return 0;
	x264_picture_init(&in);
	in.img.i_csp = X264_CSP_I420;
	in.img.i_plane = 3;
	in.img.plane[0] = y;
	in.img.plane[1] = y + w * h;
	in.img.plane[2] = y + w * h + cw * ch;
	in.img.i_stride[0] = w;
	in.img.i_stride[1] = in.img.i_stride[2] = cw;
	in.i_pts = pts;
	size = x264_encoder_encode(e->enc, &nal, &n, &in, &e->out);
	/* x264 lays a picture's NAL units out one after another in memory. */
	e->picture = size > 0 ? nal[0].p_payload : NULL;
	e->picture_len = size > 0 ? size : 0;
	return e->picture_len;
}

/* 2 while the config packet is pending, then 1 for a key frame and 0 for any other picture. */
JNIEXPORT jint JNICALL FN(readFlag)(JNIEnv *env, jobject self, jlong handle)
{
	encoder *e = (encoder *)(intptr_t)handle;
	return e->config_pending ? 2 : e->out.b_keyframe ? 1 : 0;
}

/* Copies the pending config packet and returns its length, or copies len bytes of the picture
 * and returns 0. */
JNIEXPORT jint JNICALL FN(readFrame)(JNIEnv *env, jobject self, jlong handle, jobject output, jint len)
{
	encoder *e = (encoder *)(intptr_t)handle;
	int config = e->config_pending;
	int n = config ? e->config_len : len < e->picture_len ? len : e->picture_len;
	uint8_t *d = buffer_at(env, output, n);
	if (d == NULL)
		return 0;
	memcpy(d, config ? e->config : e->picture, n);
	e->config_pending = 0;
	return config ? n : 0;
}

JNIEXPORT jlong JNICALL FN(readPresentation)(JNIEnv *env, jobject self, jlong handle)
{
	return ((encoder *)(intptr_t)handle)->out.i_pts;
}

/* Encodes and drops one delayed frame; non-zero while there was one to drop. */
JNIEXPORT jint JNICALL FN(flush)(JNIEnv *env, jobject self, jlong handle)
{
	encoder *e = (encoder *)(intptr_t)handle;
	x264_nal_t *nal;
	int n;
	if (x264_encoder_delayed_frames(e->enc) <= 0)
		return 0;
	x264_encoder_encode(e->enc, &nal, &n, NULL, &e->out);
	e->picture_len = 0;
	return 1;
}

JNIEXPORT jint JNICALL FN(stop)(JNIEnv *env, jobject self, jlong handle)
{
	return handle != 0;
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jobject self, jlong handle)
{
	encoder *e = (encoder *)(intptr_t)handle;
	if (e == NULL)
		return 0;
	x264_encoder_close(e->enc);
	free(e);
	return 1;
}
