/*
 * Stand-in for officeif (officeif.dll), the Word, Excel and Outlook automation of melrizo.OfficeInterface.
 *
 * Linux JNI library libofficeif.so. Instead of driving Office it writes every call it accepts, one
 * line each, to officeif.log in the folder named by the environment variable STANDIN_LOG_DIR
 * (default: TMPDIR, else /tmp): "<handle> open|field|print|close|create|to|subject|attach ...".
 * Handles are "word-N", "excel-N" and "mail-N"; a closed or unknown handle is refused (false, or
 * error 6 for attach). Open refuses an unreadable file with "ERROR_ERROR"; attach returns 0, 2
 * when the file is missing, 5 when the log cannot be written. Strings come from Java with umlauts
 * written as "..a", "..O", "..s"; they are logged as UTF-8.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_HANDLES 1000

static char kinds[MAX_HANDLES];  /* 'w', 'e', 'm' for an open handle, 0 otherwise */
static int handleCount;
static const char *kindNames[] = { "word", "excel", "mail" };

static const char *kindName(char kind)
{
	return kind == 'w' ? kindNames[0] : kind == 'e' ? kindNames[1] : kindNames[2];
}

/* Java string -> malloc'd UTF-8 with "..a" etc. turned back into umlauts */
static char *decode(JNIEnv *env, jstring s)
{
	const char *in = (*env)->GetStringUTFChars(env, s, NULL);
	char *out = malloc(strlen(in) + 1), *o = out;
	const char *p;
	for (p = in; *p; p++) {
		const char *u = NULL;
		if (p[0] == '.' && p[1] == '.' && p[2]) {
			switch (p[2]) {
			case 'a': u = "\xc3\xa4"; break;
			case 'A': u = "\xc3\x84"; break;
			case 'o': u = "\xc3\xb6"; break;
			case 'O': u = "\xc3\x96"; break;
			case 'u': u = "\xc3\xbc"; break;
			case 'U': u = "\xc3\x9c"; break;
			case 's': u = "\xc3\x9f"; break;
			}
		}
		if (u != NULL) {
			*o++ = u[0];
			*o++ = u[1];
			p += 2;
		} else {
			*o++ = *p;
		}
	}
	*o = 0;
	(*env)->ReleaseStringUTFChars(env, s, in);
	return out;
}

/* appends "<kind>-<n> <action> <text>" to the log; line breaks in text are written as \n */
static jboolean logCall(int n, const char *action, const char *text)
{
	char path[4096];
	const char *dir = getenv("STANDIN_LOG_DIR");
	if (dir == NULL)
		dir = getenv("TMPDIR") != NULL ? getenv("TMPDIR") : "/tmp";
	snprintf(path, sizeof(path), "%s/officeif.log", dir);
	FILE *f = fopen(path, "a");
	if (f == NULL)
		return JNI_FALSE;
	fprintf(f, "%s-%d %s", kindName(kinds[n]), n, action);
	if (text != NULL) {
		fputc(' ', f);
		for (; *text; text++) {
			if (*text == '\n')
				fputs("\\n", f);
			else if (*text != '\r')
				fputc(*text, f);
		}
	}
	fputc('\n', f);
	return fclose(f) == 0;
}

/* handle string -> number of an open handle of that kind, or -1 */
static int lookup(JNIEnv *env, jstring handle, char kind)
{
	char name[16];
	int n = -1;
	if (handle == NULL)
		return -1;
	const char *h = (*env)->GetStringUTFChars(env, handle, NULL);
	snprintf(name, sizeof(name), "%s-%%d", kindName(kind));
	if (sscanf(h, name, &n) != 1 || n < 0 || n >= handleCount || kinds[n] != kind)
		n = -1;
	(*env)->ReleaseStringUTFChars(env, handle, h);
	return n;
}

