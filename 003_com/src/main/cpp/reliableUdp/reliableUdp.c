/*
 * The natives of com.pridazo.EpollServerImpl and com.pridazo.EpollClientImpl: a reliable UDP
 * endpoint on IPv4 that speaks the LorbeTix.Protocol frames of reliable.ControlUDP, so either end
 * talks to the other. A frame is 0xA5, length (16 bits, low byte first), PackNum, Count, type,
 * payload, and the low 8 bits of the sum of all bytes before it. Type 4 carries the handshake
 * text: "connect" asks, "connected" answers, "r:<PackNum>" acknowledges a data frame and
 * "reject receive" answers a data frame from an address that is not the connected peer. Data
 * frames go one at a time, each resent until its "r:" comes back.
 *
 * One thread per endpoint waits in epoll for frames and calls the receiver's
 * receiveSinglePckString([BSBS)V once for each new data frame from the peer.
 *
 * The int results: 0 done, -1 no answer, -2 rejected by the peer, -3 not connected, -4 socket
 * error, -5 released.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/epoll.h>
#include <sys/eventfd.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define FRAME_MAX 65536
/* Longest payload whose frame still gets a checksum on the Java side (Protocol.addSum). */
#define MAX_DATA (1472 - 7)
#define RETRY 5
#define ANSWER_MS 200
#define TYPE_PROTOCOL 0x04

#define CONNECT "connect"
#define CONNECTED "connected"
#define REJECT_RECEIVE "reject receive"
#define REVEIVE_NUM "r:"

typedef struct Endpoint {
    jweak owner;
    jobject receiver;
    jmethodID receive;
    int fd;
    int epfd;
    int stopfd;
    int bound;
    pthread_t thread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    pthread_mutex_t sendLock;
    int stopping;
    int users;
    struct sockaddr_in peer;
    int hasPeer;
    struct sockaddr_in connecting;
    int isConnecting;
    struct sockaddr_in queued;
    int hasQueued;
    struct sockaddr_in rejectedBy;
    int rejected;
    char ackText[16];
    int lastPackNum;
    unsigned int sendNum;
    unsigned long receiveCount;
    struct Endpoint *next;
} Endpoint;

static JavaVM *jvm;
static Endpoint *endpoints;
static pthread_mutex_t listLock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    jvm = vm;
    return JNI_VERSION_1_6;
}

static int sameAddress(const struct sockaddr_in *a, const struct sockaddr_in *b) {
    return a->sin_addr.s_addr == b->sin_addr.s_addr && a->sin_port == b->sin_port;
}

/* The endpoint of this Java object, counted as in use until leave. */
static Endpoint *enter(JNIEnv *env, jobject thiz) {
    Endpoint *e;
    pthread_mutex_lock(&listLock);
    for (e = endpoints; e != NULL; e = e->next) {
        if ((*env)->IsSameObject(env, e->owner, thiz)) {
            pthread_mutex_lock(&e->lock);
            e->users++;
            pthread_mutex_unlock(&e->lock);
            break;
        }
    }
    pthread_mutex_unlock(&listLock);
    return e;
}

static void leave(Endpoint *e) {
    pthread_mutex_lock(&e->lock);
    e->users--;
    pthread_cond_broadcast(&e->cond);
    pthread_mutex_unlock(&e->lock);
}

/* Waits on the endpoint's condition until the deadline; called with e->lock held. 0 on timeout. */
static int waitFor(Endpoint *e, const struct timespec *deadline) {
    return pthread_cond_timedwait(&e->cond, &e->lock, deadline) != ETIMEDOUT;
}

static void deadlineIn(struct timespec *ts, long ms) {
    clock_gettime(CLOCK_MONOTONIC, ts);
    ts->tv_sec += ms / 1000;
    ts->tv_nsec += (ms % 1000) * 1000000L;
    if (ts->tv_nsec >= 1000000000L) {
        ts->tv_sec++;
        ts->tv_nsec -= 1000000000L;
    }
}

