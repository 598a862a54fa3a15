/* The native library uno: the two test sums that Utils declares. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_obrezo_uno_appdump_Utils_TestAddInt(JNIEnv *env, jclass clazz, jint first, jint second)
{
    return first + second;
}

JNIEXPORT jfloat JNICALL Java_com_obrezo_uno_appdump_Utils_TestAddFloat(JNIEnv *env, jclass clazz, jfloat first, jfloat second)
{
    return first + second;
}
