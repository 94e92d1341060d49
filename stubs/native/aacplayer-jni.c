/*
 * Stand-in for libaacplayer-jni.so, the native side of WGPlayer2 (AAC player) and of HLS
 * (PlayReady licence and decryption, native HTTP download).
 *
 * WGPlayer2: plays the downloaded files <dir>file<N>.aac in order through libffmpeg.so (whose
 * "decoding" hands the file's bytes on as 16-bit PCM), one frame of FRAME_SIZE bytes per
 * playAudioTimer() call, delivered to java_play_sound(byte[]). It reports setConfig() on open,
 * notifyOpenFileCostTime() for each file opened, notifyFileOpenFailure() for a file not downloaded
 * yet (and notifyTryNextOk() once it opens), and notifyNoNextFile() after the last file.
 *
 * HLS: getPlayreadyLicense() stands for the licence server and always refuses (0), so no content
 * key is held and decodePlayreadyVideoFile() fails. DownloadFile() downloads a plain http:// URL
 * into a file over a socket.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define FRAME_SIZE 4096
#define AVFORMAT_OPEN_INPUT_ERROR 2

/* ---- libffmpeg.so, looked up beside this library ---- */
static void (*ff_output_format)(int *, int *, int *);
static void *(*ff_open_input)(const char *);
static int (*ff_seek)(void *, long);
static int (*ff_read_frame)(void *, unsigned char *, int);
static void (*ff_close_input)(void *);

static int load_ffmpeg(void) {
	Dl_info info;
	char path[4096];
	void *lib;
	if (ff_open_input != NULL) return 1;
	if (!dladdr((void *) load_ffmpeg, &info) || info.dli_fname == NULL) return 0;
	snprintf(path, sizeof path, "%s", info.dli_fname);
	char *slash = strrchr(path, '/');
	snprintf(slash ? slash + 1 : path, sizeof path - (slash ? slash + 1 - path : 0), "libffmpeg.so");
	lib = dlopen(path, RTLD_NOW);
	if (lib == NULL) return 0;
	ff_output_format = dlsym(lib, "ffmpeg_output_format");
	ff_seek = dlsym(lib, "ffmpeg_seek");
	ff_read_frame = dlsym(lib, "ffmpeg_read_frame");
	ff_close_input = dlsym(lib, "ffmpeg_close_input");
	ff_open_input = dlsym(lib, "ffmpeg_open_input");
	return ff_open_input != NULL;
}

/* ---- WGPlayer2 ---- */
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static char dir[2048];
static int totalFiles = 0;
static int nextFile = 0;          /* the file to open when none is open */
static int openFile = -1;         /* the file being read */
static void *input = NULL;
static long startOffset = 0;      /* byte offset for the next file opened (a seek) */
static int waitingFile = 0;       /* a file was reported not downloaded yet */
static int stopRead = 0;
static char lastName[2100] = "";

static long bytesPerSecond(void) {
	int rate, channels, bits;
	ff_output_format(&rate, &channels, &bits);
	return (long) rate * channels * bits / 8;
}

static void fileName(int index, char *buf, size_t n) {
	snprintf(buf, n, "%sfile%d.aac", dir, index);
}

static void closeInput(void) {
	if (input != NULL) ff_close_input(input);
	input = NULL;
	openFile = -1;
}

static double nowMs(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return tv.tv_sec * 1000.0 + tv.tv_usec / 1000.0;
}

static void callString(JNIEnv *env, jobject thiz, const char *method, const char *arg) {
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, c, method, "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, arg);
	(*env)->CallVoidMethod(env, thiz, m, s);
	(*env)->DeleteLocalRef(env, s);
}

static void callStringInt(JNIEnv *env, jobject thiz, const char *method, const char *arg, int index) {
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, c, method, "(Ljava/lang/String;I)V");
	jstring s = (*env)->NewStringUTF(env, arg);
	(*env)->CallVoidMethod(env, thiz, m, s, index);
	(*env)->DeleteLocalRef(env, s);
}

