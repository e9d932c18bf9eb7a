/*
 * Stand-in for TensorFlow Lite's native library "tensorflowlite_jni", which is built only for Android
 * (no desktop TensorFlow Lite is served). It is NOT TensorFlow Lite and runs no network: it implements
 * just the JNI functions the served TFLite 2.14 Java API calls to create an interpreter from a model
 * buffer and run it with one input and one output tensor, for the body pose model app.pose.PoseDetector
 * loads. The "model" is the plain stand-in file src/main/assets/segment/e26942b578d936fc.dat, two text
 * lines giving the tensors' types and shapes, e.g.
 *   input uint8 1 256 256 3
 *   output float32 1 1 17 3
 * Running it finds the pixels of the RGB input that differ from the image's commonest colour and from its
 * corner colour (the backdrop and the letterbox padding), takes their bounding box as the body, and writes
 * the 17 keypoints (y, x, score; normalised) in plain body proportions inside that box; each score is the
 * share of body pixels around the point. No body pixels: the box is the whole image and every score 0.
 * Built by build-tools/native.sh.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int type, rank, dims[4]; long bytes; unsigned char *data; int index; } Tensor;
typedef struct { Tensor in, out; } Model;                /* interpreter = a copy of the model's tensors */

static long type_size(int t) { return t == 1 ? 4 : 1; }   /* TfLiteType: 1 float32, 3 uint8 */

static int parse_tensor(const char *line, const char *name, Tensor *t)
{
    char kind[16], type[16];
    int n = sscanf(line, "%15s %15s %d %d %d %d", kind, type, &t->dims[0], &t->dims[1], &t->dims[2], &t->dims[3]);
    if (n < 3 || strcmp(kind, name) != 0) return 0;
    t->rank = n - 2;
    t->type = strcmp(type, "float32") == 0 ? 1 : strcmp(type, "uint8") == 0 ? 3 : 0;
    t->bytes = type_size(t->type);
    for (int i = 0; i < t->rank; i++) t->bytes *= t->dims[i];
    return t->type != 0;
}

static void throw_arg(JNIEnv *env, const char *msg)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

JNIEXPORT void JNICALL Java_org_tensorflow_lite_TensorFlowLite_nativeDoNothing(JNIEnv *env, jclass c) {}

JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_createErrorReporter(JNIEnv *env, jclass c, jint size)
{
    return (jlong) (size_t) calloc(1, 1);
}

JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_createModelWithBuffer(JNIEnv *env, jclass c, jobject buf, jlong err)
{
    const char *p = (*env)->GetDirectBufferAddress(env, buf);
    jlong n = (*env)->GetDirectBufferCapacity(env, buf);
    char text[256] = {0};
    if (p == NULL || n <= 0) { throw_arg(env, "model buffer is not a direct buffer"); return 0; }
    memcpy(text, p, n < 255 ? n : 255);
    char *second = strchr(text, '\n');
    Model *m = calloc(1, sizeof(Model));
    if (second == NULL || !parse_tensor(text, "input", &m->in) || !parse_tensor(second + 1, "output", &m->out)) {
        free(m);
        throw_arg(env, "not a stand-in pose model (expected 'input TYPE DIMS' and 'output TYPE DIMS' lines)");
        return 0;
    }
    m->out.index = 1;
    return (jlong) (size_t) m;
}

JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_createInterpreter(JNIEnv *env, jclass c, jlong model, jlong err, jint threads, jboolean xnnpack, jobject delegates)
{
    Model *it = malloc(sizeof(Model));
    *it = *(Model *) (size_t) model;
    it->in.data = calloc(1, it->in.bytes);
    it->out.data = calloc(1, it->out.bytes);
    return (jlong) (size_t) it;
}

