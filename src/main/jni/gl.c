/* ECGLContext and ECGLFilter natives over EGL and GLES 2. A context is an EGL display, config,
 * GLES 2 context and a 1x1 pbuffer (Mesa's surfaceless platform where it is offered, else the
 * default display), made current when used. A filter renders into a width x height RGBA texture
 * through a framebuffer. Handles live in ECGLContextRef.ptr and ECGLFilterRef.ptr; results are
 * ECGLResultCodes.
 * Pixels: AIR words (premultiplied ARGB) go to and from GL as RGBA bytes; row 0 of a bitmap is row
 * 0 of a texture and of the target, so an identity draw copies a bitmap unchanged.
 * Attributes: a program's attributes get the locations 0, 1, ... in the order the vertex shader
 * declares them. With no vertex data (or readOutputFromQuads) a draw covers the target with one
 * quad: location 0 gets its clip-space position (vec2), location 1 its texture coordinate (vec2). */
#include "ttpixel.h"

#include <ctype.h>
#include <EGL/egl.h>
#include <EGL/eglext.h>
#include <GLES2/gl2.h>
#include <limits.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

enum {
  SUCCESS = 0, ABORTED = -5001, ERROR = -1000, OUT_OF_MEMORY = -1002, CREATING_FAILED = -1003, USING_FAILED = -1004,
  WRONG_PARAM = -1005, GL_FRAMEBUFFER_FAILED = -1101, GL_CREATE_PROGRAM_FAILED = -1102, GL_COMPILE_FAILED = -1103,
  GL_LINK_FAILED = -1104, GL_NO_LOCATION = -1105, EGL_NO_DISPLAY_FOUND = -1201, EGL_INITIALIZE_FAILED = -1202,
  EGL_NO_CONFIG_FOUND = -1203, EGL_NO_SURFACE_MADE = -1204, EGL_NO_CONTEXT_MADE = -1205, EGL_MAKE_CURRENT_FAILED = -1206
};

#define MAX_ATTRIBS 8
#define MAX_TEXTURES 8

typedef struct {
  EGLDisplay display;
  EGLContext context;
  EGLSurface surface;
  int next_request_id;
  char *log;
} gl_context;

typedef struct {
  gl_context *ctx;
  int width, height;
  GLuint fbo, target, program, current;
  GLuint textures[MAX_TEXTURES];
  struct { float *data; int components, count, enabled; } attribs[MAX_ATTRIBS];
  int num_vertices, range_start, range_count;
  GLenum draw_mode;
  pthread_t thread;
  int has_thread, async_result, request_id;
  volatile int interrupt;
  uint8_t *sequence, *async_pixels;
  size_t sequence_size;
  jobject listener;
} gl_filter;

static gl_context *get_context(JNIEnv *env, jobject ref)
{
  return ref ? (gl_context *) (intptr_t) (*env)->GetLongField(env, ref, TTP.glContextPtr) : NULL;
}

static gl_filter *get_filter(JNIEnv *env, jobject ref)
{
  return ref ? (gl_filter *) (intptr_t) (*env)->GetLongField(env, ref, TTP.glFilterPtr) : NULL;
}

/* The filter of a call, when the call names its context. */
static gl_filter *filter_of(JNIEnv *env, jobject filterRef, jobject contextRef)
{
  gl_filter *f = get_filter(env, filterRef);
  return f && get_context(env, contextRef) == f->ctx ? f : NULL;
}

static int make_current(gl_context *c)
{
  if (eglGetCurrentContext() == c->context)
    return SUCCESS;
  return eglMakeCurrent(c->display, c->surface, c->surface, c->context) ? SUCCESS : EGL_MAKE_CURRENT_FAILED;
}

static jint async_join(gl_filter *f);

/* The filter of a call, its context current and its framebuffer bound; a call waits for an
 * asynchronous run to end. */
static int begin(JNIEnv *env, jobject filterRef, jobject contextRef, gl_filter **out)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  async_join(f);
  int r = make_current(f->ctx);
  if (r == SUCCESS)
    glBindFramebuffer(GL_FRAMEBUFFER, f->fbo);
  *out = f;
  return r;
}

/* The last compile or link log is kept on the context, so that it outlives a filter that failed. */
static void set_log(gl_context *c, GLuint object, int is_program)
{
  GLint length = 0;
  if (is_program)
    glGetProgramiv(object, GL_INFO_LOG_LENGTH, &length);
  else
    glGetShaderiv(object, GL_INFO_LOG_LENGTH, &length);
  free(c->log);
  c->log = calloc(1, (size_t) length + 1);
  if (c->log && length > 0) {
    if (is_program)
      glGetProgramInfoLog(object, length, NULL, c->log);
    else
      glGetShaderInfoLog(object, length, NULL, c->log);
  }
}

