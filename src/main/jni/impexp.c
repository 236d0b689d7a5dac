/* TTPixelExtensionContextImpExp's natives: one asynchronous encoding per context (LZ4, zlib, PNG or
 * JPEG over Debian's liblz4, zlib, libpng and libjpeg). The exporter lives in the context's field
 * exporterPtr. Each start copies its input, takes the next request id of the context's counter and
 * runs a worker thread, which calls onEncodingProgress(id) as it goes and onEncodingFinished(id) at
 * the end. Results: 0 success, -1 failure, -2 cancelled. */
#include "ttpixel.h"

#include <jpeglib.h>
#include <png.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

enum { ENCODE_LZ4, ENCODE_ZLIB, ENCODE_PNG, ENCODE_JPEG };
enum { RESULT_SUCCESS = 0, RESULT_FAILED = -1, RESULT_CANCELLED = -2 };

typedef struct {
  pthread_mutex_t lock;
  pthread_t thread;
  int has_thread, running, finished, result, progress, next_request_id, request_id;
  volatile int cancel;
  jobject context;
  int kind, width, height, has_alpha, premultiplied, quality;
  uint8_t *input;
  size_t input_size;
  char *path;
  uint8_t *output;
  size_t output_size, output_capacity;
  JNIEnv *env; /* the worker's */
} exporter;

static exporter *get_exporter(JNIEnv *env, jobject context, int create)
{
  if (context == NULL)
    return NULL;
  exporter *e = (exporter *) (intptr_t) (*env)->GetLongField(env, context, TTP.exporterPtr);
  if (e == NULL && create && (e = calloc(1, sizeof *e)) != NULL) {
    pthread_mutex_init(&e->lock, NULL);
    e->context = (*env)->NewGlobalRef(env, context);
    (*env)->SetLongField(env, context, TTP.exporterPtr, (jlong) (intptr_t) e);
  }
  return e;
}

/* Sets the progress and tells the context at each tenth; false when the run is to stop. */
static int report(exporter *e, int progress)
{
  int last = e->progress;
  e->progress = progress;
  if (progress / 10 != last / 10 || progress == 0) {
    jboolean go_on = (*e->env)->CallBooleanMethod(e->env, e->context, TTP.onEncodingProgress, e->request_id);
    if ((*e->env)->ExceptionCheck(e->env))
      (*e->env)->ExceptionClear(e->env);
    else if (!go_on)
      e->cancel = 1;
  }
  return !e->cancel;
}

static int append(exporter *e, const void *data, size_t length)
{
  if (e->output_size + length > e->output_capacity) {
    size_t capacity = (e->output_size + length) * 2 + 4096;
    uint8_t *grown = realloc(e->output, capacity);
    if (grown == NULL)
      return 0;
    e->output = grown;
    e->output_capacity = capacity;
  }
  memcpy(e->output + e->output_size, data, length);
  e->output_size += length;
  return 1;
}

/* Row y of the bitmap as straight RGBA (or RGB) bytes. */
static void row_bytes(exporter *e, int y, uint8_t *out, int channels)
{
  const uint32_t *words = (const uint32_t *) e->input + (size_t) y * e->width;
  for (int x = 0; x < e->width; x++, out += channels) {
    uint32_t p = e->premultiplied ? ttp_unpremultiply(words[x]) : words[x];
    out[0] = p >> 16; out[1] = p >> 8; out[2] = p;
    if (channels == 4)
      out[3] = p >> 24;
  }
}

static int encode_lz4(exporter *e)
{
  size_t bound = ttp_lz4_bound(e->input_size);
  uint8_t *out = bound ? malloc(bound) : NULL;
  if (out == NULL)
    return RESULT_FAILED;
  e->output = out;
  e->output_size = ttp_lz4_encode(e->input, e->input_size, out, bound);
  return !e->output_size ? RESULT_FAILED : report(e, 100) ? RESULT_SUCCESS : RESULT_CANCELLED;
}

