/* Shared by the C half of the extension: JNI ids cached by TTPixelExtension.initIDs and small
 * helpers for direct buffers. */
#ifndef TTPIXEL_H
#define TTPIXEL_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>

#define JNI_NAME(cls, name) Java_com_adobe_ttpixel_extension_##cls##_##name

typedef struct {
  JavaVM *vm;
  jclass lz4CompressResult;           /* utils.Lz4CompressResult */
  jmethodID lz4CompressResultInit;    /* (ILjava/nio/ByteBuffer;)V */
  jfieldID glContextPtr;              /* gl.ECGLContextRef.ptr */
  jfieldID glFilterPtr;               /* gl.ECGLFilterRef.ptr */
  jfieldID glErrorCode;               /* gl.ECGLErrorCode.glErrorCode */
  jmethodID glOnAsyncCompletion;      /* TTPixelExtensionContextGL.onAsyncCompletion(I)V */
  jfieldID ssPtr;                     /* ss.ECScribbleSegmentDataRef.ptr */
  jfieldID amPtr;                     /* am.ECAlphaMattingDataRef.ptr */
  jfieldID exporterPtr;               /* TTPixelExtensionContextImpExp.exporterPtr */
  jmethodID onEncodingProgress;       /* TTPixelExtensionContextImpExp.onEncodingProgress(I)V */
  jmethodID onEncodingFinished;       /* TTPixelExtensionContextImpExp.onEncodingFinished(I)V */
  jfieldID qsToolPtr;                 /* TTPixelExtensionContextQuickSelection.qsToolPtr */
} ttp_ids;

extern ttp_ids TTP;

/* The address and capacity of a direct buffer; NULL (and 0) for null or non-direct buffers. */
uint8_t *ttp_buffer(JNIEnv *env, jobject buffer, size_t *capacity);

/* Seconds on the monotonic clock, the clock of ECUtils.getTimestamp. */
double ttp_timestamp(void);

#endif
