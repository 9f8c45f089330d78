/*
 * Natives of com.ralrevan.adb.Spake2: SPAKE2 (edwards25519) and HKDF-SHA256 of BoringSSL, as adb's
 * wireless-debugging pairing uses them. init takes the role (client = alice, server = bob), then
 * the own name and the peer's name ("adb pair client\0" and "adb pair server\0").
 */
#include <jni.h>
#include <stdint.h>

#include <openssl/curve25519.h>
#include <openssl/digest.h>
#include <openssl/hkdf.h>

static jbyteArray to_array(JNIEnv *env, const uint8_t *data, size_t len)
{
    jbyteArray array = (*env)->NewByteArray(env, (jsize) len);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) len, (const jbyte *) data);
    }
    return array;
}

JNIEXPORT jlong JNICALL
Java_com_ralrevan_adb_Spake2_init(JNIEnv *env, jclass clazz, jboolean is_client, jbyteArray my_name,
                                  jbyteArray their_name)
{
    jsize my_len = (*env)->GetArrayLength(env, my_name);
    jsize their_len = (*env)->GetArrayLength(env, their_name);
    jbyte *my = (*env)->GetByteArrayElements(env, my_name, NULL);
    jbyte *their = (*env)->GetByteArrayElements(env, their_name, NULL);
    SPAKE2_CTX *ctx = SPAKE2_CTX_new(is_client ? spake2_role_alice : spake2_role_bob,
                                     (const uint8_t *) my, my_len, (const uint8_t *) their, their_len);
    (*env)->ReleaseByteArrayElements(env, my_name, my, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, their_name, their, JNI_ABORT);
    return (jlong) (intptr_t) ctx;
}

/* Returns this side's message, or null on failure. */
JNIEXPORT jbyteArray JNICALL
Java_com_ralrevan_adb_Spake2_generate(JNIEnv *env, jclass clazz, jlong instance, jbyteArray psk)
{
    uint8_t msg[SPAKE2_MAX_MSG_SIZE];
    size_t msg_len = 0;
    jsize psk_len = (*env)->GetArrayLength(env, psk);
    jbyte *password = (*env)->GetByteArrayElements(env, psk, NULL);
    int ok = SPAKE2_generate_msg((SPAKE2_CTX *) (intptr_t) instance, msg, &msg_len, sizeof(msg),
                                 (const uint8_t *) password, psk_len);
    (*env)->ReleaseByteArrayElements(env, psk, password, JNI_ABORT);
    return ok == 1 ? to_array(env, msg, msg_len) : NULL;
}

/* Returns the shared key (64 bytes) from the peer's message, or null on failure. */
JNIEXPORT jbyteArray JNICALL
Java_com_ralrevan_adb_Spake2_process(JNIEnv *env, jclass clazz, jlong instance, jbyteArray msg)
{
    uint8_t key[SPAKE2_MAX_KEY_SIZE];
    size_t key_len = 0;
    jsize msg_len = (*env)->GetArrayLength(env, msg);
    jbyte *their_msg = (*env)->GetByteArrayElements(env, msg, NULL);
    int ok = SPAKE2_process_msg((SPAKE2_CTX *) (intptr_t) instance, key, &key_len, sizeof(key),
                                (const uint8_t *) their_msg, msg_len);
    (*env)->ReleaseByteArrayElements(env, msg, their_msg, JNI_ABORT);
    return ok == 1 ? to_array(env, key, key_len) : NULL;
}

JNIEXPORT void JNICALL
Java_com_ralrevan_adb_Spake2_free(JNIEnv *env, jclass clazz, jlong instance)
{
    SPAKE2_CTX_free((SPAKE2_CTX *) (intptr_t) instance);
}

/* HKDF-SHA256 of the secret with the salt (null for none) and the info; null on failure. */
JNIEXPORT jbyteArray JNICALL
Java_com_ralrevan_adb_Spake2_hkdf(JNIEnv *env, jclass clazz, jbyteArray secret, jbyteArray salt,
                                  jbyteArray info, jint out_len)
{
    jbyteArray result = NULL;
    uint8_t out[out_len > 0 ? out_len : 1];
    jsize secret_len = (*env)->GetArrayLength(env, secret);
    jsize salt_len = salt != NULL ? (*env)->GetArrayLength(env, salt) : 0;
    jsize info_len = info != NULL ? (*env)->GetArrayLength(env, info) : 0;
    jbyte *secret_bytes = (*env)->GetByteArrayElements(env, secret, NULL);
    jbyte *salt_bytes = salt != NULL ? (*env)->GetByteArrayElements(env, salt, NULL) : NULL;
    jbyte *info_bytes = info != NULL ? (*env)->GetByteArrayElements(env, info, NULL) : NULL;
    if (HKDF(out, out_len, EVP_sha256(), (const uint8_t *) secret_bytes, secret_len,
             (const uint8_t *) salt_bytes, salt_len, (const uint8_t *) info_bytes, info_len) == 1) {
        result = to_array(env, out, out_len);
    }
    (*env)->ReleaseByteArrayElements(env, secret, secret_bytes, JNI_ABORT);
    if (salt_bytes != NULL) {
        (*env)->ReleaseByteArrayElements(env, salt, salt_bytes, JNI_ABORT);
    }
    if (info_bytes != NULL) {
        (*env)->ReleaseByteArrayElements(env, info, info_bytes, JNI_ABORT);
    }
    return result;
}