static int encode_zlib(exporter *e)
{
  z_stream z;
  memset(&z, 0, sizeof z);
  if (deflateInit(&z, Z_DEFAULT_COMPRESSION) != Z_OK)
    return RESULT_FAILED;
  uint8_t chunk[65536];
  size_t done = 0;
  int status = Z_OK;
  while (status == Z_OK) {
    size_t piece = e->input_size - done < 65536 ? e->input_size - done : 65536;
    z.next_in = e->input + done;
    z.avail_in = (uInt) piece;
    done += piece;
    int flush = done == e->input_size ? Z_FINISH : Z_NO_FLUSH;
    do {
      z.next_out = chunk;
      z.avail_out = sizeof chunk;
      status = deflate(&z, flush);
      if (status == Z_STREAM_ERROR || !append(e, chunk, sizeof chunk - z.avail_out))
        status = Z_STREAM_ERROR;
    } while (status == Z_OK && z.avail_out == 0);
    if (status == Z_OK && !report(e, e->input_size ? (int) (done * 100 / e->input_size) : 100))
      status = Z_ERRNO;
  }
  deflateEnd(&z);
  if (status == Z_STREAM_END)
    return report(e, 100) ? RESULT_SUCCESS : RESULT_CANCELLED;
  return e->cancel ? RESULT_CANCELLED : RESULT_FAILED;
}

static void png_append(png_structp png, png_bytep data, png_size_t length)
{
  if (!append(png_get_io_ptr(png), data, length))
    png_error(png, "out of memory");
}