/* A compiled shader's name, or GL_COMPILE_FAILED with its log kept. */
static int compile(gl_context *c, GLenum type, const char *source)
{
  GLuint shader = glCreateShader(type);
  if (shader == 0)
    return ERROR;
  glShaderSource(shader, 1, &source, NULL);
  glCompileShader(shader);
  GLint ok = 0;
  glGetShaderiv(shader, GL_COMPILE_STATUS, &ok);
  set_log(c, shader, 0);
  if (!ok) {
    glDeleteShader(shader);
    return GL_COMPILE_FAILED;
  }
  return (int) shader;
}

/* Where the vertex shader declares the attribute: the number of identifiers before its name in a
 * statement holding "attribute" or "in", comments skipped; INT_MAX if it declares none. */
static int declared_at(const char *s, const char *name)
{
  int declaring = 0;
  for (int i = 0; *s; ) {
    if (s[0] == '/' && s[1] == '/') {
      s += strcspn(s, "\n");
    } else if (s[0] == '/' && s[1] == '*') {
      const char *end = strstr(s + 2, "*/");
      s = end ? end + 2 : s + strlen(s);
    } else if (isalpha((unsigned char) *s) || *s == '_') {
      size_t n = 1;
      while (isalnum((unsigned char) s[n]) || s[n] == '_')
        n++;
      if ((n == 9 && strncmp(s, "attribute", 9) == 0) || (n == 2 && strncmp(s, "in", 2) == 0))
        declaring = 1;
      else if (declaring && n == strlen(name) && strncmp(s, name, n) == 0)
        return i;
      i++;
      s += n;
    } else {
      if (*s == ';' || *s == '{' || *s == '}')
        declaring = 0;
      s++;
    }
  }
  return INT_MAX;
}

/* Links the two shaders, binding the attributes to locations in their declaration order. */
static int link(gl_context *c, GLuint vertex, GLuint fragment)
{
  GLuint program = glCreateProgram();
  if (program == 0)
    return GL_CREATE_PROGRAM_FAILED;
  glAttachShader(program, vertex);
  glAttachShader(program, fragment);
  glLinkProgram(program);
  GLint ok = 0, count = 0, length = 0;
  glGetProgramiv(program, GL_LINK_STATUS, &ok);
  glGetProgramiv(program, GL_ACTIVE_ATTRIBUTES, &count);
  glGetShaderiv(vertex, GL_SHADER_SOURCE_LENGTH, &length);
  char *source = calloc(1, (size_t) length + 1);
  if (ok && source && count > 0) {
    glGetShaderSource(vertex, length + 1, NULL, source);
    const char *names[MAX_ATTRIBS];
    char buffers[MAX_ATTRIBS][64];
    int places[MAX_ATTRIBS];
    int n = 0;
    for (GLint i = 0; i < count && n < MAX_ATTRIBS; i++) {
      GLint size;
      GLenum type;
      glGetActiveAttrib(program, i, sizeof buffers[n], NULL, &size, &type, buffers[n]);
      int at = declared_at(source, buffers[n]);
      int k = n++;
      /* Insertion by the place of the name's declaration. */
      while (k > 0 && places[k - 1] > at) {
        names[k] = names[k - 1];
        places[k] = places[k - 1];
        k--;
      }
      names[k] = buffers[n - 1];
      places[k] = at;
    }
    for (int i = 0; i < n; i++)
      glBindAttribLocation(program, i, names[i]);
    glLinkProgram(program);
    glGetProgramiv(program, GL_LINK_STATUS, &ok);
  }
  free(source);
  set_log(c, program, 1);
  if (!ok) {
    glDeleteProgram(program);
    return GL_LINK_FAILED;
  }
  return (int) program;
}

