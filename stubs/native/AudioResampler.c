/* Stand-in for the native library "AudioResampler"
 * (com.torletro.cesar.renderengine.audio.AudioResampler): converts PCM between sample rates by
 * linear interpolation, and between channel counts (mono is duplicated, a mix down to mono
 * averages, other channels map by index). Samples of 1 (unsigned), 2, 3 or 4 bytes, little endian.
 * run() takes and returns sizes in bytes, as AudioCutResampler passes them; the phase and the
 * last input frame carry over from one run to the next. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CH 8

typedef struct {
    int inCh, outCh, inBps, outBps, inRate, outRate;
    double phase;           /* position of the next output frame, in input frames */
    int havePrev;
    double prev[MAX_CH];    /* last input frame of the previous run, normalised to [-1, 1) */
} Resampler;

static double readSample(const unsigned char *p, int bps) {
    switch (bps) {
        case 1: return ((int) p[0] - 128) / 128.0;
        case 2: return (short) (p[0] | (p[1] << 8)) / 32768.0;
        case 3: return ((int) ((unsigned) p[0] << 8 | (unsigned) p[1] << 16 | (unsigned) p[2] << 24) >> 8) / 8388608.0;
        default: return (int) ((unsigned) p[0] | (unsigned) p[1] << 8 | (unsigned) p[2] << 16 | (unsigned) p[3] << 24) / 2147483648.0;
    }
}

static void writeSample(unsigned char *p, int bps, double v) {
    if (v > 1.0) v = 1.0;
    if (v < -1.0) v = -1.0;
    long long max = bps == 1 ? 127 : bps == 2 ? 32767 : bps == 3 ? 8388607 : 2147483647LL;
    long long s = llround(v * max);
    if (bps == 1) { p[0] = (unsigned char) (s + 128); return; }
    for (int i = 0; i < bps; i++) p[i] = (unsigned char) (s >> (8 * i));
}

/* Reads input frame i (-1 = the previous run's last frame) and maps it to the output channels. */
static void frameAt(const Resampler *r, const unsigned char *in, int i, double *out) {
    double src[MAX_CH];
    for (int c = 0; c < r->inCh; c++)
        src[c] = i < 0 ? r->prev[c] : readSample(in + ((size_t) i * r->inCh + c) * r->inBps, r->inBps);
    for (int c = 0; c < r->outCh; c++) {
        if (r->inCh == r->outCh) out[c] = src[c];
        else if (r->inCh == 1) out[c] = src[0];
        else if (r->outCh == 1) {
            double sum = 0;
            for (int k = 0; k < r->inCh; k++) sum += src[k];
            out[c] = sum / r->inCh;
        } else out[c] = c < r->inCh ? src[c] : 0.0;
    }
}

static int clampCh(int ch) { return ch < 1 ? 1 : ch > MAX_CH ? MAX_CH : ch; }
static int clampBps(int b) { return b < 1 ? 1 : b > 4 ? 4 : b; }

#define FN(name) Java_com_torletro_cesar_renderengine_audio_AudioResampler_##name
#define R ((Resampler *) (intptr_t) instance)

JNIEXPORT jlong JNICALL FN(nativeCreate)(JNIEnv *env, jobject obj) {
    Resampler *r = calloc(1, sizeof(Resampler));
    r->inCh = r->outCh = 2;
    r->inBps = r->outBps = 2;
    r->inRate = r->outRate = 44100;
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jobject obj, jlong instance) {
    R->phase = 0;
    R->havePrev = 0;
}

JNIEXPORT void JNICALL FN(nativeSetInCh)(JNIEnv *env, jobject obj, jlong instance, jint v) { R->inCh = clampCh(v); }
JNIEXPORT void JNICALL FN(nativeSetOutCh)(JNIEnv *env, jobject obj, jlong instance, jint v) { R->outCh = clampCh(v); }
JNIEXPORT void JNICALL FN(nativeSetInByPS)(JNIEnv *env, jobject obj, jlong instance, jint v) { R->inBps = clampBps(v); }
JNIEXPORT void JNICALL FN(nativeSetOutByPS)(JNIEnv *env, jobject obj, jlong instance, jint v) { R->outBps = clampBps(v); }
JNIEXPORT void JNICALL FN(nativeSetInFreq)(JNIEnv *env, jobject obj, jlong instance, jint v) { R->inRate = v; }
JNIEXPORT void JNICALL FN(nativeSetOutFreq)(JNIEnv *env, jobject obj, jlong instance, jint v) { R->outRate = v; }

/* Bytes of output that inBytes of input can give, rounded up. */
JNIEXPORT jint JNICALL FN(nativeEstimateOutputSize)(JNIEnv *env, jobject obj, jlong instance, jint inBytes) {
    if (R->inRate <= 0 || R->outRate <= 0 || inBytes <= 0) return 0;
    long long frames = inBytes / (R->inCh * R->inBps) + 1;
    long long outFrames = (frames * R->outRate + R->inRate - 1) / R->inRate + 1;
    return (jint) (outFrames * R->outCh * R->outBps);
}

JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jobject obj, jlong instance) {
    free(R);
}

/* Returns the number of output bytes written. */
JNIEXPORT jint JNICALL FN(nativeRun)(JNIEnv *env, jobject obj, jlong instance, jbyteArray input,
                                     jint inBytes, jbyteArray output) {
    Resampler *r = R;
    if (r->inRate <= 0 || r->outRate <= 0 || input == NULL || output == NULL) return 0;
    int inLen = (*env)->GetArrayLength(env, input);
    if (inBytes > inLen) inBytes = inLen;
    int frames = inBytes / (r->inCh * r->inBps);
    if (frames <= 0) return 0;
    int outFrameBytes = r->outCh * r->outBps;
    int outCapacity = (*env)->GetArrayLength(env, output) / outFrameBytes;
    unsigned char *in = (unsigned char *) (*env)->GetByteArrayElements(env, input, NULL);
    unsigned char *out = (unsigned char *) (*env)->GetByteArrayElements(env, output, NULL);
    double step = (double) r->inRate / r->outRate;
    double t = r->phase;
    double a[MAX_CH], b[MAX_CH];
    int n = 0;
    while (t <= frames - 1 && n < outCapacity) {
        int i0 = (int) floor(t);
        double frac = t - i0;
        frameAt(r, in, i0, a);
        if (frac > 0) frameAt(r, in, i0 + 1, b);
        for (int c = 0; c < r->outCh; c++) {
            double v = frac > 0 ? a[c] + (b[c] - a[c]) * frac : a[c];
            writeSample(out + (size_t) n * outFrameBytes + (size_t) c * r->outBps, r->outBps, v);
        }
        n++;
        t += step;
    }
    r->phase = t - frames;
    for (int c = 0; c < r->inCh; c++)
        r->prev[c] = readSample(in + ((size_t) (frames - 1) * r->inCh + c) * r->inBps, r->inBps);
    r->havePrev = 1;
    (*env)->ReleaseByteArrayElements(env, input, (jbyte *) in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, (jbyte *) out, 0);
    return n * outFrameBytes;
}