static int encode_png(exporter *e)
{
  png_structp png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
  png_infop info = png ? png_create_info_struct(png) : NULL;
  int channels = e->has_alpha ? 4 : 3;
  uint8_t *volatile row = malloc((size_t) e->width * 4);
  volatile int result = RESULT_FAILED;
  if (info && row && setjmp(png_jmpbuf(png)) == 0) {
    png_set_write_fn(png, e, png_append, NULL);
    png_set_IHDR(png, info, e->width, e->height, 8, e->has_alpha ? PNG_COLOR_TYPE_RGBA : PNG_COLOR_TYPE_RGB,
                 PNG_INTERLACE_NONE, PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
    png_write_info(png, info);
    int y = 0;
    for (; y < e->height && report(e, y * 100 / e->height); y++) {
      row_bytes(e, y, row, channels);
      png_write_row(png, row);
    }
    if (y == e->height) {
      png_write_end(png, info);
      result = report(e, 100) ? RESULT_SUCCESS : RESULT_CANCELLED;
    } else
      result = RESULT_CANCELLED;
  }
  png_destroy_write_struct(&png, &info);
  free(row);
  return result;
}

static int encode_jpeg(exporter *e)
{
  struct jpeg_compress_struct jpeg;
  struct jpeg_error_mgr errors;
  unsigned char *out = NULL;
  unsigned long out_size = 0;
  uint8_t *row = malloc((size_t) e->width * 3);
  if (row == NULL)
    return RESULT_FAILED;
  jpeg.err = jpeg_std_error(&errors);
  jpeg_create_compress(&jpeg);
  jpeg_mem_dest(&jpeg, &out, &out_size);
  jpeg.image_width = e->width;
  jpeg.image_height = e->height;
  jpeg.input_components = 3;
  jpeg.in_color_space = JCS_RGB;
  jpeg_set_defaults(&jpeg);
  jpeg_set_quality(&jpeg, e->quality, TRUE);
  jpeg_start_compress(&jpeg, TRUE);
  while (jpeg.next_scanline < jpeg.image_height && report(e, jpeg.next_scanline * 100 / e->height)) {
    row_bytes(e, jpeg.next_scanline, row, 3);
    JSAMPROW rows[1] = { row };
    jpeg_write_scanlines(&jpeg, rows, 1);
  }
  int result = RESULT_CANCELLED;
  if (jpeg.next_scanline == jpeg.image_height) {
    jpeg_finish_compress(&jpeg);
    result = report(e, 100) && append(e, out, out_size) ? RESULT_SUCCESS : e->cancel ? RESULT_CANCELLED : RESULT_FAILED;
  }
  jpeg_destroy_compress(&jpeg);
  free(out);
  free(row);
  /* The JPEG is also written to the file path when one is given. */
  if (result == RESULT_SUCCESS && e->path && e->path[0]) {
    FILE *file = fopen(e->path, "wb");
    if (file == NULL || fwrite(e->output, 1, e->output_size, file) != e->output_size)
      result = RESULT_FAILED;
    if (file && fclose(file) != 0)
      result = RESULT_FAILED;
  }
  return result;
}

static void *worker(void *argument)
{
  exporter *e = argument;
  (*TTP.vm)->AttachCurrentThread(TTP.vm, (void **) &e->env, NULL);
  int result = RESULT_CANCELLED;
  if (report(e, 0)) {
    switch (e->kind) {
      case ENCODE_LZ4: result = encode_lz4(e); break;
      case ENCODE_ZLIB: result = encode_zlib(e); break;
      case ENCODE_PNG: result = encode_png(e); break;
      default: result = encode_jpeg(e); break;
    }
  }
  if (e->cancel && result != RESULT_SUCCESS)
    result = RESULT_CANCELLED;
  pthread_mutex_lock(&e->lock);
  e->result = result;
  e->finished = 1;
  e->running = 0;
  free(e->input);
  e->input = NULL;
  free(e->path);
  e->path = NULL;
  pthread_mutex_unlock(&e->lock);
  (*e->env)->CallVoidMethod(e->env, e->context, TTP.onEncodingFinished, e->request_id);
  if ((*e->env)->ExceptionCheck(e->env))
    (*e->env)->ExceptionClear(e->env);
  (*TTP.vm)->DetachCurrentThread(TTP.vm);
  return NULL;
}

static void join(exporter *e)
{
  if (e->has_thread) {
    pthread_join(e->thread, NULL);
    e->has_thread = 0;
  }
}

/* Copies the input and starts the worker; false while another encoding runs or for bad input. */
static jboolean start(JNIEnv *env, jobject context, int kind, const void *input, size_t size, int width, int height,
                      int stride, int has_alpha, int premultiplied, int quality, jstring path)
{
  exporter *e = get_exporter(env, context, 1);
  if (e == NULL || input == NULL)
    return JNI_FALSE;
  pthread_mutex_lock(&e->lock);
  if (e->running) {
    pthread_mutex_unlock(&e->lock);
    return JNI_FALSE;
  }
  join(e);
  free(e->output);
  e->output = NULL;
  e->output_size = e->output_capacity = 0;
  e->kind = kind;
  e->width = width;
  e->height = height;
  e->has_alpha = has_alpha;
  e->premultiplied = premultiplied;
  e->quality = quality;
  if (kind == ENCODE_PNG || kind == ENCODE_JPEG) {
    /* The rows are copied packed, width words each. */
    e->input_size = (size_t) width * height * 4;
    e->input = malloc(e->input_size + 1);
    for (int y = 0; e->input && y < height; y++)
      memcpy(e->input + (size_t) y * width * 4, (const uint32_t *) input + (size_t) y * stride, (size_t) width * 4);
  } else {
    e->input_size = size;
    e->input = malloc(size + 1);
    if (e->input)
      memcpy(e->input, input, size);
  }
  const char *name = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
  e->path = name ? strdup(name) : NULL;
  if (name)
    (*env)->ReleaseStringUTFChars(env, path, name);
  e->request_id = ++e->next_request_id;
  e->cancel = e->finished = e->progress = 0;
  e->result = RESULT_FAILED;
  e->running = e->input != NULL;
  if (e->running && pthread_create(&e->thread, NULL, worker, e) == 0)
    e->has_thread = 1;
  else {
    e->running = 0;
    free(e->input);
    e->input = NULL;
  }
  pthread_mutex_unlock(&e->lock);
  return e->has_thread ? JNI_TRUE : JNI_FALSE;
}

static jboolean start_bitmap(JNIEnv *env, jobject context, int kind, jint width, jint height, jboolean hasAlpha,
                             jboolean premultiplied, jint stride, jobject bits, int quality, jstring path)
{
  size_t words;
  const uint32_t *pixels = ttp_words(env, bits, &words);
  if (width <= 0 || height <= 0 || !ttp_rect_fits(words, stride, 0, 0, width, height))
    return JNI_FALSE;
  return start(env, context, kind, pixels, 0, width, height, stride, hasAlpha, premultiplied, quality, path);
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, startEncodeLz4)(JNIEnv *env, jclass cls, jobject context, jobject bytes)
{
  size_t size;
  const uint8_t *data = ttp_buffer(env, bytes, &size);
  return start(env, context, ENCODE_LZ4, data, size, 0, 0, 0, 0, 0, 0, NULL);
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, startEncodeZLib)(JNIEnv *env, jclass cls, jobject context, jobject bytes)
{
  size_t size;
  const uint8_t *data = ttp_buffer(env, bytes, &size);
  return start(env, context, ENCODE_ZLIB, data, size, 0, 0, 0, 0, 0, 0, NULL);
}

/* The third argument, declared pReverseY, is what the caller passes there: hasAlpha(). */
JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, startEncodePNG)(JNIEnv *env, jclass cls, jobject context,
    jint width, jint height, jboolean hasAlpha, jboolean premultiplied, jint stride, jobject bits)
{
  return start_bitmap(env, context, ENCODE_PNG, width, height, hasAlpha, premultiplied, stride, bits, 0, NULL);
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, startEncodeJPEG)(JNIEnv *env, jclass cls, jobject context,
    jint width, jint height, jboolean hasAlpha, jboolean premultiplied, jint stride, jobject bits, jfloat quality, jstring path)
{
  int percent = (int) (quality * 100 + 0.5f);
  percent = percent < 0 ? 0 : percent > 100 ? 100 : percent;
  return start_bitmap(env, context, ENCODE_JPEG, width, height, hasAlpha, premultiplied, stride, bits, percent, path);
}

