/* TTPixelExtensionContextPressureJaJa's queues of button masks and pressures: each value is
 * stamped with the clock of ECUtils.getTimestamp when it is set, and a read at time t gives the
 * last value stamped at or before t (0 before any). The context guards every call with its lock. */
#include "ttpixel.h"

#include <stdlib.h>

typedef struct {
  double *times, *values;
  size_t count, capacity;
} queue;

static jlong create(void)
{
  return (jlong) (intptr_t) calloc(1, sizeof(queue));
}

static void destroy(jlong handle)
{
  queue *q = (queue *) (intptr_t) handle;
  if (q) {
    free(q->times);
    free(q->values);
    free(q);
  }
}

static void append(jlong handle, double value)
{
  queue *q = (queue *) (intptr_t) handle;
  if (q == NULL)
    return;
  if (q->count == q->capacity) {
    size_t capacity = q->capacity ? q->capacity * 2 : 64;
    double *times = realloc(q->times, capacity * sizeof(double));
    if (times)
      q->times = times;
    double *values = times ? realloc(q->values, capacity * sizeof(double)) : NULL;
    if (values == NULL)
      return;
    q->values = values;
    q->capacity = capacity;
  }
  q->times[q->count] = ttp_timestamp();
  q->values[q->count++] = value;
}

static double at(jlong handle, double t)
{
  queue *q = (queue *) (intptr_t) handle;
  if (q == NULL || q->count == 0 || q->times[0] > t)
    return 0;
  size_t low = 0, high = q->count - 1;
  while (low < high) {
    size_t mid = (low + high + 1) / 2;
    if (q->times[mid] <= t)
      low = mid;
    else
      high = mid - 1;
  }
  return q->values[low];
}

#define NAME(name) JNI_NAME(TTPixelExtensionContextPressureJaJa, name)

JNIEXPORT jlong JNICALL NAME(native_1createButtonEventsQueue)(JNIEnv *env, jclass cls) { return create(); }
JNIEXPORT jlong JNICALL NAME(native_1createPressureEventsQueue)(JNIEnv *env, jclass cls) { return create(); }
JNIEXPORT void JNICALL NAME(native_1destroyButtonEventsQueue)(JNIEnv *env, jclass cls, jlong h) { destroy(h); }
JNIEXPORT void JNICALL NAME(native_1destroyPressureEventsQueue)(JNIEnv *env, jclass cls, jlong h) { destroy(h); }
JNIEXPORT void JNICALL NAME(native_1setButtonState)(JNIEnv *env, jclass cls, jlong h, jint state) { append(h, state); }
JNIEXPORT void JNICALL NAME(native_1setPressure)(JNIEnv *env, jclass cls, jlong h, jfloat pressure) { append(h, pressure); }
JNIEXPORT jint JNICALL NAME(native_1getButtonState)(JNIEnv *env, jclass cls, jlong h, jdouble t) { return (jint) at(h, t); }
JNIEXPORT jfloat JNICALL NAME(native_1getPressure)(JNIEnv *env, jclass cls, jlong h, jdouble t) { return (jfloat) at(h, t); }