/* Context */

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLContext, createContext)(JNIEnv *env, jclass cls, jobject ref)
{
  if (ref == NULL || get_context(env, ref) != NULL)
    return WRONG_PARAM;
  gl_context *c = calloc(1, sizeof *c);
  if (c == NULL)
    return OUT_OF_MEMORY;
  const char *client = eglQueryString(EGL_NO_DISPLAY, EGL_EXTENSIONS);
  PFNEGLGETPLATFORMDISPLAYEXTPROC platform_display =
      (PFNEGLGETPLATFORMDISPLAYEXTPROC) eglGetProcAddress("eglGetPlatformDisplayEXT");
  if (client && strstr(client, "EGL_MESA_platform_surfaceless") && platform_display)
    c->display = platform_display(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, NULL);
  else
    c->display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
  EGLint attributes[] = { EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_SURFACE_TYPE, EGL_PBUFFER_BIT,
                          EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_NONE };
  EGLint context_attributes[] = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE };
  EGLint surface_attributes[] = { EGL_WIDTH, 1, EGL_HEIGHT, 1, EGL_NONE };
  EGLConfig config;
  EGLint configs = 0;
  int r = SUCCESS;
  if (c->display == EGL_NO_DISPLAY)
    r = EGL_NO_DISPLAY_FOUND;
  else if (!eglInitialize(c->display, NULL, NULL))
    r = EGL_INITIALIZE_FAILED;
  else if (!eglBindAPI(EGL_OPENGL_ES_API) || !eglChooseConfig(c->display, attributes, &config, 1, &configs) || configs < 1)
    r = EGL_NO_CONFIG_FOUND;
  else if ((c->surface = eglCreatePbufferSurface(c->display, config, surface_attributes)) == EGL_NO_SURFACE)
    r = EGL_NO_SURFACE_MADE;
  else if ((c->context = eglCreateContext(c->display, config, EGL_NO_CONTEXT, context_attributes)) == EGL_NO_CONTEXT)
    r = EGL_NO_CONTEXT_MADE;
  else
    r = make_current(c);
  if (r != SUCCESS) {
    if (c->context)
      eglDestroyContext(c->display, c->context);
    if (c->surface)
      eglDestroySurface(c->display, c->surface);
    free(c);
    return r;
  }
  (*env)->SetLongField(env, ref, TTP.glContextPtr, (jlong) (intptr_t) c);
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLContext, destroyContext)(JNIEnv *env, jclass cls, jobject ref)
{
  gl_context *c = get_context(env, ref);
  if (c == NULL)
    return USING_FAILED;
  eglMakeCurrent(c->display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
  eglDestroyContext(c->display, c->context);
  eglDestroySurface(c->display, c->surface);
  free(c->log);
  free(c);
  (*env)->SetLongField(env, ref, TTP.glContextPtr, 0);
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLContext, getLastGLErrorCode)(JNIEnv *env, jclass cls, jobject ref, jobject out)
{
  gl_context *c = get_context(env, ref);
  if (c == NULL || out == NULL)
    return c ? WRONG_PARAM : USING_FAILED;
  int r = make_current(c);
  if (r == SUCCESS)
    (*env)->SetIntField(env, out, TTP.glErrorCode, (jint) glGetError());
  return r;
}

JNIEXPORT jstring JNICALL JNI_NAME(gl_ECGLContext, getStringInfo)(JNIEnv *env, jclass cls, jobject ref, jint name)
{
  gl_context *c = get_context(env, ref);
  if (c == NULL || make_current(c) != SUCCESS)
    return NULL;
  const GLubyte *value = glGetString((GLenum) name);
  glGetError();
  return value ? (*env)->NewStringUTF(env, (const char *) value) : NULL;
}

/* Filter */

static void free_filter(gl_filter *f)
{
  for (int i = 0; i < MAX_ATTRIBS; i++)
    free(f->attribs[i].data);
  glDeleteTextures(MAX_TEXTURES, f->textures);
  glDeleteTextures(1, &f->target);
  glDeleteFramebuffers(1, &f->fbo);
  if (f->program)
    glDeleteProgram(f->program);
  free(f->async_pixels);
  free(f);
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, createFilter)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint width, jint height, jstring vertexSource, jstring fragmentSource)
{
  gl_context *c = get_context(env, contextRef);
  if (c == NULL || filterRef == NULL)
    return USING_FAILED;
  if (get_filter(env, filterRef) != NULL || width <= 0 || height <= 0)
    return WRONG_PARAM;
  int r = make_current(c);
  gl_filter *f = r == SUCCESS ? calloc(1, sizeof *f) : NULL;
  if (f == NULL)
    return r == SUCCESS ? OUT_OF_MEMORY : r;
  f->ctx = c;
  f->width = width;
  f->height = height;
  f->draw_mode = GL_TRIANGLE_STRIP;
  glGenTextures(1, &f->target);
  glBindTexture(GL_TEXTURE_2D, f->target);
  glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
  glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
  glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, NULL);
  glGenFramebuffers(1, &f->fbo);
  glBindFramebuffer(GL_FRAMEBUFFER, f->fbo);
  glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, f->target, 0);
  if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE)
    r = GL_FRAMEBUFFER_FAILED;
  if (r == SUCCESS && vertexSource && fragmentSource) {
    const char *vs = (*env)->GetStringUTFChars(env, vertexSource, NULL);
    const char *fs = (*env)->GetStringUTFChars(env, fragmentSource, NULL);
    int vertex = compile(c, GL_VERTEX_SHADER, vs);
    int fragment = vertex > 0 ? compile(c, GL_FRAGMENT_SHADER, fs) : vertex;
    int program = fragment > 0 ? link(c, vertex, fragment) : fragment;
    if (vertex > 0)
      glDeleteShader(vertex);
    if (fragment > 0)
      glDeleteShader(fragment);
    (*env)->ReleaseStringUTFChars(env, vertexSource, vs);
    (*env)->ReleaseStringUTFChars(env, fragmentSource, fs);
    if (program > 0)
      f->program = f->current = (GLuint) program;
    else
      r = program;
  }
  if (r != SUCCESS) {
    free_filter(f);
    return r;
  }
  (*env)->SetLongField(env, filterRef, TTP.glFilterPtr, (jlong) (intptr_t) f);
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, destroyFilter)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  async_join(f);
  if (f->listener)
    (*env)->DeleteGlobalRef(env, f->listener);
  int r = make_current(f->ctx);
  free_filter(f);
  (*env)->SetLongField(env, filterRef, TTP.glFilterPtr, 0);
  return r;
}