JNIEXPORT jint JNICALL JNI_NAME(TTPixelExtensionContextImpExp, getEncodingProgress)(JNIEnv *env, jclass cls, jobject context)
{
  exporter *e = get_exporter(env, context, 0);
  return e ? e->progress : 0;
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, hasFinishedEncoding)(JNIEnv *env, jclass cls, jobject context)
{
  exporter *e = get_exporter(env, context, 0);
  return e && e->finished;
}

JNIEXPORT void JNICALL JNI_NAME(TTPixelExtensionContextImpExp, requestCancel)(JNIEnv *env, jclass cls, jobject context)
{
  exporter *e = get_exporter(env, context, 0);
  if (e)
    e->cancel = 1;
}

/* Blocks until the worker ends; its result (0 success, negative on failure or cancel). */
JNIEXPORT jint JNICALL JNI_NAME(TTPixelExtensionContextImpExp, waitFinishedEncoding)(JNIEnv *env, jclass cls, jobject context)
{
  exporter *e = get_exporter(env, context, 0);
  if (e == NULL)
    return RESULT_FAILED;
  pthread_mutex_lock(&e->lock);
  pthread_t thread = e->thread;
  int has_thread = e->has_thread;
  e->has_thread = 0;
  pthread_mutex_unlock(&e->lock);
  if (has_thread)
    pthread_join(thread, NULL);
  return e->result;
}

static int ready(exporter *e)
{
  return e && e->finished && e->result == RESULT_SUCCESS && e->output;
}

JNIEXPORT jint JNICALL JNI_NAME(TTPixelExtensionContextImpExp, getEncodedDataSize)(JNIEnv *env, jclass cls, jobject context)
{
  exporter *e = get_exporter(env, context, 0);
  return ready(e) ? (jint) e->output_size : 0;
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, getEncodedData)(JNIEnv *env, jclass cls, jobject context, jobject bytes)
{
  exporter *e = get_exporter(env, context, 0);
  size_t capacity;
  uint8_t *out = ttp_buffer(env, bytes, &capacity);
  if (!ready(e) || out == NULL || capacity < e->output_size)
    return JNI_FALSE;
  memcpy(out, e->output, e->output_size);
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(TTPixelExtensionContextImpExp, clearEncodedData)(JNIEnv *env, jclass cls, jobject context)
{
  exporter *e = get_exporter(env, context, 0);
  if (e == NULL || e->running)
    return JNI_FALSE;
  free(e->output);
  e->output = NULL;
  e->output_size = e->output_capacity = 0;
  return JNI_TRUE;
}
