/* ECUtils natives: the clock and CPU counts, pixel copies, blends and scaling on AIR BitmapData
 * bits (32-bit premultiplied ARGB words, host order, stride in words). */
#include "ttpixel.h"

#include <stdlib.h>
#include <string.h>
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


/* Writes the rect's pixels as bytes A, R, G, B (the order of BitmapData.getPixels) at offset 0,
 * un-premultiplied unless keepPremultiplied. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, getPixelsEx)(JNIEnv *env, jclass cls, jobject bytes, jobject bits,
    jint width, jint height, jint stride, jint x, jint y, jint w, jint h, jboolean keepPremultiplied)
{
  size_t size, words;
  uint8_t *out = ttp_buffer(env, bytes, &size);
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (out == NULL || pixels == NULL || (int64_t) x + w > width || (int64_t) y + h > height
      || !ttp_rect_fits(words, stride, x, y, w, h) || (int64_t) w * h * 4 > (int64_t) size)
    return JNI_FALSE;
  for (jint row = 0; row < h; row++)
    for (jint col = 0; col < w; col++) {
      uint32_t p = pixels[(size_t) (y + row) * stride + x + col];
      if (!keepPremultiplied)
        p = ttp_unpremultiply(p);
      out[0] = p >> 24; out[1] = p >> 16; out[2] = p >> 8; out[3] = p;
      out += 4;
    }
  return JNI_TRUE;
}

/* The inverse of getPixelsEx: reads A, R, G, B bytes from `position` into the rect, premultiplying
 * unless they already are. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, setPixelsEx)(JNIEnv *env, jclass cls, jobject bits, jobject bytes,
    jint position, jint width, jint height, jint stride, jint x, jint y, jint w, jint h, jboolean premultiplied)
{
  size_t size, words;
  const uint8_t *in = ttp_buffer(env, bytes, &size);
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (in == NULL || pixels == NULL || position < 0 || (int64_t) x + w > width || (int64_t) y + h > height
      || !ttp_rect_fits(words, stride, x, y, w, h) || (int64_t) position + (int64_t) w * h * 4 > (int64_t) size)
    return JNI_FALSE;
  in += position;
  for (jint row = 0; row < h; row++)
    for (jint col = 0; col < w; col++) {
      uint32_t p = ((uint32_t) in[0] << 24) | ((uint32_t) in[1] << 16) | ((uint32_t) in[2] << 8) | in[3];
      pixels[(size_t) (y + row) * stride + x + col] = premultiplied ? p : ttp_premultiply(p);
      in += 4;
    }
  return JNI_TRUE;
}

/* Copies the source rect into the destination at (dstX, dstY), un-premultiplied unless
 * keepPremultiplied. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, getPixelsBitmapEx)(JNIEnv *env, jclass cls, jobject dstBits,
    jint dstStride, jint dstX, jint dstY, jobject srcBits, jint srcWidth, jint srcHeight, jint srcStride,
    jint x, jint y, jint w, jint h, jboolean keepPremultiplied)
{
  size_t dst_words, src_words;
  uint32_t *dst = ttp_words(env, dstBits, &dst_words);
  const uint32_t *src = ttp_words(env, srcBits, &src_words);
  if (dst == NULL || src == NULL || (int64_t) x + w > srcWidth || (int64_t) y + h > srcHeight
      || !ttp_rect_fits(src_words, srcStride, x, y, w, h) || !ttp_rect_fits(dst_words, dstStride, dstX, dstY, w, h))
    return JNI_FALSE;
  for (jint row = 0; row < h; row++)
    for (jint col = 0; col < w; col++) {
      uint32_t p = src[(size_t) (y + row) * srcStride + x + col];
      dst[(size_t) (dstY + row) * dstStride + dstX + col] = keepPremultiplied ? p : ttp_unpremultiply(p);
    }
  return JNI_TRUE;
}

static uint32_t lerp(uint32_t p, uint32_t q, uint32_t weight) /* weight 0..256 of q */
{
  uint32_t result = 0;
  for (int shift = 0; shift < 32; shift += 8) {
    uint32_t a = (p >> shift) & 255, b = (q >> shift) & 255;
    result |= ((a * (256 - weight) + b * weight + 128) >> 8) << shift;
  }
  return result;
}

