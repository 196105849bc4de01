/*
 * Stand-in for the app's native library "appconsts": getAppLicenseKey of both AppConsts classes
 * returns an empty string. It holds no key and decodes nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_jp_valdefen_tennisglobal_AppConsts_getAppLicenseKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_jp_valdefen_tennis_AppConsts_getAppLicenseKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}
