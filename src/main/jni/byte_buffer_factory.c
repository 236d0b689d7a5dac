/* ByteBufferFactory's natives: zeroed malloc'd direct buffers and pixel copies between direct buffers.
 * Every caller passes (destination, source) to copyDirect and copySwapColorChannels. */
#include "ttpixel.h"

#include <stdlib.h>
#include <string.h>

JNIEXPORT jobject JNICALL JNI_NAME(ByteBufferFactory, allocateDirect)(JNIEnv *env, jclass cls, jint capacity)
{
  if (capacity < 0)
    return NULL;
  void *memory = calloc(capacity > 0 ? (size_t) capacity : 1, 1);
  if (memory == NULL)
    return NULL;
  jobject buffer = (*env)->NewDirectByteBuffer(env, memory, capacity);
  if (buffer == NULL)
    free(memory);
  return buffer;
}

JNIEXPORT void JNICALL JNI_NAME(ByteBufferFactory, freeDirect)(JNIEnv *env, jclass cls, jobject buffer)
{
  free(ttp_buffer(env, buffer, NULL));
}

JNIEXPORT jboolean JNICALL JNI_NAME(ByteBufferFactory, copyDirect)(JNIEnv *env, jclass cls, jobject dst, jobject src)
{
  size_t dst_size, src_size;
  uint8_t *to = ttp_buffer(env, dst, &dst_size), *from = ttp_buffer(env, src, &src_size);
  if (to == NULL || from == NULL)
    return JNI_FALSE;
  memmove(to, from, dst_size < src_size ? dst_size : src_size);
  return JNI_TRUE;
}

/* Copies 4-byte pixels swapping bytes 0 and 2 (RGBA <-> BGRA); works in place too. */
JNIEXPORT jboolean JNICALL JNI_NAME(ByteBufferFactory, copySwapColorChannels)(JNIEnv *env, jclass cls, jobject dst, jobject src)
{
  size_t dst_size, src_size;
  uint8_t *to = ttp_buffer(env, dst, &dst_size), *from = ttp_buffer(env, src, &src_size);
  if (to == NULL || from == NULL)
    return JNI_FALSE;
  size_t n = (dst_size < src_size ? dst_size : src_size) & ~(size_t) 3;
  if (to != from && to < from + n && from < to + n)
    return JNI_FALSE;
  for (size_t i = 0; i < n; i += 4) {
    uint8_t b0 = from[i];
    to[i] = from[i + 2];
    to[i + 1] = from[i + 1];
    to[i + 2] = b0;
    to[i + 3] = from[i + 3];
  }
  return JNI_TRUE;
}

/* Mirrors each row of 4-byte pixels in place; the last argument is the row stride in pixels. */
JNIEXPORT jboolean JNICALL JNI_NAME(ByteBufferFactory, flipImageHor)(JNIEnv *env, jclass cls, jobject buffer, jint width, jint height, jint stride)
{
  size_t size;
  uint32_t *pixels = (uint32_t *) ttp_buffer(env, buffer, &size);
  if (pixels == NULL || width < 0 || height < 0 || stride < width)
    return JNI_FALSE;
  if (height > 0 && ((size_t) (height - 1) * stride + width) * 4 > size)
    return JNI_FALSE;
  for (jint y = 0; y < height; y++) {
    uint32_t *row = pixels + (size_t) y * stride;
    for (jint l = 0, r = width - 1; l < r; l++, r--) {
      uint32_t t = row[l];
      row[l] = row[r];
      row[r] = t;
    }
  }
  return JNI_TRUE;
}
