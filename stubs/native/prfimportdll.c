/*
 * Stand-in for prfimportdll (prfimportdll.dll), the 4GL mask parser of zenderen.misc.MaskImporter.
 *
 * Linux JNI library libprfimportdll.so. externalParser reads a 4GL form (.per) and appends to the
 * StringBuffer what MaskImporter.doImport reads (JGInputStream tokens; a string is "<length> <bytes>"):
 *   number of records, screen width and height,
 *   per screen line its texts (2, text, x, y) and fields (1, name, x, y, width, noEntry, combo,
 *   button, required, upshift, downshift, autonext, password, lines, hot key, picture,
 *   include pairs, field keys), then 0 for the line end,
 *   the screen records (name, dim, members) and the keys (name, text).
 * It reads: SCREEN { ... } with texts (split at two or more blanks) and [tag] or [tag1|tag2]
 * brackets, a tag repeated on later lines being one field with that many lines; ATTRIBUTES
 * "tag = [table.]column, attribute, ...;" with NOENTRY, REQUIRED, UPSHIFT, DOWNSHIFT, AUTONEXT,
 * INVISIBLE (password), PICTURE = "...", INCLUDE = (a, b TO c), WIDGET = "COMBO" or "BUTTON",
 * CONFIG = "<key> ..." (the button's key) and KEY <key> = "..." (a key of the field), others
 * skipped; INSTRUCTIONS "SCREEN RECORD name[dim] (table.column, ..., table.*)"; KEYS "key = "text"".
 * Comments are # and -- lines and { } outside the screen. The file's bytes are passed as they are
 * (one char each, as the DLL did with the Windows code page). On an error it returns false and the
 * message in the StringBuffer.
 */
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define MAX 500
#define MAX_VALUES 40

typedef struct {
	char *tag, *name, *table, *hotKey, *picture;
	int x, y, width, lines, defined;
	int noEntry, combo, button, required, upshift, downshift, autonext, password;
	int includes, keys;
	char *include[2 * MAX_VALUES], *key[MAX_VALUES];
} Field;

static Field *fields;
static int fieldCount;
static int items[4 * MAX][3];  /* kind (0 line end, 1 field, 2 text), field index or text x, text y */
static char *itemText[4 * MAX];
static int itemCount;
static char *recordName[MAX], *recordMember[MAX][MAX];
static int recordDim[MAX], recordMembers[MAX], recordCount;
static char *keyName[MAX], *keyText[MAX];
static int keyCount;
static char *out, error[512];
static size_t outLength, outSize;

static void put(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	int n = vsnprintf(NULL, 0, format, args);
	va_end(args);
	if (outLength + n + 1 > outSize) {
		outSize = (outLength + n + 1) * 2;
		out = realloc(out, outSize);
	}
	va_start(args, format);
	vsnprintf(out + outLength, n + 1, format, args);
	va_end(args);
	outLength += n;
}

static void putString(const char *s)
{
	put("%d %s\n", (int) strlen(s == NULL ? "" : s), s == NULL ? "" : s);
}

/* next token of the sections after the screen: word, "string" (without quotes) or one character */
static const char *next(const char **p, char *token, int *quoted)
{
	const char *s = *p;
	*quoted = 0;
	for (;;) {
		while (isspace((unsigned char) *s))
			s++;
		if (*s == '#' || (s[0] == '-' && s[1] == '-'))
			s += strcspn(s, "\n");
		else if (*s == '{')
			s += *(s + strcspn(s, "}")) ? strcspn(s, "}") + 1 : strlen(s);
		else
			break;
	}
	if (*s == 0)
		return NULL;
	int n = 0;
	if (*s == '"') {
		for (s++; *s && *s != '"' && n < 255; s++)
			token[n++] = *s;
		if (*s == '"')
			s++;
		*quoted = 1;
	} else if (isalnum((unsigned char) *s) || *s == '_' || *s == '-') {
		do
			token[n++] = *s++;
		while ((isalnum((unsigned char) *s) || strchr("_.*", *s)) && *s && n < 255);
	} else {
		token[n++] = *s++;
	}
	token[n] = 0;
	*p = s;
	return token;
}

static void set(char **target, const char *value)
{
	free(*target);
	*target = strdup(value);
}