JNIEXPORT jstring JNICALL JNI_NAME(gl_ECGLFilter, getShaderInfoLog)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_context *c = get_context(env, contextRef);
  return c && c->log ? (*env)->NewStringUTF(env, c->log) : NULL;
}

/* Textures: unit texIndex holds a width x height RGBA texture. */

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, texturePrepare)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint texIndex, jint width, jint height, jint offsetX, jint offsetY, jboolean outBitmap)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r != SUCCESS)
    return r;
  if (texIndex < 0 || texIndex >= MAX_TEXTURES || width <= 0 || height <= 0)
    return WRONG_PARAM;
  if (f->textures[texIndex] == 0)
    glGenTextures(1, &f->textures[texIndex]);
  glActiveTexture(GL_TEXTURE0 + texIndex);
  glBindTexture(GL_TEXTURE_2D, f->textures[texIndex]);
  glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
  glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
  glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
  glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
  glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, NULL);
  glActiveTexture(GL_TEXTURE0);
  return glGetError() == GL_NO_ERROR ? SUCCESS : ERROR;
}

/* Uploads the rect (srcX, srcY, srcW, srcH) of an AIR bitmap into texture unit texIndex at
 * (dstX, dstY). */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, textureUploadData)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint texIndex, jint srcX, jint srcY, jint srcW, jint srcH, jint stride, jobject bits, jint dstX, jint dstY, jboolean firstUpload)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r != SUCCESS)
    return r;
  size_t words;
  const uint32_t *pixels = ttp_words(env, bits, &words);
  if (texIndex < 0 || texIndex >= MAX_TEXTURES || f->textures[texIndex] == 0 || pixels == NULL || srcW <= 0 || srcH <= 0
      || !ttp_rect_fits(words, stride, srcX, srcY, srcW, srcH))
    return WRONG_PARAM;
  uint8_t *rgba = malloc((size_t) srcW * srcH * 4);
  if (rgba == NULL)
    return OUT_OF_MEMORY;
  for (jint y = 0; y < srcH; y++)
    for (jint x = 0; x < srcW; x++) {
      uint32_t p = pixels[(size_t) (srcY + y) * stride + srcX + x];
      uint8_t *out = rgba + ((size_t) y * srcW + x) * 4;
      out[0] = p >> 16; out[1] = p >> 8; out[2] = p; out[3] = p >> 24;
    }
  glActiveTexture(GL_TEXTURE0 + texIndex);
  glBindTexture(GL_TEXTURE_2D, f->textures[texIndex]);
  glPixelStorei(GL_UNPACK_ALIGNMENT, 4);
  glTexSubImage2D(GL_TEXTURE_2D, 0, dstX, dstY, srcW, srcH, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
  glActiveTexture(GL_TEXTURE0);
  free(rgba);
  return glGetError() == GL_NO_ERROR ? SUCCESS : WRONG_PARAM;
}

