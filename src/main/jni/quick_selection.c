/* Stand-in for the quick selection engine (a large image-analysis algorithm that no served package
 * provides): a colour-distance region grow. The tool keeps a copy of the image (A, R, G, B bytes a
 * pixel) and a width x height mask (0 or 255) behind the context's field qsToolPtr. A brush grows
 * the selection from the brushed points into similar neighbouring pixels, adding to the mask in
 * mode 0 and subtracting from it in mode 1 (switchMode). */
#include "ttpixel.h"

#include <stdlib.h>
#include <string.h>

#define DEFAULT_TOLERANCE 32

typedef struct {
  int width, height, subtract;
  uint32_t *rgb;
  uint8_t *mask;
} qs_tool;

long ttp_region_grow(const uint32_t *rgb, int width, int height, const int *seeds, size_t count, int tolerance,
                     uint8_t *out, uint8_t value)
{
  size_t n = (size_t) width * height;
  int *queue = malloc(n * sizeof(int));
  uint32_t *reference = malloc(n * sizeof(uint32_t));
  uint8_t *seen = calloc(n, 1);
  long reached = -1;
  if (queue && reference && seen) {
    size_t head = 0, tail = 0;
    for (size_t i = 0; i < count; i++)
      if (seeds[i] >= 0 && (size_t) seeds[i] < n && !seen[seeds[i]]) {
        seen[seeds[i]] = 1;
        reference[seeds[i]] = rgb[seeds[i]];
        queue[tail++] = seeds[i];
      }
    while (head < tail) {
      int at = queue[head++], x = at % width, y = at / width;
      out[at] = value;
      int next[4] = { x > 0 ? at - 1 : -1, x + 1 < width ? at + 1 : -1, y > 0 ? at - width : -1, y + 1 < height ? at + width : -1 };
      for (int k = 0; k < 4; k++) {
        int to = next[k];
        if (to < 0 || seen[to])
          continue;
        if (ttp_colour_near(reference[at], rgb[to], tolerance)) {
          seen[to] = 1;
          reference[to] = reference[at];
          queue[tail++] = to;
        }
      }
    }
    reached = (long) tail;
  }
  free(queue);
  free(reference);
  free(seen);
  return reached;
}

static qs_tool *get_tool(JNIEnv *env, jobject context)
{
  return context ? (qs_tool *) (intptr_t) (*env)->GetLongField(env, context, TTP.qsToolPtr) : NULL;
}

static void free_tool(qs_tool *tool)
{
  if (tool) {
    free(tool->rgb);
    free(tool->mask);
    free(tool);
  }
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, createQuickSelectTool)(JNIEnv *env, jclass cls,
    jobject context, jobject pixels, jint width, jint height)
{
  size_t size;
  const uint8_t *argb = ttp_buffer(env, pixels, &size);
  if (context == NULL || argb == NULL || width <= 0 || height <= 0 || (int64_t) width * height * 4 > (int64_t) size)
    return JNI_FALSE;
  qs_tool *tool = calloc(1, sizeof *tool);
  size_t n = (size_t) width * height;
  if (tool == NULL || (tool->rgb = malloc(n * 4)) == NULL || (tool->mask = calloc(n, 1)) == NULL) {
    free_tool(tool);
    return JNI_FALSE;
  }
  tool->width = width;
  tool->height = height;
  for (size_t i = 0; i < n; i++)
    tool->rgb[i] = (uint32_t) argb[i * 4 + 1] << 16 | (uint32_t) argb[i * 4 + 2] << 8 | argb[i * 4 + 3];
  free_tool(get_tool(env, context));
  (*env)->SetLongField(env, context, TTP.qsToolPtr, (jlong) (intptr_t) tool);
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, disposeQuickSelectTool)(JNIEnv *env, jclass cls, jobject context)
{
  qs_tool *tool = get_tool(env, context);
  if (tool == NULL)
    return JNI_FALSE;
  free_tool(tool);
  (*env)->SetLongField(env, context, TTP.qsToolPtr, 0);
  return JNI_TRUE;
}

