/* Stand-in for the native library "claudmixer" (com.torletro.audio.AudMixer): mixes 16-bit PCM
 * inputs into one output in the format of input 0. Each input is queued by input(); output()
 * sums, frame by frame, every input's samples times its volume (percent, 100 = unchanged) and its
 * fade gain (a linear ramp of `duration` frames starting at the fade-in/-out frame of that input),
 * padding a shorter input with silence, and clips the sum. Channel counts are matched (mono is
 * duplicated, other channels map by index); sample rates are taken as given. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int rate, channels, volume;
    int fadeInStart, fadeInLength, fadeOutStart, fadeOutLength;
    long long position;     /* frames consumed so far */
    short *data;
    int frames, capacity;   /* queued frames */
} Input;

static Input *inputs;
static int inputCount;

#define FN(name) Java_com_torletro_audio_AudMixer_##name

static Input *at(int i) { return i >= 0 && i < inputCount ? &inputs[i] : NULL; }

/* Points *p at the bytes of a direct or array-backed buffer; returns its capacity, or -1. */
static jint bufferBytes(JNIEnv *env, jobject buffer, jbyteArray *array, jbyte **p) {
    *array = NULL;
    *p = (*env)->GetDirectBufferAddress(env, buffer);
    if (*p != NULL) return (jint) (*env)->GetDirectBufferCapacity(env, buffer);
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    *array = (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, cls, "array", "()[B"));
    if ((*env)->ExceptionCheck(env) || *array == NULL) return -1;
    jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    *p = (*env)->GetByteArrayElements(env, *array, NULL);
    jint capacity = (*env)->GetArrayLength(env, *array) - offset;
    *p += offset;
    return capacity;
}

static void releaseBytes(JNIEnv *env, jobject buffer, jbyteArray array, jbyte *p, jint mode) {
    if (array == NULL) return;
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    (*env)->ReleaseByteArrayElements(env, array, p - offset, mode);
}

JNIEXPORT void JNICALL FN(setInputCount)(JNIEnv *env, jobject obj, jint count) {
    for (int i = 0; i < inputCount; i++) free(inputs[i].data);
    free(inputs);
    inputCount = count > 0 ? count : 0;
    inputs = calloc(inputCount ? inputCount : 1, sizeof(Input));
    for (int i = 0; i < inputCount; i++) {
        inputs[i].volume = 100;
        inputs[i].channels = 2;
        inputs[i].rate = 44100;
    }
}

JNIEXPORT jboolean JNICALL FN(setFormat)(JNIEnv *env, jobject obj, jint i, jint rate, jint channels) {
    Input *in = at(i);
    if (in == NULL || rate <= 0 || channels < 1 || channels > 8) return JNI_FALSE;
    in->rate = rate;
    in->channels = channels;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(input)(JNIEnv *env, jobject obj, jint i, jobject buffer, jint offset, jint count) {
    Input *in = at(i);
    if (in == NULL || buffer == NULL || count <= 0) return;
    jbyteArray array;
    jbyte *p;
    if (bufferBytes(env, buffer, &array, &p) < 0) return;
    int frames = count / (2 * in->channels);
    if (in->frames + frames > in->capacity) {
        in->capacity = (in->frames + frames) * 2;
        in->data = realloc(in->data, (size_t) in->capacity * in->channels * sizeof(short));
    }
    const unsigned char *src = (const unsigned char *) p + offset;
    for (int k = 0; k < frames * in->channels; k++)
        in->data[(size_t) in->frames * in->channels + k] = (short) (src[2 * k] | src[2 * k + 1] << 8);
    in->frames += frames;
    releaseBytes(env, buffer, array, p, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(setVolume)(JNIEnv *env, jobject obj, jint i, jint volume) {
    if (at(i)) at(i)->volume = volume;
}

JNIEXPORT void JNICALL FN(setFadeIn)(JNIEnv *env, jobject obj, jint i, jint start, jint duration) {
    if (at(i)) { at(i)->fadeInStart = start; at(i)->fadeInLength = duration; }
}

JNIEXPORT void JNICALL FN(setFadeOut)(JNIEnv *env, jobject obj, jint i, jint start, jint duration) {
    if (at(i)) { at(i)->fadeOutStart = start; at(i)->fadeOutLength = duration; }
}

static double fadeGain(const Input *in, long long frame) {
    double g = 1.0;
    if (in->fadeInLength > 0 && frame < (long long) in->fadeInStart + in->fadeInLength)
        g = frame <= in->fadeInStart ? 0.0 : (double) (frame - in->fadeInStart) / in->fadeInLength;
    if (in->fadeOutLength > 0 && frame >= in->fadeOutStart) {
        double out = frame >= (long long) in->fadeOutStart + in->fadeOutLength ? 0.0
                : 1.0 - (double) (frame - in->fadeOutStart) / in->fadeOutLength;
        if (out < g) g = out;
    }
    return g;
}

/* Writes mixed frames from the start of the buffer; returns the number of bytes written. */
JNIEXPORT jint JNICALL FN(output)(JNIEnv *env, jobject obj, jobject buffer) {
    if (inputCount == 0 || buffer == NULL) return 0;
    jbyteArray array;
    jbyte *p;
    jint capacity = bufferBytes(env, buffer, &array, &p);
    if (capacity < 0) return 0;
    int outCh = inputs[0].channels;
    int frames = 0;
    for (int i = 0; i < inputCount; i++) if (inputs[i].frames > frames) frames = inputs[i].frames;
    if (frames > capacity / (2 * outCh)) frames = capacity / (2 * outCh);
    unsigned char *dst = (unsigned char *) p;
    for (int f = 0; f < frames; f++) {
        for (int c = 0; c < outCh; c++) {
            double sum = 0;
            for (int i = 0; i < inputCount; i++) {
                Input *in = &inputs[i];
                if (f >= in->frames) continue;
                int ic = in->channels == 1 ? 0 : c < in->channels ? c : -1;
                if (ic < 0) continue;
                sum += in->data[(size_t) f * in->channels + ic] * (in->volume / 100.0) * fadeGain(in, in->position + f);
            }
            int s = sum > 32767 ? 32767 : sum < -32768 ? -32768 : (int) sum;
            dst[(f * outCh + c) * 2] = (unsigned char) s;
            dst[(f * outCh + c) * 2 + 1] = (unsigned char) (s >> 8);
        }
    }
    for (int i = 0; i < inputCount; i++) {
        Input *in = &inputs[i];
        int used = frames < in->frames ? frames : in->frames;
        memmove(in->data, in->data + (size_t) used * in->channels, (size_t) (in->frames - used) * in->channels * sizeof(short));
        in->frames -= used;
        in->position += used;
    }
    releaseBytes(env, buffer, array, p, 0);
    return frames * outCh * 2;
}