void ttp_scale(const uint32_t *src, jint src_stride, jint sx, jint sy, jint sw, jint sh,
               uint32_t *dst, jint dst_stride, jint dx, jint dy, jint dw, jint dh, int nearest)
{
  for (jint j = 0; j < dh; j++) {
    double v = sy + (j + 0.5) * sh / dh - 0.5;
    if (v < sy) v = sy;
    if (v > sy + sh - 1) v = sy + sh - 1;
    jint v0 = (jint) v, v1 = v0 + 1 < sy + sh ? v0 + 1 : v0;
    uint32_t fv = (uint32_t) ((v - v0) * 256 + 0.5);
    for (jint i = 0; i < dw; i++) {
      double u = sx + (i + 0.5) * sw / dw - 0.5;
      if (u < sx) u = sx;
      if (u > sx + sw - 1) u = sx + sw - 1;
      jint u0 = (jint) u, u1 = u0 + 1 < sx + sw ? u0 + 1 : u0;
      uint32_t fu = (uint32_t) ((u - u0) * 256 + 0.5);
      const uint32_t *r0 = src + (size_t) v0 * src_stride, *r1 = src + (size_t) v1 * src_stride;
      uint32_t p;
      if (nearest)
        p = (fv >= 128 ? r1 : r0)[fu >= 128 ? u1 : u0];
      else
        p = lerp(lerp(r0[u0], r0[u1], fu), lerp(r1[u0], r1[u1], fu), fv);
      dst[(size_t) (dy + j) * dst_stride + dx + i] = p;
    }
  }
}

/* Scales the source box (top, left, bottom, right) into the destination's (0, 0, dstW, dstH);
 * interpolation 0 is nearest neighbour, any other value bilinear. */
JNIEXPORT void JNICALL JNI_NAME(utils_ECUtils, getScaledPixelsEx)(JNIEnv *env, jclass cls, jobject srcBits,
    jint srcWidth, jint srcHeight, jint srcStride, jint top, jint left, jint bottom, jint right,
    jobject dstBits, jint dstW, jint dstH, jint dstStride, jint interpolation)
{
  size_t src_words, dst_words;
  const uint32_t *src = ttp_words(env, srcBits, &src_words);
  uint32_t *dst = ttp_words(env, dstBits, &dst_words);
  jint w = right - left, h = bottom - top;
  if (src == NULL || dst == NULL || w <= 0 || h <= 0 || right > srcWidth || bottom > srcHeight
      || !ttp_rect_fits(src_words, srcStride, left, top, w, h) || !ttp_rect_fits(dst_words, dstStride, 0, 0, dstW, dstH))
    return;
  ttp_scale(src, srcStride, left, top, w, h, dst, dstStride, 0, 0, dstW, dstH, interpolation == 0);
}