/* Shaders and programs. shaderCreate's shader type is 0 or GL_VERTEX_SHADER for a vertex shader,
 * 1 or GL_FRAGMENT_SHADER for a fragment shader; the render pass selects nothing here. The ids are
 * GL's names. */

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, shaderCreate)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint type, jint renderPass, jstring source)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r != SUCCESS)
    return r;
  GLenum kind = type == 0 || type == GL_VERTEX_SHADER ? GL_VERTEX_SHADER : type == 1 || type == GL_FRAGMENT_SHADER ? GL_FRAGMENT_SHADER : 0;
  if (kind == 0 || source == NULL)
    return WRONG_PARAM;
  const char *text = (*env)->GetStringUTFChars(env, source, NULL);
  r = compile(f->ctx, kind, text);
  (*env)->ReleaseStringUTFChars(env, source, text);
  return r;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, shaderDispose)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint shader)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r == SUCCESS && !glIsShader((GLuint) shader))
    return WRONG_PARAM;
  if (r == SUCCESS)
    glDeleteShader((GLuint) shader);
  return r;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, programCreate)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint vertex, jint fragment, jint renderPass)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r != SUCCESS)
    return r;
  if (!glIsShader((GLuint) vertex) || !glIsShader((GLuint) fragment))
    return WRONG_PARAM;
  return link(f->ctx, (GLuint) vertex, (GLuint) fragment);
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, programDispose)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint program)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r == SUCCESS && !glIsProgram((GLuint) program))
    return WRONG_PARAM;
  if (r == SUCCESS) {
    if (f->current == (GLuint) program) {
      glUseProgram(0);
      f->current = 0;
    }
    glDeleteProgram((GLuint) program);
    if (f->program == (GLuint) program)
      f->program = 0;
  }
  return r;
}

static int program_use(gl_filter *f, int program)
{
  if (!glIsProgram((GLuint) program))
    return WRONG_PARAM;
  f->current = (GLuint) program;
  glUseProgram(f->current);
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, programUse)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint program)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  return r == SUCCESS ? program_use(f, program) : r;
}

/* Uniforms of the program in use. */

static GLint location(gl_filter *f, const char *name)
{
  if (f->current == 0 || name == NULL)
    return -1;
  glUseProgram(f->current);
  return glGetUniformLocation(f->current, name);
}

static int set_param(gl_filter *f, const char *name, int is_float, const void *values, int count, int arity)
{
  GLint at = location(f, name);
  if (at < 0)
    return GL_NO_LOCATION;
  if (arity < 1 || arity > 4 || count < arity || count % arity != 0)
    return WRONG_PARAM;
  GLsizei n = count / arity;
  if (is_float) {
    void (*set[4])(GLint, GLsizei, const GLfloat *) = { glUniform1fv, glUniform2fv, glUniform3fv, glUniform4fv };
    set[arity - 1](at, n, values);
  } else {
    void (*set[4])(GLint, GLsizei, const GLint *) = { glUniform1iv, glUniform2iv, glUniform3iv, glUniform4iv };
    set[arity - 1](at, n, values);
  }
  return glGetError() == GL_NO_ERROR ? SUCCESS : WRONG_PARAM;
}

static jint param(JNIEnv *env, jobject filterRef, jobject contextRef, jstring name, int is_float, const void *values, int count, int arity)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r != SUCCESS)
    return r;
  const char *text = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
  r = set_param(f, text, is_float, values, count, arity);
  if (text)
    (*env)->ReleaseStringUTFChars(env, name, text);
  return r;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setParamInt)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jstring name, jint value)
{
  return param(env, filterRef, contextRef, name, 0, &value, 1, 1);
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setParamFloat)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jstring name, jfloat value)
{
  return param(env, filterRef, contextRef, name, 1, &value, 1, 1);
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setParamIntMulti)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jstring name, jintArray values, jint arity)
{
  if (values == NULL)
    return WRONG_PARAM;
  jint *elements = (*env)->GetIntArrayElements(env, values, NULL);
  jint r = param(env, filterRef, contextRef, name, 0, elements, (*env)->GetArrayLength(env, values), arity);
  (*env)->ReleaseIntArrayElements(env, values, elements, JNI_ABORT);
  return r;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setParamFloatMulti)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jstring name, jfloatArray values, jint arity)
{
  if (values == NULL)
    return WRONG_PARAM;
  jfloat *elements = (*env)->GetFloatArrayElements(env, values, NULL);
  jint r = param(env, filterRef, contextRef, name, 1, elements, (*env)->GetArrayLength(env, values), arity);
  (*env)->ReleaseFloatArrayElements(env, values, elements, JNI_ABORT);
  return r;
}

/* A square matrix (2, 3 or 4 rows and columns), or an array of them, values column by column. */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setParamFloatMatrix)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jstring name, jfloatArray values, jint rows, jint columns)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  if (r != SUCCESS)
    return r;
  jsize count = values ? (*env)->GetArrayLength(env, values) : 0;
  if (rows != columns || rows < 2 || rows > 4 || count == 0 || count % (rows * columns) != 0)
    return WRONG_PARAM;
  const char *text = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
  GLint at = location(f, text);
  if (text)
    (*env)->ReleaseStringUTFChars(env, name, text);
  if (at < 0)
    return GL_NO_LOCATION;
  jfloat *elements = (*env)->GetFloatArrayElements(env, values, NULL);
  void (*set[3])(GLint, GLsizei, GLboolean, const GLfloat *) = { glUniformMatrix2fv, glUniformMatrix3fv, glUniformMatrix4fv };
  set[rows - 2](at, count / (rows * columns), GL_FALSE, elements);
  (*env)->ReleaseFloatArrayElements(env, values, elements, JNI_ABORT);
  return glGetError() == GL_NO_ERROR ? SUCCESS : WRONG_PARAM;
}

