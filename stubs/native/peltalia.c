/*
 * Stand-in for peltalia (peltalia.dll), the Simple MAPI mail library of peltalia.PeltaLia.
 *
 * Linux JNI library libpeltalia.so, version 2 (several recipients in one call). Instead of handing
 * the mail to a mail client it appends it (recipients, subject, attachments, text) to peltalia.log
 * in the folder named by the environment variable STANDIN_LOG_DIR (default: TMPDIR, else /tmp).
 * Returns the MAPI codes: 0 success, 11 MAPI_E_ATTACHMENT_NOT_FOUND when an attachment is no
 * readable file (nothing is logged then), 2 MAPI_E_FAILURE when the log cannot be written.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

static void putString(JNIEnv *env, FILE *f, const char *label, jstring s)
{
	const char *chars = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
	fprintf(f, "%s%s\n", label, chars == NULL ? "" : chars);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

static int sendMail(JNIEnv *env, jobjectArray recipients, jstring recipient, jstring subject, jstring text, jobjectArray attachments)
{
	char path[4096];
	const char *dir = getenv("STANDIN_LOG_DIR");
	jsize i, count = attachments == NULL ? 0 : (*env)->GetArrayLength(env, attachments);

	for (i = 0; i < count; i++) {
		jstring a = (*env)->GetObjectArrayElement(env, attachments, i);
		const char *name = (*env)->GetStringUTFChars(env, a, NULL);
		int missing = access(name, R_OK) != 0;
		(*env)->ReleaseStringUTFChars(env, a, name);
		if (missing)
			return 11;
	}
	if (dir == NULL)
		dir = getenv("TMPDIR") != NULL ? getenv("TMPDIR") : "/tmp";
	snprintf(path, sizeof(path), "%s/peltalia.log", dir);
	FILE *f = fopen(path, "a");
	if (f == NULL)
		return 2;
	fprintf(f, "=== MAPISendMail\n");
	if (recipients != NULL) {
		for (i = 0; i < (*env)->GetArrayLength(env, recipients); i++)
			putString(env, f, "To: ", (*env)->GetObjectArrayElement(env, recipients, i));
	} else if (recipient != NULL) {
		putString(env, f, "To: ", recipient);
	}
	putString(env, f, "Subject: ", subject);
	for (i = 0; i < count; i++)
		putString(env, f, "Attachment: ", (*env)->GetObjectArrayElement(env, attachments, i));
	putString(env, f, "Text:\n", text);
	return fclose(f) == 0 ? 0 : 2;
}

JNIEXPORT jint JNICALL Java_peltalia_PeltaLia_sendMailNative__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2_3Ljava_lang_String_2
  (JNIEnv *env, jclass cls, jstring recipient, jstring subject, jstring text, jobjectArray attachments)
{
	return sendMail(env, NULL, recipient, subject, text, attachments);
}

JNIEXPORT jint JNICALL Java_peltalia_PeltaLia_sendMailNative___3Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2_3Ljava_lang_String_2
  (JNIEnv *env, jclass cls, jobjectArray recipients, jstring subject, jstring text, jobjectArray attachments)
{
	return sendMail(env, recipients, NULL, subject, text, attachments);
}

JNIEXPORT jint JNICALL Java_peltalia_PeltaLia_getVersionNative(JNIEnv *env, jclass cls)
{
	return 2;
}
