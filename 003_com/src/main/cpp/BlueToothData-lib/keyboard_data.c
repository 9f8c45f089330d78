/*
 * BlueToothData-lib: the natives of com.pelriren.geekgamerbluetoothnative.utils.ConfigJNIParser.
 * It keeps the key table of one config (initNativeArray, then NativeaddKbtn for each key) and
 * turns it into the packets of the config write (getKeyboradBleData), and it names the key
 * modes (M), attributes (P) and the two mouse key codes that the Java side uses.
 *
 * Each key is one record: key code, P, M, X and Y (two bytes each, high byte first), then R and
 * D (two bytes each) only when one of them is not 0; the high bit of M says that they follow.
 * So a key takes 7 or 11 bytes, as ConfigJNIParser counts them.
 *
 * The packets are frames of at most 20 bytes: 0xA5, frame length, type, payload, checksum (the
 * low byte of the sum of the bytes before it). They stand in 20-byte slots, so that a frame's
 * length is its second byte and slot n starts at n * 20:
 *   slot 0  A5 14 C0 00 | data length (2) | key count (2) | flag | screen x (2) | screen y (2) |
 *           screen direction (2) | minimap | 0 0 0 | sum
 *   slot 1  A5 0D C0 01 | file crc (4) | projection min (2) | projection max (2) | sum, then 0s
 *   slot 2+ A5 len C1 n | up to 15 record bytes | sum, the n-th data frame; the last frame ends
 *           the array.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOT 20
#define DATA_PER_FRAME 15

typedef struct {
    int keycode, p, m, x, y, r, d;
} Key;

static Key *keys = NULL;
static int key_count = 0;
static int key_capacity = 0;

JNIEXPORT void JNICALL
Java_com_pelriren_geekgamerbluetoothnative_utils_ConfigJNIParser_initNativeArray(JNIEnv *env, jclass cls, jint length) {
    key_count = 0;
    if (length > key_capacity) {
        Key *grown = realloc(keys, (size_t) length * sizeof(Key));
        if (grown != NULL) {
            keys = grown;
            key_capacity = length;
        }
    }
}

JNIEXPORT void JNICALL
Java_com_pelriren_geekgamerbluetoothnative_utils_ConfigJNIParser_NativeaddKbtn(JNIEnv *env, jclass cls, jint keycode,
        jint p, jint m, jint x, jint y, jint r, jint d) {
    if (key_count == key_capacity) {
        int capacity = key_capacity > 0 ? key_capacity * 2 : 16;
        Key *grown = realloc(keys, (size_t) capacity * sizeof(Key));
        if (grown == NULL) {
            return;
        }
        keys = grown;
        key_capacity = capacity;
    }
    Key *k = &keys[key_count++];
    k->keycode = keycode;
    k->p = p;
    k->m = m;
    k->x = x;
    k->y = y;
    k->r = r;
    k->d = d;
}

static void put16(unsigned char *out, int value) {
    out[0] = (unsigned char) (value >> 8);
    out[1] = (unsigned char) value;
}

/* Writes the length and the checksum of the frame at out, whose payload ends before end. */
static void close_frame(unsigned char *out, int end) {
    int sum = 0;
    out[1] = (unsigned char) (end + 1);
    for (int i = 0; i < end; i++) {
        sum += out[i];
    }
    out[end] = (unsigned char) sum;
}

