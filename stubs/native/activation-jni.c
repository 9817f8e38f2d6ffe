/* Stand-in for the native library "activation-jni" (com.torletro.wonton.ProductActivation):
 * the licence key check. It has no keys and always refuses: every key gets -1. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_torletro_wonton_ProductActivation_validateActivationKey(
        JNIEnv *env, jclass cls, jstring productCode, jstring productString, jstring keyCode) {
    (void) env; (void) cls; (void) productCode; (void) productString; (void) keyCode;
    return -1;
}
