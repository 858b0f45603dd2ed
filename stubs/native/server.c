/* Stand-in for the SDK's native positioning core, libserver.so (System.loadLibrary("server") in
 * es.zaltaren.sdk.v1.provider.inphone.NativeCore): it locates the phone at the signal-weighted centre of
 * the access points and beacons that a building's model places.
 *
 * load(dataset, resources, mode) reads one model file per floor; each path ends in the floor's id,
 * which is also its level (the stand-in server's building 1001: floors 0 and 1). A model file is text,
 * one transmitter a line, '#' starts a comment:
 *     wifi <id> <x> <y>      an access point, id = its BSSID as 12 hex digits without colons
 *     ble  <id> <x> <y>      a beacon, id = the uint64 the SDK sends for it, in hex (the model of
 *                            building 1001 numbers its beacons major << 16 | minor)
 * x and y are the building's cartesian metres. The downloaded model (stubs/server/data/files/models/
 * <building>.bin) is a zip archive of floorInfo.txt (lines "<floorId>:<name>") and these floor files,
 * named by floor id.
 *
 * sendProtobufMessage(bytes) takes a Messages.ZaltarenMessage (1 mac, 2 timestamp, 3 timestampSession,
 * 6 set: a sensor-event set whose 3 wifi / 4 ble hold repeated 1 {1 mac uint64, 2 rssi as a magnitude}).
 * A set with readings is answered through receiveProtobufPose with a Responses.Response (1 timestamp,
 * 2 timestampSession, 4 provider INPHONE): 5 positioning {1 pose {1 x, 2 y, 3 yaw, 4 z}, 2 level,
 * 4 radius, 5 converged} on the floor whose known transmitters are heard strongest, or 6 outOfBuilding
 * when no reading is known. stop() unloads the model. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TX 4096
#define MAX_FLOORS 64

typedef struct { uint64_t id; int ble; int level; float x, y; } Tx;

static Tx txs[MAX_TX];
static int ntx, running;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- protobuf wire format ---- */

typedef struct { const uint8_t *p, *end; } Reader;

static int read_varint(Reader *r, uint64_t *v) {
    *v = 0;
    for (int shift = 0; shift < 64 && r->p < r->end; shift += 7) {
        uint8_t b = *r->p++;
        *v |= (uint64_t) (b & 0x7f) << shift;
        if (!(b & 0x80)) return 1;
    }
    return 0;
}

/* Reads the next field: its number, wire type, varint value or length-delimited body. */
static int next_field(Reader *r, int *field, int *type, uint64_t *value, Reader *body) {
    uint64_t key;
    if (r->p >= r->end || !read_varint(r, &key)) return 0;
    *field = (int) (key >> 3);
    *type = (int) (key & 7);
    switch (*type) {
        case 0: return read_varint(r, value);
        case 1: if (r->end - r->p < 8) return 0; r->p += 8; return 1;
        case 5: if (r->end - r->p < 4) return 0; r->p += 4; return 1;
        case 2:
            if (!read_varint(r, value) || (uint64_t) (r->end - r->p) < *value) return 0;
            body->p = r->p;
            body->end = r->p + *value;
            r->p += *value;
            return 1;
        default: return 0;
    }
}

typedef struct { uint8_t *b; size_t n, cap; } Writer;

static void put(Writer *w, const void *d, size_t n) {
    if (w->n + n > w->cap) {
        w->cap = (w->n + n) * 2 + 32;
        w->b = realloc(w->b, w->cap);
    }
    memcpy(w->b + w->n, d, n);
    w->n += n;
}

static void put_varint(Writer *w, uint64_t v) {
    uint8_t buf[10];
    int n = 0;
    do {
        buf[n] = v & 0x7f;
        v >>= 7;
        if (v) buf[n] |= 0x80;
        n++;
    } while (v);
    put(w, buf, n);
}

static void put_uint(Writer *w, int field, uint64_t v) { put_varint(w, (uint64_t) field << 3); put_varint(w, v); }

static void put_float(Writer *w, int field, float f) {
    uint32_t u;
    uint8_t le[4];
    memcpy(&u, &f, 4);
    for (int i = 0; i < 4; i++) le[i] = (uint8_t) (u >> (8 * i));
    put_varint(w, (uint64_t) field << 3 | 5);
    put(w, le, 4);
}

static void put_message(Writer *w, int field, Writer *m) {
    put_varint(w, (uint64_t) field << 3 | 2);
    put_varint(w, m->n);
    put(w, m->b, m->n);
}

/* ---- positioning ---- */

typedef struct { double w, x, y, d2; int n; } FloorSum;

static Tx *find(uint64_t id, int ble) {
    for (int i = 0; i < ntx; i++)
        if (txs[i].id == id && txs[i].ble == ble) return &txs[i];
    return NULL;
}

/* Adds the readings of one ReadingsMessage to the per-floor sums (pass 0) or to the spread (pass 1). */
static int add_readings(Reader readings, int ble, FloorSum *sums, int pass) {
    int field, type, heard = 0;
    uint64_t v;
    Reader signal;
    while (next_field(&readings, &field, &type, &v, &signal)) {
        if (field != 1 || type != 2) continue;
        uint64_t mac = 0, rssi = 0;
        int f, t;
        Reader unused;
        while (next_field(&signal, &f, &t, &v, &unused)) {
            if (f == 1 && t == 0) mac = v;
            if (f == 2 && t == 0) rssi = v;
        }
        heard++;
        Tx *tx = find(mac, ble);
        if (!tx) continue;
        /* rssi is a magnitude: -60 dBm weighs ten times as much as -80 dBm */
        double w = pow(10.0, -fabs((double) (int32_t) (uint32_t) rssi) / 20.0);
        FloorSum *s = &sums[tx->level];
        if (pass == 0) {
            s->w += w; s->x += w * tx->x; s->y += w * tx->y; s->n++;
        } else {
            double dx = tx->x - s->x, dy = tx->y - s->y;
            s->d2 += w * (dx * dx + dy * dy);
        }
    }
    return heard;
}

