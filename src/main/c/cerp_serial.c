/*
 * libcerp_serial: the JNI side of com.pelnobex.cerp.NativeSerialPort. Serial ports in raw termios
 * mode; every call returns a count or fd, or a negated errno.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <termios.h>
#include <unistd.h>

/* How long nativeRead waits for data before it returns 0, so the reader loop sees `running`. */
#define READ_WAIT_MS 100

static int baud_speed(jint baud, speed_t *speed) {
  switch (baud) {
    case 50: *speed = B50; return 1;
    case 75: *speed = B75; return 1;
    case 110: *speed = B110; return 1;
    case 134: *speed = B134; return 1;
    case 150: *speed = B150; return 1;
    case 200: *speed = B200; return 1;
    case 300: *speed = B300; return 1;
    case 600: *speed = B600; return 1;
    case 1200: *speed = B1200; return 1;
    case 1800: *speed = B1800; return 1;
    case 2400: *speed = B2400; return 1;
    case 4800: *speed = B4800; return 1;
    case 9600: *speed = B9600; return 1;
    case 19200: *speed = B19200; return 1;
    case 38400: *speed = B38400; return 1;
    case 57600: *speed = B57600; return 1;
    case 115200: *speed = B115200; return 1;
    case 230400: *speed = B230400; return 1;
    case 460800: *speed = B460800; return 1;
    case 500000: *speed = B500000; return 1;
    case 576000: *speed = B576000; return 1;
    case 921600: *speed = B921600; return 1;
    case 1000000: *speed = B1000000; return 1;
    case 1152000: *speed = B1152000; return 1;
    case 1500000: *speed = B1500000; return 1;
    case 2000000: *speed = B2000000; return 1;
    case 2500000: *speed = B2500000; return 1;
    case 3000000: *speed = B3000000; return 1;
    case 3500000: *speed = B3500000; return 1;
    case 4000000: *speed = B4000000; return 1;
    default: return 0;
  }
}

/* dataBits 5..8 (others give 8); parity 0 none, 1 odd, 2 even; stopBits 2 or else 1. */
JNIEXPORT jint JNICALL Java_com_pelnobex_cerp_NativeSerialPort_nativeOpen(
    JNIEnv *env, jclass cls, jstring path, jint baudRate, jint dataBits, jint parity, jint stopBits) {
  speed_t speed;
  if (!baud_speed(baudRate, &speed)) return -EINVAL;
  const char *p = (*env)->GetStringUTFChars(env, path, NULL);
  if (p == NULL) return -ENOMEM;
  /* O_NONBLOCK only so the open does not wait for carrier; reads wait in poll below. */
  int fd = open(p, O_RDWR | O_NOCTTY | O_NONBLOCK);
  int err = errno;
  (*env)->ReleaseStringUTFChars(env, path, p);
  if (fd < 0) return -err;
  struct termios t;
  if (fcntl(fd, F_SETFL, 0) < 0 || tcgetattr(fd, &t) < 0) goto fail;
  cfmakeraw(&t);
  cfsetispeed(&t, speed);
  cfsetospeed(&t, speed);
  t.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS);
  t.c_cflag |= CLOCAL | CREAD;
  switch (dataBits) {
    case 5: t.c_cflag |= CS5; break;
    case 6: t.c_cflag |= CS6; break;
    case 7: t.c_cflag |= CS7; break;
    default: t.c_cflag |= CS8; break;
  }
  if (parity == 1) t.c_cflag |= PARENB | PARODD;
  else if (parity == 2) t.c_cflag |= PARENB;
  if (stopBits == 2) t.c_cflag |= CSTOPB;
  t.c_cc[VMIN] = 0;
  t.c_cc[VTIME] = 0;
  if (tcsetattr(fd, TCSANOW, &t) < 0) goto fail;
  tcflush(fd, TCIOFLUSH);
  return fd;
fail:
  err = errno;
  close(fd);
  return -err;
}

JNIEXPORT jint JNICALL Java_com_pelnobex_cerp_NativeSerialPort_nativeRead(
    JNIEnv *env, jclass cls, jint fd, jbyteArray buffer) {
  struct pollfd pfd = { .fd = fd, .events = POLLIN };
  int ready = poll(&pfd, 1, READ_WAIT_MS);
  if (ready == 0 || (ready < 0 && errno == EINTR)) return 0;
  if (ready < 0) return -errno;
  if (pfd.revents & POLLNVAL) return -EBADF;
  jsize len = (*env)->GetArrayLength(env, buffer);
  jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
  if (b == NULL) return -ENOMEM;
  ssize_t n = read(fd, b, (size_t) len);
  int err = errno;
  (*env)->ReleaseByteArrayElements(env, buffer, b, n > 0 ? 0 : JNI_ABORT);
  if (n < 0) return err == EAGAIN || err == EINTR ? 0 : -err;
  /* A hung-up line reads as end of file at once: report it as EIO rather than "nothing yet". */
  if (n == 0 && (pfd.revents & (POLLHUP | POLLERR))) return -EIO;
  return (jint) n;
}

JNIEXPORT jint JNICALL Java_com_pelnobex_cerp_NativeSerialPort_nativeWrite(
    JNIEnv *env, jclass cls, jint fd, jbyteArray data) {
  jsize len = (*env)->GetArrayLength(env, data);
  jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
  if (b == NULL) return -ENOMEM;
  jsize done = 0;
  int err = 0;
  while (done < len) {
    ssize_t n = write(fd, b + done, (size_t) (len - done));
    if (n < 0) {
      if (errno == EINTR) continue;
      err = errno;
      break;
    }
    done += (jsize) n;
  }
  (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
  if (err != 0 && done == 0) return -err;
  return done;
}

JNIEXPORT void JNICALL Java_com_pelnobex_cerp_NativeSerialPort_nativeClose(JNIEnv *env, jclass cls, jint fd) {
  close(fd);
}