static int findField(const char *tag)
{
	int i;
	for (i = 0; i < fieldCount; i++)
		if (strcasecmp(fields[i].tag, tag) == 0)
			return i;
	return -1;
}

static void addText(const char *line, int from, int to, int y)
{
	while (from < to && line[from] == ' ')
		from++;
	while (to > from && line[to - 1] == ' ')
		to--;
	if (from < to && itemCount < 4 * MAX) {
		itemText[itemCount] = strndup(line + from, to - from);
		items[itemCount][0] = 2;
		items[itemCount][1] = from;
		items[itemCount++][2] = y;
	}
}

/* screen lines from s up to the line with '}'; returns the end or NULL on an error */
static const char *parseScreen(const char *s, int *width, int *height)
{
	int y = 0;
	for (; *s && *s != '}'; y++) {
		int length = strcspn(s, "\r\n}"), x, textStart = 0;
		const char *line = s;
		for (x = 0; x < length; x++) {
			if (line[x] == ' ' && line[x + 1] == ' ' && x + 1 < length) {
				addText(line, textStart, x, y);
				textStart = x + 2;
			} else if (line[x] == '[') {
				addText(line, textStart, x, y);
				while (line[x] != ']') {
					int start = ++x, i;
					while (x < length && line[x] != '|' && line[x] != ']')
						x++;
					if (x >= length) {
						snprintf(error, sizeof(error), "Bildschirmzeile %d: ] fehlt", y + 1);
						return NULL;
					}
					char *tag = strndup(line + start, x - start), *t = tag;
					while (*t == ' ')
						t++;
					t[strcspn(t, " ")] = 0;
					if (*t == 0 || fieldCount >= MAX || itemCount >= 4 * MAX) {
						snprintf(error, sizeof(error), "Bildschirmzeile %d: Feld ohne Namen", y + 1);
						free(tag);
						return NULL;
					}
					if ((i = findField(t)) >= 0) {
						fields[i].lines++;
					} else {
						i = fieldCount++;
						fields[i].tag = strdup(t);
						fields[i].x = start;
						fields[i].y = y;
						fields[i].width = x - start;
						fields[i].lines = 1;
						items[itemCount][0] = 1;
						items[itemCount++][1] = i;
					}
					free(tag);
				}
				textStart = x + 1;
			}
		}
		addText(line, textStart, length, y);
		if (itemCount < 4 * MAX)
			items[itemCount++][0] = 0;
		if (length > *width)
			*width = length;
		s += length;
		if (*s == '\r')
			s++;
		if (*s == '\n')
			s++;
	}
	*height = y;
	return *s == '}' ? s + 1 : s;
}

/* "tag = [table.]column, attribute, ...;" after the tag */
static const char *parseAttribute(const char *p, const char *tag)
{
	char token[256], value[256];
	int quoted, i = findField(tag);
	const char *q;
	if (i < 0) {
		snprintf(error, sizeof(error), "ATTRIBUTES: Feld %s steht nicht in der Maske", tag);
		return NULL;
	}
	Field *f = &fields[i];
	if (!next(&p, token, &quoted) || strcmp(token, "=") || !next(&p, token, &quoted)) {
		snprintf(error, sizeof(error), "ATTRIBUTES: Feld %s ohne Spaltennamen", tag);
		return NULL;
	}
	char *dot = strrchr(token, '.');
	set(&f->name, dot != NULL ? dot + 1 : token);
	if (dot != NULL)
		*dot = 0;
	set(&f->table, dot != NULL ? token : "formonly");
	f->defined = 1;
	while (next(&p, token, &quoted) && strcmp(token, ";")) {
		if (quoted || !isalpha((unsigned char) token[0]))
			continue;
		if (!strcasecmp(token, "NOENTRY"))
			f->noEntry = 1;
		else if (!strcasecmp(token, "REQUIRED"))
			f->required = 1;
		else if (!strcasecmp(token, "UPSHIFT"))
			f->upshift = 1;
		else if (!strcasecmp(token, "DOWNSHIFT"))
			f->downshift = 1;
		else if (!strcasecmp(token, "AUTONEXT"))
			f->autonext = 1;
		else if (!strcasecmp(token, "INVISIBLE"))
			f->password = 1;
		else if (!strcasecmp(token, "KEY") && next(&p, value, &quoted) && f->keys < MAX_VALUES)
			f->key[f->keys++] = strdup(value);
		if (strcasecmp(token, "KEY") == 0 || (q = p, !next(&q, value, &quoted)) || strcmp(value, "="))
			continue;
		next(&p, value, &quoted);
		next(&p, value, &quoted);
		if (!strcasecmp(token, "PICTURE"))
			set(&f->picture, value);
		else if (!strcasecmp(token, "WIDGET")) {
			f->combo = !strcasecmp(value, "COMBO");
			f->button = !strcasecmp(value, "BUTTON");
		} else if (!strcasecmp(token, "CONFIG")) {
			value[strcspn(value, " ")] = 0;
			set(&f->hotKey, value);
		} else if (!strcmp(value, "(")) {
			while (next(&p, value, &quoted) && strcmp(value, ")")) {
				if (!strcmp(value, ",") || strcasecmp(token, "INCLUDE") || f->includes >= 2 * MAX_VALUES)
					continue;
				const char *v = !quoted && !strcasecmp(value, "NULL") ? "" : value;
				if (!quoted && !strcasecmp(value, "TO") && f->includes > 0 && next(&p, value, &quoted)) {
					set(&f->include[f->includes - 1], value);
				} else {
					f->include[f->includes++] = strdup(v);
					f->include[f->includes++] = strdup(v);
				}
			}
		}
	}
	return p;
}

