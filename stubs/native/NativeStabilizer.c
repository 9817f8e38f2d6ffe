/* Stand-in for the native library "NativeStabilizer" (com.torletro.stabilizer.StabilizerProcessor):
 * reads the .stbl data files that com.torletro.stabilizer.StabilizerDetector writes, and reports
 * no motion: every frame's offsets and angle are those stored (zero from the detector), and the
 * frame adjustment is the identity (no cut, no rotation).
 * .stbl text layout: "STBL 1", the source path, then
 * "complete frameCount frameRate startUs endUs width height", then one line per frame:
 * "index startUs endUs mvx mvy angle". */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int complete, frameCount, frameRate, width, height;
    long long start, end;
    char source[4096];
} Header;

typedef struct {
    long long start, end;
    int index;
    float mvx, mvy;
    double angle;
} Frame;

typedef struct {
    long long startTime;
    Header header;
    Frame *frames;
    int count, cursor;
} Stabilizer;

#define FN(name) Java_com_torletro_stabilizer_StabilizerProcessor_##name
#define S ((Stabilizer *) (intptr_t) instance)

static FILE *openHeader(JNIEnv *env, jstring file, Header *h) {
    if (file == NULL) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (f == NULL) return NULL;
    char magic[16];
    memset(h, 0, sizeof(*h));
    if (fgets(magic, sizeof magic, f) == NULL || strncmp(magic, "STBL 1", 6) != 0
            || fgets(h->source, sizeof h->source, f) == NULL
            || fscanf(f, "%d %d %d %lld %lld %d %d", &h->complete, &h->frameCount, &h->frameRate,
                      &h->start, &h->end, &h->width, &h->height) != 7) {
        fclose(f);
        return NULL;
    }
    h->source[strcspn(h->source, "\r\n")] = 0;
    return f;
}

static void setInt(JNIEnv *env, jobject o, const char *name, jint v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static void setLong(JNIEnv *env, jobject o, const char *name, jlong v) {
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"), v);
}

static void setFloat(JNIEnv *env, jobject o, const char *name, jfloat v) {
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F"), v);
}

JNIEXPORT jlong JNICALL FN(nativeCreate)(JNIEnv *env, jobject obj) {
    return (jlong) (intptr_t) calloc(1, sizeof(Stabilizer));
}

JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jobject obj, jlong instance) {
    if (instance == 0) return;
    free(S->frames);
    free(S);
}

JNIEXPORT void JNICALL FN(nativeSetStartTime)(JNIEnv *env, jobject obj, jlong instance, jlong start) {
    S->startTime = start;
}

JNIEXPORT void JNICALL FN(nativeInitializeProcess)(JNIEnv *env, jobject obj, jlong instance, jint cutLevel,
                                                   jfloat maxAngle, jstring file, jlong start) {
    Stabilizer *s = S;
    free(s->frames);
    s->frames = NULL;
    s->count = s->cursor = 0;
    s->startTime = start;
    FILE *f = openHeader(env, file, &s->header);
    if (f == NULL) return;
    int capacity = s->header.frameCount > 0 ? s->header.frameCount : 16;
    s->frames = malloc(capacity * sizeof(Frame));
    Frame fr;
    while (fscanf(f, "%d %lld %lld %f %f %lf", &fr.index, &fr.start, &fr.end, &fr.mvx, &fr.mvy, &fr.angle) == 6) {
        if (fr.end <= start) continue;
        if (s->count == capacity) s->frames = realloc(s->frames, (capacity *= 2) * sizeof(Frame));
        s->frames[s->count++] = fr;
    }
    fclose(f);
}

JNIEXPORT jboolean JNICALL FN(nativeGetDataFileInfo)(JNIEnv *env, jobject obj, jstring file, jobject info) {
    Header h;
    FILE *f = openHeader(env, file, &h);
    if (f == NULL) return JNI_FALSE;
    fclose(f);
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, cls, "bComplete", "Z"), h.complete ? JNI_TRUE : JNI_FALSE);
    setInt(env, info, "nFrameCount", h.frameCount);
    setInt(env, info, "nFrameRate", h.frameRate);
    setLong(env, info, "lStartTime", h.start);
    setLong(env, info, "lEndTime", h.end);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "szSourceFileName", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, h.source));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeGetFrameAdjustmentInfo)(JNIEnv *env, jobject obj, jlong instance, jobject info) {
    setInt(env, info, "nOriginalWidth", S->header.width);
    setInt(env, info, "nOriginalHeight", S->header.height);
    setInt(env, info, "nCutX", 0);
    setInt(env, info, "nCutY", 0);
    setFloat(env, info, "fMaxAngle", 0.0f);
}

JNIEXPORT jboolean JNICALL FN(nativeGetAdjustedFrame)(JNIEnv *env, jobject obj, jlong instance, jobject result) {
    Stabilizer *s = S;
    if (s->cursor >= s->count) return JNI_FALSE;
    Frame *fr = &s->frames[s->cursor++];
    setLong(env, result, "lFrameStart", fr->start);
    setLong(env, result, "lFrameEnd", fr->end);
    setInt(env, result, "nFrameIndex", fr->index);
    setFloat(env, result, "fOffset_mvx", fr->mvx);
    setFloat(env, result, "fOffset_mvy", fr->mvy);
    (*env)->SetDoubleField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "dOffsetAngle", "D"), fr->angle);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeUninitialize)(JNIEnv *env, jobject obj, jlong instance) {
    free(S->frames);
    S->frames = NULL;
    S->count = S->cursor = 0;
}

/* A data file suits when it is complete, made from this source and covers start..end. */
JNIEXPORT jboolean JNICALL FN(nativeCheckSuitableDataFile)(JNIEnv *env, jclass cls, jstring dataFile,
                                                           jstring srcFile, jlong start, jlong end) {
    Header h;
    FILE *f = openHeader(env, dataFile, &h);
    if (f == NULL || srcFile == NULL) {
        if (f) fclose(f);
        return JNI_FALSE;
    }
    fclose(f);
    const char *src = (*env)->GetStringUTFChars(env, srcFile, NULL);
    int same = strcmp(src, h.source) == 0;
    (*env)->ReleaseStringUTFChars(env, srcFile, src);
    return same && h.complete && h.start <= start && h.end >= end ? JNI_TRUE : JNI_FALSE;
}
