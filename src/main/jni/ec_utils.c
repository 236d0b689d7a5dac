/* ECUtils natives: the clock and CPU counts, pixel copies, blends and scaling on AIR BitmapData
 * bits (32-bit premultiplied ARGB words, host order, stride in words). */
#include "ttpixel.h"

#include <unistd.h>

JNIEXPORT jdouble JNICALL JNI_NAME(utils_ECUtils, getTimestamp)(JNIEnv *env, jclass cls)
{
  return ttp_timestamp();
}

JNIEXPORT jint JNICALL JNI_NAME(utils_ECUtils, getOnlineCPUCount)(JNIEnv *env, jclass cls)
{
  return (jint) sysconf(_SC_NPROCESSORS_ONLN);
}

JNIEXPORT jint JNICALL JNI_NAME(utils_ECUtils, getInstalledCPUCount)(JNIEnv *env, jclass cls)
{
  return (jint) sysconf(_SC_NPROCESSORS_CONF);
}