/* "RECORD name[dim] (members)" after SCREEN in INSTRUCTIONS */
static const char *parseScreenRecord(const char *p)
{
	char token[256];
	int quoted, i, r = recordCount;
	if (!next(&p, token, &quoted) || strcasecmp(token, "RECORD") || !next(&p, token, &quoted) || r >= MAX) {
		snprintf(error, sizeof(error), "INSTRUCTIONS: SCREEN RECORD erwartet");
		return NULL;
	}
	recordName[r] = strdup(token);
	recordDim[r] = 1;
	while (next(&p, token, &quoted) && strcmp(token, "(")) {
		if (isdigit((unsigned char) token[0]))
			recordDim[r] = atoi(token);
	}
	while (next(&p, token, &quoted) && strcmp(token, ")")) {
		char *dot = strrchr(token, '.');
		if (!strcmp(token, ","))
			continue;
		if (dot != NULL)
			*dot++ = 0;
		for (i = 0; i < fieldCount && recordMembers[r] < MAX; i++) {
			Field *f = &fields[i];
			if (!f->defined)
				continue;
			if (dot != NULL && !strcmp(dot, "*") ? !strcasecmp(f->table, token) : !strcasecmp(f->name, dot != NULL ? dot : token))
				recordMember[r][recordMembers[r]++] = f->name;
		}
	}
	recordCount++;
	return p;
}

