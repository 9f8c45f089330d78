/*
 * The natives of com.galbemex.inject.MinitouchClient: it writes the touch screen's event device
 * (a /dev/input/event node on the phone) as the kernel's input driver would, one struct
 * input_event per event, whose size and layout are the ABI's.
 */
#include <jni.h>

#include <fcntl.h>
#include <linux/input.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

static int fd = -1;

JNIEXPORT jboolean JNICALL Java_com_galbemex_inject_MinitouchClient_open(JNIEnv *env, jclass type, jstring device) {
    const char *path = (*env)->GetStringUTFChars(env, device, NULL);
    if (path == NULL) {
        return JNI_FALSE;
    }
    if (fd >= 0) {
        close(fd);
    }
    fd = open(path, O_WRONLY | O_CLOEXEC);
    if (fd < 0) {
        perror(path);
    }
    (*env)->ReleaseStringUTFChars(env, device, path);
    return fd >= 0;
}

JNIEXPORT void JNICALL Java_com_galbemex_inject_MinitouchClient_event(JNIEnv *env, jclass type, jint evType, jint code, jint value) {
    struct input_event event;
    struct timeval now;
    (void) env;
    (void) type;
    if (fd < 0) {
        return;
    }
    memset(&event, 0, sizeof(event));
    gettimeofday(&now, NULL);
    event.input_event_sec = now.tv_sec;
    event.input_event_usec = now.tv_usec;
    event.type = (__u16) evType;
    event.code = (__u16) code;
    event.value = value;
    if (write(fd, &event, sizeof(event)) != sizeof(event)) {
        perror("wisega_inject");
    }
}
