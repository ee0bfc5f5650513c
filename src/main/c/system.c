/*
 * libsystem.so: the native helpers behind com.green.booster.System (JNI).
 * exec runs a shell command, sendfd passes a descriptor over a Unix-domain
 * socket (SCM_RIGHTS), getABI names the ABI this library was built for and
 * jniclose closes a descriptor.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <sys/wait.h>

/* Exit status of the command run by /bin/sh, or -1 if it could not run or did not exit normally. */
JNIEXPORT jint JNICALL Java_com_green_booster_System_exec(JNIEnv *env, jclass cls, jstring cmd)
{
    if (cmd == NULL)
        return -1;
    const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
    if (c == NULL)
        return -1;
    int status = system(c);
    (*env)->ReleaseStringUTFChars(env, cmd, c);
    if (status == -1 || !WIFEXITED(status))
        return -1;
    return WEXITSTATUS(status);
}

/* Connects to the Unix socket at path and sends sock_fd with one dummy byte. 0 on success, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_green_booster_System_sendfd(JNIEnv *env, jclass cls, jint sock_fd, jstring path)
{
    struct sockaddr_un addr;
    if (path == NULL)
        return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return -1;
    memset(&addr, 0, sizeof addr);
    addr.sun_family = AF_UNIX;
    size_t len = strlen(p);
    if (len >= sizeof addr.sun_path) {
        (*env)->ReleaseStringUTFChars(env, path, p);
        return -1;
    }
    memcpy(addr.sun_path, p, len);
    (*env)->ReleaseStringUTFChars(env, path, p);

    int s = socket(AF_UNIX, SOCK_STREAM, 0);
    if (s < 0)
        return -1;
    if (connect(s, (struct sockaddr *) &addr, sizeof addr) < 0) {
        close(s);
        return -1;
    }

    char byte = 0;
    struct iovec iov = { &byte, 1 };
    union { struct cmsghdr h; char buf[CMSG_SPACE(sizeof(int))]; } ctl;
    memset(&ctl, 0, sizeof ctl);
    struct msghdr msg;
    memset(&msg, 0, sizeof msg);
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = ctl.buf;
    msg.msg_controllen = sizeof ctl.buf;
    struct cmsghdr *cm = CMSG_FIRSTHDR(&msg);
    cm->cmsg_level = SOL_SOCKET;
    cm->cmsg_type = SCM_RIGHTS;
    cm->cmsg_len = CMSG_LEN(sizeof(int));
    int fd = sock_fd;
    memcpy(CMSG_DATA(cm), &fd, sizeof fd);

    ssize_t n = sendmsg(s, &msg, MSG_NOSIGNAL);
    close(s);
    return n == 1 ? 0 : -1;
}

/* The ABI name, Android style, from the compiler's target macros. */
JNIEXPORT jstring JNICALL Java_com_green_booster_System_getABI(JNIEnv *env, jclass cls)
{
#if defined(__aarch64__)
    const char *abi = "arm64-v8a";
#elif defined(__arm__)
    const char *abi = "armeabi-v7a";
#elif defined(__x86_64__)
    const char *abi = "x86_64";
#elif defined(__i386__)
    const char *abi = "x86";
#else
    const char *abi = "unknown";
#endif
    return (*env)->NewStringUTF(env, abi);
}

JNIEXPORT void JNICALL Java_com_green_booster_System_jniclose(JNIEnv *env, jclass cls, jint sock_fd)
{
    close(sock_fd);
}
