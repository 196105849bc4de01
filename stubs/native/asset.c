/*
 * Stand-in for the app's native library "asset": AssetService.asset() logs, through
 * android.util.Log (tag "AssetService"), that it ran.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_jp_valdefen_libs_AssetService_asset(JNIEnv *env, jobject obj)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "AssetService"), (*env)->NewStringUTF(env, "asset() ran"));
}
