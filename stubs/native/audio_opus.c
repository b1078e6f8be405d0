/*
 * Stand-in for libaudio_opus.so, the phone-only JNI library behind AudioOpusPlugin. Its four
 * functions run on Debian's libopus: create makes one encoder and one decoder, encode turns one
 * frame of 16-bit PCM (2.5 to 60 ms) into an Opus packet, decode turns a packet back into 16-bit
 * PCM, destroy frees both. A call that libopus refuses, or one before create, answers null.
 */
#include <jni.h>
#include <stdlib.h>
#include <opus.h>

static OpusEncoder *encoder;
static OpusDecoder *decoder;
static int channel_count;
static int sample_rate;

JNIEXPORT void JNICALL Java_com_ixnevex_utils_audio_1opus_AudioOpusPlugin_destroy(JNIEnv *env, jobject self) {
    opus_encoder_destroy(encoder);
    opus_decoder_destroy(decoder);
    encoder = NULL;
    decoder = NULL;
}

/* Answers 0 (OPUS_OK) or libopus's negative error code. */
JNIEXPORT jint JNICALL Java_com_ixnevex_utils_audio_1opus_AudioOpusPlugin_create(
        JNIEnv *env, jobject self, jint rate, jint channels) {
    int err;
    Java_com_ixnevex_utils_audio_1opus_AudioOpusPlugin_destroy(env, self);
    encoder = opus_encoder_create(rate, channels, OPUS_APPLICATION_VOIP, &err);
    if (err == OPUS_OK) decoder = opus_decoder_create(rate, channels, &err);
    if (err != OPUS_OK) Java_com_ixnevex_utils_audio_1opus_AudioOpusPlugin_destroy(env, self);
    sample_rate = rate;
    channel_count = channels;
    return err;
}

static jbyteArray bytes(JNIEnv *env, const void *data, int length) {
    jbyteArray out = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, out, 0, length, data);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevex_utils_audio_1opus_AudioOpusPlugin_encode(
        JNIEnv *env, jobject self, jbyteArray data) {
    if (encoder == NULL) return NULL;
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned char packet[4000];
    int n = opus_encode(encoder, (const opus_int16 *) pcm, length / 2 / channel_count, packet, sizeof packet);
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    return n < 0 ? NULL : bytes(env, packet, n);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevex_utils_audio_1opus_AudioOpusPlugin_decode(
        JNIEnv *env, jobject self, jbyteArray data) {
    if (decoder == NULL) return NULL;
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *packet = (*env)->GetByteArrayElements(env, data, NULL);
    int max = sample_rate * 120 / 1000; /* the longest Opus packet: 120 ms */
    opus_int16 *pcm = malloc(sizeof(opus_int16) * max * channel_count);
    int n = opus_decode(decoder, (const unsigned char *) packet, length, pcm, max, 0);
    (*env)->ReleaseByteArrayElements(env, data, packet, JNI_ABORT);
    jbyteArray out = n < 0 ? NULL : bytes(env, pcm, n * 2 * channel_count);
    free(pcm);
    return out;
}