/* Builds the response to one message into out; returns 0 when the message needs no answer. */
static int answer(const uint8_t *msg, size_t len, Writer *out) {
    Reader r = {msg, msg + len}, body, set = {0, 0};
    int field, type, has_set = 0;
    uint64_t v, timestamp = 0, session = 0;
    while (next_field(&r, &field, &type, &v, &body)) {
        if (field == 2 && type == 0) timestamp = v;
        if (field == 3 && type == 0) session = v;
        if (field == 6 && type == 2) { set = body; has_set = 1; }
    }
    if (!has_set || !running) return 0;

    FloorSum sums[MAX_FLOORS];
    int heard = 0;
    memset(sums, 0, sizeof sums);
    for (int pass = 0; pass < 2; pass++) {
        Reader s = set;
        while (next_field(&s, &field, &type, &v, &body))
            if ((field == 3 || field == 4) && type == 2) heard += add_readings(body, field == 4, sums, pass);
        if (pass == 0)
            for (int i = 0; i < MAX_FLOORS; i++)
                if (sums[i].n) { sums[i].x /= sums[i].w; sums[i].y /= sums[i].w; }
    }
    if (!heard) return 0;

    int best = -1;
    for (int i = 0; i < MAX_FLOORS; i++)
        if (sums[i].n && (best < 0 || sums[i].w > sums[best].w)) best = i;

    put_uint(out, 1, timestamp);
    put_uint(out, 2, session);
    put_uint(out, 4, 1); /* INPHONE */
    if (best < 0) {
        put_uint(out, 6, 1); /* outOfBuilding */
        return 1;
    }
    FloorSum *s = &sums[best];
    Writer pose = {0}, positioning = {0};
    put_float(&pose, 1, (float) s->x);
    put_float(&pose, 2, (float) s->y);
    put_message(&positioning, 1, &pose);
    put_uint(&positioning, 2, (uint64_t) best);
    /* the radius is the weighted spread of the transmitters around the centre, at least 2 m */
    put_float(&positioning, 4, (float) fmax(2.0, sqrt(s->d2 / s->w)));
    put_uint(&positioning, 5, s->n >= 3);
    put_message(out, 5, &positioning);
    free(pose.b);
    free(positioning.b);
    return 1;
}

static void on_error(JNIEnv *env, jobject thiz, const char *message) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onError", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, m, (*env)->NewStringUTF(env, message));
}

/* A decimal number with '.' whatever the process's locale. */
static float number(const char *s) {
    double v = 0, scale = 1;
    int sign = *s == '-' ? -1 : 1;
    if (*s == '-' || *s == '+') s++;
    for (; *s >= '0' && *s <= '9'; s++) v = v * 10 + (*s - '0');
    if (*s == '.')
        for (s++; *s >= '0' && *s <= '9'; s++) v += (*s - '0') * (scale /= 10);
    return (float) (sign * v);
}

/* Reads one floor's model file; the level is the number the path ends in. */
static int read_floor(const char *path) {
    const char *name = strrchr(path, '/');
    int level = atoi(name ? name + 1 : path);
    FILE *f = fopen(path, "r");
    if (!f || level < 0 || level >= MAX_FLOORS) {
        if (f) fclose(f);
        return 0;
    }
    char line[256], kind[16], x[32], y[32];
    unsigned long long id;
    while (fgets(line, sizeof line, f) && ntx < MAX_TX) {
        if (sscanf(line, "%15s %llx %31s %31s", kind, &id, x, y) != 4 || kind[0] == '#') continue;
        txs[ntx++] = (Tx) {id, strcmp(kind, "ble") == 0, level, number(x), number(y)};
    }
    fclose(f);
    return 1;
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_provider_inphone_NativeCore_load(
        JNIEnv *env, jobject thiz, jstring dataset, jobjectArray resources, jchar mode) {
    char failed[512] = "";
    pthread_mutex_lock(&lock);
    ntx = 0;
    running = 1;
    jsize n = resources ? (*env)->GetArrayLength(env, resources) : 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, resources, i);
        if (!s) continue;
        const char *path = (*env)->GetStringUTFChars(env, s, NULL);
        if (!read_floor(path)) snprintf(failed, sizeof failed, "cannot read model file %s", path);
        (*env)->ReleaseStringUTFChars(env, s, path);
    }
    pthread_mutex_unlock(&lock);
    if (failed[0]) on_error(env, thiz, failed);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_provider_inphone_NativeCore_sendProtobufMessage(
        JNIEnv *env, jobject thiz, jbyteArray request) {
    if (!request) return;
    jsize len = (*env)->GetArrayLength(env, request);
    jbyte *bytes = (*env)->GetByteArrayElements(env, request, NULL);
    Writer out = {0};
    pthread_mutex_lock(&lock);
    int answered = answer((const uint8_t *) bytes, (size_t) len, &out);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, request, bytes, JNI_ABORT);
    if (answered) {
        jbyteArray response = (*env)->NewByteArray(env, (jsize) out.n);
        (*env)->SetByteArrayRegion(env, response, 0, (jsize) out.n, (const jbyte *) out.b);
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "receiveProtobufPose", "([B)V");
        (*env)->CallVoidMethod(env, thiz, m, response);
    }
    free(out.b);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_provider_inphone_NativeCore_stop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    ntx = running = 0;
    pthread_mutex_unlock(&lock);
}
