/*
 * Stand-in for the native library libbgtypes: the Windows share, UNC and registry calls of
 * BG_TURL and the Mac share and mount calls of BG_TShareInfoProvider and BG_TMountInfoProvider.
 * In place of asking the operating system it reads two plain text files, named by system
 * properties; a missing or empty file means no shares or no mounts:
 *   bg_turl.stub.shares  one share a line: Name=Folder
 *   bg_turl.stub.mounts  one mount a line, its fields separated by tabs: folder host share owner
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define SHARES "bg_turl.stub.shares"
#define MOUNTS "bg_turl.stub.mounts"
#define REGISTRY_SHARES "SYSTEM\\CurrentControlSet\\Services\\LanmanServer\\Shares"

/* Opens the file that the system property names, or returns NULL. */
static FILE *OpenTable(JNIEnv *env, const char *property)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                  (*env)->NewStringUTF(env, property));
    if (name == NULL)
        return NULL;
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *file = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, name, path);
    return file;
}

/* Reads the next complete line of the table into fields, split at sep; lines with fewer than
   count fields are skipped. Returns 0 at the end of the file, which it then closes. */
static int NextEntry(FILE *file, char *line, int size, char sep, int count, char **fields)
{
    while (file && fgets(line, size, file)) {
        line[strcspn(line, "\r\n")] = 0;
        int n = 1;
        fields[0] = line;
        for (char *p = line; *p && n < count; p++)
            if (*p == sep) {
                *p = 0;
                fields[n++] = p + 1;
            }
        if (n == count)
            return 1;
    }
    if (file)
        fclose(file);
    return 0;
}

/* Adds the text to the ArrayList. */
static void Add(JNIEnv *env, jobject list, const char *text)
{
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add",
                                        "(Ljava/lang/Object;)Z");
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallBooleanMethod(env, list, add, s);
    (*env)->DeleteLocalRef(env, s);
}

/* Writes the chars of the UTF-8 text as ints and returns their number. */
static int ToInts(JNIEnv *env, const char *text, jint *ints)
{
    jstring s = (*env)->NewStringUTF(env, text);
    int n = (*env)->GetStringLength(env, s);
    const jchar *chars = (*env)->GetStringChars(env, s, NULL);
    for (int i = 0; i < n; i++)
        ints[i] = chars[i];
    (*env)->ReleaseStringChars(env, s, chars);
    (*env)->DeleteLocalRef(env, s);
    return n;
}

/* Puts each share into the table: name to folder. */
JNIEXPORT void JNICALL
Java_com_ralletor_bg_core_server_bgtypes_BG_1TURL_GetShares(JNIEnv *env, jclass cls, jobject table)
{
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, table), "put",
                                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    FILE *file = OpenTable(env, SHARES);
    char line[4096], *f[2];
    while (NextEntry(file, line, sizeof line, '=', 2, f)) {
        jstring name = (*env)->NewStringUTF(env, f[0]), folder = (*env)->NewStringUTF(env, f[1]);
        (*env)->CallObjectMethod(env, table, put, name, folder);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, folder);
    }
}

/* Answers the LanmanServer Shares key with a (name, value) pair a share; the value is a run of
   zero-terminated strings: "Remark=", then "Path=Folder". Other keys get null. */
JNIEXPORT jobjectArray JNICALL
Java_com_ralletor_bg_core_server_bgtypes_BG_1TURL_GetRegistryEntries(JNIEnv *env, jclass cls, jstring key)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int known = strcmp(k, REGISTRY_SHARES) == 0;
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (!known)
        return NULL;
    char line[4096], *f[2];
    int count = 0;
    for (FILE *file = OpenTable(env, SHARES); NextEntry(file, line, sizeof line, '=', 2, f); )
        count++;
    jobjectArray result = (*env)->NewObjectArray(env, 2 * count, (*env)->FindClass(env, "[I"), NULL);
    FILE *file = OpenTable(env, SHARES);
    for (int i = 0; NextEntry(file, line, sizeof line, '=', 2, f); i++) {
        if (i >= count)
            continue;
        jint ints[2 * sizeof line];
        int n = ToInts(env, f[0], ints);
        jintArray name = (*env)->NewIntArray(env, n);
        (*env)->SetIntArrayRegion(env, name, 0, n, ints);
        n = ToInts(env, "Remark=", ints);
        ints[n++] = 0;
        n += ToInts(env, "Path=", ints + n);
        n += ToInts(env, f[1], ints + n);
        ints[n++] = 0;
        jintArray value = (*env)->NewIntArray(env, n);
        (*env)->SetIntArrayRegion(env, value, 0, n, ints);
        (*env)->SetObjectArrayElement(env, result, 2 * i, name);
        (*env)->SetObjectArrayElement(env, result, 2 * i + 1, value);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, value);
    }
    return result;
}

/* Turns a path below a mounted folder into \\host\share\rest; null for any other path. */
JNIEXPORT jstring JNICALL
Java_com_ralletor_bg_core_server_bgtypes_BG_1TURL_GetUNC(JNIEnv *env, jclass cls, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    char line[4096], *f[4], unc[8192];
    int found = 0;
    FILE *file = OpenTable(env, MOUNTS);
    while (NextEntry(file, line, sizeof line, '\t', 4, f)) {
        size_t len = strlen(f[0]);
        if (!found && strncmp(p, f[0], len) == 0 && (p[len] == 0 || p[len] == '/' || p[len] == '\\')) {
            snprintf(unc, sizeof unc, "\\\\%s\\%s%s", f[1], f[2], p + len);
            for (char *c = unc; *c; c++)
                if (*c == '/')
                    *c = '\\';
            found = 1;
        }
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return found ? (*env)->NewStringUTF(env, unc) : NULL;
}

/* Adds each share as path, "0", "", "1", name: shared over SMB only. */
JNIEXPORT jint JNICALL
Java_com_ralletor_bg_core_server_bgtypes_BG_1TShareInfoProvider_nFillInfoShares(JNIEnv *env, jclass cls, jobject list)
{
    char line[4096], *f[2];
    FILE *file = OpenTable(env, SHARES);
    while (NextEntry(file, line, sizeof line, '=', 2, f)) {
        Add(env, list, f[1]);
        Add(env, list, "0");
        Add(env, list, "");
        Add(env, list, "1");
        Add(env, list, f[0]);
    }
    return 0;
}

/* Adds each mount as local path, host, share name, owner. */
JNIEXPORT jint JNICALL
Java_com_ralletor_bg_core_server_bgtypes_BG_1TMountInfoProvider_nFillInfoMounts(JNIEnv *env, jclass cls, jobject list)
{
    char line[4096], *f[4];
    FILE *file = OpenTable(env, MOUNTS);
    while (NextEntry(file, line, sizeof line, '\t', 4, f))
        for (int i = 0; i < 4; i++)
            Add(env, list, f[i]);
    return 0;
}
