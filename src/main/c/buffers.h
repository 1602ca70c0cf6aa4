/* Direct-buffer access shared by cn.milalia's JNI code. */
#ifndef MILALIA_BUFFERS_H
#define MILALIA_BUFFERS_H

#include <jni.h>
#include <stdint.h>

/* The address of a direct buffer holding at least need bytes; NULL with an
 * IllegalArgumentException pending when it is not direct or too small. */
static inline uint8_t *buffer_at(JNIEnv *env, jobject buf, jlong need)
{
	uint8_t *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
	if (p == NULL || (*env)->GetDirectBufferCapacity(env, buf) < need) {
		jclass iae = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
		(*env)->ThrowNew(env, iae, p ? "buffer too small" : "not a direct buffer");
		return NULL;
	}
	return p;
}

#endif
