/* Stand-in for the game's native code (the cocos2d-x game that hosts this library): it answers
   CoreActivity.getDefines() with the system property "game.defines", or "" when it is unset. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zenvira_library_CoreActivity_getDefines(JNIEnv *env, jclass clazz)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "game.defines");
    jstring none = (*env)->NewStringUTF(env, "");
    return (jstring)(*env)->CallStaticObjectMethod(env, system, getProperty, key, none);
}
