/*
 * Stand-in for the app's native library libndkframework.so (its FFmpeg build is not available).
 * Every JNI method that com.zaltatro.showguys.video.* declares is implemented here: media work is
 * handed to Debian's ffmpeg/ffprobe programs, pixel-format conversions are done in plain C.
 * Progress goes back through the listener's onProgress(max, progress), onSuccess() and onFail().
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>
#include <sys/stat.h>

extern char **environ;

#define MAX_ARGS 512

typedef struct { char *v[MAX_ARGS]; int n; } args_t;

static void add(args_t *a, const char *s) { if (a->n < MAX_ARGS - 1) { a->v[a->n++] = strdup(s); a->v[a->n] = NULL; } }

static void addf(args_t *a, const char *fmt, double d) { char b[64]; snprintf(b, sizeof b, fmt, d); add(a, b); }

static void free_args(args_t *a) { for (int i = 0; i < a->n; i++) free(a->v[i]); a->n = 0; }

static void ffmpeg_args(args_t *a) { a->n = 0; add(a, "ffmpeg"); add(a, "-nostdin"); add(a, "-y"); add(a, "-v"); add(a, "error"); }

static int exists(const char *path) { struct stat st; return path && stat(path, &st) == 0 && st.st_size > 0; }

static void call_void(JNIEnv *env, jobject l, const char *name) {
    if (!l) return;
    jclass c = (*env)->GetObjectClass(env, l);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()V");
    if (m) (*env)->CallVoidMethod(env, l, m);
}

static void call_progress(JNIEnv *env, jobject l, int max, int progress) {
    if (!l) return;
    jclass c = (*env)->GetObjectClass(env, l);
    jmethodID m = (*env)->GetMethodID(env, c, "onProgress", "(II)V");
    if (m) (*env)->CallVoidMethod(env, l, m, max, progress);
}

/* Runs argv; its stdout goes to out (when given) and, with a listener, "out_time_us" lines of
 * ffmpeg's -progress report become onProgress(100, percent of total_ms). Returns the exit code. */