/* Vertices */

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setVertexAttribDataFloat)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint index, jint components, jfloatArray values)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  jsize count = values ? (*env)->GetArrayLength(env, values) : 0;
  if (index < 0 || index >= MAX_ATTRIBS || components < 1 || components > 4 || count == 0 || count % components != 0)
    return WRONG_PARAM;
  float *data = malloc((size_t) count * sizeof(float));
  if (data == NULL)
    return OUT_OF_MEMORY;
  (*env)->GetFloatArrayRegion(env, values, 0, count, data);
  free(f->attribs[index].data);
  f->attribs[index].data = data;
  f->attribs[index].components = components;
  f->attribs[index].count = count / components;
  f->attribs[index].enabled = 1;
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, enableVertexAttrib)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint index, jboolean enable)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  if (index < 0 || index >= MAX_ATTRIBS)
    return WRONG_PARAM;
  f->attribs[index].enabled = enable;
  return SUCCESS;
}

/* Clears the data of each location whose bit (1 << location) is set. */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, clearVertexAttribData)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint bits)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  for (int i = 0; i < MAX_ATTRIBS; i++)
    if (bits & (1 << i)) {
      free(f->attribs[i].data);
      memset(&f->attribs[i], 0, sizeof f->attribs[i]);
    }
  return SUCCESS;
}

/* The range drawn: count vertices from start (declared numIndices, startIndex). */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setVertexAttribDataRange)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint count, jint start)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  if (count < 0 || start < 0)
    return WRONG_PARAM;
  f->range_count = count;
  f->range_start = start;
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, getVertexAttribDataRangeStart)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  return f ? f->range_start : USING_FAILED;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, getVertexAttribDataRangeCount)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  return f ? f->range_count : USING_FAILED;
}

static int set_num_vertices(gl_filter *f, int n)
{
  if (n < 0)
    return WRONG_PARAM;
  f->num_vertices = n;
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setNumVertices)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint n)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  return f ? set_num_vertices(f, n) : USING_FAILED;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, getNumVertices)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  return f ? f->num_vertices : USING_FAILED;
}

static int set_draw_mode(gl_filter *f, int mode)
{
  if (mode < GL_POINTS || mode > GL_TRIANGLE_FAN)
    return WRONG_PARAM;
  f->draw_mode = (GLenum) mode;
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, setDrawMode)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint mode)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  return f ? set_draw_mode(f, mode) : USING_FAILED;
}

/* Drawing */

static int clear(gl_filter *f, int mask)
{
  glClear((GLbitfield) mask);
  return glGetError() == GL_NO_ERROR ? SUCCESS : WRONG_PARAM;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, clear)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jint mask)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  return r == SUCCESS ? clear(f, mask) : r;
}

/* Draws with the program in use: flags, when not 0, is a glClear mask applied first; with
 * readOutputFromQuads, or with no vertex data, one quad covers the target. */
static int draw(gl_filter *f, int flags, int quads)
{
  static const float quad_position[] = { -1, -1, 1, -1, -1, 1, 1, 1 };
  static const float quad_uv[] = { 0, 0, 1, 0, 0, 1, 1, 1 };
  if (f->current == 0)
    return USING_FAILED;
  glViewport(0, 0, f->width, f->height);
  if (flags)
    glClear((GLbitfield) flags);
  glUseProgram(f->current);
  for (int i = 0; i < MAX_TEXTURES; i++)
    if (f->textures[i]) {
      glActiveTexture(GL_TEXTURE0 + i);
      glBindTexture(GL_TEXTURE_2D, f->textures[i]);
    }
  glActiveTexture(GL_TEXTURE0);
  int with_data = 0;
  for (int i = 0; i < MAX_ATTRIBS; i++)
    with_data |= f->attribs[i].data != NULL && f->attribs[i].enabled;
  quads = quads || !with_data;
  for (int i = 0; i < MAX_ATTRIBS; i++) {
    if (quads && i < 2)
      glVertexAttribPointer(i, 2, GL_FLOAT, GL_FALSE, 0, i ? quad_uv : quad_position);
    else if (!quads && f->attribs[i].data && f->attribs[i].enabled)
      glVertexAttribPointer(i, f->attribs[i].components, GL_FLOAT, GL_FALSE, 0, f->attribs[i].data);
    else {
      glDisableVertexAttribArray(i);
      continue;
    }
    glEnableVertexAttribArray(i);
  }
  if (quads)
    glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
  else if (f->range_count > 0)
    glDrawArrays(f->draw_mode, f->range_start, f->range_count);
  else
    glDrawArrays(f->draw_mode, 0, f->num_vertices);
  return glGetError() == GL_NO_ERROR ? SUCCESS : ERROR;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, drawArrays)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jint flags, jboolean readOutputFromQuads)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  return r == SUCCESS ? draw(f, flags, readOutputFromQuads) : r;
}