JNIEXPORT jboolean JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_hasUnresolvedFlexOp(JNIEnv *env, jclass c, jlong h) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_getInputCount(JNIEnv *env, jclass c, jlong h) { return 1; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_getOutputCount(JNIEnv *env, jclass c, jlong h) { return 1; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_getInputTensorIndex(JNIEnv *env, jclass c, jlong h, jint i) { return 0; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_getOutputTensorIndex(JNIEnv *env, jclass c, jlong h, jint i) { return 1; }
JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_allocateTensors(JNIEnv *env, jclass c, jlong h, jlong err) { return h; }
JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_createCancellationFlag(JNIEnv *env, jclass c, jlong h) { return 0; }
JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_deleteCancellationFlag(JNIEnv *env, jclass c, jlong f) { return 0; }

JNIEXPORT void JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_delete(JNIEnv *env, jclass c, jlong err, jlong model, jlong interp)
{
    Model *it = (Model *) (size_t) interp;
    if (it) { free(it->in.data); free(it->out.data); free(it); }
    free((void *) (size_t) model);
    free((void *) (size_t) err);
}

/* Keypoints in MoveNet order (nose, eyes, ears, shoulders, elbows, wrists, hips, knees, ankles; left
 * before right): height down the box and offset from its middle across its width (the person's left
 * is the image's right). */
static const float POSE[17][2] = {
    {0.06f, 0}, {0.04f, 0.05f}, {0.04f, -0.05f}, {0.05f, 0.10f}, {0.05f, -0.10f},
    {0.18f, 0.30f}, {0.18f, -0.30f}, {0.34f, 0.38f}, {0.34f, -0.38f}, {0.48f, 0.42f}, {0.48f, -0.42f},
    {0.52f, 0.18f}, {0.52f, -0.18f}, {0.74f, 0.16f}, {0.74f, -0.16f}, {0.96f, 0.14f}, {0.96f, -0.14f}};

static int differs(const unsigned char *p, const unsigned char *q)
{
    return abs(p[0] - q[0]) + abs(p[1] - q[1]) + abs(p[2] - q[2]) > 48;
}

JNIEXPORT void JNICALL Java_org_tensorflow_lite_NativeInterpreterWrapper_run(JNIEnv *env, jclass c, jlong interp, jlong err)
{
    Model *it = (Model *) (size_t) interp;
    int h = it->in.dims[1], w = it->in.dims[2], n = it->out.dims[it->out.rank - 2];
    const unsigned char *px = it->in.data;
    float *out = (float *) it->out.data;
    if (it->in.type != 3 || it->in.rank != 4 || it->in.dims[3] != 3 || it->out.type != 1 || n > 17) {
        throw_arg(env, "stand-in pose model needs a uint8 [1,h,w,3] input and a float32 [..,n<=17,3] output");
        return;
    }
    int hist[4096] = {0}, common = 0;
    for (long i = 0; i < (long) w * h; i++) {
        const unsigned char *p = px + i * 3;
        int bin = (p[0] >> 4) << 8 | (p[1] >> 4) << 4 | p[2] >> 4;
        if (++hist[bin] > hist[common]) common = bin;
    }
    unsigned char bg[3] = {(common >> 8 << 4) + 8, ((common >> 4 & 15) << 4) + 8, ((common & 15) << 4) + 8};
    int x0 = w, y0 = h, x1 = -1, y1 = -1;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            const unsigned char *p = px + ((long) y * w + x) * 3;
            if (differs(p, bg) && differs(p, px)) {
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (y < y0) y0 = y;
                if (y > y1) y1 = y;
            }
        }
    int found = x1 >= 0;
    if (!found) { x0 = 0; y0 = 0; x1 = w - 1; y1 = h - 1; }
    float bw = x1 - x0 + 1, bh = y1 - y0 + 1, cx = (x0 + x1) / 2.0f;
    for (int k = 0; k < n; k++) {
        float y = y0 + POSE[k][0] * bh, x = cx + POSE[k][1] * bw;
        int hits = 0, all = 0;
        for (int dy = -3; dy <= 3; dy++)
            for (int dx = -3; dx <= 3; dx++) {
                int sx = (int) x + dx, sy = (int) y + dy;
                if (sx < 0 || sy < 0 || sx >= w || sy >= h) continue;
                const unsigned char *p = px + ((long) sy * w + sx) * 3;
                all++;
                hits += found && differs(p, bg) && differs(p, px);
            }
        out[k * 3] = y / h;
        out[k * 3 + 1] = x / w;
        out[k * 3 + 2] = all ? (float) hits / all : 0;
    }
}

/* org.tensorflow.lite.TensorImpl: a tensor handle points at the interpreter's own tensor. */
static Tensor *tensor(jlong h) { return (Tensor *) (size_t) h; }

JNIEXPORT jlong JNICALL Java_org_tensorflow_lite_TensorImpl_create(JNIEnv *env, jclass c, jlong interp, jint index, jint subgraph)
{
    Model *it = (Model *) (size_t) interp;
    return (jlong) (size_t) (index == 0 ? &it->in : &it->out);
}

JNIEXPORT void JNICALL Java_org_tensorflow_lite_TensorImpl_delete(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_TensorImpl_dtype(JNIEnv *env, jclass c, jlong h) { return tensor(h)->type; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_TensorImpl_numBytes(JNIEnv *env, jclass c, jlong h) { return (jint) tensor(h)->bytes; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_TensorImpl_index(JNIEnv *env, jclass c, jlong h) { return tensor(h)->index; }
JNIEXPORT jboolean JNICALL Java_org_tensorflow_lite_TensorImpl_hasDelegateBufferHandle(JNIEnv *env, jclass c, jlong h) { return JNI_FALSE; }
JNIEXPORT jfloat JNICALL Java_org_tensorflow_lite_TensorImpl_quantizationScale(JNIEnv *env, jclass c, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_org_tensorflow_lite_TensorImpl_quantizationZeroPoint(JNIEnv *env, jclass c, jlong h) { return 0; }

JNIEXPORT jstring JNICALL Java_org_tensorflow_lite_TensorImpl_name(JNIEnv *env, jclass c, jlong h)
{
    return (*env)->NewStringUTF(env, tensor(h)->index == 0 ? "input" : "output");
}

JNIEXPORT jintArray JNICALL Java_org_tensorflow_lite_TensorImpl_shape(JNIEnv *env, jclass c, jlong h)
{
    Tensor *t = tensor(h);
    jintArray a = (*env)->NewIntArray(env, t->rank);
    (*env)->SetIntArrayRegion(env, a, 0, t->rank, t->dims);
    return a;
}

JNIEXPORT jintArray JNICALL Java_org_tensorflow_lite_TensorImpl_shapeSignature(JNIEnv *env, jclass c, jlong h)
{
    return Java_org_tensorflow_lite_TensorImpl_shape(env, c, h);
}

JNIEXPORT jobject JNICALL Java_org_tensorflow_lite_TensorImpl_buffer(JNIEnv *env, jclass c, jlong h)
{
    return (*env)->NewDirectByteBuffer(env, tensor(h)->data, tensor(h)->bytes);
}

JNIEXPORT void JNICALL Java_org_tensorflow_lite_TensorImpl_writeDirectBuffer(JNIEnv *env, jclass c, jlong h, jobject src)
{
    Tensor *t = tensor(h);
    const void *p = (*env)->GetDirectBufferAddress(env, src);
    jlong n = (*env)->GetDirectBufferCapacity(env, src);   /* elements; Java checked they fill the tensor */
    if (p && n > 0) memcpy(t->data, p, t->bytes);
}
