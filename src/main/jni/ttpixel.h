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
  jmethodID onEncodingProgress;       /* TTPixelExtensionContextImpExp.onEncodingProgress(I)Z */
  jmethodID onEncodingFinished;       /* TTPixelExtensionContextImpExp.onEncodingFinished(I)V */
  jfieldID qsToolPtr;                 /* TTPixelExtensionContextQuickSelection.qsToolPtr */
} ttp_ids;

extern ttp_ids TTP;

/* The address and capacity of a direct buffer; NULL (and 0) for null or non-direct buffers. */
uint8_t *ttp_buffer(JNIEnv *env, jobject buffer, size_t *capacity);

/* The same for a buffer of 32-bit pixels; the count is in pixels. */
static inline uint32_t *ttp_words(JNIEnv *env, jobject buffer, size_t *count)
{
  uint32_t *words = (uint32_t *) ttp_buffer(env, buffer, count);
  *count /= 4;
  return words;
}

/* Seconds on the monotonic clock, the clock of ECUtils.getTimestamp. */
double ttp_timestamp(void);

/* AIR BitmapData words are premultiplied ARGB; these convert one word to and from straight
 * colour, rounding so that a premultiplied word survives the round trip. */
static inline uint32_t ttp_unpremultiply(uint32_t p)
{
  uint32_t a = p >> 24, r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
  if (a == 255 || a == 0)
    return a ? p : 0;
  r = (r * 255 + a / 2) / a;
  g = (g * 255 + a / 2) / a;
  b = (b * 255 + a / 2) / a;
  return (a << 24) | ((r > 255 ? 255 : r) << 16) | ((g > 255 ? 255 : g) << 8) | (b > 255 ? 255 : b);
}

static inline uint32_t ttp_premultiply(uint32_t p)
{
  uint32_t a = p >> 24;
  if (a == 255)
    return p;
  return (a << 24) | ((((p >> 16) & 255) * a + 127) / 255 << 16) | ((((p >> 8) & 255) * a + 127) / 255 << 8)
         | ((p & 255) * a + 127) / 255;
}

/* True when the rectangle lies within rows of `stride` words held by `words` words. */
static inline int ttp_rect_fits(size_t words, jint stride, jint x, jint y, jint w, jint h)
{
  if (x < 0 || y < 0 || w < 0 || h < 0 || stride < 0 || (int64_t) x + w > stride)
    return 0;
  return w == 0 || h == 0 || ((int64_t) y + h - 1) * stride + x + w <= (int64_t) words;
}

/* Scales the source rectangle into the destination rectangle, bilinear unless `nearest`. */
void ttp_scale(const uint32_t *src, jint src_stride, jint sx, jint sy, jint sw, jint sh,
               uint32_t *dst, jint dst_stride, jint dx, jint dy, jint dw, jint dh, int nearest);

/* The LZ4 stream that ECUtils and impexp share: the decoded length as 4 bytes little-endian, then
 * one LZ4 block (none for an empty input). Encodes into dst of `capacity` bytes; returns the
 * stream's length, 0 on failure. */
size_t ttp_lz4_encode(const uint8_t *src, size_t length, uint8_t *dst, size_t capacity);
size_t ttp_lz4_bound(size_t length);

/* True when the 0xRRGGBB colours differ by at most `tolerance` on every channel. */
static inline int ttp_colour_near(uint32_t a, uint32_t b, int tolerance)
{
  for (int shift = 0; shift < 24; shift += 8) {
    int d = (int) (a >> shift & 255) - (int) (b >> shift & 255);
    if (d > tolerance || -d > tolerance)
      return 0;
  }
  return 1;
}

/* Region grow over straight 0xRRGGBB colours: from each seed pixel index, the 4-connected pixels
 * whose colour lies within `tolerance` (on every channel) of that seed's colour get `value` in
 * out. Returns how many pixels were reached, -1 when out of memory. */
long ttp_region_grow(const uint32_t *rgb, int width, int height, const int *seeds, size_t count, int tolerance,
                     uint8_t *out, uint8_t value);

/* The segmentation engines' common state (ss and am): a handle in the data ref's field `ptr`, run
 * synchronously by ttp_engine_run over the mask and source bitmaps (width = lineStride32, height
 * from the source's capacity) into one byte a pixel. */
typedef int (*ttp_engine_algorithm)(int x, int y, const uint32_t *mask, const uint32_t *source, int width, int height,
                                    uint8_t *dest);
jint ttp_engine_init(JNIEnv *env, jobject ref, jfieldID field);
jint ttp_engine_release(JNIEnv *env, jobject ref, jfieldID field);
jint ttp_engine_progress(JNIEnv *env, jobject ref, jfieldID field);
jint ttp_engine_result(JNIEnv *env, jobject ref, jfieldID field);
jint ttp_engine_run(JNIEnv *env, jobject ref, jfieldID field, jint x, jint y, jobject mask, jobject source, jobject dest,
                    jint stride, ttp_engine_algorithm algorithm);

#endif