static int frame(uint8_t *out, const uint8_t *data, int length, int packNum, int count, int type) {
    int total = length + 7;
    int sum = 0;
    out[0] = 0xA5;
    out[1] = (uint8_t) (total & 0xff);
    out[2] = (uint8_t) ((total >> 8) & 0xff);
    out[3] = (uint8_t) (packNum & 0xff);
    out[4] = (uint8_t) (count & 0xff);
    out[5] = (uint8_t) type;
    memcpy(out + 6, data, (size_t) length);
    for (int i = 0; i < total - 1; i++) {
        sum += out[i];
    }
    out[total - 1] = (uint8_t) sum;
    return total;
}

static int sendText(Endpoint *e, const struct sockaddr_in *to, const char *text) {
    uint8_t out[64];
    int total = frame(out, (const uint8_t *) text, (int) strlen(text), 0, 1, TYPE_PROTOCOL);
    return sendto(e->fd, out, (size_t) total, 0, (const struct sockaddr *) to, sizeof(*to)) < 0 ? -4 : 0;
}

static int isText(const uint8_t *data, int length, const char *text) {
    return length == (int) strlen(text) && memcmp(data, text, (size_t) length) == 0;
}

static void handleFrame(Endpoint *e, JNIEnv *env, const uint8_t *buf, int n, const struct sockaddr_in *from) {
    int sum = 0;
    if (n <= 7 || buf[0] != 0xA5) {
        return;
    }
    int len = buf[1] | (buf[2] << 8);
    int type = buf[5];
    if (len < 7 || len > n || type < 0x01 || type > 0x04) {
        return;
    }
    for (int i = 0; i < len - 1; i++) {
        sum += buf[i];
    }
    if ((uint8_t) sum != buf[len - 1]) {
        return;
    }
    int packNum = buf[3];
    int count = buf[4];
    const uint8_t *data = buf + 6;
    int length = len - 7;

    pthread_mutex_lock(&e->lock);
    int fromPeer = e->hasPeer && sameAddress(from, &e->peer);
    if (fromPeer) {
        e->receiveCount++;
    }
    if (type == TYPE_PROTOCOL) {
        if (isText(data, length, CONNECT)) {
            e->queued = *from;
            e->hasQueued = 1;
        } else if (isText(data, length, CONNECTED)) {
            if (e->isConnecting && sameAddress(from, &e->connecting)) {
                e->lastPackNum = -1;
                e->peer = *from;
                e->hasPeer = 1;
            }
        } else if (length < (int) sizeof(e->ackText) && length > 2 && memcmp(data, REVEIVE_NUM, 2) == 0) {
            if (fromPeer) {
                memcpy(e->ackText, data, (size_t) length);
                e->ackText[length] = 0;
            }
        } else if (isText(data, length, REJECT_RECEIVE)) {
            e->rejectedBy = *from;
            e->rejected = 1;
        }
        pthread_cond_broadcast(&e->cond);
        pthread_mutex_unlock(&e->lock);
        return;
    }
    if (!fromPeer) {
        pthread_mutex_unlock(&e->lock);
        sendText(e, from, REJECT_RECEIVE);
        return;
    }
    /* A frame whose answer was lost comes again: answer it, but hand it on once. */
    int isNew = packNum != e->lastPackNum;
    e->lastPackNum = packNum;
    pthread_mutex_unlock(&e->lock);

    char ack[16];
    snprintf(ack, sizeof(ack), REVEIVE_NUM "%d", packNum);
    sendText(e, from, ack);
    if (isNew) {
        jbyteArray array = (*env)->NewByteArray(env, length);
        if (array == NULL) {
            (*env)->ExceptionClear(env);
            return;
        }
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
        (*env)->CallVoidMethod(env, e->receiver, e->receive, array, (jshort) packNum, (jbyte) type, (jshort) count);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, array);
    }
}

