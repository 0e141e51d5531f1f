/*
 * Decoder stand-in: a plain replacement for the video decoder library "tutorial02" (and, through
 * empty.c, the FFmpeg libraries it linked) that MainFileFreeView loads. It decodes nothing: it
 * reads the stream the camera sends on the file port after a play request, counts the H.264
 * pictures in it (a JPEG is one picture) and paints the bitmap with a plain fill per picture.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static int sock = -1;
static unsigned char buf[65536];
static int len, pos, eof, frames, jpeg;
static int out_width = 1280, out_height = 720;

static int getbyte(void) {
    if (pos >= len) {
        int n;
        if (eof || sock < 0) return -1;
        n = recv(sock, buf, sizeof buf, 0);
        if (n <= 0) { eof = 1; return -1; }
        len = n;
        pos = 0;
    }
    return buf[pos++];
}

/* Type of the next NAL unit (after a 00 00 01 start code), or -1 at the end of the stream. */
static int next_nal(void) {
    int zeros = 0, b;
    while ((b = getbyte()) >= 0) {
        if (b == 0) { zeros++; continue; }
        if (b == 1 && zeros >= 2) {
            b = getbyte();
            return b < 0 ? -1 : (b & 0x1f);
        }
        zeros = 0;
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_evbelix_MainFileFreeView_naInit(JNIEnv *env, jclass cls, jstring a,
        jstring b, jstring c, jint d) {
    jclass proto = (*env)->FindClass(env, "com/evbelix/MainProtocol");
    jstring jhost = (*env)->GetStaticObjectField(env, proto,
            (*env)->GetStaticFieldID(env, proto, "SERVERIP", "Ljava/lang/String;"));
    jint port = (*env)->GetStaticIntField(env, proto, (*env)->GetStaticFieldID(env, proto, "FILEDOWNPORT", "I"));
    const char *host = (*env)->GetStringUTFChars(env, jhost, NULL);
    char service[16];
    struct addrinfo hints, *res;
    int ret = -1;

    snprintf(service, sizeof service, "%d", port);
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, service, &hints, &res) == 0) {
        int s = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
        if (s >= 0 && connect(s, res->ai_addr, res->ai_addrlen) == 0) {
            sock = s;
            len = pos = eof = frames = 0;
            jpeg = -1;
            ret = 0;
        } else if (s >= 0) {
            close(s);
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_evbelix_MainFileFreeView_naGetVideoRes(JNIEnv *env, jclass cls) {
    jint size[2] = {1280, 720};
    jintArray res = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, res, 0, 2, size);
    return res;
}

JNIEXPORT jint JNICALL Java_com_evbelix_MainFileFreeView_naSetup(JNIEnv *env, jclass cls, jint width, jint height) {
    out_width = width;
    out_height = height;
    return 0;
}

/* Paints the next picture, or returns -1 when the stream has ended. */
JNIEXPORT jint JNICALL Java_com_evbelix_MainFileFreeView_renderFrame(JNIEnv *env, jclass cls, jobject bitmap) {
    int type, shade;
    if (jpeg < 0) {
        int first = getbyte();
        if (first < 0) return -1;
        jpeg = first == 0xFF;
    }
    if (jpeg) {
        if (frames > 0) return -1;
        while (getbyte() >= 0) {
        }
    } else {
        do {
            type = next_nal();
            if (type < 0) return -1;
        } while (type != 1 && type != 5);
    }
    frames++;
    shade = 64 + (frames * 8) % 128;
    (*env)->CallVoidMethod(env, bitmap,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V"),
            (jint) (0xFF000000u | shade << 16 | shade << 8 | 0xC0));
    return 0;
}

JNIEXPORT void JNICALL Java_com_evbelix_MainFileFreeView_naStop(JNIEnv *env, jclass cls) {
    if (sock >= 0) {
        close(sock);
        sock = -1;
    }
}
