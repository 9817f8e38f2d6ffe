/* Stand-in for the native library "title_jni" (com.torletro.cesar.title.TitleManager and
 * TitlePath): the title path engine. It has no glyph outlines or motion paths: every path name
 * gives a path with no steps (getPathNumber 0) on which each glyph stays where the title laid it
 * out. getCharPathInfo answers the glyph's own rest position from the matrix given to setCharInfo
 * (x, y, width, height, anchorX, anchorY) in the info array's first two values (x, y); the others
 * (x and y scale, rotation, alpha) keep the rest values the caller set (1, 1, 0, 255). MediaTitle
 * passes the glyph index as pathId. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int count;
    float (*chars)[6];
} TitlePath;

#define TM(name) Java_com_torletro_cesar_title_TitleManager_##name
#define TP(name) Java_com_torletro_cesar_title_TitlePath_##name
#define P ((TitlePath *) (intptr_t) path)

JNIEXPORT jboolean JNICALL TM(nativeInit)(JNIEnv *env, jclass cls) { return JNI_TRUE; }

JNIEXPORT jlong JNICALL TM(nativeCreatePathManager)(JNIEnv *env, jobject obj) {
    static int manager;
    return (jlong) (intptr_t) &manager;
}

JNIEXPORT jlong JNICALL TM(nativeCreatePath)(JNIEnv *env, jobject obj, jlong manager, jstring name) {
    return (jlong) (intptr_t) calloc(1, sizeof(TitlePath));
}

JNIEXPORT jint JNICALL TM(nativeGetPathNumber)(JNIEnv *env, jobject obj, jlong manager, jstring name) {
    return 0;
}

JNIEXPORT jboolean JNICALL TP(nativeInitialize)(JNIEnv *env, jobject obj, jlong path, jint w, jint h) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(nativeSetTitleRect)(JNIEnv *env, jobject obj, jlong path, jfloatArray rect, jfloat h) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(nativeSetCharNum)(JNIEnv *env, jobject obj, jlong path, jint number) {
    free(P->chars);
    P->count = number > 0 ? number : 0;
    P->chars = calloc(P->count ? P->count : 1, sizeof(float[6]));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(nativeSetCharInfo)(JNIEnv *env, jobject obj, jlong path, jint id, jfloatArray matrix) {
    if (id < 0 || id >= P->count || matrix == NULL) return JNI_FALSE;
    int n = (*env)->GetArrayLength(env, matrix);
    (*env)->GetFloatArrayRegion(env, matrix, 0, n < 6 ? n : 6, P->chars[id]);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(nativeGetCharPathInfo)(JNIEnv *env, jobject obj, jlong path, jint letterId,
                                                     jint pathId, jfloat pts, jfloatArray info) {
    if (pathId >= 0 && pathId < P->count) {
        const float *m = P->chars[pathId];
        (*env)->SetFloatArrayRegion(env, info, 0, 2, m);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL TP(nativeRelease)(JNIEnv *env, jobject obj, jlong path) {
    free(P->chars);
    free(P);
}