/* Opens nextFile: 1 when open, 0 when it is not downloaded yet (reported), -1 on an error. */
static int openNext(JNIEnv *env, jobject thiz, int lastDownloadedIndex) {
	char name[2100];
	fileName(nextFile, name, sizeof name);
	if (nextFile > lastDownloadedIndex) {
		waitingFile = 1;
		callStringInt(env, thiz, "notifyFileOpenFailure", name, nextFile);
		return 0;
	}
	double start = nowMs();
	input = ff_open_input(name);
	if (input == NULL) return -1;
	if (startOffset > 0) ff_seek(input, startOffset);
	startOffset = 0;
	openFile = nextFile;
	snprintf(lastName, sizeof lastName, "%s", name);
	if (waitingFile) {
		waitingFile = 0;
		callString(env, thiz, "notifyTryNextOk", name);
		if ((*env)->ExceptionCheck(env)) return 1;
	}
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, c, "notifyOpenFileCostTime", "(DLjava/lang/String;I)V");
	jstring s = (*env)->NewStringUTF(env, name);
	(*env)->CallVoidMethod(env, thiz, m, nowMs() - start, s, openFile);
	(*env)->DeleteLocalRef(env, s);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_obtario_player_audioplayer_WGPlayer2_playAudioOpen(JNIEnv *env, jobject thiz,
		jstring path, jint totalFileAmount, jint startFileIndex, jint lastDownloadedIndex) {
	int rate, channels, bits, result = AVFORMAT_OPEN_INPUT_ERROR;
	if (path == NULL || !load_ffmpeg()) return result;
	pthread_mutex_lock(&mutex);
	closeInput();
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(dir, sizeof dir, "%s", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	totalFiles = totalFileAmount;
	nextFile = startFileIndex;
	startOffset = 0;
	waitingFile = 0;
	stopRead = 0;
	/* the first file is there (the player waits for it), so it is opened without the download check */
	if (openNext(env, thiz, startFileIndex) == 1 && !(*env)->ExceptionCheck(env)) {
		ff_output_format(&rate, &channels, &bits);
		jclass c = (*env)->GetObjectClass(env, thiz);
		jmethodID config = (*env)->GetMethodID(env, c, "setConfig", "(IIII)V");
		(*env)->CallVoidMethod(env, thiz, config, rate, channels, bits, FRAME_SIZE);
		result = 1;
	}
	pthread_mutex_unlock(&mutex);
	return result;
}

/* Decodes one frame: 1 when one was handed to java_play_sound, 0 when none (the next file is not
 * downloaded yet, or no file is left), AVFORMAT_OPEN_INPUT_ERROR when a downloaded file can't be
 * opened. */
JNIEXPORT jint JNICALL Java_com_obtario_player_audioplayer_WGPlayer2_playAudioTimer(JNIEnv *env, jobject thiz,
		jint lastDownloadedIndex) {
	unsigned char buf[FRAME_SIZE];
	int result = 0;
	pthread_mutex_lock(&mutex);
	while (!stopRead && ff_open_input != NULL) {
		if (input == NULL) {
			if (nextFile >= totalFiles) {
				callString(env, thiz, "notifyNoNextFile", lastName);
				break;
			}
			int opened = openNext(env, thiz, lastDownloadedIndex);
			if (opened < 0) result = AVFORMAT_OPEN_INPUT_ERROR;
			if (opened != 1 || (*env)->ExceptionCheck(env)) break;
		}
		int n = ff_read_frame(input, buf, FRAME_SIZE);
		if (n > 0) {
			jbyteArray data = (*env)->NewByteArray(env, n);
			(*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *) buf);
			jclass c = (*env)->GetObjectClass(env, thiz);
			jmethodID play = (*env)->GetMethodID(env, c, "java_play_sound", "([B)V");
			(*env)->CallVoidMethod(env, thiz, play, data);
			(*env)->DeleteLocalRef(env, data);
			result = 1;
			break;
		}
		nextFile = openFile + 1;
		closeInput();
	}
	pthread_mutex_unlock(&mutex);
	return result;
}

JNIEXPORT jint JNICALL Java_com_obtario_player_audioplayer_WGPlayer2_playAudioClose(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&mutex);
	closeInput();
	totalFiles = 0;
	nextFile = 0;
	waitingFile = 0;
	pthread_mutex_unlock(&mutex);
	return 0;
}

/* The next frames come from file spec_file_id, spec_time_withinfile seconds into it. */
JNIEXPORT void JNICALL Java_com_obtario_player_audioplayer_WGPlayer2_setPlayFromSpecifiedFile(JNIEnv *env, jobject thiz,
		jint spec_file_id, jint spec_time_withinfile) {
	pthread_mutex_lock(&mutex);
	closeInput();
	nextFile = spec_file_id;
	startOffset = ff_output_format != NULL ? spec_time_withinfile * bytesPerSecond() : 0;
	waitingFile = 0;
	stopRead = 0;
	pthread_mutex_unlock(&mutex);
}

