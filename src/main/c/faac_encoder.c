/* cn.milalia.recorder.media.FAACEncoder's natives: AAC-LC over libvo-aacenc, raw frames without
 * ADTS headers. Each call takes one frame of 1024 16-bit samples per channel. */
#include <stdlib.h>
#include <vo-aacenc/voAAC.h>
#include <vo-aacenc/cmnMemory.h>
#include "buffers.h"

#define FN(name) Java_cn_milalia_recorder_media_FAACEncoder_##name

typedef struct {
	VO_AUDIO_CODECAPI api;
	VO_MEM_OPERATOR mem;
	VO_HANDLE codec;
} aac;

JNIEXPORT jlong JNICALL FN(open)(JNIEnv *env, jobject self, jint channels, jint sampleRate, jint bitrate)
{
	aac *a = calloc(1, sizeof(aac));
	VO_CODEC_INIT_USERDATA user = { VO_IMF_USERMEMOPERATOR, &a->mem, 0, 0 };
	AACENC_PARAM param = { sampleRate, bitrate, (short)channels, 0 };
	a->mem.Alloc = cmnMemAlloc;
	a->mem.Copy = cmnMemCopy;
	a->mem.Free = cmnMemFree;
	a->mem.Set = cmnMemSet;
	a->mem.Check = cmnMemCheck;
	a->mem.Compare = cmnMemCompare;
	a->mem.Move = cmnMemMove;
	voGetAACEncAPI(&a->api);
	if (a->api.Init(&a->codec, VO_AUDIO_CodingAAC, &user) != VO_ERR_NONE) {
		free(a);
		return 0;
	}
	if (a->api.SetParam(a->codec, VO_PID_AAC_ENCPARAM, &param) != VO_ERR_NONE) {
		a->api.Uninit(a->codec);
		free(a);
		return 0;
	}
	return (jlong)(intptr_t)a;
}

/* Encodes in[0, len) into out and returns the frame's byte count: 0 when the encoder wants more
 * input, -1 on an error. */
JNIEXPORT jint JNICALL FN(encode)(JNIEnv *env, jobject self, jlong handle, jobject in, jint len, jobject out, jint outLen)
{
	aac *a = (aac *)(intptr_t)handle;
	VO_CODECBUFFER input = { 0 }, output = { 0 };
	VO_AUDIO_OUTPUTINFO info;
	VO_U32 r;
	input.Buffer = buffer_at(env, in, len);
	output.Buffer = input.Buffer ? buffer_at(env, out, outLen) : NULL;
	if (output.Buffer == NULL)
		return -1;
	input.Length = len;
	output.Length = outLen;
	a->api.SetInputData(a->codec, &input);
	r = a->api.GetOutputData(a->codec, &output, &info);
	return r == VO_ERR_NONE ? (jint)output.Length : r == VO_ERR_INPUT_BUFFER_SMALL ? 0 : -1;
}

JNIEXPORT void JNICALL FN(close)(JNIEnv *env, jobject self, jlong handle)
{
	aac *a = (aac *)(intptr_t)handle;
	a->api.Uninit(a->codec);
	free(a);
}