static void *receiveLoop(void *arg) {
    Endpoint *e = arg;
    JNIEnv *env = NULL;
    uint8_t *buf = malloc(FRAME_MAX);
#ifdef __ANDROID__
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, &env, NULL);
#else
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
#endif
    while (buf != NULL) {
        struct epoll_event events[2];
        int ready = epoll_wait(e->epfd, events, 2, -1);
        if (ready < 0 && errno == EINTR) {
            continue;
        }
        if (ready < 0 || e->stopping) {
            break;
        }
        while (1) {
            struct sockaddr_in from;
            socklen_t fromLength = sizeof(from);
            ssize_t n = recvfrom(e->fd, buf, FRAME_MAX, MSG_DONTWAIT, (struct sockaddr *) &from, &fromLength);
            if (n < 0) {
                break;
            }
            if (from.sin_family == AF_INET) {
                handleFrame(e, env, buf, (int) n, &from);
            }
        }
    }
    free(buf);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void init(JNIEnv *env, jobject thiz, jint bufSize, int bufOption, jobject receiver) {
    Endpoint *e = calloc(1, sizeof(Endpoint));
    pthread_condattr_t attr;
    struct epoll_event ev;
    if (e == NULL) {
        return;
    }
    e->fd = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    e->epfd = epoll_create1(EPOLL_CLOEXEC);
    e->stopfd = eventfd(0, EFD_CLOEXEC);
    if (e->fd < 0 || e->epfd < 0 || e->stopfd < 0) {
        perror("reliableUdp init");
        if (e->fd >= 0) close(e->fd);
        if (e->epfd >= 0) close(e->epfd);
        if (e->stopfd >= 0) close(e->stopfd);
        free(e);
        return;
    }
    if (bufSize > 0) {
        setsockopt(e->fd, SOL_SOCKET, bufOption, &bufSize, sizeof(bufSize));
    }
    memset(&ev, 0, sizeof(ev));
    ev.events = EPOLLIN;
    ev.data.fd = e->fd;
    epoll_ctl(e->epfd, EPOLL_CTL_ADD, e->fd, &ev);
    ev.data.fd = e->stopfd;
    epoll_ctl(e->epfd, EPOLL_CTL_ADD, e->stopfd, &ev);

    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&e->cond, &attr);
    pthread_condattr_destroy(&attr);
    pthread_mutex_init(&e->lock, NULL);
    pthread_mutex_init(&e->sendLock, NULL);
    e->lastPackNum = -1;
    e->owner = (*env)->NewWeakGlobalRef(env, thiz);
    e->receiver = (*env)->NewGlobalRef(env, receiver);
    jclass type = (*env)->GetObjectClass(env, receiver);
    e->receive = (*env)->GetMethodID(env, type, "receiveSinglePckString", "([BSBS)V");
    (*env)->DeleteLocalRef(env, type);

    pthread_create(&e->thread, NULL, receiveLoop, e);
    pthread_mutex_lock(&listLock);
    e->next = endpoints;
    endpoints = e;
    pthread_mutex_unlock(&listLock);
}

static int sendPack(Endpoint *e, const uint8_t *out, int total, int packNum) {
    char ack[16];
    struct sockaddr_in to;
    snprintf(ack, sizeof(ack), REVEIVE_NUM "%d", packNum);
    pthread_mutex_lock(&e->lock);
    to = e->peer;
    e->ackText[0] = 0;
    e->rejected = 0;
    for (int i = 0; i < RETRY; i++) {
        struct timespec deadline;
        pthread_mutex_unlock(&e->lock);
        if (sendto(e->fd, out, (size_t) total, 0, (const struct sockaddr *) &to, sizeof(to)) < 0) {
            return -4;
        }
        pthread_mutex_lock(&e->lock);
        deadlineIn(&deadline, ANSWER_MS);
        while (1) {
            if (e->stopping) {
                pthread_mutex_unlock(&e->lock);
                return -5;
            }
            if (strcmp(e->ackText, ack) == 0) {
                pthread_mutex_unlock(&e->lock);
                return 0;
            }
            if (e->rejected && sameAddress(&e->rejectedBy, &to)) {
                pthread_mutex_unlock(&e->lock);
                return -2;
            }
            if (!waitFor(e, &deadline)) {
                break;
            }
        }
    }
    pthread_mutex_unlock(&e->lock);
    return -1;
}

