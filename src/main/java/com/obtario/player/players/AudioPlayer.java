/*
 * Gives the app static calls that turn player commands into explicit intents for AudioService,
 * either starting the service with them at once or returning the intent for the caller to deliver
 * later. Reads of current time, bit rate, duration and state go straight to shared singletons
 * rather than through the service. Foreground mode depends on call order: setNotification must
 * come before startService(context, true), because the service reads the stored notification when
 * it handles the foreground action. stopService ends the service, whose onDestroy destroys the
 * player.
 */
package com.obtario.player.players;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obtario.player.Download.DownloadMessageObserver;
import com.obtario.player.audioplayer.panel.AudioNotification;
import com.obtario.player.audioplayer.service.AudioService;
import com.obtario.player.audioplayer.service.CurrentTime;
import com.obtario.player.audioplayer.service.ValueRecoder;
import com.obtario.player.audioplayer.state.StateManager;

/**
 * Static entry points that drive {@link AudioService} through intents.
 */
public class AudioPlayer {
  public static final String TAG = "AudioPlayer";
  public static final String version ="2.1.1021";
  public static final String ASK_CONFIG = "com.obtario.player.AudioPlayer.ASK_CONFIG";
  public static final String CURRENT_TIME = "com.obtario.player.AudioPlayer.CURRENT_TIME";
  public static final String SERVICE_BUSY = "com.obtario.audioPlayer.service.SERVICE_BUSY";
  /**
   * Every intent built here names AudioService as its component, so no intent filter is needed to
   * reach it.
   */
  private static final Class<AudioService> TARGET_INTENT_CLASS = AudioService.class;

  public static void open (Context context, String music_url, int fromWhichSecond){
    // Bad input is logged and dropped with nothing returned to the caller; a negative start second
    // is rejected, while 0 is allowed and makes the service open from the beginning.
    if(context == null || music_url == null || fromWhichSecond < 0){
      Log.e(TAG, "open(" + fromWhichSecond + ") return context = " + context
          + "; music_url = " + music_url);
      return;
    }
    Intent intent = new Intent(context, TARGET_INTENT_CLASS);
    intent.setAction("com.demo.audio.action.OPEN");
    intent.putExtra(AudioService.OPEN_SEEK_TIME, fromWhichSecond);
    intent.putExtra(AudioService.OPEN_DOWNLOAD_URL, music_url);
    context.startService(intent);
  }
  
  /**
   * Unlike open, no arguments are checked; the value goes under an extra keyed by the action name,
   * which AudioService reads back with the same key.
   */
  public static void seek(Context context, int targetPositionWithSec) {
    Intent intent_seek = new Intent(context, TARGET_INTENT_CLASS);
    intent_seek.setAction("com.demo.audio.action.SEEK");
    intent_seek.putExtra("com.demo.audio.action.SEEK", targetPositionWithSec);
    context.startService(intent_seek);
  }

  public static void resume(Context context) {
    startService(context, "com.demo.audio.action.PLAY");
  }

  public static void pause(Context context) {
    startService(context, "com.demo.audio.action.PAUSE");
  }

  public static void stop(Context context) {
    startService(context, "com.demo.audio.action.STOP");
  }

  /**
   * Applies the same checks as open but returns null on bad input instead of logging, so callers
   * must test the result.
   */
  public static Intent getOpenIntent(Context context, String music_url, int fromWhichSecond) {
    if(context == null || music_url == null || fromWhichSecond < 0){
      return null;
    }
    Intent intent = new Intent(context, TARGET_INTENT_CLASS);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setAction("com.demo.audio.action.OPEN");
    intent.putExtra(AudioService.OPEN_SEEK_TIME, fromWhichSecond);
    intent.putExtra(AudioService.OPEN_DOWNLOAD_URL, music_url);
    return intent;
  }

  /**
   * Built but not sent; the caller chooses how and when to deliver it.
   */
  public static Intent getResumeIntent(Context context) {
    return get(context, "com.demo.audio.action.PLAY", TARGET_INTENT_CLASS);
  }

  public static Intent getPauseIntent(Context context) {
    return get(context, "com.demo.audio.action.PAUSE", TARGET_INTENT_CLASS);
  }

  public static Intent getStopIntent(Context context) {
    return get(context, "com.demo.audio.action.STOP", TARGET_INTENT_CLASS);
  }

  public static int getCurrentTime() {
    return CurrentTime.getInstance().get();
  }

  public static int getBitRate() {
    return ValueRecoder.getInstance().getBitRate();
  }

  public static int getDuration() {
    // Duration is held as a double and truncated toward zero, for example 12.9 becomes 12.
    return Double.valueOf(ValueRecoder.getInstance().getDuration()).intValue();
  }
  
  public static int getState(){
    // Returns the State's int value, the same kind of number the WGplayerListener receives.
    return StateManager.getInstance().get().value();
  }

  public static boolean isNotificationNull() {
    return AudioService.isNotificationNull();
  }
  public static boolean isListenerNull() {
    return AudioService.isListenerNull();
  }

  public static void setNotification(AudioNotification aNotification) {
    AudioService.setNotification(aNotification);
  }

  /**
   * The service maps FOREGROUND_SERVICE to startForeground with the stored notification and
   * NORMAL_SERVICE to leaving foreground and cancelling it; either call also starts the service if
   * it is not running.
   */
  public static void startService(Context context, boolean isForegroundService) {
    if (isForegroundService)
      startService(context, AudioService.FOREGROUND_SERVICE);
    else
      startService(context, AudioService.NORMAL_SERVICE);

  }

  public static void stopService(Context context) {
    // Stopping runs AudioService.onDestroy, which destroys the player and clears it so the next
    // start builds a new one.
    context.stopService(new Intent(context, TARGET_INTENT_CLASS));
  }

  /**
   * Shared by the commands that carry only an action and no extras.
   */
  private static void startService(Context context, String actionFlag) {
    Intent intent = new Intent(context, TARGET_INTENT_CLASS);
    intent.setAction(actionFlag);
    context.startService(intent);
  }

  /**
   * Generic over the target class, though every call here passes AudioService.
   */
  private static <T> Intent get(Context context, String actionFlag,Class<T> cls) {
    Intent intent = new Intent(context, cls);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setAction(actionFlag);
    return intent;
  }
  
  /**
   * Appends the given text to the user agent used for downloads.
   */
  public static void setUserAgent(String UserAgent) {
    DownloadMessageObserver.setStrUserAgentExtraAppend(UserAgent);
  }
  
  public static String getVersion(){
    return  version;
  }
  private AudioPlayer() {
  }

}
