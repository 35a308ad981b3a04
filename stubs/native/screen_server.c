/*
 * Stand-in for the native screen server library (libQnextMyPCServerDll), a Windows screen server
 * that is not part of this project. Each native method of KMyPCNativeServer, KMyPCNativeLog and
 * KMyPCNativeSocket is forwarded to the static method of the same job in the Java stand-in
 * qnext.services.screen.NativeScreenServer (stubs/java), which does the work.
 */
#include <jni.h>

#define STAND_IN "qnext/services/screen/NativeScreenServer"
#define SERVER(name) Java_qnext_external_services_qnextmypc_KMyPCNativeServer_##name

static jclass standIn(JNIEnv *env, jmethodID *method, const char *name, const char *sig)
{
    jclass cls = (*env)->FindClass(env, STAND_IN);
    *method = (NULL == cls) ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
    return cls;
}

/* Calls the stand-in's method; a missing one gives the failure value. */
#define FORWARD(call, failure, name, sig, ...) \
    jmethodID m; \
    jclass cls = standIn(env, &m, name, sig); \
    return (NULL == m) ? failure : (*env)->call(env, cls, m, ##__VA_ARGS__);

#define FORWARD_VOID(name, sig, ...) \
    jmethodID m; \
    jclass cls = standIn(env, &m, name, sig); \
    if (NULL != m) (*env)->CallStaticVoidMethod(env, cls, m, ##__VA_ARGS__);

JNIEXPORT jint JNICALL Java_qnext_external_services_qnextmypc_jni_KMyPCNativeLog_initStatic(JNIEnv *env, jclass c)
{
    FORWARD(CallStaticIntMethod, -1, "initLog", "()I")
}

JNIEXPORT jint JNICALL Java_qnext_external_services_qnextmypc_jni_KMyPCNativeSocket_initStatic(JNIEnv *env, jclass c)
{
    FORWARD(CallStaticIntMethod, -1, "initSocket", "()I")
}

JNIEXPORT jint JNICALL SERVER(addClient)(JNIEnv *env, jobject self, jobject socket, jstring rights)
{
    FORWARD(CallStaticIntMethod, 1, "addClient", "(Ljava/lang/Object;Ljava/lang/String;)I", socket, rights)
}

JNIEXPORT jint JNICALL SERVER(startServer)(JNIEnv *env, jobject self)
{
    FORWARD(CallStaticIntMethod, 1, "startServer", "()I")
}

JNIEXPORT void JNICALL SERVER(stopServer)(JNIEnv *env, jobject self)
{
    FORWARD_VOID("stopServer", "()V")
}

JNIEXPORT jboolean JNICALL SERVER(isServerStarted)(JNIEnv *env, jobject self)
{
    FORWARD(CallStaticBooleanMethod, JNI_FALSE, "isServerStarted", "()Z")
}

JNIEXPORT jint JNICALL SERVER(getProperty)(JNIEnv *env, jobject self, jint id)
{
    FORWARD(CallStaticIntMethod, 0, "getProperty", "(I)I", id)
}

JNIEXPORT jint JNICALL SERVER(setProperty)(JNIEnv *env, jobject self, jint id, jint value)
{
    FORWARD(CallStaticIntMethod, 1, "setProperty", "(II)I", id, value)
}

JNIEXPORT void JNICALL SERVER(addDirtyRegion)(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h)
{
    FORWARD_VOID("addDirtyRegion", "(IIII)V", x, y, w, h)
}

JNIEXPORT void JNICALL SERVER(killClients)(JNIEnv *env, jobject self, jint id)
{
    FORWARD_VOID("killClients", "(I)V", id)
}

JNIEXPORT jint JNICALL SERVER(serverSetPropertyString)(JNIEnv *env, jobject self, jint id, jstring value)
{
    FORWARD(CallStaticIntMethod, 1, "setPropertyString", "(ILjava/lang/String;)I", id, value)
}

JNIEXPORT jstring JNICALL SERVER(serverGetPropertyString)(JNIEnv *env, jobject self, jint id)
{
    FORWARD(CallStaticObjectMethod, NULL, "getPropertyString", "(I)Ljava/lang/String;", id)
}

JNIEXPORT jint JNICALL SERVER(registerNativeListener)(JNIEnv *env, jobject self, jint id, jobject listener)
{
    FORWARD(CallStaticIntMethod, 1, "registerListener", "(ILjava/lang/Object;)I", id, listener)
}

JNIEXPORT jint JNICALL SERVER(unRegisterNativeListener)(JNIEnv *env, jobject self, jint id, jobject listener)
{
    FORWARD(CallStaticIntMethod, 1, "unregisterListener", "(ILjava/lang/Object;)I", id, listener)
}

JNIEXPORT jintArray JNICALL SERVER(getPosibleEvents)(JNIEnv *env, jobject self)
{
    FORWARD(CallStaticObjectMethod, NULL, "getPossibleEvents", "()[I")
}
