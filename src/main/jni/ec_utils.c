/* ECUtils natives: the clock and CPU counts, pixel copies, blends and scaling on AIR BitmapData
 * bits (32-bit premultiplied ARGB words, host order, stride in words). */
#include "ttpixel.h"

#include <lz4.h>
#include <stdio.h>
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

size_t ttp_lz4_bound(size_t length)
{
  return length > LZ4_MAX_INPUT_SIZE ? 0 : 4 + (size_t) LZ4_compressBound((int) length);
}

size_t ttp_lz4_encode(const uint8_t *src, size_t length, uint8_t *dst, size_t capacity)
{
  if (length > LZ4_MAX_INPUT_SIZE || capacity < 4)
    return 0;
  size_t limit = capacity - 4 > INT32_MAX ? INT32_MAX : capacity - 4;
  int written = length ? LZ4_compress_default((const char *) src, (char *) dst + 4, (int) length, (int) limit) : 0;
  if (written <= 0 && length)
    return 0;
  dst[0] = length; dst[1] = length >> 8; dst[2] = length >> 16; dst[3] = length >> 24;
  return 4 + (size_t) written;
}

JNIEXPORT jint JNICALL JNI_NAME(utils_ECUtils, lz4GetMaxCompressDestLength)(JNIEnv *env, jclass cls, jint n)
{
  return n < 0 ? 0 : (jint) ttp_lz4_bound((size_t) n);
}

/* Compresses the whole source buffer into dst, or, with useSysMem, into memory allocated here (freed
 * by lz4Free); returns the stream's length with the buffer that holds it, null on failure. */
JNIEXPORT jobject JNICALL JNI_NAME(utils_ECUtils, lz4Compress)(JNIEnv *env, jclass cls, jobject srcBuf, jobject dstBuf, jboolean useSysMem)
{
  size_t length, capacity = 0;
  const uint8_t *src = ttp_buffer(env, srcBuf, &length);
  uint8_t *dst = useSysMem ? malloc(ttp_lz4_bound(length)) : ttp_buffer(env, dstBuf, &capacity);
  if (useSysMem)
    capacity = ttp_lz4_bound(length);
  size_t written = src && dst ? ttp_lz4_encode(src, length, dst, capacity) : 0;
  jobject out = dstBuf;
  if (written && useSysMem) {
    uint8_t *trimmed = realloc(dst, written);
    dst = trimmed ? trimmed : dst;
    out = (*env)->NewDirectByteBuffer(env, dst, (jlong) written);
  }
  if (written == 0 || out == NULL) {
    if (useSysMem)
      free(dst);
    return NULL;
  }
  return (*env)->NewObject(env, TTP.lz4CompressResult, TTP.lz4CompressResultInit, (jint) written, out);
}

/* Decodes the stream into dst (returned), or, with dst null, into memory of exactly the decoded
 * size allocated here (freed by lz4Free); null for a corrupt stream or a too small dst. */
JNIEXPORT jobject JNICALL JNI_NAME(utils_ECUtils, lz4Uncompress)(JNIEnv *env, jclass cls, jobject srcBuf, jobject dstBuf)
{
  size_t length, capacity = 0;
  const uint8_t *src = ttp_buffer(env, srcBuf, &length);
  if (src == NULL || length < 4 || length - 4 > INT32_MAX)
    return NULL;
  uint32_t decoded = src[0] | (uint32_t) src[1] << 8 | (uint32_t) src[2] << 16 | (uint32_t) src[3] << 24;
  uint8_t *dst = dstBuf ? ttp_buffer(env, dstBuf, &capacity) : malloc(decoded ? decoded : 1);
  if (dst == NULL || decoded > INT32_MAX || (dstBuf && capacity < decoded)
      || (decoded ? LZ4_decompress_safe((const char *) src + 4, (char *) dst, (int) (length - 4), (int) decoded) != (int) decoded
                  : length != 4)) {
    if (dstBuf == NULL)
      free(dst);
    return NULL;
  }
  return dstBuf ? dstBuf : (*env)->NewDirectByteBuffer(env, dst, decoded);
}

