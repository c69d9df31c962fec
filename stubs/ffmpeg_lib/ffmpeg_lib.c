/*
 * Stand-in for the native library "ffmpeg_lib" (libffmpeg_lib.so), the FFmpeg build that
 * com.lorrono.ffmpeg.wrapper.FFmpegWrapper and FFmpegCallbacks bind to. It does each job by running
 * Debian's ffmpeg and ffprobe programs, and holds only the native methods that the project's Java
 * calls. Every job returns 0 on success and non-zero on failure, and reports its progress (0..100)
 * through FFmpegCallbacks.jni_ffmpeg_cb_on_reverse_progress_updated(progress, type).
 * It also stands in for the native player of com.lorrono.ffmpeg.wrapper.player.FVideoPlayer, which
 * renders nothing: a playback clock (see the last part of this file).
 * Built by build/android.sh into target/native.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <spawn.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define CB_REVERSE 85
#define CB_CHANGE_SPEED 86
#define CB_MERGE 87
#define CB_CUT 88
#define PATH_LEN 4096
#define MAX_ARGS 64
#define TMP_PREFIX "ffmpeg_lib_"

extern char **environ;

/* The same tables as FFmpegWrapper.H264_PRESETS and H264_PROFILES. */
static const char *PRESETS[] = {"ultrafast", "superfast", "veryfast", "faster", "fast", "medium", "slow",
                                "slower", "veryslow"};
static const char *PROFILES[] = {"baseline", "main", "high", "high10", "high422", "high444"};
static int preset = 0, profile = 1, crf = 20;
static char work_dir[PATH_LEN] = "/tmp/";
static jclass callbacks;
/* The jobs share the work folder and the profile, so they run one at a time. */
static pthread_mutex_t job_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    char *v[MAX_ARGS];
    int n;
    char buf[16][64];
    int nbuf;
} args_t;

static void add(args_t *a, const char *s) {
    if (a->n < MAX_ARGS - 1) a->v[a->n++] = (char *) s;
    a->v[a->n] = NULL;
}

static void addf(args_t *a, const char *fmt, ...) {
    char *b = a->buf[a->nbuf++ % 16];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(b, 64, fmt, ap);
    va_end(ap);
    add(a, b);
}

/* The encoder settings that setFfmpegProfile chose: x264 preset, profile and CRF, with AAC audio. */
static void add_encoder(args_t *a) {
    add(a, "-c:v"); add(a, "libx264");
    add(a, "-preset"); add(a, PRESETS[preset]);
    add(a, "-profile:v"); add(a, PROFILES[profile]);
    add(a, "-crf"); addf(a, "%d", crf);
    add(a, "-pix_fmt"); add(a, "yuv420p");
    add(a, "-c:a"); add(a, "aac");
}

/* Starts argv[0] with its standard output on a pipe, whose read end goes to *out. */
static pid_t spawn(char **argv, int *out) {
    int fd[2];
    pid_t pid;
    posix_spawn_file_actions_t fa;
    if (pipe2(fd, O_CLOEXEC)) return -1;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_adddup2(&fa, fd[1], 1);
    if (posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ)) pid = -1;
    posix_spawn_file_actions_destroy(&fa);
    close(fd[1]);
    if (pid < 0) close(fd[0]);
    else *out = fd[0];
    return pid;
}

