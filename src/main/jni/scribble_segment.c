/* Stand-in for the scribble segmentation engine (a large image-analysis algorithm that no served
 * package provides): the selection grows from the seed (x, y) and from every stroke pixel of the
 * mask bitmap (alpha above 0) into the 4-connected pixels whose colour lies within a tolerance of
 * the seed's colour. dest gets 255 for selected pixels, 0 for the rest.
 * Also the engines' common state (see ttpixel.h), shared with alpha_matting.c. */
#include "ttpixel.h"

#include <stdlib.h>
#include <string.h>

#define TOLERANCE 32

enum { SUCCESS = 0, ERROR = -1000, OUT_OF_MEMORY = -1002, USING_FAILED = -1004, WRONG_PARAM = -1005,
       STATUS_DONE = 1000, STATUS_RUNNING = 1001 };

typedef struct { int progress, result; } engine;

static engine *get_engine(JNIEnv *env, jobject ref, jfieldID field)
{
  return ref ? (engine *) (intptr_t) (*env)->GetLongField(env, ref, field) : NULL;
}

jint ttp_engine_init(JNIEnv *env, jobject ref, jfieldID field)
{
  if (ref == NULL)
    return WRONG_PARAM;
  engine *e = get_engine(env, ref, field);
  if (e == NULL && (e = malloc(sizeof *e)) == NULL)
    return OUT_OF_MEMORY;
  e->progress = 0;
  e->result = ERROR;
  (*env)->SetLongField(env, ref, field, (jlong) (intptr_t) e);
  return SUCCESS;
}

jint ttp_engine_release(JNIEnv *env, jobject ref, jfieldID field)
{
  engine *e = get_engine(env, ref, field);
  if (e == NULL)
    return USING_FAILED;
  free(e);
  (*env)->SetLongField(env, ref, field, 0);
  return SUCCESS;
}

jint ttp_engine_progress(JNIEnv *env, jobject ref, jfieldID field)
{
  engine *e = get_engine(env, ref, field);
  return e ? e->progress : 0;
}

/* kECSSStatusDone once a run finished, kECSSStatusRunning while it runs, else an error code. */
jint ttp_engine_result(JNIEnv *env, jobject ref, jfieldID field)
{
  engine *e = get_engine(env, ref, field);
  return e ? e->result : USING_FAILED;
}

jint ttp_engine_run(JNIEnv *env, jobject ref, jfieldID field, jint x, jint y, jobject mask, jobject source, jobject dest,
                    jint stride, ttp_engine_algorithm algorithm)
{
  engine *e = get_engine(env, ref, field);
  if (e == NULL)
    return USING_FAILED;
  size_t mask_words, source_words, dest_size;
  const uint32_t *mask_bits = ttp_words(env, mask, &mask_words), *source_bits = ttp_words(env, source, &source_words);
  uint8_t *out = ttp_buffer(env, dest, &dest_size);
  int height = stride > 0 ? (int) (source_words / (size_t) stride) : 0;
  if (mask_bits == NULL || source_bits == NULL || out == NULL || height <= 0 || mask_words < (size_t) stride * height
      || dest_size < (size_t) stride * height || x < 0 || y < 0 || x >= stride || y >= height) {
    e->result = WRONG_PARAM;
    return WRONG_PARAM;
  }
  e->progress = 0;
  e->result = STATUS_RUNNING;
  e->result = algorithm(x, y, mask_bits, source_bits, stride, height, out);
  e->progress = 100;
  if (e->result == SUCCESS)
    e->result = STATUS_DONE;
  return e->result == STATUS_DONE ? SUCCESS : e->result;
}

static int segment(int x, int y, const uint32_t *mask, const uint32_t *source, int width, int height, uint8_t *dest)
{
  size_t n = (size_t) width * height, count = 0;
  uint32_t *rgb = malloc(n * sizeof(uint32_t));
  int *seeds = malloc((n + 1) * sizeof(int));
  long reached = -1;
  if (rgb && seeds) {
    for (size_t i = 0; i < n; i++)
      rgb[i] = ttp_unpremultiply(source[i]) & 0xffffff;
    /* Stroke pixels seed the grow only where they match the seed's colour. */
    uint32_t seed = rgb[(size_t) y * width + x];
    seeds[count++] = y * width + x;
    for (size_t i = 0; i < n; i++)
      if ((mask[i] >> 24) && ttp_colour_near(rgb[i], seed, TOLERANCE))
        seeds[count++] = (int) i;
    memset(dest, 0, n);
    reached = ttp_region_grow(rgb, width, height, seeds, count, TOLERANCE, dest, 255);
  }
  free(rgb);
  free(seeds);
  return reached < 0 ? OUT_OF_MEMORY : SUCCESS;
}

#define REF(name) JNI_NAME(ss_ECScribbleSegment, name)

JNIEXPORT jint JNICALL REF(init)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_init(env, ref, TTP.ssPtr); }
JNIEXPORT jint JNICALL REF(release)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_release(env, ref, TTP.ssPtr); }
JNIEXPORT jint JNICALL REF(getProgress)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_progress(env, ref, TTP.ssPtr); }
JNIEXPORT jint JNICALL REF(getResult)(JNIEnv *env, jclass cls, jobject ref) { return ttp_engine_result(env, ref, TTP.ssPtr); }

JNIEXPORT jint JNICALL REF(run)(JNIEnv *env, jclass cls, jobject ref, jint x, jint y, jobject mask, jobject source, jobject dest, jint stride)
{
  return ttp_engine_run(env, ref, TTP.ssPtr, x, y, mask, source, dest, stride, segment);
}