JNIEXPORT void JNICALL JNI_NAME(utils_ECUtils, lz4Free)(JNIEnv *env, jclass cls, jobject buf)
{
  free(ttp_buffer(env, buf, NULL));
}

/* Bitmap RLE: runs of equal 32-bit pixels, each a count byte (1..255) followed by the pixel's four
 * bytes as they stand in the source (A, R, G, B, as getPixels gives them). Writes at most
 * directLength bytes; returns the bytes written, -1 when the source is short or the output
 * doesn't fit. */
JNIEXPORT jint JNICALL JNI_NAME(utils_FnCompressBitmapRLE, nativeCompressBitmapRLE)(JNIEnv *env, jclass cls,
    jobject srcBuf, jint width, jint height, jobject dstBuf, jint directLength)
{
  size_t src_size, dst_size;
  const uint8_t *src = ttp_buffer(env, srcBuf, &src_size);
  uint8_t *dst = ttp_buffer(env, dstBuf, &dst_size);
  int64_t pixels = (int64_t) width * height;
  if (src == NULL || dst == NULL || width < 0 || height < 0 || directLength < 0 || pixels * 4 > (int64_t) src_size)
    return -1;
  size_t limit = (size_t) directLength < dst_size ? (size_t) directLength : dst_size, out = 0;
  for (int64_t i = 0; i < pixels;) {
    int64_t run = 1;
    while (i + run < pixels && run < 255 && memcmp(src + i * 4, src + (i + run) * 4, 4) == 0)
      run++;
    if (out + 5 > limit)
      return -1;
    dst[out] = (uint8_t) run;
    memcpy(dst + out + 1, src + i * 4, 4);
    out += 5;
    i += run;
  }
  return (jint) out;
}

/* Decodes that RLE into the bitmap's pixels from the first one on, each run's bytes A, R, G, B
 * making one word. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, uncompressBitmapDataEx)(JNIEnv *env, jclass cls, jobject srcBuf,
    jint length, jobject bits, jint width, jint height)
{
  size_t src_size, words;
  const uint8_t *src = ttp_buffer(env, srcBuf, &src_size);
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (src == NULL || pixels == NULL || length < 0 || (size_t) length > src_size)
    return JNI_FALSE;
  size_t out = 0;
  for (jint i = 0; i + 5 <= length; i += 5) {
    uint32_t p = (uint32_t) src[i + 1] << 24 | (uint32_t) src[i + 2] << 16 | (uint32_t) src[i + 3] << 8 | src[i + 4];
    if (src[i] > words - out)
      return JNI_FALSE;
    for (int n = 0; n < src[i]; n++)
      pixels[out++] = p;
  }
  return JNI_TRUE;
}

/* Moves the w*h block packed at the start of the bits (rows of w pixels) to (x, y) of the
 * bitmap; what the block leaves is cleared. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, moveBitmapDataEx)(JNIEnv *env, jclass cls, jobject bits, jint stride,
    jint width, jint height, jint x, jint y, jint w, jint h)
{
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (pixels == NULL || (int64_t) x + w > width || (int64_t) y + h > height || (int64_t) w * h > (int64_t) words
      || !ttp_rect_fits(words, stride, x, y, w, h))
    return JNI_FALSE;
  uint32_t *block = malloc((size_t) w * h * 4 + 4);
  if (block == NULL)
    return JNI_FALSE;
  memcpy(block, pixels, (size_t) w * h * 4);
  memset(pixels, 0, (size_t) w * h * 4);
  for (jint row = 0; row < h; row++)
    memcpy(pixels + (size_t) (y + row) * stride + x, block + (size_t) row * w, (size_t) w * 4);
  free(block);
  return JNI_TRUE;
}

/* Bitmap files. bitmapDataToFileEx/FromFileEx: a header of six little-endian int32 (width, height,
 * colorType 0, premultiplied 1, compression 0, hasAlpha 1), then the pixels row by row. bitmapFile*:
 * a header of two little-endian int32 (width, height), then uncompressed rows, so rects are read and
 * written in place. Pixels are the bitmap's words, little-endian (the hosts' order). */