/* Reads the target's rect into AIR words, rows of `stride` words from (x, y) of the output. */
static int read_target(gl_filter *f, uint32_t *out, size_t words, int stride, int x, int y, int w, int h)
{
  if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > f->width || y + h > f->height || !ttp_rect_fits(words, stride, x, y, w, h))
    return WRONG_PARAM;
  uint8_t *rgba = malloc((size_t) w * h * 4);
  if (rgba == NULL)
    return OUT_OF_MEMORY;
  glPixelStorei(GL_PACK_ALIGNMENT, 4);
  glReadPixels(x, y, w, h, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
  for (int row = 0; row < h; row++)
    for (int col = 0; col < w; col++) {
      const uint8_t *p = rgba + ((size_t) row * w + col) * 4;
      out[(size_t) (y + row) * stride + x + col] = (uint32_t) p[3] << 24 | (uint32_t) p[0] << 16 | (uint32_t) p[1] << 8 | p[2];
    }
  free(rgba);
  return glGetError() == GL_NO_ERROR ? SUCCESS : ERROR;
}

/* Draws, then writes the target into the bitmap (stride in bytes, as declared). */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, applyFilter)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jobject bits, jint strideBytes, jboolean readOutputFromQuads)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (r == SUCCESS && (pixels == NULL || strideBytes % 4 != 0))
    r = WRONG_PARAM;
  if (r == SUCCESS)
    r = draw(f, 0, readOutputFromQuads);
  return r == SUCCESS ? read_target(f, pixels, words, strideBytes / 4, 0, 0, f->width, f->height) : r;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, readPixels)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jobject bits)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (r != SUCCESS)
    return r;
  return pixels ? read_target(f, pixels, words, f->width, 0, 0, f->width, f->height) : WRONG_PARAM;
}

/* Reads the target's rect into the same rect of a bitmap of the target's size. */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, readPixelsRect)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jobject bits, jint x, jint y, jint w, jint h)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (r != SUCCESS)
    return r;
  return pixels ? read_target(f, pixels, words, f->width, x, y, w, h) : WRONG_PARAM;
}

/* Sequences: little-endian int32 opcodes with their operands (int32, float32, or a string as an
 * int32 byte length and UTF-8): 1 clear(mask), 2 setDrawMode(mode), 3 setNumVertices(n),
 * 4 programUse(id), 5 setParamInt(name, v), 6 setParamFloat(name, v), 7 drawArrays(flags,
 * readOutputFromQuads). The first failing command's code is returned, or 0. */

typedef struct { const uint8_t *at, *end; } reader;

static int read_int(reader *in, int32_t *value)
{
  if (in->end - in->at < 4)
    return 0;
  *value = (int32_t) (in->at[0] | (uint32_t) in->at[1] << 8 | (uint32_t) in->at[2] << 16 | (uint32_t) in->at[3] << 24);
  in->at += 4;
  return 1;
}

static int read_string(reader *in, char *out, size_t size)
{
  int32_t length;
  if (!read_int(in, &length) || length < 0 || (size_t) length >= size || in->end - in->at < length)
    return 0;
  memcpy(out, in->at, (size_t) length);
  out[length] = 0;
  in->at += length;
  return 1;
}