/* Sends data in frames of at most MAX_DATA bytes; empty data sends nothing. */
static int sendMessage(Endpoint *e, int type, const uint8_t *data, int length) {
    uint8_t out[MAX_DATA + 7];
    int result = 0;
    int count = (length + MAX_DATA - 1) / MAX_DATA;
    pthread_mutex_lock(&e->sendLock);
    pthread_mutex_lock(&e->lock);
    int hasPeer = e->hasPeer;
    pthread_mutex_unlock(&e->lock);
    if (!hasPeer) {
        result = -3;
    }
    for (int i = 0; i < count && result == 0; i++) {
        int part = length - i * MAX_DATA < MAX_DATA ? length - i * MAX_DATA : MAX_DATA;
        int packNum = (int) (e->sendNum++ & 0xff);
        int total = frame(out, data + i * MAX_DATA, part, packNum, count, type);
        result = sendPack(e, out, total, packNum);
    }
    pthread_mutex_unlock(&e->sendLock);
    return result;
}

static jint sendData(JNIEnv *env, jobject thiz, jbyte type, jbyteArray data) {
    Endpoint *e = enter(env, thiz);
    if (e == NULL) {
        return -3;
    }
    jsize length = (*env)->GetArrayLength(env, data);
    uint8_t *bytes = malloc(length > 0 ? (size_t) length : 1);
    jint result = -4;
    if (bytes != NULL) {
        (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) bytes);
        result = sendMessage(e, (uint8_t) type, bytes, length);
        free(bytes);
    }
    leave(e);
    return result;
}

/* Sends "heart" (type 1) every timeout ms for as long as the peer answers; returns its error. */
static jint startHeart(JNIEnv *env, jobject thiz, jint timeout) {
    Endpoint *e = enter(env, thiz);
    jint result = -3;
    if (e == NULL) {
        return result;
    }
    while ((result = sendMessage(e, 0x01, (const uint8_t *) "heart", 5)) == 0) {
        struct timespec deadline;
        deadlineIn(&deadline, timeout);
        pthread_mutex_lock(&e->lock);
        while (!e->stopping && waitFor(e, &deadline)) {
        }
        pthread_mutex_unlock(&e->lock);
    }
    leave(e);
    return result;
}

static void release(JNIEnv *env, jobject thiz) {
    Endpoint *e = enter(env, thiz);
    Endpoint **p;
    uint64_t one = 1;
    if (e == NULL) {
        return;
    }
    pthread_mutex_lock(&listLock);
    for (p = &endpoints; *p != NULL; p = &(*p)->next) {
        if (*p == e) {
            *p = e->next;
            break;
        }
    }
    pthread_mutex_unlock(&listLock);

    pthread_mutex_lock(&e->lock);
    e->stopping = 1;
    pthread_cond_broadcast(&e->cond);
    if (write(e->stopfd, &one, sizeof(one)) < 0) {
        perror("reliableUdp release");
    }
    while (e->users > 1) {
        pthread_cond_wait(&e->cond, &e->lock);
    }
    pthread_mutex_unlock(&e->lock);
    if (!pthread_equal(pthread_self(), e->thread)) {
        pthread_join(e->thread, NULL);
    } else {
        pthread_detach(e->thread);
    }
    close(e->fd);
    close(e->epfd);
    close(e->stopfd);
    (*env)->DeleteGlobalRef(env, e->receiver);
    (*env)->DeleteWeakGlobalRef(env, e->owner);
    pthread_cond_destroy(&e->cond);
    pthread_mutex_destroy(&e->lock);
    pthread_mutex_destroy(&e->sendLock);
    free(e);
}

/* com.pridazo.EpollServerImpl */

JNIEXPORT void JNICALL Java_com_pridazo_EpollServerImpl_init(JNIEnv *env, jobject thiz, jint recBufSize, jobject udpreceiver) {
    init(env, thiz, recBufSize, SO_RCVBUF, udpreceiver);
}