static int read_ints(FILE *file, int32_t *values, int count)
{
  uint8_t bytes[24];
  if (fread(bytes, 4, (size_t) count, file) != (size_t) count)
    return 0;
  for (int i = 0; i < count; i++)
    values[i] = (int32_t) (bytes[i * 4] | (uint32_t) bytes[i * 4 + 1] << 8 | (uint32_t) bytes[i * 4 + 2] << 16 | (uint32_t) bytes[i * 4 + 3] << 24);
  return 1;
}

static int write_ints(FILE *file, const int32_t *values, int count)
{
  uint8_t bytes[24];
  for (int i = 0; i < count; i++)
    for (int b = 0; b < 4; b++)
      bytes[i * 4 + b] = (uint8_t) ((uint32_t) values[i] >> (8 * b));
  return fwrite(bytes, 4, (size_t) count, file) == (size_t) count;
}

/* Copies a w*h rect between the file (rows of file_w pixels after `header` bytes, at fx, fy) and the
 * pixels (rows of `stride` words, at px, py), in the given direction. */
static int file_rect(FILE *file, long header, jint file_w, jint fx, jint fy, uint32_t *pixels, jint stride,
                     jint px, jint py, jint w, jint h, int to_file)
{
  for (jint row = 0; row < h; row++) {
    uint32_t *line = pixels + (size_t) (py + row) * stride + px;
    if (fseek(file, header + ((long) (fy + row) * file_w + fx) * 4, SEEK_SET) != 0)
      return 0;
    if ((to_file ? fwrite(line, 4, (size_t) w, file) : fread(line, 4, (size_t) w, file)) != (size_t) w)
      return 0;
  }
  return 1;
}

/* Opens the file at path; with size, reads the bitmapFile header into it (null when bad). */
static FILE *open_bitmap_file(JNIEnv *env, jstring path, const char *mode, int32_t size[2])
{
  const char *name = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
  FILE *file = name ? fopen(name, mode) : NULL;
  if (name)
    (*env)->ReleaseStringUTFChars(env, path, name);
  if (file && size && (!read_ints(file, size, 2) || size[0] <= 0 || size[1] <= 0)) {
    fclose(file);
    return NULL;
  }
  return file;
}

JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapDataToFileEx)(JNIEnv *env, jclass cls, jstring path, jobject bits,
    jint stride, jint width, jint height, jint x, jint y, jint w, jint h)
{
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (pixels == NULL || path == NULL || w <= 0 || h <= 0 || (int64_t) x + w > width || (int64_t) y + h > height
      || !ttp_rect_fits(words, stride, x, y, w, h))
    return JNI_FALSE;
  FILE *file = open_bitmap_file(env, path, "wb", NULL);
  if (file == NULL)
    return JNI_FALSE;
  int32_t header[6] = { w, h, 0, 1, 0, 1 };
  int ok = write_ints(file, header, 6) && file_rect(file, 24, w, 0, 0, pixels, stride, x, y, w, h, 1);
  return fclose(file) == 0 && ok;
}

JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapDataFromFileEx)(JNIEnv *env, jclass cls, jstring path, jobject bits,
    jint stride, jint width, jint height, jint colorType, jint premultiplied, jint compression, jint hasAlpha)
{
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (pixels == NULL || path == NULL || compression != 0 || !ttp_rect_fits(words, stride, 0, 0, width, height))
    return JNI_FALSE;
  FILE *file = open_bitmap_file(env, path, "rb", NULL);
  if (file == NULL)
    return JNI_FALSE;
  int ok = file_rect(file, 24, width, 0, 0, pixels, stride, 0, 0, width, height, 0);
  fclose(file);
  for (jint row = 0; ok && !premultiplied && row < height; row++)
    for (jint col = 0; col < width; col++)
      pixels[(size_t) row * stride + col] = ttp_premultiply(pixels[(size_t) row * stride + col]);
  return ok;
}