static jstring openHandle(JNIEnv *env, char kind, jstring file)
{
	char handle[32];
	char *path = file == NULL ? NULL : decode(env, file);
	if ((path != NULL && access(path, R_OK) != 0) || handleCount >= MAX_HANDLES) {
		free(path);
		return (*env)->NewStringUTF(env, "ERROR_ERROR");
	}
	int n = handleCount++;
	kinds[n] = kind;
	jboolean logged = logCall(n, path != NULL ? "open" : "create", path);
	free(path);
	if (!logged) {
		kinds[n] = 0;
		return (*env)->NewStringUTF(env, "ERROR_ERROR");
	}
	snprintf(handle, sizeof(handle), "%s-%d", kindName(kind), n);
	return (*env)->NewStringUTF(env, handle);
}

static jboolean call(JNIEnv *env, jstring handle, char kind, const char *action, jstring field, jstring content)
{
	int n = lookup(env, handle, kind);
	if (n < 0)
		return JNI_FALSE;
	char *f = field == NULL ? NULL : decode(env, field);
	char *c = content == NULL ? NULL : decode(env, content);
	char *text = NULL;
	if (f != NULL && c != NULL) {
		text = malloc(strlen(f) + strlen(c) + 4);
		sprintf(text, "%s = %s", f, c);
	}
	jboolean ok = logCall(n, action, text != NULL ? text : f);
	free(f);
	free(c);
	free(text);
	return ok;
}

static jboolean closeHandle(JNIEnv *env, jstring handle, char kind, const char *action)
{
	int n = lookup(env, handle, kind);
	if (n < 0)
		return JNI_FALSE;
	jboolean ok = logCall(n, action, NULL);
	kinds[n] = 0;
	return ok;
}

JNIEXPORT jstring JNICALL Java_melrizo_OfficeInterface_openWordDocumentCpp(JNIEnv *env, jclass cls, jstring file)
{
	return openHandle(env, 'w', file);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_setWordDocumentFieldCpp(JNIEnv *env, jclass cls, jstring handle, jstring field, jstring content)
{
	return call(env, handle, 'w', "field", field, content);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_printWordDocumentCpp(JNIEnv *env, jclass cls, jstring handle)
{
	return call(env, handle, 'w', "print", NULL, NULL);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_closeWordDocumentCpp(JNIEnv *env, jclass cls, jstring handle, jint closeWord)
{
	return closeHandle(env, handle, 'w', closeWord ? "close quit" : "close");
}

JNIEXPORT jstring JNICALL Java_melrizo_OfficeInterface_openExcelDocumentCpp(JNIEnv *env, jclass cls, jstring file)
{
	return openHandle(env, 'e', file);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_setExcelDocumentFieldCpp(JNIEnv *env, jclass cls, jstring handle, jstring field, jstring content)
{
	return call(env, handle, 'e', "field", field, content);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_printExcelDocumentCpp(JNIEnv *env, jclass cls, jstring handle)
{
	return call(env, handle, 'e', "print", NULL, NULL);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_closeExcelDocumentCpp(JNIEnv *env, jclass cls, jstring handle)
{
	return closeHandle(env, handle, 'e', "close");
}

JNIEXPORT jstring JNICALL Java_melrizo_OfficeInterface_createBlankEmailCpp(JNIEnv *env, jclass cls)
{
	return openHandle(env, 'm', NULL);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_setAdressCpp(JNIEnv *env, jclass cls, jstring handle, jstring adress)
{
	return call(env, handle, 'm', "to", adress, NULL);
}

JNIEXPORT jboolean JNICALL Java_melrizo_OfficeInterface_setSubjectCpp(JNIEnv *env, jclass cls, jstring handle, jstring subject)
{
	return call(env, handle, 'm', "subject", subject, NULL);
}

JNIEXPORT jint JNICALL Java_melrizo_OfficeInterface_attachFileToEmailCpp(JNIEnv *env, jclass cls, jstring handle, jstring attachmentAdress)
{
	if (lookup(env, handle, 'm') < 0)
		return 6;
	char *path = decode(env, attachmentAdress);
	int missing = access(path, R_OK) != 0;
	free(path);
	if (missing)
		return 2;
	return call(env, handle, 'm', "attach", attachmentAdress, NULL) ? 0 : 5;
}
