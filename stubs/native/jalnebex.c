/*
 * Stand-in for jalnebex (jalnebex.dll), the TWAIN scanner library of jalnebex.JalneBex.
 *
 * Linux JNI library libjalnebex.so. It offers one source, "Stand-in Scanner". Scanning copies the
 * JPEG file named by the environment variable STANDIN_SCAN_IMAGE to a new file in TMPDIR (else
 * /tmp) and returns that file's path without extension, as the DLL did. Error codes: 0 none,
 * 1 the picture is not 24 bit (a JPEG with other than 3 colour components), 2 no picture
 * (unknown source, STANDIN_SCAN_IMAGE unset or no readable JPEG file, or the copy failed).
 * The JPEG quality is only kept; the picture is copied as it is.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define SOURCE_NAME "Stand-in Scanner"

static int errorCode;
static int imageQuality = 75;

JNIEXPORT jstring JNICALL Java_jalnebex_JalneBex_getDefaultSource(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, SOURCE_NAME);
}

JNIEXPORT jobject JNICALL Java_jalnebex_JalneBex_getTwainSources(JNIEnv *env, jclass cls)
{
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
	(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"),
		(*env)->NewStringUTF(env, SOURCE_NAME));
	return list;
}

/* number of colour components in the JPEG's frame header, -1 if data is no JPEG */
static int jpegComponents(const unsigned char *data, long size)
{
	long pos = 2;
	if (size < 4 || data[0] != 0xFF || data[1] != 0xD8)
		return -1;
	while (pos + 9 < size && data[pos] == 0xFF) {
		int marker = data[pos + 1];
		if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
			return data[pos + 9];
		pos += 2 + (data[pos + 2] << 8 | data[pos + 3]);
	}
	return -1;
}

JNIEXPORT jstring JNICALL Java_jalnebex_JalneBex_getImageFrom(JNIEnv *env, jclass cls, jstring wTitle, jstring sourceName)
{
	char path[4096];
	const char *image = getenv("STANDIN_SCAN_IMAGE");
	const char *source = sourceName == NULL ? NULL : (*env)->GetStringUTFChars(env, sourceName, NULL);
	int known = source != NULL && strcmp(source, SOURCE_NAME) == 0;
	FILE *in;

	if (source != NULL)
		(*env)->ReleaseStringUTFChars(env, sourceName, source);
	errorCode = 2;
	if (!known || image == NULL || (in = fopen(image, "rb")) == NULL)
		return NULL;
	struct stat st;
	long size = fstat(fileno(in), &st) == 0 && S_ISREG(st.st_mode) ? st.st_size : 0;
	unsigned char *data = malloc(size > 0 ? size : 1);
	size = fread(data, 1, size, in);
	fclose(in);

	int components = jpegComponents(data, size);
	jstring result = NULL;
	if (components == 3) {
		snprintf(path, sizeof(path), "%s/jalnebexXXXXXX", getenv("TMPDIR") != NULL ? getenv("TMPDIR") : "/tmp");
		int fd = mkstemp(path);
		if (fd >= 0) {
			int written = write(fd, data, size) == size;
			if (close(fd) == 0 && written) {
				errorCode = 0;
				result = (*env)->NewStringUTF(env, path);
			} else {
				unlink(path);
			}
		}
	} else if (components > 0) {
		errorCode = 1;
	}
	free(data);
	return result;
}

JNIEXPORT void JNICALL Java_jalnebex_JalneBex_setImageQuality(JNIEnv *env, jclass cls, jint quality)
{
	imageQuality = quality;
}

JNIEXPORT jint JNICALL Java_jalnebex_JalneBex_getImageQuality(JNIEnv *env, jclass cls)
{
	return imageQuality;
}

JNIEXPORT jint JNICALL Java_jalnebex_JalneBex_getErrorCode(JNIEnv *env, jclass cls)
{
	return errorCode;
}