/* Binds the port (once) and waits for a "connect"; the newest request becomes the peer. */
JNIEXPORT jint JNICALL Java_com_pridazo_EpollServerImpl_accept(JNIEnv *env, jobject thiz, jint port) {
    Endpoint *e = enter(env, thiz);
    jint result = 0;
    if (e == NULL) {
        return -3;
    }
    pthread_mutex_lock(&e->lock);
    if (!e->bound) {
        struct sockaddr_in address;
        memset(&address, 0, sizeof(address));
        address.sin_family = AF_INET;
        address.sin_addr.s_addr = htonl(INADDR_ANY);
        address.sin_port = htons((uint16_t) port);
        if (bind(e->fd, (struct sockaddr *) &address, sizeof(address)) < 0) {
            perror("reliableUdp accept");
            result = -4;
        } else {
            e->bound = 1;
        }
    }
    while (result == 0 && !e->hasQueued && !e->stopping) {
        pthread_cond_wait(&e->cond, &e->lock);
    }
    if (result == 0 && e->stopping) {
        result = -5;
    }
    if (result == 0) {
        e->hasQueued = 0;
        e->lastPackNum = -1;
        e->peer = e->queued;
        e->hasPeer = 1;
    }
    struct sockaddr_in peer = e->peer;
    pthread_mutex_unlock(&e->lock);
    if (result == 0) {
        sendText(e, &peer, CONNECTED);
    }
    leave(e);
    return result;
}

JNIEXPORT jint JNICALL Java_com_pridazo_EpollServerImpl_startHeart(JNIEnv *env, jobject thiz, jint timeout) {
    return startHeart(env, thiz, timeout);
}

JNIEXPORT void JNICALL Java_com_pridazo_EpollServerImpl_nativeRelease(JNIEnv *env, jobject thiz) {
    release(env, thiz);
}

JNIEXPORT jint JNICALL Java_com_pridazo_EpollServerImpl_sendData(JNIEnv *env, jobject thiz, jbyte type, jbyteArray data) {
    return sendData(env, thiz, type, data);
}

/* com.pridazo.EpollClientImpl */

JNIEXPORT void JNICALL Java_com_pridazo_EpollClientImpl_init(JNIEnv *env, jobject thiz, jint sendBufSize, jobject udpreceiver) {
    init(env, thiz, sendBufSize, SO_SNDBUF, udpreceiver);
}

/* Sends "connect" until "connected" comes back, RETRY times ANSWER_MS at most. */
JNIEXPORT jint JNICALL Java_com_pridazo_EpollClientImpl_connect(JNIEnv *env, jobject thiz, jstring ipaddress, jint port) {
    Endpoint *e = enter(env, thiz);
    struct sockaddr_in address;
    jint result = -1;
    if (e == NULL) {
        return -3;
    }
    const char *ip = (*env)->GetStringUTFChars(env, ipaddress, NULL);
    memset(&address, 0, sizeof(address));
    address.sin_family = AF_INET;
    address.sin_port = htons((uint16_t) port);
    int valid = ip != NULL && inet_pton(AF_INET, ip, &address.sin_addr) == 1;
    if (ip != NULL) {
        (*env)->ReleaseStringUTFChars(env, ipaddress, ip);
    }
    if (!valid) {
        leave(e);
        return -4;
    }
    pthread_mutex_lock(&e->lock);
    e->hasPeer = 0;
    e->connecting = address;
    e->isConnecting = 1;
    for (int i = 0; i < RETRY && result != 0; i++) {
        struct timespec deadline;
        pthread_mutex_unlock(&e->lock);
        if (sendText(e, &address, CONNECT) < 0) {
            pthread_mutex_lock(&e->lock);
            result = -4;
            break;
        }
        pthread_mutex_lock(&e->lock);
        deadlineIn(&deadline, ANSWER_MS);
        while (1) {
            if (e->stopping) {
                result = -5;
                break;
            }
            if (e->hasPeer && sameAddress(&e->peer, &address)) {
                result = 0;
                break;
            }
            if (!waitFor(e, &deadline)) {
                break;
            }
        }
        if (result == -5) {
            break;
        }
    }
    e->isConnecting = 0;
    pthread_mutex_unlock(&e->lock);
    leave(e);
    return result;
}

JNIEXPORT jint JNICALL Java_com_pridazo_EpollClientImpl_startHeart(JNIEnv *env, jobject thiz, jint timeout) {
    return startHeart(env, thiz, timeout);
}

JNIEXPORT void JNICALL Java_com_pridazo_EpollClientImpl_nativeRelease(JNIEnv *env, jobject thiz) {
    release(env, thiz);
}

JNIEXPORT jint JNICALL Java_com_pridazo_EpollClientImpl_sendData(JNIEnv *env, jobject thiz, jbyte type, jbyteArray data) {
    return sendData(env, thiz, type, data);
}