static int wait_for(pid_t pid) {
    int status;
    if (waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* Reads the duration (seconds) of a media file and whether it has an audio stream; -1 if unreadable. */
static double probe(const char *path, int *has_audio) {
    char *argv[] = {"ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                    "-of", "default=nw=1", (char *) path, NULL};
    char line[256];
    double duration = -1;
    int fd;
    pid_t pid = spawn(argv, &fd);
    FILE *f;
    *has_audio = 0;
    if (pid < 0) return -1;
    f = fdopen(fd, "r");
    while (fgets(line, sizeof line, f)) {
        if (strncmp(line, "codec_type=audio", 16) == 0) *has_audio = 1;
        if (strncmp(line, "duration=", 9) == 0) duration = atof(line + 9);
    }
    fclose(f);
    return wait_for(pid) == 0 ? duration : -1;
}

static void report(JNIEnv *env, int progress, int type) {
    jclass cls;
    jmethodID m;
    if ((*env)->ExceptionCheck(env)) return;
    cls = callbacks ? callbacks : (*env)->FindClass(env, "com/lorrono/ffmpeg/wrapper/FFmpegCallbacks");
    if (cls == NULL) return;
    m = (*env)->GetStaticMethodID(env, cls, "jni_ffmpeg_cb_on_reverse_progress_updated", "(II)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, (jint) progress, (jint) type);
    if (cls != callbacks) (*env)->DeleteLocalRef(env, cls);
}

/*
 * Runs ffmpeg with the arguments in a, reading its -progress output: the output time over total
 * seconds moves the progress from base to base + span. Returns ffmpeg's exit status.
 */
static int run_ffmpeg(JNIEnv *env, args_t *a, double total, int base, int span, int type) {
    args_t cmd = {.n = 0};
    char line[256];
    int fd, last = -1, i;
    pid_t pid;
    FILE *f;
    char *head[] = {"ffmpeg", "-y", "-nostdin", "-v", "error", "-nostats", "-progress", "pipe:1"};
    for (i = 0; i < 8; i++) add(&cmd, head[i]);
    for (i = 0; i < a->n; i++) add(&cmd, a->v[i]);
    pid = spawn(cmd.v, &fd);
    if (pid < 0) return -1;
    f = fdopen(fd, "r");
    while (fgets(line, sizeof line, f)) {
        if (strncmp(line, "out_time_us=", 12) == 0 && total > 0) {
            double done = atof(line + 12) / 1e6 / total;
            int p = base + (int) (span * (done > 1 ? 1 : done < 0 ? 0 : done));
            if (p > last) report(env, last = p, type);
        }
    }
    fclose(f);
    return wait_for(pid);
}

/* Writes pattern with its "%d" replaced by i. */
static void numbered(char *out, const char *pattern, int i) {
    const char *d = strstr(pattern, "%d");
    if (d == NULL) snprintf(out, PATH_LEN, "%s", pattern);
    else snprintf(out, PATH_LEN, "%.*s%d%s", (int) (d - pattern), pattern, i, d + 2);
}

static void temp_path(char *out, const char *name) {
    snprintf(out, PATH_LEN, "%s/" TMP_PREFIX "%s", work_dir, name);
}

/* Deletes this library's intermediate files from the work folder. */
static void clean_work_dir(void) {
    DIR *dir = opendir(work_dir);
    struct dirent *e;
    char path[PATH_LEN];
    if (dir == NULL) return;
    while ((e = readdir(dir)) != NULL) {
        if (strncmp(e->d_name, TMP_PREFIX, strlen(TMP_PREFIX)) == 0) {
            snprintf(path, PATH_LEN, "%s/%s", work_dir, e->d_name);
            unlink(path);
        }
    }
    closedir(dir);
}

/*
 * Splits in (the range start..end seconds; end 0 means to the end) into parts of seconds each, at
 * pattern (a %d pattern, numbered from 0). Key frames are forced at each cut, so the parts are
 * exact. Audio is kept only with_audio.
 */
static int segment(JNIEnv *env, const char *in, int start, int end, const char *pattern, int seconds,
                   int with_audio, int base, int span) {
    args_t a = {.n = 0};
    int has_audio;
    double total = end > start ? end - start : probe(in, &has_audio) - start;
    if (start > 0) { add(&a, "-ss"); addf(&a, "%d", start); }
    if (end > 0) { add(&a, "-to"); addf(&a, "%d", end); }
    add(&a, "-i"); add(&a, in);
    add(&a, "-map"); add(&a, "0:v");
    if (with_audio) { add(&a, "-map"); add(&a, "0:a?"); }
    add_encoder(&a);
    add(&a, "-force_key_frames"); addf(&a, "expr:gte(t,n_forced*%d)", seconds);
    add(&a, "-f"); add(&a, "segment");
    add(&a, "-segment_time"); addf(&a, "%d", seconds);
    add(&a, "-reset_timestamps"); add(&a, "1");
    add(&a, pattern);
    return run_ffmpeg(env, &a, total, base, span, CB_REVERSE);
}

/*
 * Reverses parts 0..count-1 of in_pattern (video, and audio where a part has it) into out_pattern,
 * numbered backwards: part i becomes count-1-i, so joining the outputs in order plays the whole
 * backwards. single_thread runs each encode on one thread.
 */
static int reverse_parts(JNIEnv *env, const char *in_pattern, const char *out_pattern, int count,
                         int single_thread, int base, int span) {
    char in[PATH_LEN], out[PATH_LEN];
    int i, rc = count > 0 ? 0 : -1, has_audio;
    for (i = 0; i < count && rc == 0; i++) {
        args_t a = {.n = 0};
        double duration;
        numbered(in, in_pattern, i);
        numbered(out, out_pattern, count - 1 - i);
        duration = probe(in, &has_audio);
        if (duration < 0) return -1;
        add(&a, "-i"); add(&a, in);
        add(&a, "-vf"); add(&a, "reverse");
        if (has_audio) { add(&a, "-af"); add(&a, "areverse"); }
        add_encoder(&a);
        if (single_thread) { add(&a, "-threads"); add(&a, "1"); }
        add(&a, out);
        rc = run_ffmpeg(env, &a, duration, base + span * i / count, span / count, CB_REVERSE);
    }
    return rc;
}

/* Joins the files named in a concat list ("file <path>" lines) into out, without re-encoding. */
static int join(JNIEnv *env, const char *list, const char *out) {
    args_t a = {.n = 0};
    add(&a, "-f"); add(&a, "concat");
    add(&a, "-safe"); add(&a, "0");
    add(&a, "-i"); add(&a, list);
    add(&a, "-c"); add(&a, "copy");
    add(&a, out);
    return run_ffmpeg(env, &a, 0, 0, 0, CB_REVERSE);
}

/* The last step of FFmpegController.reverseVideo: the join, which ends the progress. */
static int join_reversed(JNIEnv *env, const char *list, const char *out) {
    int rc = join(env, list, out);
    if (rc == 0) report(env, 100, CB_REVERSE);
    return rc;
}

/* atempo takes 0.5..2 per stage, so 0.25 becomes atempo=0.5,atempo=0.5. */
static void atempo_chain(char *out, size_t size, double speed) {
    size_t n = 0;
    out[0] = '\0';
    for (; speed < 0.5; speed /= 0.5) n += snprintf(out + n, size - n, "atempo=0.5,");
    for (; speed > 2; speed /= 2) n += snprintf(out + n, size - n, "atempo=2,");
    snprintf(out + n, size - n, "atempo=%f", speed);
}

/*
 * Reverses in from start to end (seconds) into out: cut into 2 s parts, each reversed, joined last
 * part first. audio_mode -1 keeps the range's own sound under the reversed picture, 0 reverses the
 * sound too, 1 leaves it out. single_thread encodes on one thread.
 */
static int reverse(JNIEnv *env, const char *in, int start, int end, const char *out, int audio_mode,
                   int single_thread) {
    char parts[PATH_LEN], reversed[PATH_LEN], list[PATH_LEN], joined[PATH_LEN], path[PATH_LEN];
    int rc, count = 0, i;
    FILE *f;
    args_t a = {.n = 0};
    clean_work_dir();
    temp_path(parts, "part_%d.mp4");
    temp_path(reversed, "reversed_%d.mp4");
    temp_path(list, "list.txt");
    temp_path(joined, "joined.mp4");
    rc = segment(env, in, start, end, parts, 2, audio_mode == 0, 0, 20);
    for (numbered(path, parts, 0); rc == 0 && access(path, F_OK) == 0; numbered(path, parts, ++count));
    if (rc == 0) rc = reverse_parts(env, parts, reversed, count, single_thread, 20, 70);
    if (rc != 0 || (f = fopen(list, "w")) == NULL) return -1;
    for (i = 0; i < count; i++) {
        numbered(path, reversed, i);
        fprintf(f, "file '%s'\n", path);
    }
    fclose(f);
    rc = join(env, list, audio_mode == -1 ? joined : out);
    if (rc == 0 && audio_mode == -1) {
        add(&a, "-i"); add(&a, joined);
        add(&a, "-ss"); addf(&a, "%d", start);
        add(&a, "-to"); addf(&a, "%d", end);
        add(&a, "-i"); add(&a, in);
        add(&a, "-map"); add(&a, "0:v");
        add(&a, "-map"); add(&a, "1:a?");
        add(&a, "-c:v"); add(&a, "copy");
        add(&a, "-c:a"); add(&a, "aac");
        add(&a, "-shortest");
        add(&a, out);
        rc = run_ffmpeg(env, &a, end - start, 90, 10, CB_REVERSE);
    }
    if (rc == 0) report(env, 100, CB_REVERSE);
    return rc;
}

/*
 * Plays in at speed (setpts on the picture, atempo on the sound). rate is the output sample rate
 * of the sound; -1, or an input without sound, gives a silent output.
 */
static int change_speed(JNIEnv *env, const char *in, const char *out, double speed, int rate) {
    char tempo[128];
    int has_audio;
    args_t a = {.n = 0};
    double duration = probe(in, &has_audio);
    if (duration < 0 || speed <= 0) return -1;
    add(&a, "-i"); add(&a, in);
    add(&a, "-map"); add(&a, "0:v");
    add(&a, "-filter:v"); addf(&a, "setpts=PTS/%f", speed);
    add_encoder(&a);
    if (has_audio && rate != -1) {
        atempo_chain(tempo, sizeof tempo, speed);
        add(&a, "-map"); add(&a, "0:a");
        add(&a, "-filter:a"); add(&a, tempo);
        add(&a, "-ar"); addf(&a, "%d", rate);
    } else {
        add(&a, "-an");
    }
    add(&a, "-t"); addf(&a, "%.3f", duration / speed);
    add(&a, out);
    return run_ffmpeg(env, &a, duration / speed, 0, 100, CB_CHANGE_SPEED);
}

/*
 * Lays the audio file under the video played at speed: the video's own sound is dropped, and the
 * audio loops until the video ends.
 */
static int merge(JNIEnv *env, const char *audio, jstring jvideo, const char *out, double speed) {
    const char *video = (*env)->GetStringUTFChars(env, jvideo, NULL);
    int has_audio, rc = -1;
    args_t a = {.n = 0};
    double duration = probe(video, &has_audio);
    if (duration >= 0 && speed > 0) {
        add(&a, "-i"); add(&a, video);
        add(&a, "-stream_loop"); add(&a, "-1");
        add(&a, "-i"); add(&a, audio);
        add(&a, "-map"); add(&a, "0:v");
        add(&a, "-map"); add(&a, "1:a");
        add(&a, "-filter:v"); addf(&a, "setpts=PTS/%f", speed);
        add_encoder(&a);
        add(&a, "-t"); addf(&a, "%.3f", duration / speed);
        add(&a, out);
        rc = run_ffmpeg(env, &a, duration / speed, 0, 100, CB_MERGE);
    }
    (*env)->ReleaseStringUTFChars(env, jvideo, video);
    return rc;
}

/* Copies in from start to end (seconds) into out, without re-encoding. */
static int cut(JNIEnv *env, const char *in, const char *out, int start, int end) {
    args_t a = {.n = 0};
    add(&a, "-ss"); addf(&a, "%d", start);
    add(&a, "-to"); addf(&a, "%d", end);
    add(&a, "-i"); add(&a, in);
    add(&a, "-c"); add(&a, "copy");
    add(&a, out);
    return run_ffmpeg(env, &a, end - start, 0, 100, CB_CUT);
}

/*
 * The JNI entry points. A job takes its path strings, runs alone (the jobs share the work folder
 * and the profile), and gives the strings back.
 */
#define JOB(name, params, call) \
    JNIEXPORT jint JNICALL Java_com_lorrono_ffmpeg_wrapper_FFmpegWrapper_##name(JNIEnv *env, jclass c, params) { \
        const char *in = (*env)->GetStringUTFChars(env, jin, NULL); \
        const char *out = (*env)->GetStringUTFChars(env, jout, NULL); \
        int rc; \
        pthread_mutex_lock(&job_lock); \
        rc = call; \
        pthread_mutex_unlock(&job_lock); \
        (*env)->ReleaseStringUTFChars(env, jin, in); \
        (*env)->ReleaseStringUTFChars(env, jout, out); \
        return rc; \
    }
#define P(...) __VA_ARGS__

JOB(reverseVideo2, P(jstring jin, jint start, jint end, jstring jout, jint audio_mode, jint multi_thread),
    reverse(env, in, start, end, out, audio_mode, multi_thread == 0))
/* segmentMultipleVideo, reverseMultipleVideo and joinMultipleVideo are FFmpegController.reverseVideo's steps. */
JOB(segmentMultipleVideo, P(jstring jin, jstring jout, jint segment_time),
    segment(env, in, 0, 0, out, segment_time, 1, 0, 30))
JOB(reverseMultipleVideo, P(jstring jin, jstring jout, jint count), reverse_parts(env, in, out, count, 0, 30, 65))
JOB(joinMultipleVideo, P(jstring jin, jstring jout), join_reversed(env, in, out))
JOB(changeVideoSpeed, P(jstring jin, jstring jout, jfloat speed, jint rate), change_speed(env, in, out, speed, rate))
JOB(cutMediaFile, P(jstring jin, jstring jout, jint start, jint end), cut(env, in, out, start, end))

/* Called as (audio, video, out, speed) by VideoProcessor. */
JOB(mergeAudioVideo, P(jstring jin, jstring jvideo, jstring jout, jfloat speed), merge(env, in, jvideo, out, speed))

JNIEXPORT void JNICALL Java_com_lorrono_ffmpeg_wrapper_FFmpegWrapper_initFfmpeg(JNIEnv *env, jclass c, jstring jdir) {
    const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
    pthread_mutex_lock(&job_lock);
    snprintf(work_dir, PATH_LEN, "%s", dir);
    pthread_mutex_unlock(&job_lock);
    (*env)->ReleaseStringUTFChars(env, jdir, dir);
}

JNIEXPORT void JNICALL Java_com_lorrono_ffmpeg_wrapper_FFmpegCallbacks_initCallbacks(JNIEnv *env, jclass c) {
    if (callbacks == NULL) callbacks = (*env)->NewGlobalRef(env, c);
}

/* The preset and profile are indexes into FFmpegWrapper.H264_PRESETS and H264_PROFILES; quality is the CRF. */
JNIEXPORT jint JNICALL Java_com_lorrono_ffmpeg_wrapper_FFmpegWrapper_setFfmpegProfile(JNIEnv *env, jclass c,
        jint p, jint pfile, jint quality) {
    if (p < 0 || p > 8 || pfile < 0 || pfile > 5 || quality < 0 || quality > 51) return -1;
    pthread_mutex_lock(&job_lock);
    preset = p;
    profile = pfile;
    crf = quality;
    pthread_mutex_unlock(&job_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorrono_ffmpeg_wrapper_FFmpegWrapper_clean(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&job_lock);
    clean_work_dir();
    pthread_mutex_unlock(&job_lock);
    return 0;
}

/*
 * FVideoPlayer's native player (com.lorrono.ffmpeg.wrapper.player.FVideoPlayer). A video renderer is
 * not rebuilt here: the player keeps the surface and the output size that it is given and draws
 * nothing. naInit reads the file's length (ms), size and frame rate with ffprobe. Playing moves a
 * clock at the set frame rate against the file's own; when it reaches the end, the clock's thread
 * calls FVideoPlayer.jni_cb_on_play_video_done(). Stop, cleanup and shutdown stop it and forget the file.
 */
static pthread_mutex_t player_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t player_wake = PTHREAD_COND_INITIALIZER;
static JavaVM *player_vm;
static jclass player_class;
static jobject player_surface;
static int video_width, video_height, video_fps, player_fps, out_width, out_height, playing, clock_running;
static long long video_ms;
static double position_ms, clock_ms;

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1e3 + t.tv_nsec / 1e6;
}

/* Moves the position by the time since the clock last moved, at the set frame rate over the file's own. */
static void advance(void) {
    double t = now_ms();
    if (playing) position_ms += (t - clock_ms) * (video_fps > 0 ? (double) player_fps / video_fps : 1);
    clock_ms = t;
}

static void forget_file(void) {
    playing = 0;
    video_width = video_height = video_fps = 0;
    video_ms = 0;
    position_ms = 0;
    pthread_cond_broadcast(&player_wake);
}

/* Reads the first video stream's size and frame rate and the file's length; -1 if unreadable. */
static int probe_video(const char *path) {
    char *argv[] = {"ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height,r_frame_rate:format=duration", "-of", "default=nw=1", (char *) path, NULL};
    char line[256];
    int fd, num, den;
    double duration = -1;
    pid_t pid = spawn(argv, &fd);
    FILE *f;
    if (pid < 0) return -1;
    f = fdopen(fd, "r");
    while (fgets(line, sizeof line, f)) {
        sscanf(line, "width=%d", &video_width);
        sscanf(line, "height=%d", &video_height);
        if (sscanf(line, "r_frame_rate=%d/%d", &num, &den) == 2 && den > 0) video_fps = (num + den / 2) / den;
        if (strncmp(line, "duration=", 9) == 0) duration = atof(line + 9);
    }
    fclose(f);
    if (wait_for(pid) != 0 || duration < 0) return -1;
    video_ms = (long long) (duration * 1000 + 0.5);
    return 0;
}

/* The clock's thread: ticks while playing; at the end of the file it tells FVideoPlayer. */
static void *player_clock(void *unused) {
    JNIEnv *env;
    jmethodID done_cb;
    int done = 0;
    pthread_mutex_lock(&player_lock);
    while (playing && !done) {
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_nsec += 10000000;
        if (until.tv_nsec >= 1000000000) {
            until.tv_sec++;
            until.tv_nsec -= 1000000000;
        }
        pthread_cond_timedwait(&player_wake, &player_lock, &until);
        advance();
        if (playing && position_ms >= video_ms) {
            position_ms = video_ms;
            playing = 0;
            done = 1;
        }
    }
    clock_running = 0;
    pthread_mutex_unlock(&player_lock);
    if (done && (*player_vm)->AttachCurrentThreadAsDaemon(player_vm, (void **) &env, NULL) == 0) {
        done_cb = (*env)->GetStaticMethodID(env, player_class, "jni_cb_on_play_video_done", "()V");
        if (done_cb != NULL) (*env)->CallStaticVoidMethod(env, player_class, done_cb);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
        (*player_vm)->DetachCurrentThread(player_vm);
    }
    return NULL;
}

/* Starts (or goes on with) the clock, from the start again once the end was reached. */
static void start_clock(void) {
    pthread_t thread;
    pthread_mutex_lock(&player_lock);
    if (video_ms > 0 && !playing) {
        if (position_ms >= video_ms) position_ms = 0;
        clock_ms = now_ms();
        playing = 1;
        if (!clock_running && pthread_create(&thread, NULL, player_clock, NULL) == 0) {
            clock_running = 1;
            pthread_detach(thread);
        }
    }
    pthread_mutex_unlock(&player_lock);
}

#define PLAYER(type, name, ...) JNIEXPORT type JNICALL \
    Java_com_lorrono_ffmpeg_wrapper_player_FVideoPlayer_##name(JNIEnv *env, jclass c, ##__VA_ARGS__)

PLAYER(jint, naInit, jstring jpath, jint frame_rate) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int rc;
    pthread_mutex_lock(&player_lock);
    if (player_class == NULL) {
        (*env)->GetJavaVM(env, &player_vm);
        player_class = (*env)->NewGlobalRef(env, c);
    }
    forget_file();
    player_fps = frame_rate;
    rc = probe_video(path);
    if (rc != 0) forget_file();
    pthread_mutex_unlock(&player_lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return rc;
}

PLAYER(void, naPlay) {
    start_clock();
}

PLAYER(void, naResume) {
    start_clock();
}

PLAYER(void, naPause) {
    pthread_mutex_lock(&player_lock);
    advance();
    playing = 0;
    pthread_cond_broadcast(&player_wake);
    pthread_mutex_unlock(&player_lock);
}

PLAYER(void, naSeekTo, jint position) {
    pthread_mutex_lock(&player_lock);
    advance();
    position_ms = position < 0 ? 0 : position > video_ms ? video_ms : position;
    pthread_mutex_unlock(&player_lock);
}

PLAYER(void, naSetFrameRate, jint frame_rate) {
    pthread_mutex_lock(&player_lock);
    advance();
    player_fps = frame_rate;
    pthread_mutex_unlock(&player_lock);
}

PLAYER(void, naStop) {
    pthread_mutex_lock(&player_lock);
    forget_file();
    pthread_mutex_unlock(&player_lock);
}

PLAYER(jint, naCleanup) {
    pthread_mutex_lock(&player_lock);
    forget_file();
    pthread_mutex_unlock(&player_lock);
    return 0;
}

PLAYER(void, naShutdown) {
    pthread_mutex_lock(&player_lock);
    forget_file();
    if (player_surface != NULL) (*env)->DeleteGlobalRef(env, player_surface);
    player_surface = NULL;
    pthread_mutex_unlock(&player_lock);
}

PLAYER(void, naSetSurface, jobject surface) {
    pthread_mutex_lock(&player_lock);
    if (player_surface != NULL) (*env)->DeleteGlobalRef(env, player_surface);
    player_surface = surface == NULL ? NULL : (*env)->NewGlobalRef(env, surface);
    pthread_mutex_unlock(&player_lock);
}

PLAYER(jintArray, naGetVideoRes) {
    jint res[2];
    jintArray out = (*env)->NewIntArray(env, 2);
    pthread_mutex_lock(&player_lock);
    res[0] = video_width;
    res[1] = video_height;
    pthread_mutex_unlock(&player_lock);
    if (out != NULL) (*env)->SetIntArrayRegion(env, out, 0, 2, res);
    return out;
}

PLAYER(jint, naSetup, jint width, jint height) {
    pthread_mutex_lock(&player_lock);
    out_width = width;
    out_height = height;
    pthread_mutex_unlock(&player_lock);
    return 0;
}

PLAYER(jlong, naOriginalDuration) {
    return video_ms;
}

PLAYER(jint, naDefaultFrameRate) {
    return video_fps;
}
