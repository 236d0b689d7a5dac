/* TTPixelExtension.initIDs: caches the JNI ids that the other natives use, and the shared helpers. */
#include "ttpixel.h"

#include <time.h>

ttp_ids TTP;

static jclass find_class(JNIEnv *env, const char *name)
{
  jclass cls = (*env)->FindClass(env, name);
  if (cls == NULL)
    (*env)->ExceptionClear(env);
  return cls;
}

static jfieldID field(JNIEnv *env, const char *cls_name, const char *name, const char *sig)
{
  jclass cls = find_class(env, cls_name);
  jfieldID id = cls ? (*env)->GetFieldID(env, cls, name, sig) : NULL;
  if (id == NULL)
    (*env)->ExceptionClear(env);
  return id;
}

static jmethodID method(JNIEnv *env, const char *cls_name, const char *name, const char *sig)
{
  jclass cls = find_class(env, cls_name);
  jmethodID id = cls ? (*env)->GetMethodID(env, cls, name, sig) : NULL;
  if (id == NULL)
    (*env)->ExceptionClear(env);
  return id;
}

#define PKG "com/adobe/ttpixel/extension/"

JNIEXPORT void JNICALL JNI_NAME(TTPixelExtension, initIDs)(JNIEnv *env, jclass cls)
{
  (*env)->GetJavaVM(env, &TTP.vm);
  jclass result = find_class(env, PKG "utils/Lz4CompressResult");
  if (result != NULL) {
    TTP.lz4CompressResult = (*env)->NewGlobalRef(env, result);
    TTP.lz4CompressResultInit = method(env, PKG "utils/Lz4CompressResult", "<init>", "(ILjava/nio/ByteBuffer;)V");
  }
  TTP.glContextPtr = field(env, PKG "gl/ECGLContextRef", "ptr", "J");
  TTP.glFilterPtr = field(env, PKG "gl/ECGLFilterRef", "ptr", "J");
  TTP.glErrorCode = field(env, PKG "gl/ECGLErrorCode", "glErrorCode", "I");
  TTP.glOnAsyncCompletion = method(env, PKG "TTPixelExtensionContextGL", "onAsyncCompletion", "(I)V");
  TTP.ssPtr = field(env, PKG "ss/ECScribbleSegmentDataRef", "ptr", "J");
  TTP.amPtr = field(env, PKG "am/ECAlphaMattingDataRef", "ptr", "J");
  TTP.exporterPtr = field(env, PKG "TTPixelExtensionContextImpExp", "exporterPtr", "J");
  TTP.onEncodingProgress = method(env, PKG "TTPixelExtensionContextImpExp", "onEncodingProgress", "(I)Z");
  TTP.onEncodingFinished = method(env, PKG "TTPixelExtensionContextImpExp", "onEncodingFinished", "(I)V");
  TTP.qsToolPtr = field(env, PKG "TTPixelExtensionContextQuickSelection", "qsToolPtr", "J");
}

uint8_t *ttp_buffer(JNIEnv *env, jobject buffer, size_t *capacity)
{
  uint8_t *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
  jlong size = address ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
  if (capacity)
    *capacity = size > 0 ? (size_t) size : 0;
  return address;
}

double ttp_timestamp(void)
{
  struct timespec now;
  clock_gettime(CLOCK_MONOTONIC, &now);
  return now.tv_sec + now.tv_nsec / 1e9;
}
