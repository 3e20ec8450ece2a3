/*
 * Stand-in for the app's native "keys" library (System.loadLibrary("keys") in MainApplication).
 * It holds no real value: every address is the local stand-in server's (stubs/java/standin),
 * read from the system property "bcm.server" or the environment variable BCM_SERVER,
 * default http://127.0.0.1:8765/ .
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static void server_base(JNIEnv *env, char *out, size_t size) {
    const char *value = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "bcm.server"));
    if (prop != NULL) value = (*env)->GetStringUTFChars(env, prop, 0);
    const char *chosen = value != NULL && *value ? value : getenv("BCM_SERVER");
    if (chosen == NULL || !*chosen) chosen = "http://127.0.0.1:8765/";
    strncpy(out, chosen, size - 2);
    out[size - 2] = 0;
    if (out[strlen(out) - 1] != '/') strcat(out, "/");
    if (value != NULL) (*env)->ReleaseStringUTFChars(env, prop, value);
}

/* Base64, as MainApplication.getRemoveBgUrl's caller decodes it */
static void base64(const char *in, char *out) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(in), i, o = 0;
    for (i = 0; i + 2 < n; i += 3) {
        unsigned v = (unsigned char) in[i] << 16 | (unsigned char) in[i + 1] << 8 | (unsigned char) in[i + 2];
        out[o++] = t[v >> 18]; out[o++] = t[v >> 12 & 63]; out[o++] = t[v >> 6 & 63]; out[o++] = t[v & 63];
    }
    if (i < n) {
        unsigned v = (unsigned char) in[i] << 16 | (i + 1 < n ? (unsigned char) in[i + 1] << 8 : 0);
        out[o++] = t[v >> 18]; out[o++] = t[v >> 12 & 63];
        out[o++] = i + 1 < n ? t[v >> 6 & 63] : '=';
        out[o++] = '=';
    }
    out[o] = 0;
}

JNIEXPORT jstring JNICALL Java_com_sk_businesscardmaker_MainApplication_getOrigin(JNIEnv *env, jobject self) {
    char base[512];
    server_base(env, base, sizeof base);
    base[strlen(base) - 1] = 0; /* an origin, without the trailing slash */
    return (*env)->NewStringUTF(env, base);
}

JNIEXPORT jstring JNICALL Java_com_sk_businesscardmaker_MainApplication_getTemplatesData(JNIEnv *env, jobject self) {
    char base[600];
    server_base(env, base, 512);
    strcat(base, "templates/");
    return (*env)->NewStringUTF(env, base);
}

JNIEXPORT jstring JNICALL Java_com_sk_businesscardmaker_MainApplication_getRemoveBgUrl(JNIEnv *env, jobject self) {
    char base[600], encoded[820];
    server_base(env, base, 512);
    strcat(base, "remove-bg");
    base64(base, encoded);
    return (*env)->NewStringUTF(env, encoded);
}

/* the stand-in server asks for no key */
JNIEXPORT jstring JNICALL Java_com_sk_businesscardmaker_MainApplication_getKvsKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_sk_businesscardmaker_MainApplication_getSsh(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
