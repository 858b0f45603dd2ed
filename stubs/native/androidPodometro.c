/* Stand-in for the SDK's native pedometer, libandroidPodometro.so (System.loadLibrary("androidPodometro") in
 * es.zaltaren.sdk.v1.nat.NativePedometer): step detection, heading and dead reckoning, and a barometric
 * altimeter.
 *
 * A step is a peak of the accelerometer's magnitude above 11 m/s^2 (re-armed below 10 m/s^2) at least
 * 300 ms after the last one; on foot (motion mode '0') each step moves the position 0.7 m along the
 * heading. The heading follows the gyroscope (sendGyro: rad/s and the seconds since the last sample) and
 * is pulled towards the tilt-compensated compass of the magnetic field and gravity. setServerPose(x, y,
 * angle) moves the origin to the position the server gave and turns the heading into its angle; while
 * dead reckoning runs (initDeadReckoning .. stopDeadReckoning) each step after that reports
 * receivePose([x, y, angle, pitch, roll]).
 * getData(): [x, y, angle, motion probability (1 within 1.5 s of a step), steps, compass calibrated (1/0),
 * step length, compass azimuth]. getDataAltimeter(): [height in m relative to the first pressure, pressure
 * in hPa, reference pressure, vertical speed in m/s]. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <time.h>

#define STEP_LENGTH 0.7f
#define STEP_HIGH 11.0f
#define STEP_LOW 10.0f
#define STEP_MIN_MS 300

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int in_hand, by_car, armed = 1, dead_reckoning, has_pose, has_compass, compass_calibrated, steps;
static float gravity[3], pitch, roll, heading, azimuth;
static float x, y, angle, heading_at_pose;
static double last_step_ms = -1e9;
static float pressure, reference_pressure, height, vertical_speed;
static long long last_pressure_ms;

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1e3 + t.tv_nsec / 1e6;
}

static float wrap(float a) {
    while (a > M_PI) a -= 2 * M_PI;
    while (a < -M_PI) a += 2 * M_PI;
    return a;
}

static jlong new_pedometer(jboolean phone_in_hand, jchar mode) {
    pthread_mutex_lock(&lock);
    in_hand = phone_in_hand;
    by_car = mode == '1';
    steps = has_pose = has_compass = 0;
    x = y = angle = heading = 0;
    pthread_mutex_unlock(&lock);
    return 1;
}

JNIEXPORT jlong JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_newPedometer__Z(JNIEnv *env, jobject thiz, jboolean h) {
    return new_pedometer(h, '0');
}

JNIEXPORT jlong JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_newPedometer__ZC(JNIEnv *env, jobject thiz, jboolean h, jchar mode) {
    return new_pedometer(h, mode);
}

JNIEXPORT jlong JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_newAltimeter(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    pressure = reference_pressure = height = vertical_speed = 0;
    last_pressure_ms = 0;
    pthread_mutex_unlock(&lock);
    return 1;
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_initDeadReckoning(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    dead_reckoning = 1;
    has_pose = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_stopDeadReckoning(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    dead_reckoning = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_setMotionMode(JNIEnv *env, jobject thiz, jchar mode) {
    pthread_mutex_lock(&lock);
    by_car = mode == '1';
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_setServerPose(JNIEnv *env, jobject thiz, jfloat px, jfloat py, jfloat pa) {
    pthread_mutex_lock(&lock);
    x = px;
    y = py;
    angle = pa;
    heading_at_pose = heading;
    has_pose = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_isPhoneInHand(JNIEnv *env, jobject thiz) {
    return (jboolean) in_hand;
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_sendAcc(JNIEnv *env, jobject thiz, jfloatArray data, jfloat accuracy) {
    float a[3];
    if (!data || (*env)->GetArrayLength(env, data) < 3) return;
    (*env)->GetFloatArrayRegion(env, data, 0, 3, a);
    float pose[5];
    int report = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 3; i++) gravity[i] = 0.8f * gravity[i] + 0.2f * a[i];
    pitch = asinf(fmaxf(-1, fminf(1, -gravity[1] / fmaxf(1e-3f, sqrtf(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2])))));
    roll = atan2f(-gravity[0], gravity[2]);
    float magnitude = sqrtf(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
    double t = now_ms();
    if (magnitude < STEP_LOW) armed = 1;
    if (armed && magnitude > STEP_HIGH && t - last_step_ms >= STEP_MIN_MS && !by_car) {
        armed = 0;
        last_step_ms = t;
        steps++;
        float direction = has_pose ? angle + wrap(heading - heading_at_pose) : heading;
        x += STEP_LENGTH * cosf(direction);
        y += STEP_LENGTH * sinf(direction);
        if (dead_reckoning && has_pose) {
            pose[0] = x; pose[1] = y; pose[2] = wrap(direction); pose[3] = pitch; pose[4] = roll;
            report = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    if (report) {
        jfloatArray out = (*env)->NewFloatArray(env, 5);
        (*env)->SetFloatArrayRegion(env, out, 0, 5, pose);
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "receivePose", "([F)V");
        (*env)->CallVoidMethod(env, thiz, m, out);
    }
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_sendGyro(JNIEnv *env, jobject thiz, jfloatArray data, jfloat dt) {
    float g[3];
    if (!data || (*env)->GetArrayLength(env, data) < 3 || !(dt > 0 && dt < 1)) return;
    (*env)->GetFloatArrayRegion(env, data, 0, 3, g);
    pthread_mutex_lock(&lock);
    /* turning left (positive rate about z) lowers the clockwise heading */
    heading = wrap(heading - g[2] * dt);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_sendMagneticField(JNIEnv *env, jobject thiz, jfloatArray data, jint status, jfloat dt) {
    float e[3];
    if (!data || (*env)->GetArrayLength(env, data) < 3) return;
    (*env)->GetFloatArrayRegion(env, data, 0, 3, e);
    pthread_mutex_lock(&lock);
    float *A = gravity;
    /* east = field x gravity, north = gravity x east (the device frame's compass) */
    float hx = e[1] * A[2] - e[2] * A[1], hy = e[2] * A[0] - e[0] * A[2], hz = e[0] * A[1] - e[1] * A[0];
    float hn = sqrtf(hx * hx + hy * hy + hz * hz), an = sqrtf(A[0] * A[0] + A[1] * A[1] + A[2] * A[2]);
    if (hn > 0.1f && an > 0.1f) {
        float my = (A[2] * hx - A[0] * hz) / (hn * an);
        azimuth = atan2f(hy / hn, my);
        heading = has_compass ? wrap(heading + 0.1f * wrap(azimuth - heading)) : azimuth;
        has_compass = 1;
        compass_calibrated = status >= 2;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_sendPressure(JNIEnv *env, jobject thiz, jlong timestamp, jfloat p, jfloat accuracy) {
    if (!(p > 0)) return;
    pthread_mutex_lock(&lock);
    pressure = pressure > 0 ? 0.8f * pressure + 0.2f * p : p;
    if (!(reference_pressure > 0)) reference_pressure = pressure;
    /* international barometric formula */
    float h = 44330.0f * (1.0f - powf(pressure / reference_pressure, 1.0f / 5.255f));
    if (last_pressure_ms && timestamp > last_pressure_ms)
        vertical_speed = (h - height) * 1000.0f / (float) (timestamp - last_pressure_ms);
    height = h;
    last_pressure_ms = timestamp;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloatArray JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_getData(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    float direction = has_pose ? wrap(angle + wrap(heading - heading_at_pose)) : heading;
    float d[8] = {x, y, direction, now_ms() - last_step_ms < 1500 ? 1.0f : 0.0f, (float) steps,
                  compass_calibrated ? 1.0f : 0.0f, STEP_LENGTH, azimuth};
    pthread_mutex_unlock(&lock);
    jfloatArray out = (*env)->NewFloatArray(env, 8);
    (*env)->SetFloatArrayRegion(env, out, 0, 8, d);
    return out;
}

JNIEXPORT jfloatArray JNICALL Java_es_zaltaren_sdk_v1_nat_NativePedometer_getDataAltimeter(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    float d[4] = {height, pressure, reference_pressure, vertical_speed};
    pthread_mutex_unlock(&lock);
    jfloatArray out = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, out, 0, 4, d);
    return out;
}
