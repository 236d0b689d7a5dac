/* Stand-in for the alpha matting engine (a large image-analysis algorithm that no served package
 * provides). The mask bitmap is a trimap: alpha 255 is foreground, 0 background, anything between
 * unknown. dest gets one alpha byte a pixel: 255 and 0 where known; an unknown pixel is graded by
 * its colour's distance to the mean foreground and background colours within RADIUS pixels of it
 * (the whole image's where none is that near): dB / (dF + dB). The seed (x, y) selects nothing here.
 * Runs through the engines' common state of scribble_segment.c. */
#include "ttpixel.h"

#include <math.h>
#include <stdlib.h>

#define RADIUS 8

/* Summed-area tables of the count, red, green and blue of the foreground (0) and background (1). */
typedef struct { int64_t *sum[2][4]; int width; } tables;

static int64_t box(const int64_t *t, int w, int x0, int y0, int x1, int y1)
{
  return t[(size_t) y1 * (w + 1) + x1] - t[(size_t) y0 * (w + 1) + x1] - t[(size_t) y1 * (w + 1) + x0] + t[(size_t) y0 * (w + 1) + x0];
}

static int matte(int x, int y, const uint32_t *mask, const uint32_t *source, int width, int height, uint8_t *dest)
{
  tables t = { .width = width };
  size_t cells = (size_t) (width + 1) * (height + 1);
  int ok = 1;
  for (int k = 0; k < 2; k++)
    for (int c = 0; c < 4; c++)
      ok &= (t.sum[k][c] = calloc(cells, sizeof(int64_t))) != NULL;
  for (int row = 0; ok && row < height; row++)
    for (int col = 0; col < width; col++) {
      size_t i = (size_t) row * width + col, at = (size_t) (row + 1) * (width + 1) + col + 1;
      uint32_t alpha = mask[i] >> 24, p = ttp_unpremultiply(source[i]);
      int64_t values[4] = { 1, p >> 16 & 255, p >> 8 & 255, p & 255 };
      for (int k = 0; k < 2; k++)
        for (int c = 0; c < 4; c++) {
          int64_t *s = t.sum[k][c];
          s[at] = s[at - 1] + s[at - (width + 1)] - s[at - (width + 1) - 1]
                  + (((k == 0 && alpha == 255) || (k == 1 && alpha == 0)) ? values[c] : 0);
        }
    }
  for (int row = 0; ok && row < height; row++)
    for (int col = 0; col < width; col++) {
      size_t i = (size_t) row * width + col;
      uint32_t alpha = mask[i] >> 24, p = ttp_unpremultiply(source[i]);
      if (alpha == 255 || alpha == 0) {
        dest[i] = (uint8_t) alpha;
        continue;
      }
      double distance[2];
      int x0 = col > RADIUS ? col - RADIUS : 0, y0 = row > RADIUS ? row - RADIUS : 0;
      int x1 = col + RADIUS + 1 < width ? col + RADIUS + 1 : width, y1 = row + RADIUS + 1 < height ? row + RADIUS + 1 : height;
      for (int k = 0; k < 2; k++) {
        int64_t n = box(t.sum[k][0], width, x0, y0, x1, y1);
        int wx0 = x0, wy0 = y0, wx1 = x1, wy1 = y1;
        if (n == 0) {
          wx0 = wy0 = 0;
          wx1 = width;
          wy1 = height;
          n = box(t.sum[k][0], width, 0, 0, width, height);
        }
        double d = 0;
        for (int c = 1; c < 4 && n > 0; c++) {
          double mean = (double) box(t.sum[k][c], width, wx0, wy0, wx1, wy1) / n;
          double v = (p >> (8 * (3 - c))) & 255;
          d += (v - mean) * (v - mean);
        }
        distance[k] = n > 0 ? sqrt(d) : -1;
      }
      double a = distance[0] < 0 ? 0 : distance[1] < 0 ? 1
                 : distance[0] + distance[1] == 0 ? 0.5 : distance[1] / (distance[0] + distance[1]);
      dest[i] = (uint8_t) (a * 255 + 0.5);
    }
  for (int k = 0; k < 2; k++)
    for (int c = 0; c < 4; c++)
      free(t.sum[k][c]);
  return ok ? 0 : -1002;
}

#define REF(name) JNI_NAME(am_ECAlphaMatting, name)

JNIEXPORT jint JNICALL REF(init)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_init(env, ref, TTP.amPtr); }
JNIEXPORT jint JNICALL REF(release)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_release(env, ref, TTP.amPtr); }
JNIEXPORT jint JNICALL REF(getProgress)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_progress(env, ref, TTP.amPtr); }
JNIEXPORT jint JNICALL REF(getResult)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_result(env, ref, TTP.amPtr); }

JNIEXPORT jint JNICALL REF(run)(JNIEnv *env, jclass cls, jobject ref, jint x, jint y, jobject mask, jobject source, jobject dest, jint stride)
{
  return ttp_engine_run(env, ref, TTP.amPtr, x, y, mask, source, dest, stride, matte);
}
