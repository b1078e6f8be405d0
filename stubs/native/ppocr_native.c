/*
 * Stand-in for libppocr_native.so, the phone-only OCR library behind NativeBridge.recognize.
 * It reads the image PpocrPlugin packs (width and height as little-endian ints, then R, G, B, A
 * bytes per pixel), hands it on to Debian's tesseract for the text lines, their confidences and
 * boxes, and answers the JSON that PpocrPlugin parses (error_code/error_message on failure:
 * 1 model, 2 image, 3 inference). The model dir must exist; it needs nothing in it, tesseract
 * takes its own language data.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <tesseract/capi.h>

typedef struct { char *s; size_t n, cap; } Buf;

static void put(Buf *b, const char *fmt, ...) {
    for (;;) {
        va_list ap;
        va_start(ap, fmt);
        int k = vsnprintf(b->s + b->n, b->cap - b->n, fmt, ap);
        va_end(ap);
        if (b->n + k < b->cap) { b->n += k; return; }
        b->cap = (b->cap + k) * 2;
        b->s = realloc(b->s, b->cap);
    }
}

/* A JSON string of UTF-8 text, without the line's trailing newline. */
static void put_text(Buf *b, const char *t) {
    put(b, "\"");
    size_t len = strlen(t);
    while (len > 0 && (t[len - 1] == '\n' || t[len - 1] == ' ')) len--;
    for (size_t i = 0; i < len; i++) {
        unsigned char c = t[i];
        if (c == '"' || c == '\\') put(b, "\\%c", c);
        else if (c < 0x20) put(b, "\\u%04x", c);
        else put(b, "%c", c);
    }
    put(b, "\"");
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* The plugin's language names as tesseract's; any other name is taken as tesseract's own. */
static const char *tess_language(const char *lang) {
    static const char *names[][2] = {
        {"ch", "chi_sim"}, {"chinese_cht", "chi_tra"}, {"en", "eng"}, {"japan", "jpn"},
        {"korean", "kor"}, {"fr", "fra"}, {"german", "deu"},
    };
    for (size_t i = 0; i < sizeof names / sizeof names[0]; i++)
        if (strcmp(lang, names[i][0]) == 0) return names[i][1];
    return lang;
}

static jstring error(JNIEnv *env, int code, const char *message) {
    Buf b = {malloc(256), 0, 256};
    put(&b, "{\"error_code\":%d,\"error_message\":", code);
    put_text(&b, message);
    put(&b, "}");
    jstring out = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_pelvolin_plugin_ocr_ppocr_1plugin_NativeBridge_recognize(
        JNIEnv *env, jobject self, jbyteArray image, jint length, jstring model_dir, jstring language,
        jstring profile, jboolean use_cls, jint det_long_size, jdouble score_threshold,
        jdouble box_threshold, jdouble unclip_ratio, jdouble cls_threshold, jboolean timing_log,
        jint threads) {
    long start = now_ms();
    char message[512];
    const char *dir = (*env)->GetStringUTFChars(env, model_dir, NULL);
    struct stat st;
    int dir_ok = stat(dir, &st) == 0 && S_ISDIR(st.st_mode);
    snprintf(message, sizeof message, "Model dir not found: %s", dir);
    (*env)->ReleaseStringUTFChars(env, model_dir, dir);
    if (!dir_ok) return error(env, 1, message);

    const char *lang_utf = (*env)->GetStringUTFChars(env, language, NULL);
    char lang[64];
    snprintf(lang, sizeof lang, "%s", tess_language(lang_utf));
    (*env)->ReleaseStringUTFChars(env, language, lang_utf);
    TessBaseAPI *api = TessBaseAPICreate();
    if (TessBaseAPIInit3(api, NULL, lang) != 0) {
        TessBaseAPIDelete(api);
        snprintf(message, sizeof message, "Failed to load the models for language %s", lang);
        return error(env, 1, message);
    }

    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    unsigned char *p = (unsigned char *) bytes;
    int width = length >= 8 ? p[0] | p[1] << 8 | p[2] << 16 | p[3] << 24 : 0;
    int height = length >= 8 ? p[4] | p[5] << 8 | p[6] << 16 | p[7] << 24 : 0;
    if (width <= 0 || height <= 0 || length < 8 || (long) width * height * 4 > length - 8L
            || length > (*env)->GetArrayLength(env, image)) {
        (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);
        TessBaseAPIDelete(api);
        return error(env, 2, "Bad image buffer");
    }
    TessBaseAPISetImage(api, p + 8, width, height, 4, width * 4);
    long detect_start = now_ms();
    int failed = TessBaseAPIRecognize(api, NULL) != 0;
    long recognize_ms = now_ms() - detect_start;
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);
    if (failed) {
        TessBaseAPIDelete(api);
        return error(env, 3, "Recognition failed");
    }

    Buf b = {malloc(4096), 0, 4096};
    put(&b, "{\"error_code\":0,\"lines\":[");
    int boxes = 0, lines = 0;
    TessResultIterator *it = TessBaseAPIGetIterator(api);
    if (it != NULL) {
        TessPageIterator *page = TessResultIteratorGetPageIterator(it);
        do {
            char *text = TessResultIteratorGetUTF8Text(it, RIL_TEXTLINE);
            int x1, y1, x2, y2;
            if (text == NULL || !TessPageIteratorBoundingBox(page, RIL_TEXTLINE, &x1, &y1, &x2, &y2)) {
                TessDeleteText(text);
                continue;
            }
            boxes++;
            double confidence = TessResultIteratorConfidence(it, RIL_TEXTLINE) / 100.0;
            TessOrientation orientation;
            TessWritingDirection writing;
            TessTextlineOrder order;
            float deskew;
            TessPageIteratorOrientation(page, &orientation, &writing, &order, &deskew);
            /* Lines scoring under the threshold are dropped, as the phone library drops them. */
            if (confidence >= score_threshold && strspn(text, " \n") < strlen(text)) {
                put(&b, "%s{\"text\":", lines++ ? "," : "");
                put_text(&b, text);
                put(&b, ",\"confidence\":%.4f,\"direction\":%d,\"box\":[{\"x\":%d,\"y\":%d},"
                        "{\"x\":%d,\"y\":%d},{\"x\":%d,\"y\":%d},{\"x\":%d,\"y\":%d}]}",
                    confidence, orientation == ORIENTATION_PAGE_DOWN ? 1 : 0,
                    x1, y1, x2, y1, x2, y2, x1, y2);
            }
            TessDeleteText(text);
        } while (TessResultIteratorNext(it, RIL_TEXTLINE));
        TessResultIteratorDelete(it);
    }
    TessBaseAPIDelete(api);
    long total = now_ms() - start;
    put(&b, "],\"elapsed_ms\":%ld,\"stage_timing\":{\"detect_ms\":0,\"crop_ms\":0,\"classify_ms\":0,"
            "\"recognize_ms\":%ld,\"total_ms\":%ld,\"detected_boxes\":%d,\"recognized_lines\":%d}}",
        total, recognize_ms, total, boxes, lines);
    jstring out = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    return out;
}