static int parse(const char *s)
{
	char token[256];
	int quoted, section = 0, width = 0, height = 0, screen = 0, i, j;
	const char *p = s;
	while (p != NULL && next(&p, token, &quoted)) {
		if (quoted)
			continue;
		if (!strcasecmp(token, "ATTRIBUTES") || !strcasecmp(token, "INSTRUCTIONS") || !strcasecmp(token, "KEYS"))
			section = toupper((unsigned char) token[0]);
		else if (!strcasecmp(token, "END") || !strcasecmp(token, "TABLES") || !strcasecmp(token, "DATABASE"))
			section = 0;
		else if (!strcasecmp(token, "SCREEN") && section == 0) {
			p = strchr(p, '{');
			if (p == NULL)
				break;
			p += strcspn(p, "\n");
			p = parseScreen(*p ? p + 1 : p, &width, &height);
			screen = 1;
		} else if (section == 'A' && (isalnum((unsigned char) token[0]) || token[0] == '_'))
			p = parseAttribute(p, token);
		else if (section == 'I' && !strcasecmp(token, "SCREEN"))
			p = parseScreenRecord(p);
		else if (section == 'K' && strcmp(token, "=") && keyCount < MAX) {
			set(&keyName[keyCount], token);
			if (next(&p, token, &quoted) && !strcmp(token, "=") && next(&p, token, &quoted))
				set(&keyText[keyCount++], token);
		}
	}
	if (p == NULL)
		return 0;
	if (!screen) {
		snprintf(error, sizeof(error), "Kein SCREEN-Abschnitt gefunden");
		return 0;
	}
	for (i = 0; i < fieldCount; i++) {
		if (!fields[i].defined) {
			snprintf(error, sizeof(error), "Feld [%s] fehlt unter ATTRIBUTES", fields[i].tag);
			return 0;
		}
	}

	put("%d\n%d\n%d\n", itemCount, width, height);
	for (i = 0; i < itemCount; i++) {
		put("%d\n", items[i][0]);
		if (items[i][0] == 2) {
			putString(itemText[i]);
			put("%d\n%d\n", items[i][1], items[i][2]);
		} else if (items[i][0] == 1) {
			Field *f = &fields[items[i][1]];
			putString(f->name);
			put("%d\n%d\n%d\n", f->x, f->y, f->width);
			put("%d\n%d\n%d\n%d\n%d\n%d\n%d\n%d\n%d\n", f->noEntry, f->combo, f->button, f->required,
				f->upshift, f->downshift, f->autonext, f->password, f->lines);
			putString(f->hotKey);
			putString(f->picture);
			put("%d\n", f->includes / 2);
			for (j = 0; j < f->includes; j++)
				putString(f->include[j]);
			put("%d\n", f->keys);
			for (j = 0; j < f->keys; j++)
				putString(f->key[j]);
		}
	}
	put("%d\n", recordCount);
	for (i = 0; i < recordCount; i++) {
		putString(recordName[i]);
		put("%d\n%d\n", recordDim[i], recordMembers[i]);
		for (j = 0; j < recordMembers[i]; j++)
			putString(recordMember[i][j]);
	}
	put("%d\n", keyCount);
	for (i = 0; i < keyCount; i++) {
		putString(keyName[i]);
		putString(keyText[i]);
	}
	return 1;
}

static void reset(void)
{
	fields = calloc(MAX, sizeof(Field));
	fieldCount = itemCount = recordCount = keyCount = 0;
	memset(recordMembers, 0, sizeof(recordMembers));
	memset(itemText, 0, sizeof(itemText));
	memset(keyName, 0, sizeof(keyName));
	memset(keyText, 0, sizeof(keyText));
	outLength = 0;
}

static void freeAll(void)
{
	int i, j;
	for (i = 0; i < fieldCount; i++) {
		Field *f = &fields[i];
		free(f->tag);
		free(f->name);
		free(f->table);
		free(f->hotKey);
		free(f->picture);
		for (j = 0; j < f->includes; j++)
			free(f->include[j]);
		for (j = 0; j < f->keys; j++)
			free(f->key[j]);
	}
	free(fields);
	for (i = 0; i < itemCount; i++)
		free(itemText[i]);
	for (i = 0; i < recordCount; i++)
		free(recordName[i]);
	for (i = 0; i <= keyCount && i < MAX; i++) {
		free(keyName[i]);
		free(keyText[i]);
	}
}

static void append(JNIEnv *env, jobject buffer, const char *s, size_t length)
{
	jchar *chars = malloc((length + 1) * sizeof(jchar));
	size_t i;
	for (i = 0; i < length; i++)
		chars[i] = (unsigned char) s[i];
	jstring string = (*env)->NewString(env, chars, length);
	free(chars);
	jclass cls = (*env)->GetObjectClass(env, buffer);
	(*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), string);
}

JNIEXPORT jboolean JNICALL Java_zenderen_misc_MaskImporter_externalParser(JNIEnv *env, jclass cls, jstring filename, jobject result)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	FILE *in = fopen(name, "rb");
	int ok = 0;

	reset();
	if (in == NULL) {
		snprintf(error, sizeof(error), "Datei %s kann nicht gelesen werden", name);
	} else {
		struct stat st;
		long size = fstat(fileno(in), &st) == 0 && S_ISREG(st.st_mode) ? st.st_size : 0;
		char *text = malloc(size + 1);
		text[fread(text, 1, size, in)] = 0;
		fclose(in);
		ok = parse(text);
		free(text);
	}
	(*env)->ReleaseStringUTFChars(env, filename, name);
	if (ok)
		append(env, result, out, outLength);
	else
		append(env, result, error, strlen(error));
	freeAll();
	return ok ? JNI_TRUE : JNI_FALSE;
}