JNIEXPORT jbyteArray JNICALL
Java_com_pelriren_geekgamerbluetoothnative_utils_ConfigJNIParser_getKeyboradBleData(JNIEnv *env, jclass cls,
        jint dataCount, jint flag, jint screenX, jint screenY, jint screenDir, jint fileCrc, jint showMinimap,
        jint projectionMin, jint projectionMax) {
    unsigned char *records = malloc((size_t) key_count * 11 + 1);
    int data_length = 0;
    if (records == NULL) {
        return NULL;
    }
    for (int i = 0; i < key_count; i++) {
        Key *k = &keys[i];
        int wide = k->r != 0 || k->d != 0;
        records[data_length++] = (unsigned char) k->keycode;
        records[data_length++] = (unsigned char) k->p;
        records[data_length++] = (unsigned char) ((k->m & 0x7F) | (wide ? 0x80 : 0));
        put16(records + data_length, k->x);
        put16(records + data_length + 2, k->y);
        data_length += 4;
        if (wide) {
            put16(records + data_length, k->r);
            put16(records + data_length + 2, k->d);
            data_length += 4;
        }
    }

    int frames = (data_length + DATA_PER_FRAME - 1) / DATA_PER_FRAME;
    int last = data_length - (frames - 1) * DATA_PER_FRAME;
    int size = 2 * SLOT + (frames > 0 ? (frames - 1) * SLOT + 4 + last + 1 : 0);
    unsigned char *out = calloc((size_t) size, 1);
    if (out == NULL) {
        free(records);
        return NULL;
    }

    unsigned char *f = out;
    f[0] = 0xA5;
    f[2] = 0xC0;
    f[3] = 0;
    put16(f + 4, data_length);
    put16(f + 6, key_count);
    f[8] = (unsigned char) flag;
    put16(f + 9, screenX);
    put16(f + 11, screenY);
    put16(f + 13, screenDir);
    f[15] = (unsigned char) showMinimap;
    close_frame(f, 19);

    f = out + SLOT;
    f[0] = 0xA5;
    f[2] = 0xC0;
    f[3] = 1;
    put16(f + 4, fileCrc >> 16);
    put16(f + 6, fileCrc);
    put16(f + 8, projectionMin);
    put16(f + 10, projectionMax);
    close_frame(f, 12);

    for (int n = 0; n < frames; n++) {
        int count = n == frames - 1 ? last : DATA_PER_FRAME;
        f = out + (2 + n) * SLOT;
        f[0] = 0xA5;
        f[2] = 0xC1;
        f[3] = (unsigned char) n;
        memcpy(f + 4, records + n * DATA_PER_FRAME, (size_t) count);
        close_frame(f, 4 + count);
    }
    free(records);

    jbyteArray result = (*env)->NewByteArray(env, size);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) out);
    }
    free(out);
    return result;
}

/*
 * Key modes (M). 25 to 27 (the recoil slots), 31 (a macro, with "define" children) and 51 and
 * 54 (the mouse keys, with "lkmouse" children) are fixed numbers on the Java side, and so are
 * the quick-config modes 15, 17 and 21; none of the values below takes them.
 */
#define MODE(name, value) \
    JNIEXPORT jint JNICALL Java_com_pelriren_geekgamerbluetoothnative_utils_ConfigJNIParser_##name(JNIEnv *env, jclass cls) { \
        return value; \
    }

MODE(MKEYAUTO, 1)
MODE(MKEYNORMAL, 2)
MODE(MKEYTRI, 3)
MODE(MSLIDE, 4)
MODE(MWASD, 5)
MODE(MROCKER, 6)
MODE(MROCKERVISUAL, 7)
MODE(MRIGHTMAP, 8)
MODE(MVDEAD, 9)
MODE(MWHEEL, 10)
MODE(MASSOCIATEWASD, 11)
MODE(MGUN1, 12)
MODE(MGUN2, 13)
MODE(MGUNON, 14)
MODE(MGUNOFF, 16)
MODE(MGUNSHOT, 18)
MODE(MASSOCIATEMOUSEPOINTING, 19)
MODE(MLKL, 20)
MODE(MLKR, 22)
MODE(MLKRUN, 23)
MODE(MLKXY, 24)
MODE(MLKMOUSE, 28)
MODE(MLKCANCEL, 29)

/* Key attributes (P), one bit each, so that they combine. */
MODE(ATTNEATIVE, 0)
MODE(ATTDEFINE, 1)
MODE(ATTEXCLUSIVE, 2)
MODE(ATTDOWN, 4)
MODE(ATTUP, 8)
MODE(ATTHOLD, 16)
MODE(ATTIntelligentcastingskills, 32)

/* The key codes of the mouse wheel and of the mouse movement (beside the HID usages). */
MODE(mousewhilekeycode, 0xFD)
MODE(mousexykeycode, 0xFE)
