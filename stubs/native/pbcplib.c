/*
 * Stand-in for pbcplib (pdcplib.dll), the serial port library of commport.CommPort.
 *
 * Linux JNI library libpbcplib.so. The port name is opened as a device or file path as it is
 * ("com2:" is the file com2: in the working folder, e.g. a link to one end of a socat pty pair).
 * The handle is the file descriptor. A tty is put into raw mode at open; setParameters takes a
 * Windows mode string, "9600,n,8,1" or "baud=9600 parity=n data=8 stop=1", and sets it on a tty
 * (a plain file has nothing to set). readBytes blocks until count bytes came and returns fewer
 * only at end of file or on an error.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <termios.h>
#include <unistd.h>

static speed_t toSpeed(int baud)
{
	switch (baud) {
	case 110: return B110;
	case 300: return B300;
	case 600: return B600;
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	}
	return 0;
}

JNIEXPORT jlong JNICALL Java_commport_CommPort_pdcp_1open(JNIEnv *env, jclass cls, jstring portName)
{
	const char *name = (*env)->GetStringUTFChars(env, portName, NULL);
	int fd = open(name, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, portName, name);
	if (fd >= 0 && isatty(fd)) {
		struct termios t;
		tcgetattr(fd, &t);
		cfmakeraw(&t);
		t.c_cflag |= CLOCAL | CREAD;
		t.c_cc[VMIN] = 1;
		t.c_cc[VTIME] = 0;
		tcsetattr(fd, TCSANOW, &t);
	}
	return fd;
}

JNIEXPORT jboolean JNICALL Java_commport_CommPort_pdcp_1close(JNIEnv *env, jclass cls, jlong handle)
{
	return close((int) handle) == 0;
}

JNIEXPORT jboolean JNICALL Java_commport_CommPort_pdcp_1setParameters(JNIEnv *env, jclass cls, jlong handle, jstring parameterString)
{
	struct termios t;
	char buf[256], *token, *value;
	int position = 0;
	jboolean ok = JNI_TRUE;

	if (!isatty((int) handle))
		return fcntl((int) handle, F_GETFD) >= 0;
	if (tcgetattr((int) handle, &t) != 0)
		return JNI_FALSE;

	const char *params = (*env)->GetStringUTFChars(env, parameterString, NULL);
	strncpy(buf, params, sizeof(buf) - 1);
	buf[sizeof(buf) - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, parameterString, params);

	for (token = strtok(buf, ", "); token != NULL; token = strtok(NULL, ", "), position++) {
		int key = position;
		value = strchr(token, '=');
		if (value != NULL) {
			*value++ = 0;
			key = !strcasecmp(token, "baud") ? 0 : !strcasecmp(token, "parity") ? 1
				: !strcasecmp(token, "data") ? 2 : !strcasecmp(token, "stop") ? 3 : -1;
		} else {
			value = token;
		}
		if (key == 0) {
			speed_t speed = toSpeed(atoi(value));
			if (speed == 0)
				ok = JNI_FALSE;
			else {
				cfsetispeed(&t, speed);
				cfsetospeed(&t, speed);
			}
		} else if (key == 1) {
			t.c_cflag &= ~(PARENB | PARODD);
			if (*value == 'e' || *value == 'E')
				t.c_cflag |= PARENB;
			else if (*value == 'o' || *value == 'O')
				t.c_cflag |= PARENB | PARODD;
			else if (*value != 'n' && *value != 'N')
				ok = JNI_FALSE;
		} else if (key == 2) {
			int bits = atoi(value);
			t.c_cflag &= ~CSIZE;
			t.c_cflag |= bits == 5 ? CS5 : bits == 6 ? CS6 : bits == 7 ? CS7 : CS8;
			if (bits < 5 || bits > 8)
				ok = JNI_FALSE;
		} else if (key == 3) {
			if (atoi(value) == 2)
				t.c_cflag |= CSTOPB;
			else
				t.c_cflag &= ~CSTOPB;
		} else {
			ok = JNI_FALSE;
		}
	}
	return ok && tcsetattr((int) handle, TCSANOW, &t) == 0;
}

JNIEXPORT jbyteArray JNICALL Java_commport_CommPort_pdcp_1readBytes(JNIEnv *env, jclass cls, jlong handle, jint count)
{
	char *buf = malloc(count > 0 ? count : 1);
	int done = 0;
	while (done < count) {
		ssize_t n = read((int) handle, buf + done, count - done);
		if (n <= 0)
			break;
		done += n;
	}
	jbyteArray result = (*env)->NewByteArray(env, done);
	(*env)->SetByteArrayRegion(env, result, 0, done, (jbyte *) buf);
	free(buf);
	return result;
}

JNIEXPORT jboolean JNICALL Java_commport_CommPort_pdcp_1writeBytes(JNIEnv *env, jclass cls, jlong handle, jbyteArray bytes)
{
	jsize length = (*env)->GetArrayLength(env, bytes);
	jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
	jsize done = 0;
	while (done < length) {
		ssize_t n = write((int) handle, data + done, length - done);
		if (n <= 0)
			break;
		done += n;
	}
	(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	if (isatty((int) handle))
		tcdrain((int) handle);
	return done == length;
}
