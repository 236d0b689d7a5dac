/* ECBitmapPreflight: over a region of an AIR bitmap, the bounding rectangles of the pixels that
 * are fully opaque, fully transparent, not fully opaque and not fully transparent, and the runs of
 * equal pixels along the rows (how many, and the longest). */
#include "ttpixel.h"

#include <stdio.h>
#include <stdlib.h>

typedef struct { int x0, y0, x1, y1, empty; } bounds;

typedef struct {
  bounds opaque, transparent, not_opaque, not_transparent;
  long long runs, longest;
} preflight;

static void include(bounds *b, int x, int y)
{
  if (b->empty) {
    b->x0 = b->x1 = x;
    b->y0 = b->y1 = y;
    b->empty = 0;
    return;
  }
  b->x0 = x < b->x0 ? x : b->x0;
  b->x1 = x > b->x1 ? x : b->x1;
  b->y0 = y < b->y0 ? y : b->y0;
  b->y1 = y > b->y1 ? y : b->y1;
}

JNIEXPORT jlong JNICALL JNI_NAME(bigdata_ECBitmapPreflight, create)(JNIEnv *env, jclass cls)
{
  return (jlong) (intptr_t) calloc(1, sizeof(preflight));
}

JNIEXPORT jboolean JNICALL JNI_NAME(bigdata_ECBitmapPreflight, perform)(JNIEnv *env, jclass cls, jlong handle,
    jint x, jint y, jint w, jint h, jint stride, jobject bits)
{
  preflight *p = (preflight *) (intptr_t) handle;
  size_t words;
  const uint32_t *pixels = ttp_words(env, bits, &words);
  if (p == NULL || pixels == NULL || w <= 0 || h <= 0 || !ttp_rect_fits(words, stride, x, y, w, h))
    return JNI_FALSE;
  bounds none = { 0, 0, 0, 0, 1 };
  p->opaque = p->transparent = p->not_opaque = p->not_transparent = none;
  p->runs = p->longest = 0;
  for (jint row = y; row < y + h; row++) {
    const uint32_t *line = pixels + (size_t) row * stride;
    long long run = 0;
    for (jint col = x; col < x + w; col++) {
      uint32_t alpha = line[col] >> 24;
      include(alpha == 255 ? &p->opaque : &p->not_opaque, col, row);
      include(alpha == 0 ? &p->transparent : &p->not_transparent, col, row);
      if (col == x || line[col] != line[col - 1]) {
        p->runs++;
        run = 0;
      }
      if (++run > p->longest)
        p->longest = run;
    }
  }
  return JNI_TRUE;
}

static int format(char *out, size_t size, const char *name, const bounds *b)
{
  return snprintf(out, size, "%s=%d,%d,%d,%d;", name, b->empty ? 0 : b->x0, b->empty ? 0 : b->y0,
                  b->empty ? 0 : b->x1 - b->x0 + 1, b->empty ? 0 : b->y1 - b->y0 + 1);
}

/* rectFullyOpaque=x,y,w,h;rectFullyTransparent=...;rectNotFullyOpaque=...;
 * rectNotFullyTransparent=...;longestRunLength=N;numRuns=N (an empty rectangle is 0,0,0,0). */
JNIEXPORT jstring JNICALL JNI_NAME(bigdata_ECBitmapPreflight, outputToString)(JNIEnv *env, jclass cls, jlong handle)
{
  preflight *p = (preflight *) (intptr_t) handle;
  if (p == NULL)
    return NULL;
  char text[512];
  int n = format(text, sizeof text, "rectFullyOpaque", &p->opaque);
  n += format(text + n, sizeof text - n, "rectFullyTransparent", &p->transparent);
  n += format(text + n, sizeof text - n, "rectNotFullyOpaque", &p->not_opaque);
  n += format(text + n, sizeof text - n, "rectNotFullyTransparent", &p->not_transparent);
  snprintf(text + n, sizeof text - n, "longestRunLength=%lld;numRuns=%lld", p->longest, p->runs);
  return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL JNI_NAME(bigdata_ECBitmapPreflight, dispose)(JNIEnv *env, jclass cls, jlong handle)
{
  free((void *) (intptr_t) handle);
}