/* Creates a width x height file with every pixel set to fill. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapFileCreateEmpty)(JNIEnv *env, jclass cls, jstring path,
    jint width, jint height, jint fill)
{
  if (width <= 0 || height <= 0)
    return JNI_FALSE;
  uint32_t *row = malloc((size_t) width * 4);
  FILE *file = row ? open_bitmap_file(env, path, "wb", NULL) : NULL;
  int32_t header[2] = { width, height };
  int ok = file && write_ints(file, header, 2);
  for (jint i = 0; i < width; i++)
    row[i] = (uint32_t) fill;
  for (jint y = 0; ok && y < height; y++)
    ok = fwrite(row, 4, (size_t) width, file) == (size_t) width;
  free(row);
  return file && fclose(file) == 0 && ok;
}

JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapFileCreateFromBitmapData)(JNIEnv *env, jclass cls, jstring path,
    jint width, jint height, jint stride, jobject bits)
{
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (pixels == NULL || width <= 0 || height <= 0 || !ttp_rect_fits(words, stride, 0, 0, width, height))
    return JNI_FALSE;
  FILE *file = open_bitmap_file(env, path, "wb", NULL);
  int32_t header[2] = { width, height };
  int ok = file && write_ints(file, header, 2) && file_rect(file, 8, width, 0, 0, pixels, stride, 0, 0, width, height, 1);
  return file && fclose(file) == 0 && ok;
}

/* Copies the bitmap's clip into the file at (dstX, dstY) (to_file), or the file's clip into the
 * bitmap at (dstX, dstY). */
static jboolean file_copy(JNIEnv *env, jstring path, jobject bits, jint stride, jint x, jint y, jint w, jint h,
                          jint dstX, jint dstY, int to_file)
{
  size_t words;
  int32_t size[2];
  uint32_t *pixels = ttp_words(env, bits, &words);
  FILE *file = pixels ? open_bitmap_file(env, path, to_file ? "r+b" : "rb", size) : NULL;
  if (file == NULL)
    return JNI_FALSE;
  int ok;
  if (to_file)
    ok = ttp_rect_fits(words, stride, x, y, w, h) && ttp_rect_fits((size_t) size[0] * size[1], size[0], dstX, dstY, w, h)
         && file_rect(file, 8, size[0], dstX, dstY, pixels, stride, x, y, w, h, 1);
  else
    ok = ttp_rect_fits((size_t) size[0] * size[1], size[0], x, y, w, h) && ttp_rect_fits(words, stride, dstX, dstY, w, h)
         && file_rect(file, 8, size[0], x, y, pixels, stride, dstX, dstY, w, h, 0);
  return fclose(file) == 0 && ok;
}

JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapFileWrite)(JNIEnv *env, jclass cls, jstring path, jobject bits,
    jint stride, jint x, jint y, jint w, jint h, jint dstX, jint dstY)
{
  return file_copy(env, path, bits, stride, x, y, w, h, dstX, dstY, 1);
}

JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapFileRead)(JNIEnv *env, jclass cls, jstring path, jobject bits,
    jint stride, jint x, jint y, jint w, jint h, jint dstX, jint dstY)
{
  return file_copy(env, path, bits, stride, x, y, w, h, dstX, dstY, 0);
}

/* Scales the file's clip into the bitmap's rect, bilinear. */
JNIEXPORT jboolean JNICALL JNI_NAME(utils_ECUtils, bitmapFileResample)(JNIEnv *env, jclass cls, jstring path, jobject bits,
    jint stride, jint x, jint y, jint w, jint h, jint dx, jint dy, jint dw, jint dh)
{
  size_t words;
  int32_t size[2];
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (pixels == NULL || w <= 0 || h <= 0 || !ttp_rect_fits(words, stride, dx, dy, dw, dh))
    return JNI_FALSE;
  FILE *file = open_bitmap_file(env, path, "rb", size);
  uint32_t *clip = file ? malloc((size_t) w * h * 4) : NULL;
  int ok = clip && ttp_rect_fits((size_t) size[0] * size[1], size[0], x, y, w, h)
           && file_rect(file, 8, size[0], x, y, clip, w, 0, 0, w, h, 0);
  if (ok)
    ttp_scale(clip, w, 0, 0, w, h, pixels, stride, dx, dy, dw, dh, 0);
  free(clip);
  if (file)
    fclose(file);
  return ok;
}