static int run(JNIEnv *env, args_t *a, char *out, size_t outlen, jobject listener, long total_ms) {
    int fd[2];
    if (pipe(fd) != 0) return -1;
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&fa, fd[1], 1);
    posix_spawn_file_actions_addclose(&fa, fd[0]);
    pid_t pid;
    int rc = posix_spawnp(&pid, a->v[0], &fa, NULL, a->v, environ);
    posix_spawn_file_actions_destroy(&fa);
    close(fd[1]);
    if (rc != 0) { close(fd[0]); return -1; }
    FILE *f = fdopen(fd[0], "r");
    char line[1024];
    size_t used = 0;
    int last = -1;
    if (out && outlen) out[0] = 0;
    while (fgets(line, sizeof line, f)) {
        if (out && used + strlen(line) < outlen) { strcpy(out + used, line); used += strlen(line); }
        if (listener && total_ms > 0 && strncmp(line, "out_time_us=", 12) == 0) {
            long us = atol(line + 12);
            int pct = (int) (us / 10 / total_ms);
            if (pct > 100) pct = 100;
            if (pct >= 0 && pct != last) { call_progress(env, listener, 100, pct); last = pct; }
        }
    }
    fclose(f);
    int status;
    if (waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

static int run_ffmpeg(JNIEnv *env, args_t *a, jobject listener, long total_ms) {
    int rc = run(env, a, NULL, 0, listener, total_ms);
    free_args(a);
    return rc;
}

/* ---- probe ---- */

typedef struct { int width, height, fps, frames, bitrate, duration_ms, audio, pixfmt, found; } probe_t;

static double ratio(const char *s) { double n = 0, d = 1; if (sscanf(s, "%lf/%lf", &n, &d) == 2 && d != 0) return n / d; return atof(s); }

static int probe(JNIEnv *env, const char *file, probe_t *p) {
    memset(p, 0, sizeof *p);
    p->pixfmt = -1;
    if (!exists(file)) return 0;
    args_t a = {0};
    add(&a, "ffprobe"); add(&a, "-v"); add(&a, "error"); add(&a, "-show_entries");
    add(&a, "stream=codec_type,width,height,r_frame_rate,nb_frames,bit_rate,pix_fmt:format=duration,bit_rate");
    add(&a, "-of"); add(&a, "flat=s=_"); add(&a, file);
    static char buf[16384];
    int rc = run(env, &a, buf, sizeof buf, NULL, 0);
    free_args(&a);
    if (rc != 0) return 0;
    int vidx = -1, fbit = 0;
    double dur = 0, fps = 0;
    char *save = NULL;
    for (char *l = strtok_r(buf, "\n", &save); l; l = strtok_r(NULL, "\n", &save)) {
        char *eq = strchr(l, '=');
        if (!eq) continue;
        *eq = 0;
        char *v = eq + 1;
        if (*v == '"') { v++; char *q = strchr(v, '"'); if (q) *q = 0; }
        int idx;
        char key[64];
        if (sscanf(l, "streams_stream_%d_%63s", &idx, key) == 2) {
            if (!strcmp(key, "codec_type")) {
                if (!strcmp(v, "audio")) p->audio++;
                else if (!strcmp(v, "video") && vidx < 0) vidx = idx;
                continue;
            }
            if (idx != vidx) continue;
            if (!strcmp(key, "width")) p->width = atoi(v);
            else if (!strcmp(key, "height")) p->height = atoi(v);
            else if (!strcmp(key, "r_frame_rate")) fps = ratio(v);
            else if (!strcmp(key, "nb_frames")) p->frames = atoi(v);
            else if (!strcmp(key, "bit_rate")) p->bitrate = atoi(v);
            else if (!strcmp(key, "pix_fmt")) p->pixfmt = (!strcmp(v, "yuv420p") || !strcmp(v, "yuvj420p")) ? 0 : -1;
        } else if (!strcmp(l, "format_duration")) dur = atof(v);
        else if (!strcmp(l, "format_bit_rate")) fbit = atoi(v);
    }
    p->found = vidx >= 0;
    p->fps = (int) (fps + 0.5);
    p->duration_ms = (int) (dur * 1000 + 0.5);
    if (p->bitrate <= 0) p->bitrate = fbit;
    if (p->frames <= 0) p->frames = (int) (dur * fps + 0.5);
    return p->found;
}

JNIEXPORT jintArray JNICALL Java_com_zaltatro_showguys_video_videoutils_FfmpegFormatParamsUtils_getVideoParamsFromFile(JNIEnv *env, jclass c, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    probe_t p;
    int ok = probe(env, file, &p);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (!ok) return NULL;
    jint v[8] = {p.width, p.height, p.fps, p.frames, p.bitrate, p.duration_ms, p.audio, p.pixfmt};
    jintArray r = (*env)->NewIntArray(env, 8);
    (*env)->SetIntArrayRegion(env, r, 0, 8, v);
    return r;
}

JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_VideoClipJni_init(JNIEnv *env, jclass c) {
}

/* ---- effects and lyric overlays ---- */

/* Cuts [rs, re] ms of src, applies the time effect over [es, ee] (type 2 repeats the window four
 * times at 4x, type 3 slows it by one second and speeds up the rest by as much, so the part keeps
 * its length), overlays the pictures (pics[i] at x,y during [st[i], et[i]] ms of the output, or
 * for the whole output when st is NULL) and writes out. Returns the ffmpeg exit code. */
static int compose(JNIEnv *env, int audio, int type, const char *src, const char *out, long rs, long re,
                   long es, long ee, char **pics, const long *st, const long *et, int count, int x, int y,
                   jobject listener) {
    probe_t p;
    if (!probe(env, src, &p)) return -1;
    if (re <= rs || re > p.duration_ms) re = p.duration_ms;
    if (rs < 0 || rs >= re) rs = 0;
    long ws = es > rs ? es : rs, we = ee < re ? ee : re;
    if (type != 2 && type != 3) type = 1;
    if (we <= ws) type = 1;
    long d = we - ws, rest = (re - rs) - d;
    double fin = type == 3 ? (double) (d + 1000) / d : 0.25;
    double fout = (type == 3 && rest > 1000) ? (double) (rest - 1000) / rest : 1.0;
    /* segments: start, end, pts factor, copies */
    long seg[3][2] = {{rs, ws}, {ws, we}, {we, re}};
    char graph[65536], tmp[512];
    int n = 0, outs = 0;
    graph[0] = 0;
    if (type == 1) {
        snprintf(graph, sizeof graph, "[0:v]trim=start=%.3f:end=%.3f,setpts=PTS-STARTPTS[c0];", rs / 1000.0, re / 1000.0);
    } else {
        int splits = 0;
        for (int i = 0; i < 3; i++) if (seg[i][1] > seg[i][0]) splits += (i == 1 && type == 2) ? 4 : 1;
        snprintf(tmp, sizeof tmp, "[0:v]split=%d", splits);
        strcat(graph, tmp);
        for (int i = 0; i < splits; i++) { snprintf(tmp, sizeof tmp, "[s%d]", i); strcat(graph, tmp); }
        strcat(graph, ";");
        for (int i = 0; i < 3; i++) {
            if (seg[i][1] <= seg[i][0]) continue;
            int copies = (i == 1 && type == 2) ? 4 : 1;
            double f = i == 1 ? fin : fout;
            for (int k = 0; k < copies; k++, n++) {
                snprintf(tmp, sizeof tmp, "[s%d]trim=start=%.3f:end=%.3f,setpts=(PTS-STARTPTS)*%.6f[g%d];",
                         n, seg[i][0] / 1000.0, seg[i][1] / 1000.0, f, n);
                strcat(graph, tmp);
            }
        }
        for (int i = 0; i < n; i++) { snprintf(tmp, sizeof tmp, "[g%d]", i); strcat(graph, tmp); }
        snprintf(tmp, sizeof tmp, "concat=n=%d:v=1:a=0,fps=%d[c0];", n, p.fps > 0 ? p.fps : 25);
        strcat(graph, tmp);
    }
    args_t a;
    ffmpeg_args(&a);
    add(&a, "-i"); add(&a, src);
    int cur = 0;
    for (int i = 0; i < count; i++) {
        if (!exists(pics[i])) continue;
        add(&a, "-i"); add(&a, pics[i]);
        outs++;
        if (st) snprintf(tmp, sizeof tmp, "[c%d][%d:v]overlay=%d:%d:enable='between(t,%.3f,%.3f)'[c%d];",
                         cur, outs, x, y, st[i] / 1000.0, et[i] / 1000.0, cur + 1);
        else snprintf(tmp, sizeof tmp, "[c%d][%d:v]overlay=%d:%d[c%d];", cur, outs, x, y, cur + 1);
        strncat(graph, tmp, sizeof graph - strlen(graph) - 1);
        cur++;
    }
    snprintf(tmp, sizeof tmp, "[c%d]format=yuv420p[v]", cur);
    strcat(graph, tmp);
    if (audio && p.audio) {
        snprintf(tmp, sizeof tmp, ";[0:a]atrim=start=%.3f:end=%.3f,asetpts=PTS-STARTPTS[a]", rs / 1000.0, re / 1000.0);
        strcat(graph, tmp);
    }
    add(&a, "-filter_complex"); add(&a, graph);
    add(&a, "-map"); add(&a, "[v]");
    if (audio && p.audio) { add(&a, "-map"); add(&a, "[a]"); add(&a, "-c:a"); add(&a, "aac"); }
    add(&a, "-c:v"); add(&a, "libx264"); add(&a, "-preset"); add(&a, "veryfast");
    add(&a, "-progress"); add(&a, "pipe:1"); add(&a, "-nostats");
    add(&a, out);
    return run_ffmpeg(env, &a, listener, re - rs);
}

static void finish(JNIEnv *env, jobject listener, int rc, const char *out) {
    if (rc == 0 && exists(out)) { call_progress(env, listener, 100, 100); call_void(env, listener, "onSuccess"); }
    else call_void(env, listener, "onFail");
}

static char **pictures(const char *prefix, int count) {
    char **pics = calloc(count > 0 ? count : 1, sizeof(char *));
    for (int i = 0; i < count; i++) {
        pics[i] = malloc(strlen(prefix) + 16);
        sprintf(pics[i], "%s%d.png", prefix, i);
    }
    return pics;
}

static void free_pictures(char **pics, int count) { for (int i = 0; i < count; i++) free(pics[i]); free(pics); }

static int lyric_job(JNIEnv *env, int audio, int type, jstring jsrc, jstring jout, long rs, long re, long es, long ee,
                     const char *prefix, jlongArray jst, jlongArray jet, int count, int x, int y, jobject listener) {
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    if (count < 0 || !jst || !jet || (*env)->GetArrayLength(env, jst) < count || (*env)->GetArrayLength(env, jet) < count) count = 0;
    long *st = calloc(count + 1, sizeof(long)), *et = calloc(count + 1, sizeof(long));
    jlong v;
    for (int i = 0; i < count; i++) {
        (*env)->GetLongArrayRegion(env, jst, i, 1, &v); st[i] = (long) v;
        (*env)->GetLongArrayRegion(env, jet, i, 1, &v); et[i] = (long) v;
    }
    char **pics = pictures(prefix ? prefix : "", count);
    int rc = compose(env, audio, type, src, out, rs, re, es, ee, pics, st, et, count, x, y, listener);
    finish(env, listener, rc, out);
    free_pictures(pics, count);
    free(st); free(et);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return rc == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_effect_FfmpegEffect_nativeHandleEffectAddLyric(
        JNIEnv *env, jclass c, jboolean audio, jint type, jstring src, jstring out, jlong rs, jlong re, jlong es, jlong ee,
        jlong partStart, jlong partEnd, jstring prefix, jint x, jint y, jlongArray st, jlongArray et, jint count, jobject listener) {
    const char *pre = prefix ? (*env)->GetStringUTFChars(env, prefix, NULL) : NULL;
    lyric_job(env, audio, type, src, out, rs, re, es, ee, pre, st, et, count, x, y, listener);
    if (pre) (*env)->ReleaseStringUTFChars(env, prefix, pre);
}

JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_effect_FfmpegEffect_nativeHandleEffect(
        JNIEnv *env, jclass c, jboolean audio, jint type, jstring jsrc, jstring jout, jlong rs, jlong re, jlong es, jlong ee,
        jstring flag, jint x, jint y, jobject listener) {
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    char *pics[1] = {flag ? (char *) (*env)->GetStringUTFChars(env, flag, NULL) : NULL};
    int rc = compose(env, audio, type, src, out, rs, re, es, ee, pics, NULL, NULL, pics[0] ? 1 : 0, x, y, listener);
    finish(env, listener, rc, out);
    if (pics[0]) (*env)->ReleaseStringUTFChars(env, flag, pics[0]);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jout, out);
}

/* The older lyric entry: pictures are "test<i>.png" beside the input (as Lyricpicture writes them). */
JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_lyricpicture_Lyric_nativeAddLyric(
        JNIEnv *env, jclass c, jstring in, jstring out, jint count, jlongArray st, jlongArray et) {
    const char *src = (*env)->GetStringUTFChars(env, in, NULL);
    char prefix[4096];
    snprintf(prefix, sizeof prefix, "%s", src);
    char *slash = strrchr(prefix, '/');
    if (slash) strcpy(slash + 1, "test"); else strcpy(prefix, "test");
    (*env)->ReleaseStringUTFChars(env, in, src);
    lyric_job(env, 0, 1, in, out, 0, 0, 0, 0, prefix, st, et, count, 0, 0, NULL);
}

JNIEXPORT jint JNICALL Java_com_zaltatro_showguys_video_lyricpicture_Lyric_nativeNewAddLyric(
        JNIEnv *env, jclass c, jstring in, jstring out, jint count, jstring picture, jlongArray st, jlongArray et, jobject listener) {
    const char *pre = (*env)->GetStringUTFChars(env, picture, NULL);
    int rc = lyric_job(env, 0, 1, in, out, 0, 0, 0, 0, pre, st, et, count, 0, 0, listener);
    (*env)->ReleaseStringUTFChars(env, picture, pre);
    return rc;
}

/* ---- format, mux, merge, cut ---- */

static jboolean ok_file(int rc, const char *out) { return rc == 0 && exists(out); }

JNIEXPORT jboolean JNICALL Java_com_zaltatro_showguys_video_videoutils_FfmpegFormatUtils_formatVideoStream(JNIEnv *env, jclass c, jstring jin, jstring jout) {
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    probe_t p;
    probe(env, in, &p);
    args_t a;
    ffmpeg_args(&a);
    if (p.fps > 0) { add(&a, "-framerate"); addf(&a, "%.0f", p.fps); }
    add(&a, "-i"); add(&a, in); add(&a, "-c"); add(&a, "copy"); add(&a, out);
    jboolean r = ok_file(run_ffmpeg(env, &a, NULL, 0), out);
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_zaltatro_showguys_video_videoutils_FfmpegFormatUtils_format(JNIEnv *env, jclass c, jstring jv, jstring jaac, jstring jout) {
    const char *v = (*env)->GetStringUTFChars(env, jv, NULL);
    const char *aac = (*env)->GetStringUTFChars(env, jaac, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    args_t a;
    ffmpeg_args(&a);
    add(&a, "-i"); add(&a, v); add(&a, "-i"); add(&a, aac);
    add(&a, "-map"); add(&a, "0:v:0"); add(&a, "-map"); add(&a, "1:a:0");
    add(&a, "-c:v"); add(&a, "copy"); add(&a, "-c:a"); add(&a, "aac"); add(&a, "-shortest"); add(&a, out);
    jboolean r = ok_file(run_ffmpeg(env, &a, NULL, 0), out);
    (*env)->ReleaseStringUTFChars(env, jv, v);
    (*env)->ReleaseStringUTFChars(env, jaac, aac);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return r;
}

/* Encodes [start, end] ms of an audio file to out (its codec follows out's extension). */
static int cut_audio(JNIEnv *env, const char *src, const char *out, long start, long end, jobject listener) {
    args_t a;
    ffmpeg_args(&a);
    add(&a, "-ss"); addf(&a, "%.3f", start / 1000.0);
    add(&a, "-i"); add(&a, src);
    if (end > start) { add(&a, "-t"); addf(&a, "%.3f", (end - start) / 1000.0); }
    add(&a, "-vn");
    const char *dot = strrchr(out, '.');
    if (dot && (!strcmp(dot, ".aac") || !strcmp(dot, ".m4a"))) { add(&a, "-c:a"); add(&a, "aac"); }
    if (dot && !strcmp(dot, ".aac")) { add(&a, "-f"); add(&a, "adts"); }
    add(&a, "-progress"); add(&a, "pipe:1"); add(&a, "-nostats");
    add(&a, out);
    return run_ffmpeg(env, &a, listener, end - start);
}

JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_videoutils_FfmpegFormatUtils_mp3ToAacc(JNIEnv *env, jclass c, jstring jsrc, jstring jout, jint start, jint end, jobject listener) {
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    finish(env, listener, cut_audio(env, src, out, start, end, listener), out);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jout, out);
}

JNIEXPORT jboolean JNICALL Java_com_zaltatro_showguys_video_videoutils_FfmpegCutMergeUtils_cutAudio(JNIEnv *env, jclass c, jstring jsrc, jlong start, jlong end, jstring jout) {
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    jboolean r = exists(src) && ok_file(cut_audio(env, src, out, start, end, NULL), out);
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_zaltatro_showguys_video_videoutils_FfmpegCutMergeUtils_mergeVideo(JNIEnv *env, jclass c, jstring jout, jobjectArray parts) {
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    char list[4200];
    snprintf(list, sizeof list, "%s.txt", out);
    FILE *f = fopen(list, "w");
    int n = parts ? (*env)->GetArrayLength(env, parts) : 0, found = 0;
    for (int i = 0; f && i < n; i++) {
        jstring js = (*env)->GetObjectArrayElement(env, parts, i);
        if (!js) continue;
        const char *s = (*env)->GetStringUTFChars(env, js, NULL);
        if (exists(s)) {
            fputs("file '", f);
            for (const char *q = s; *q; q++) { if (*q == '\'') fputs("'\\''", f); else fputc(*q, f); }
            fputs("'\n", f);
            found++;
        }
        (*env)->ReleaseStringUTFChars(env, js, s);
    }
    jboolean r = JNI_FALSE;
    if (f) {
        fclose(f);
        if (found > 0) {
            args_t a;
            ffmpeg_args(&a);
            add(&a, "-f"); add(&a, "concat"); add(&a, "-safe"); add(&a, "0");
            add(&a, "-i"); add(&a, list); add(&a, "-c"); add(&a, "copy"); add(&a, out);
            r = ok_file(run_ffmpeg(env, &a, NULL, 0), out);
        }
        unlink(list);
    }
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return r;
}

/* ---- the recording encoder: raw I420 frames piped into ffmpeg, written as a raw stream ---- */

static pid_t enc_pid = -1;
static int enc_fd = -1;

JNIEXPORT jint JNICALL Java_com_zaltatro_showguys_video_record_videocodec_FfmpegVideoCodec_nativeStart(
        JNIEnv *env, jobject o, jstring jfile, jint codec, jint keyInterval, jint w, jint h, jint fps, jint bitRate) {
    if (enc_fd >= 0 || w <= 0 || h <= 0) return -1;
    if (fps <= 0) fps = 25;
    const char *file = (*env)->GetStringUTFChars(env, jfile, NULL);
    char size[32];
    snprintf(size, sizeof size, "%dx%d", w, h);
    args_t a;
    ffmpeg_args(&a);
    add(&a, "-f"); add(&a, "rawvideo"); add(&a, "-pix_fmt"); add(&a, "yuv420p"); add(&a, "-s"); add(&a, size);
    add(&a, "-r"); addf(&a, "%.0f", fps); add(&a, "-i"); add(&a, "pipe:0");
    add(&a, "-c:v"); add(&a, codec == 2 ? "libx265" : "libx264"); add(&a, "-preset"); add(&a, "veryfast"); add(&a, "-bf"); add(&a, "0");
    if (bitRate > 0) { add(&a, "-b:v"); addf(&a, "%.0f", bitRate); }
    add(&a, "-g"); addf(&a, "%.0f", (keyInterval > 0 ? keyInterval : 1) * fps);
    add(&a, "-f"); add(&a, codec == 2 ? "hevc" : "h264"); add(&a, file);
    (*env)->ReleaseStringUTFChars(env, jfile, file);
    int fd[2];
    if (pipe(fd) != 0) { free_args(&a); return -1; }
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_adddup2(&fa, fd[0], 0);
    posix_spawn_file_actions_addclose(&fa, fd[1]);
    int rc = posix_spawnp(&enc_pid, "ffmpeg", &fa, NULL, a.v, environ);
    posix_spawn_file_actions_destroy(&fa);
    free_args(&a);
    close(fd[0]);
    if (rc != 0) { close(fd[1]); enc_pid = -1; return -1; }
    fcntl(fd[1], F_SETFD, FD_CLOEXEC);
    enc_fd = fd[1];
    return 0;
}

JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_record_videocodec_FfmpegVideoCodec_nativeEncode(
        JNIEnv *env, jobject o, jbyteArray frame, jint w, jint h) {
    if (enc_fd < 0 || !frame) return;
    jsize len = (*env)->GetArrayLength(env, frame), need = w * h * 3 / 2;
    if (len < need) return;
    jbyte *b = (*env)->GetByteArrayElements(env, frame, NULL);
    for (jsize off = 0; off < need;) {
        ssize_t k = write(enc_fd, b + off, need - off);
        if (k <= 0) break;
        off += k;
    }
    (*env)->ReleaseByteArrayElements(env, frame, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_record_videocodec_FfmpegVideoCodec_nativeStop(JNIEnv *env, jobject o) {
    if (enc_fd < 0) return;
    close(enc_fd);
    enc_fd = -1;
    int status;
    waitpid(enc_pid, &status, 0);
    enc_pid = -1;
}

/* ---- pixel formats (BT.601, nearest-neighbour scaling, clockwise rotation 0/90/180/270) ---- */

enum { I420, YV12, NV21, RGBA };

typedef struct { unsigned char *p; int w, h, stride, slice, fmt; } img_t;

static int clip(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

static void read_px(const img_t *s, int x, int y, int *Y, int *U, int *V) {
    if (s->fmt == RGBA) {
        const unsigned char *q = s->p + ((long) y * s->stride + x) * 4;
        int r = q[0], g = q[1], b = q[2];
        *Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
        *U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
        *V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
        return;
    }
    long ysize = (long) s->stride * s->slice;
    int cs = (s->stride + 1) / 2, ch = (s->slice + 1) / 2;
    *Y = s->p[(long) y * s->stride + x];
    if (s->fmt == NV21) {
        const unsigned char *q = s->p + ysize + (long) (y / 2) * s->stride + (x / 2) * 2;
        *V = q[0]; *U = q[1];
        return;
    }
    unsigned char first = s->p[ysize + (long) (y / 2) * cs + x / 2];
    unsigned char second = s->p[ysize + (long) cs * ch + (long) (y / 2) * cs + x / 2];
    if (s->fmt == I420) { *U = first; *V = second; } else { *V = first; *U = second; }
}

static void write_px(img_t *d, int x, int y, int Y, int U, int V) {
    if (d->fmt == RGBA) {
        int c = Y - 16, e = U - 128, f = V - 128;
        unsigned char *q = d->p + ((long) y * d->w + x) * 4;
        q[0] = clip((298 * c + 409 * f + 128) >> 8);
        q[1] = clip((298 * c - 100 * e - 208 * f + 128) >> 8);
        q[2] = clip((298 * c + 516 * e + 128) >> 8);
        q[3] = 255;
        return;
    }
    long ysize = (long) d->w * d->h;
    d->p[(long) y * d->w + x] = clip(Y);
    if ((x & 1) || (y & 1)) return;
    if (d->fmt == NV21) {
        unsigned char *q = d->p + ysize + (long) (y / 2) * d->w + x;
        q[0] = clip(V); q[1] = clip(U);
        return;
    }
    int cw = (d->w + 1) / 2, ch = (d->h + 1) / 2;
    long i = (long) (y / 2) * cw + x / 2;
    d->p[ysize + i] = clip(d->fmt == I420 ? U : V);
    d->p[ysize + (long) cw * ch + i] = clip(d->fmt == I420 ? V : U);
}

static long img_size(int fmt, int stride, int slice) {
    if (fmt == RGBA) return (long) stride * slice * 4;
    return (long) stride * slice + 2L * ((stride + 1) / 2) * ((slice + 1) / 2);
}

static void convert(JNIEnv *env, jbyteArray jsrc, int sfmt, int sw, int sh, int stride, int slice,
                    jbyteArray jdst, int dfmt, int dw, int dh, int rot) {
    if (!jsrc || !jdst || sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) return;
    if (stride < sw) stride = sw;
    if (slice < sh) slice = sh;
    if ((*env)->GetArrayLength(env, jsrc) < img_size(sfmt, stride, slice)
        || (*env)->GetArrayLength(env, jdst) < img_size(dfmt, dw, dh)) return;
    rot = ((rot % 360) + 360) % 360;
    img_t s = {(unsigned char *) (*env)->GetByteArrayElements(env, jsrc, NULL), sw, sh, sfmt == RGBA ? sw : stride, slice, sfmt};
    img_t d = {(unsigned char *) (*env)->GetByteArrayElements(env, jdst, NULL), dw, dh, dw, dh, dfmt};
    int turned = rot == 90 || rot == 270;
    int rw = turned ? sh : sw, rh = turned ? sw : sh;
    for (int y = 0; y < dh; y++) {
        for (int x = 0; x < dw; x++) {
            int rx = (int) ((long) x * rw / dw), ry = (int) ((long) y * rh / dh), sx, sy, Y, U, V;
            switch (rot) {
                case 90: sx = ry; sy = sh - 1 - rx; break;
                case 180: sx = sw - 1 - rx; sy = sh - 1 - ry; break;
                case 270: sx = sw - 1 - ry; sy = rx; break;
                default: sx = rx; sy = ry;
            }
            read_px(&s, sx, sy, &Y, &U, &V);
            write_px(&d, x, y, Y, U, V);
        }
    }
    (*env)->ReleaseByteArrayElements(env, jsrc, (jbyte *) s.p, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, jdst, (jbyte *) d.p, 0);
}

#define PIX(name) JNIEXPORT void JNICALL Java_com_zaltatro_showguys_video_videoutils_PixelTransUtils_##name

PIX(ARGBToI420)(JNIEnv *e, jclass c, jbyteArray s, jint sw, jint sh, jbyteArray d, jint dw, jint dh, jint r) { convert(e, s, RGBA, sw, sh, sw, sh, d, I420, dw, dh, r); }
PIX(ARGBToY12)(JNIEnv *e, jclass c, jbyteArray s, jint sw, jint sh, jbyteArray d, jint dw, jint dh, jint r) { convert(e, s, RGBA, sw, sh, sw, sh, d, YV12, dw, dh, r); }
PIX(I420ToYv12)(JNIEnv *e, jclass c, jbyteArray s, jint sw, jint sh, jbyteArray d, jint dw, jint dh, jint r) { convert(e, s, I420, sw, sh, sw, sh, d, YV12, dw, dh, r); }
PIX(Yv12ToI420)(JNIEnv *e, jclass c, jbyteArray s, jint sw, jint sh, jbyteArray d, jint dw, jint dh, jint r) { convert(e, s, YV12, sw, sh, sw, sh, d, I420, dw, dh, r); }
PIX(Nv21Scale)(JNIEnv *e, jclass c, jbyteArray s, jint sw, jint sh, jbyteArray d, jint dw, jint dh, jint r) { convert(e, s, NV21, sw, sh, sw, sh, d, NV21, dw, dh, r); }
PIX(Nv21ToArgbScale)(JNIEnv *e, jclass c, jbyteArray s, jint sw, jint sh, jbyteArray d, jint dw, jint dh, jint r) { convert(e, s, NV21, sw, sh, sw, sh, d, RGBA, dw, dh, r); }
/* Decoded frames with stride/slice-height padding: to RGBA, or to the same layout without padding. */
PIX(Yv12ToRBGA)(JNIEnv *e, jclass c, jbyteArray s, jint w, jint h, jbyteArray d, jint stride, jint slice) { convert(e, s, YV12, w, h, stride, slice, d, RGBA, w, h, 0); }
PIX(I420ToRBGA)(JNIEnv *e, jclass c, jbyteArray s, jint w, jint h, jbyteArray d, jint stride, jint slice) { convert(e, s, I420, w, h, stride, slice, d, RGBA, w, h, 0); }
PIX(Yv12Format)(JNIEnv *e, jclass c, jbyteArray s, jint w, jint h, jbyteArray d, jint stride, jint slice) { convert(e, s, YV12, w, h, stride, slice, d, YV12, w, h, 0); }
PIX(I420Format)(JNIEnv *e, jclass c, jbyteArray s, jint w, jint h, jbyteArray d, jint stride, jint slice) { convert(e, s, I420, w, h, stride, slice, d, I420, w, h, 0); }