/* 1 stops reading the current file (no frame is decoded until a file is specified). */
JNIEXPORT void JNICALL Java_com_obtario_player_audioplayer_WGPlayer2_setStopReadAudio(JNIEnv *env, jobject thiz,
		jint stop) {
	pthread_mutex_lock(&mutex);
	stopRead = stop;
	if (stop) closeInput();
	pthread_mutex_unlock(&mutex);
}

/* ---- HLS ---- */
JNIEXPORT jint JNICALL Java_com_obtario_player_Download_HLS_getPlayreadyLicense(JNIEnv *env, jclass c,
		jstring idxFilePath, jstring url, jstring customMessage) {
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_obtario_player_Download_HLS_decodePlayreadyVideoFile(JNIEnv *env, jclass c,
		jstring inputFilePath, jstring outputFilePath, jint fileSize) {
	return JNI_FALSE;
}

static volatile int downloadPercentage = 0;
static volatile int downloadStopped = 0;

/* GETs an http://host[:port]/path URL into a file; the bytes written, 0 on a failure. */
static int download(const char *url, const char *fileName) {
	char host[256], port[16] = "80", request[4200], buf[8192];
	const char *path, *hostStart = url + 7;
	struct addrinfo hints = {0}, *addr;
	long length = -1, total = 0;
	int fd, n, used = 0;
	if (strncmp(url, "http://", 7) != 0) return 0;
	path = strchr(hostStart, '/');
	size_t hostLen = path != NULL ? (size_t) (path - hostStart) : strlen(hostStart);
	if (path == NULL) path = "/";
	if (hostLen >= sizeof host) return 0;
	memcpy(host, hostStart, hostLen);
	host[hostLen] = 0;
	char *colon = strchr(host, ':');
	if (colon != NULL) {
		*colon = 0;
		snprintf(port, sizeof port, "%s", colon + 1);
	}
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &addr) != 0) return 0;
	fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
	if (fd < 0 || connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
		if (fd >= 0) close(fd);
		freeaddrinfo(addr);
		return 0;
	}
	freeaddrinfo(addr);
	snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
	if (write(fd, request, strlen(request)) < 0) {
		close(fd);
		return 0;
	}
	/* the head, up to the empty line */
	char *body = NULL;
	while (body == NULL && used < (int) sizeof buf - 1 && (n = read(fd, buf + used, sizeof buf - 1 - used)) > 0) {
		used += n;
		buf[used] = 0;
		body = strstr(buf, "\r\n\r\n");
	}
	if (body == NULL || strncmp(buf + 8, " 200", 4) != 0) {
		close(fd);
		return 0;
	}
	*body = 0;
	body += 4;
	char *cl = strcasestr(buf, "\r\nContent-Length:");
	if (cl != NULL) length = atol(cl + 17);
	FILE *out = fopen(fileName, "wb");
	if (out == NULL) {
		close(fd);
		return 0;
	}
	n = used - (int) (body - buf);
	do {
		if (downloadStopped) {
			total = 0;
			break;
		}
		fwrite(body, 1, n, out);
		total += n;
		if (length > 0) downloadPercentage = (int) (total * 100 / length);
		body = buf;
	} while ((n = read(fd, buf, sizeof buf)) > 0);
	fclose(out);
	close(fd);
	return (int) total;
}

JNIEXPORT jint JNICALL Java_com_obtario_player_Download_HLS_DownloadFile(JNIEnv *env, jclass c,
		jstring url, jstring fileName) {
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	const char *f = (*env)->GetStringUTFChars(env, fileName, NULL);
	downloadStopped = 0;
	downloadPercentage = 0;
	int result = download(u, f);
	(*env)->ReleaseStringUTFChars(env, url, u);
	(*env)->ReleaseStringUTFChars(env, fileName, f);
	return result;
}

JNIEXPORT jint JNICALL Java_com_obtario_player_Download_HLS_getDownloadPercentage(JNIEnv *env, jclass c) {
	return downloadPercentage;
}

JNIEXPORT void JNICALL Java_com_obtario_player_Download_HLS_stopDownload(JNIEnv *env, jclass c) {
	downloadStopped = 1;
}