/* Copies a rect to (dstX, dstY); source and destination may be one bitmap, so rows are moved in
 * the order that never overwrites a row before it is read. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapDataCopy)(JNIEnv *env, jclass cls, jobject srcBits,
    jint srcStride, jobject dstBits, jint dstStride, jint x, jint y, jint w, jint h, jint dstX, jint dstY)
{
  size_t src_words, dst_words;
  const uint32_t *src = ttp_words(env, srcBits, &src_words);
  uint32_t *dst = ttp_words(env, dstBits, &dst_words);
  if (src == NULL || dst == NULL || !ttp_rect_fits(src_words, srcStride, x, y, w, h)
      || !ttp_rect_fits(dst_words, dstStride, dstX, dstY, w, h))
    return JNI_FALSE;
  int upward = (const uint32_t *) dst + (size_t) dstY * dstStride > src + (size_t) y * srcStride;
  for (jint i = 0; i < h; i++) {
    jint row = upward ? h - 1 - i : i;
    memmove(dst + (size_t) (dstY + row) * dstStride + dstX, src + (size_t) (y + row) * srcStride + x, (size_t) w * 4);
  }
  return JNI_TRUE;
}

/* Scales the source rect into the destination rect, bilinear. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapDataResample)(JNIEnv *env, jclass cls, jobject srcBits,
    jint srcStride, jobject dstBits, jint dstStride, jint sx, jint sy, jint sw, jint sh, jint dx, jint dy, jint dw, jint dh)
{
  size_t src_words, dst_words;
  const uint32_t *src = ttp_words(env, srcBits, &src_words);
  uint32_t *dst = ttp_words(env, dstBits, &dst_words);
  if (src == NULL || dst == NULL || sw <= 0 || sh <= 0 || !ttp_rect_fits(src_words, srcStride, sx, sy, sw, sh)
      || !ttp_rect_fits(dst_words, dstStride, dx, dy, dw, dh))
    return JNI_FALSE;
  ttp_scale(src, srcStride, sx, sy, sw, sh, dst, dstStride, dx, dy, dw, dh, 0);
  return JNI_TRUE;
}

/* In the rect, destination = background blended with foreground by the mask's alpha (0 keeps the
 * background, 255 takes the foreground), pixel by pixel, so the destination may be the foreground
 * itself. useAlpha: true blends the alpha channel with the colours; false keeps the background's
 * alpha and blends only the colours. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, alphaBlend)(JNIEnv *env, jclass cls, jint width, jint height,
    jobject dstBits, jint dstStride, jobject bgBits, jint bgStride, jobject fgBits, jint fgStride,
    jobject maskBits, jint maskStride, jint x, jint y, jint w, jint h, jboolean useAlpha)
{
  size_t dst_words, bg_words, fg_words, mask_words;
  uint32_t *dst = ttp_words(env, dstBits, &dst_words);
  const uint32_t *bg = ttp_words(env, bgBits, &bg_words), *fg = ttp_words(env, fgBits, &fg_words);
  const uint32_t *mask = ttp_words(env, maskBits, &mask_words);
  if (dst == NULL || bg == NULL || fg == NULL || mask == NULL || (int64_t) x + w > width || (int64_t) y + h > height
      || !ttp_rect_fits(dst_words, dstStride, x, y, w, h) || !ttp_rect_fits(bg_words, bgStride, x, y, w, h)
      || !ttp_rect_fits(fg_words, fgStride, x, y, w, h) || !ttp_rect_fits(mask_words, maskStride, x, y, w, h))
    return JNI_FALSE;
  for (jint row = y; row < y + h; row++)
    for (jint col = x; col < x + w; col++) {
      uint32_t b = bg[(size_t) row * bgStride + col], f = fg[(size_t) row * fgStride + col];
      uint32_t m = mask[(size_t) row * maskStride + col] >> 24;
      uint32_t weight = m + (m >> 7);
      uint32_t p;
      if (useAlpha)
        p = lerp(b, f, weight);
      else
        p = ttp_premultiply((lerp(ttp_unpremultiply(b), ttp_unpremultiply(f), weight) & 0xffffff) | (b & 0xff000000));
      dst[(size_t) row * dstStride + col] = p;
    }
  return JNI_TRUE;
}

/* Paints, in the result, each source pixel whose straight red and green lie within tolerance of
 * (red, green) with opaque (fillRed, fillGreen, 0); returns how many. Both bitmaps have one size;
 * bitmaps of different sizes give 0. */
JNIEXPORT jint JNICALL JNI_NAME(utils_ECUtils, isolateColor)(JNIEnv *env, jclass cls, jint red, jint green,
    jobject srcBits, jobject resultBits, jint tolerance, jint fillRed, jint fillGreen)
{
  size_t src_words, result_words;
  const uint32_t *src = ttp_words(env, srcBits, &src_words);
  uint32_t *result = ttp_words(env, resultBits, &result_words);
  if (src == NULL || result == NULL || src_words != result_words)
    return 0;
  uint32_t fill = 0xff000000u | ((uint32_t) (fillRed & 255) << 16) | ((uint32_t) (fillGreen & 255) << 8);
  jint count = 0;
  for (size_t i = 0; i < src_words; i++) {
    uint32_t p = ttp_unpremultiply(src[i]);
    if (abs((jint) ((p >> 16) & 255) - red) <= tolerance && abs((jint) ((p >> 8) & 255) - green) <= tolerance) {
      result[i] = fill;
      count++;
    }
  }
  return count;
}