/* out gets the mask (one byte a pixel) when it holds width*height bytes, else one byte: 255 when
 * the selection holds any pixel, 0 when it is empty. */
static jboolean report(JNIEnv *env, qs_tool *tool, jobject out)
{
  size_t size, n = (size_t) tool->width * tool->height;
  uint8_t *bytes = ttp_buffer(env, out, &size);
  if (bytes == NULL || size == 0)
    return JNI_FALSE;
  if (size >= n) {
    memcpy(bytes, tool->mask, n);
    return JNI_TRUE;
  }
  bytes[0] = memchr(tool->mask, 255, n) ? 255 : 0;
  return JNI_TRUE;
}

/* Grows from the pixels within `radius` of (x, y) that match the colour at (x, y). */
static int brush(qs_tool *tool, int x, int y, int radius, int tolerance)
{
  if (x < 0 || y < 0 || x >= tool->width || y >= tool->height || radius < 0)
    return 0;
  int side = 2 * radius + 1, count = 0;
  int *seeds = malloc((size_t) side * side * sizeof(int));
  if (seeds == NULL)
    return 0;
  uint32_t center = tool->rgb[y * tool->width + x];
  for (int dy = -radius; dy <= radius; dy++)
    for (int dx = -radius; dx <= radius; dx++) {
      int px = x + dx, py = y + dy;
      if (dx * dx + dy * dy > radius * radius || px < 0 || py < 0 || px >= tool->width || py >= tool->height)
        continue;
      if (ttp_colour_near(tool->rgb[py * tool->width + px], center, tolerance))
        seeds[count++] = py * tool->width + px;
    }
  long reached = ttp_region_grow(tool->rgb, tool->width, tool->height, seeds, (size_t) count, tolerance, tool->mask,
                                 tool->subtract ? 0 : 255);
  free(seeds);
  return reached >= 0;
}

/* One brush at (x, y) of a view viewWidth pixels wide (the image's own width when 0), brushSize
 * its radius in view pixels. */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, brushHit)(JNIEnv *env, jclass cls, jobject context,
    jint x, jint y, jint brushSize, jint viewWidth, jobject out)
{
  qs_tool *tool = get_tool(env, context);
  if (tool == NULL || viewWidth < 0)
    return JNI_FALSE;
  double scale = viewWidth > 0 ? (double) tool->width / viewWidth : 1.0;
  if (!brush(tool, (int) (x * scale), (int) (y * scale), (int) (brushSize * scale), DEFAULT_TOLERANCE))
    return JNI_FALSE;
  return report(env, tool, out);
}

/* Brushes at image points: radii and tolerances per point, or one tolerance for all. */
static jboolean brushes(JNIEnv *env, jobject context, jintArray xs, jintArray ys, jintArray radii, jintArray tolerances,
                        jint tolerance, jobject out)
{
  qs_tool *tool = get_tool(env, context);
  jsize n = xs ? (*env)->GetArrayLength(env, xs) : -1;
  if (tool == NULL || ys == NULL || radii == NULL || (*env)->GetArrayLength(env, ys) != n || (*env)->GetArrayLength(env, radii) != n
      || (radii && tolerances && (*env)->GetArrayLength(env, tolerances) != n))
    return JNI_FALSE;
  jint *px = (*env)->GetIntArrayElements(env, xs, NULL), *py = (*env)->GetIntArrayElements(env, ys, NULL);
  jint *pr = (*env)->GetIntArrayElements(env, radii, NULL);
  jint *pt = tolerances ? (*env)->GetIntArrayElements(env, tolerances, NULL) : NULL;
  int ok = 1;
  for (jsize i = 0; ok && i < n; i++)
    ok = brush(tool, px[i], py[i], pr[i], pt ? pt[i] : tolerance);
  (*env)->ReleaseIntArrayElements(env, xs, px, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, ys, py, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, radii, pr, JNI_ABORT);
  if (pt)
    (*env)->ReleaseIntArrayElements(env, tolerances, pt, JNI_ABORT);
  return ok ? report(env, tool, out) : JNI_FALSE;
}

