/*
 * Stand-in for libgame.so, the native Cocos2d-x game, which is not rebuilt.
 * Each native method that the Java side declares prints its name and arguments on stdout and
 * logs them (tag "game"), so that a run shows what the game was told; one that returns gives the
 * plain answer.
 */
#include <jni.h>
#include <stdio.h>

static void str(JNIEnv *env, jstring s, char *buf, size_t n) {
	buf[0] = 0;
	if (s == NULL) { snprintf(buf, n, "null"); return; }
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, n, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* Prints the line, and logs it under the tag "game" through android.util.Log, as a game's native
 * log would reach logcat (where a run on Robolectric, whose stdout is not System.out, sees it). */
static void say(JNIEnv *env, const char *line) {
	printf("game: %s\n", line);
	fflush(stdout);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) { (*env)->ExceptionClear(env); return; }
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

#define S(name) char name##_b[1024]; str(env, name, name##_b, sizeof name##_b)
#define SAY(...) do { char line_b[2200]; snprintf(line_b, sizeof line_b, __VA_ARGS__); say(env, line_b); } while (0)

JNIEXPORT void JNICALL Java_com_obtario_semusicgo_JNIObject_nativeSetUserData(JNIEnv *env, jclass c, jstring userData) {
	S(userData); SAY("nativeSetUserData(%s)", userData_b);
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeFBLoginUserData(JNIEnv *env, jobject o, jboolean success, jstring userId, jstring email) {
	S(userId); S(email); SAY("nativeFBLoginUserData(%s, %s, %s)", success ? "true" : "false", userId_b, email_b);
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeGetVolume(JNIEnv *env, jobject o, jint volume) {
	SAY("nativeGetVolume(%d)", volume);
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeSMSGetMessage(JNIEnv *env, jobject o, jboolean result) {
	SAY("nativeSMSGetMessage(%s)", result ? "true" : "false");
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeCocosForeground(JNIEnv *env, jclass c) {
	SAY("nativeCocosForeground()");
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativePurchaseResult(JNIEnv *env, jclass c, jint type, jboolean result) {
	SAY("nativePurchaseResult(%d, %s)", type, result ? "true" : "false");
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeSetFetLoginResult(JNIEnv *env, jclass c, jint status, jstring url) {
	S(url); SAY("nativeSetFetLoginResult(%d, %s)", status, url_b);
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeMediaCurrentTime(JNIEnv *env, jobject o, jint currentTime) {
	SAY("nativeMediaCurrentTime(%d)", currentTime);
}
JNIEXPORT void JNICALL Java_com_obtario_semusicgo_Portal_nativeMediaPlayerPreparedDone(JNIEnv *env, jobject o, jint currentState, jint duration) {
	SAY("nativeMediaPlayerPreparedDone(%d, %d)", currentState, duration);
}
JNIEXPORT jstring JNICALL Java_com_obtario_semusicgo_MediaPlayerService_nativeGetNotificationInfo(JNIEnv *env, jobject o) {
	SAY("nativeGetNotificationInfo()");
	return (*env)->NewStringUTF(env, "Now playing");
}
JNIEXPORT void JNICALL Java_com_obtario_wgcode_lib_WgCodeActivity_nativeALCResultCallBack(JNIEnv *env, jobject o, jstring event, jstring message) {
	S(event); S(message); SAY("nativeALCResultCallBack(%s, %s)", event_b, message_b);
}
JNIEXPORT jboolean JNICALL Java_com_obtario_wgcode_lib_WgCodeActivity_nativeWebViewShouldStartLoadWithRequest(JNIEnv *env, jobject o, jstring url, jint request) {
	S(url); SAY("nativeWebViewShouldStartLoadWithRequest(%s, %d)", url_b, request);
	return JNI_FALSE;
}
JNIEXPORT void JNICALL Java_com_obtario_wgcode_lib_WgCodeActivity_nativeWebViewDidStartLoad(JNIEnv *env, jobject o) {
	SAY("nativeWebViewDidStartLoad()");
}
JNIEXPORT void JNICALL Java_com_obtario_wgcode_lib_WgCodeActivity_nativeWebViewDidFinishLoad(JNIEnv *env, jobject o) {
	SAY("nativeWebViewDidFinishLoad()");
}
JNIEXPORT void JNICALL Java_com_obtario_wgcode_lib_WgCodeActivity_nativeWebViewDidSFailLoadWithError(JNIEnv *env, jobject o, jint code, jstring detail) {
	S(detail); SAY("nativeWebViewDidSFailLoadWithError(%d, %s)", code, detail_b);
}
JNIEXPORT void JNICALL Java_com_obtario_wgcode_lib_WgPushManager_nativePushNotificationObtainDeviceToken(JNIEnv *env, jclass c, jstring token) {
	S(token); SAY("nativePushNotificationObtainDeviceToken(%s)", token_b);
}
