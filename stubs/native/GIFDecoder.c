/* Stand-in for the native library "GIFDecoder" (com.torletro.cesar.media.animationGIF.GifDecoder):
 * reads a GIF's logical screen size, its frames (image descriptors), each frame's delay (graphic
 * control extension) and the loop count (NETSCAPE2.0 extension) from the file's blocks. It does
 * not decode the LZW image data: each frame is a plain bitmap of the logical size, filled with
 * the background colour of the global colour table (transparent without one). */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width, height, frameCount, loopCount;
    int *delays;            /* milliseconds */
    uint32_t background;    /* ARGB */
} Gif;

#define FN(name) Java_com_torletro_cesar_media_animationGIF_GifDecoder_##name
#define G ((Gif *) (intptr_t) handle)

/* Skips data sub-blocks starting at pos; returns the position after the terminator, or -1. */
static long skipSubBlocks(const unsigned char *d, long n, long pos) {
    while (pos < n) {
        int len = d[pos++];
        if (len == 0) return pos;
        pos += len;
    }
    return -1;
}

static int parse(Gif *g, const unsigned char *d, long n) {
    if (n < 13 || memcmp(d, "GIF", 3) != 0) return 0;
    g->width = d[6] | d[7] << 8;
    g->height = d[8] | d[9] << 8;
    g->loopCount = 1;
    g->background = 0;
    long pos = 13;
    if (d[10] & 0x80) {
        int entries = 1 << ((d[10] & 7) + 1);
        int bg = d[11];
        if (13 + entries * 3 > n) return 0;
        if (bg < entries)
            g->background = 0xFF000000u | d[13 + bg * 3] << 16 | d[14 + bg * 3] << 8 | d[15 + bg * 3];
        pos += entries * 3;
    }
    int capacity = 16, pendingDelay = 0;
    g->delays = malloc(capacity * sizeof(int));
    g->frameCount = 0;
    while (pos >= 0 && pos < n) {
        int block = d[pos++];
        if (block == 0x3B) break;                       /* trailer */
        if (block == 0x21 && pos < n) {                 /* extension */
            int label = d[pos++];
            if (label == 0xF9 && pos + 5 < n && d[pos] >= 4) {
                pendingDelay = (d[pos + 2] | d[pos + 3] << 8) * 10;
            } else if (label == 0xFF && pos + 12 < n && d[pos] == 11 && memcmp(d + pos + 1, "NETSCAPE2.0", 11) == 0) {
                long sub = pos + 12;
                if (sub + 3 < n && d[sub] >= 3 && d[sub + 1] == 1) g->loopCount = d[sub + 2] | d[sub + 3] << 8;
            }
            pos = skipSubBlocks(d, n, pos);
        } else if (block == 0x2C && pos + 9 <= n) {     /* image descriptor */
            int packed = d[pos + 8];
            pos += 9;
            if (packed & 0x80) pos += 3 * (1 << ((packed & 7) + 1));
            pos += 1;                                   /* LZW minimum code size */
            if (pos > n) break;
            pos = skipSubBlocks(d, n, pos);
            if (pos < 0) break;
            if (g->frameCount == capacity) g->delays = realloc(g->delays, (capacity *= 2) * sizeof(int));
            g->delays[g->frameCount++] = pendingDelay;
            pendingDelay = 0;
        } else {
            break;
        }
    }
    return g->width > 0 && g->height > 0 && g->frameCount > 0;
}

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject obj) {
    return (jlong) (intptr_t) calloc(1, sizeof(Gif));
}

JNIEXPORT void JNICALL FN(nativeClose)(JNIEnv *env, jobject obj, jlong handle) {
    if (handle == 0) return;
    free(G->delays);
    free(G);
}

JNIEXPORT jboolean JNICALL FN(nativeLoad)(JNIEnv *env, jobject obj, jlong handle, jstring fileName) {
    if (handle == 0 || fileName == NULL) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (f == NULL) return JNI_FALSE;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *d = malloc(n > 0 ? n : 1);
    long got = fread(d, 1, n, f);
    fclose(f);
    free(G->delays);
    G->delays = NULL;
    int ok = got == n && parse(G, d, n);
    free(d);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL FN(nativeGetFrame)(JNIEnv *env, jobject obj, jlong handle, jint frame) {
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jfieldID argb = (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jobject config = (*env)->GetStaticObjectField(env, configClass, argb);
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, create, G->width, G->height, config);
    if (bitmap != NULL && G->background != 0) {
        jmethodID erase = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
        (*env)->CallVoidMethod(env, bitmap, erase, (jint) G->background);
    }
    return bitmap;
}

JNIEXPORT jint JNICALL FN(nativeGetDelay)(JNIEnv *env, jobject obj, jlong handle, jint frame) {
    return frame >= 0 && frame < G->frameCount ? G->delays[frame] : 0;
}

JNIEXPORT jint JNICALL FN(nativeGetLoopCount)(JNIEnv *env, jobject obj, jlong handle) { return G->loopCount; }
JNIEXPORT jint JNICALL FN(nativeGetFrameCount)(JNIEnv *env, jobject obj, jlong handle) { return G->frameCount; }
JNIEXPORT jint JNICALL FN(nativeGetWidth)(JNIEnv *env, jobject obj, jlong handle) { return G->width; }
JNIEXPORT jint JNICALL FN(nativeGetHeight)(JNIEnv *env, jobject obj, jlong handle) { return G->height; }