/* As FnBrushHits passes them: points, their paddings (brush radii) and thresholds (tolerances). */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, brushHits)(JNIEnv *env, jclass cls, jobject context,
    jintArray xs, jintArray ys, jintArray paddings, jintArray thresholds, jobject out)
{
  return thresholds ? brushes(env, context, xs, ys, paddings, thresholds, 0, out) : JNI_FALSE;
}

/* As FnQsBrushHits passes them: points, one threshold (tolerance) and their powers (radii). */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, qsBrushHits)(JNIEnv *env, jclass cls, jobject context,
    jintArray xs, jintArray ys, jint threshold, jintArray powers, jobject out)
{
  return brushes(env, context, xs, ys, powers, NULL, threshold, out);
}

/* Mode 0 (kResultMask) writes one byte a pixel; mode 1 (kResultARGB) four, A = R = G = B = the
 * mask's value. */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, getMask)(JNIEnv *env, jclass cls, jobject context,
    jint mode, jobject out)
{
  qs_tool *tool = get_tool(env, context);
  size_t size, n = tool ? (size_t) tool->width * tool->height : 0;
  uint8_t *bytes = ttp_buffer(env, out, &size);
  if (tool == NULL || bytes == NULL || size < n * (mode == 1 ? 4 : 1))
    return JNI_FALSE;
  if (mode != 1)
    memcpy(bytes, tool->mask, n);
  else
    for (size_t i = 0; i < n; i++)
      memset(bytes + i * 4, tool->mask[i], 4);
  return JNI_TRUE;
}

/* The stroke ends: the mask as getMask gives it. */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, mouseUp)(JNIEnv *env, jclass cls, jobject context,
    jint mode, jobject out)
{
  return JNI_NAME(TTPixelExtensionContextQuickSelection, getMask)(env, cls, context, mode, out);
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, setMask)(JNIEnv *env, jclass cls, jobject context, jobject pixels)
{
  qs_tool *tool = get_tool(env, context);
  size_t size, n = tool ? (size_t) tool->width * tool->height : 0;
  const uint8_t *bytes = ttp_buffer(env, pixels, &size);
  if (tool == NULL || bytes == NULL || size < n)
    return JNI_FALSE;
  for (size_t i = 0; i < n; i++)
    tool->mask[i] = bytes[i] ? 255 : 0;
  return JNI_TRUE;
}

/* Sets the mask from A, R, G, B pixels in rows of viewWidth, scaled to the image (alpha 0 is out). */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, setMaskWithARGB)(JNIEnv *env, jclass cls, jobject context,
    jobject pixels, jint viewWidth)
{
  qs_tool *tool = get_tool(env, context);
  size_t size;
  const uint8_t *argb = ttp_buffer(env, pixels, &size);
  if (tool == NULL || argb == NULL || viewWidth <= 0 || size / 4 / (size_t) viewWidth == 0)
    return JNI_FALSE;
  size_t view_height = size / 4 / (size_t) viewWidth;
  for (int y = 0; y < tool->height; y++)
    for (int x = 0; x < tool->width; x++) {
      size_t vx = (size_t) x * viewWidth / tool->width, vy = (size_t) y * view_height / tool->height;
      tool->mask[(size_t) y * tool->width + x] = argb[(vy * viewWidth + vx) * 4] ? 255 : 0;
    }
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, reset)(JNIEnv *env, jclass cls, jobject context)
{
  qs_tool *tool = get_tool(env, context);
  if (tool == NULL)
    return JNI_FALSE;
  memset(tool->mask, 0, (size_t) tool->width * tool->height);
  return JNI_TRUE;
}

/* Mode 0 adds to the selection, mode 1 subtracts from it. */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextQuickSelection, switchMode)(JNIEnv *env, jclass cls, jobject context, jint mode)
{
  qs_tool *tool = get_tool(env, context);
  if (tool == NULL || mode < 0 || mode > 1)
    return JNI_FALSE;
  tool->subtract = mode;
  return JNI_TRUE;
}