static int run_sequence(gl_filter *f, const uint8_t *bytes, size_t size, volatile int *interrupt)
{
  reader in = { bytes, bytes + size };
  char name[256];
  int32_t opcode, a, b;
  float value;
  while (in.at < in.end) {
    if (interrupt && *interrupt)
      return ABORTED;
    if (!read_int(&in, &opcode))
      return WRONG_PARAM;
    int r;
    switch (opcode) {
      case 1: r = read_int(&in, &a) ? clear(f, a) : WRONG_PARAM; break;
      case 2: r = read_int(&in, &a) ? set_draw_mode(f, a) : WRONG_PARAM; break;
      case 3: r = read_int(&in, &a) ? set_num_vertices(f, a) : WRONG_PARAM; break;
      case 4: r = read_int(&in, &a) ? program_use(f, a) : WRONG_PARAM; break;
      case 5: r = read_string(&in, name, sizeof name) && read_int(&in, &a) ? set_param(f, name, 0, &a, 1, 1) : WRONG_PARAM; break;
      case 6:
        r = read_string(&in, name, sizeof name) && read_int(&in, &a) ? (memcpy(&value, &a, 4), set_param(f, name, 1, &value, 1, 1))
                                                                    : WRONG_PARAM;
        break;
      case 7: r = read_int(&in, &a) && read_int(&in, &b) ? draw(f, a, b) : WRONG_PARAM; break;
      default: r = WRONG_PARAM; break;
    }
    if (r != SUCCESS)
      return r;
  }
  return SUCCESS;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, executeSequence)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jobject sequence)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  size_t size;
  const uint8_t *bytes = ttp_buffer(env, sequence, &size);
  if (r != SUCCESS)
    return r;
  return bytes ? run_sequence(f, bytes, size, NULL) : WRONG_PARAM;
}

/* Async: the worker runs the copied sequence with the context current on its thread, keeps the
 * target's pixels as the run left them and tells the GL context onAsyncCompletion(requestId). */

static void *async_worker(void *argument)
{
  gl_filter *f = argument;
  int r = make_current(f->ctx);
  if (r == SUCCESS) {
    glBindFramebuffer(GL_FRAMEBUFFER, f->fbo);
    r = run_sequence(f, f->sequence, f->sequence_size, &f->interrupt);
    if (f->async_pixels)
      read_target(f, (uint32_t *) f->async_pixels, (size_t) f->width * f->height, f->width, 0, 0, f->width, f->height);
    glFinish();
    eglMakeCurrent(f->ctx->display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
  }
  f->async_result = r;
  free(f->sequence);
  f->sequence = NULL;
  JNIEnv *env;
  if ((*TTP.vm)->AttachCurrentThread(TTP.vm, (void **) &env, NULL) == JNI_OK) {
    (*env)->CallVoidMethod(env, f->listener, TTP.glOnAsyncCompletion, f->request_id);
    if ((*env)->ExceptionCheck(env))
      (*env)->ExceptionClear(env);
    (*TTP.vm)->DetachCurrentThread(TTP.vm);
  }
  return NULL;
}

static jint async_join(gl_filter *f)
{
  if (f->has_thread) {
    pthread_join(f->thread, NULL);
    f->has_thread = 0;
  }
  return f->async_result;
}

/* Starts the run; returns its request id (> 0) or a failure code. */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, asyncExecuteSequence)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef,
    jobject sequence, jobject glContext)
{
  gl_filter *f;
  int r = begin(env, filterRef, contextRef, &f);
  size_t size;
  const uint8_t *bytes = ttp_buffer(env, sequence, &size);
  if (r != SUCCESS)
    return r;
  if (bytes == NULL || glContext == NULL)
    return WRONG_PARAM;
  f->sequence = malloc(size + 1);
  if (f->async_pixels == NULL)
    f->async_pixels = malloc((size_t) f->width * f->height * 4);
  if (f->sequence == NULL || f->async_pixels == NULL)
    return OUT_OF_MEMORY;
  memcpy(f->sequence, bytes, size);
  f->sequence_size = size;
  if (f->listener)
    (*env)->DeleteGlobalRef(env, f->listener);
  f->listener = (*env)->NewGlobalRef(env, glContext);
  f->interrupt = 0;
  f->request_id = ++f->ctx->next_request_id;
  eglMakeCurrent(f->ctx->display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
  if (pthread_create(&f->thread, NULL, async_worker, f) != 0) {
    free(f->sequence);
    f->sequence = NULL;
    return ERROR;
  }
  f->has_thread = 1;
  return f->request_id;
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, asyncJoin)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  return async_join(f);
}

JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, asyncInterrupt)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  if (f == NULL)
    return USING_FAILED;
  f->interrupt = 1;
  return SUCCESS;
}

/* Copies the target as the last run left it into a bitmap of the target's size. */
JNIEXPORT jint JNICALL JNI_NAME(gl_ECGLFilter, asyncReadPixels)(JNIEnv *env, jclass cls, jobject filterRef, jobject contextRef, jobject bits)
{
  gl_filter *f = filter_of(env, filterRef, contextRef);
  size_t words;
  uint32_t *pixels = ttp_words(env, bits, &words);
  if (f == NULL)
    return USING_FAILED;
  async_join(f);
  if (f->async_pixels == NULL || pixels == NULL || words < (size_t) f->width * f->height)
    return WRONG_PARAM;
  memcpy(pixels, f->async_pixels, (size_t) f->width * f->height * 4);
  return SUCCESS;
}
