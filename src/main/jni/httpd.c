/* Httpd's natives: a thin wrapper over CivetWeb, the embedded web server (Debian's
 * libcivetweb). One server at a time. */
#include "ttpixel.h"

#include <civetweb.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct mg_context *server;

/* Starts the server with CivetWeb's name/value option pairs (null: CivetWeb's defaults); true when
 * it runs. */
JNIEXPORT jboolean JNICALL JNI_NAME(httpd_Httpd, start)(JNIEnv *env, jclass cls, jobjectArray options)
{
  jsize count = options ? (*env)->GetArrayLength(env, options) : 0;
  const char **values = calloc((size_t) count + 1, sizeof(char *));
  jstring *strings = calloc((size_t) count + 1, sizeof(jstring));
  jboolean started = JNI_FALSE;
  int ok = values && strings;
  for (jsize i = 0; ok && i < count; i++) {
    strings[i] = (*env)->GetObjectArrayElement(env, options, i);
    ok = strings[i] && (values[i] = (*env)->GetStringUTFChars(env, strings[i], NULL)) != NULL;
  }
  pthread_mutex_lock(&lock);
  if (ok && server == NULL) {
    static int initialised;
    if (!initialised) {
      mg_init_library(0);
      initialised = 1;
    }
    server = mg_start(NULL, NULL, options ? values : NULL);
    started = server != NULL;
  }
  pthread_mutex_unlock(&lock);
  for (jsize i = 0; strings && i < count; i++)
    if (strings[i] && values[i])
      (*env)->ReleaseStringUTFChars(env, strings[i], values[i]);
  free(values);
  free(strings);
  return started;
}

JNIEXPORT void JNICALL JNI_NAME(httpd_Httpd, stop)(JNIEnv *env, jclass cls)
{
  pthread_mutex_lock(&lock);
  if (server)
    mg_stop(server);
  server = NULL;
  pthread_mutex_unlock(&lock);
}

/* Adds or changes the user in the digest passwords file, or removes it when the password is null. */
JNIEXPORT jboolean JNICALL JNI_NAME(httpd_Httpd, modifyPasswdFile)(JNIEnv *env, jclass cls, jstring file, jstring user,
    jstring password, jstring realm)
{
  if (file == NULL || user == NULL || realm == NULL)
    return JNI_FALSE;
  const char *f = (*env)->GetStringUTFChars(env, file, NULL), *u = (*env)->GetStringUTFChars(env, user, NULL);
  const char *r = (*env)->GetStringUTFChars(env, realm, NULL);
  const char *p = password ? (*env)->GetStringUTFChars(env, password, NULL) : NULL;
  int ok = mg_modify_passwords_file(f, r, u, p);
  (*env)->ReleaseStringUTFChars(env, file, f);
  (*env)->ReleaseStringUTFChars(env, user, u);
  (*env)->ReleaseStringUTFChars(env, realm, r);
  if (p)
    (*env)->ReleaseStringUTFChars(env, password, p);
  return ok ? JNI_TRUE : JNI_FALSE;
}
