/*
 * Runs the audio player as an Android started service: each intent's action names a command, and
 * onStartCommand first hands any listeners stored in static fields to the shared MainAudioPlayer,
 * then dispatches the intent through ActionAllocator to play, pause, seek, open, stop or switch
 * foreground mode. The player, notification and listeners are static, so they can be set before
 * the service starts and remain when one service instance ends. onCreate binds the player to the
 * current instance, building a new one if an earlier onDestroy cleared it. onDestroy tears the
 * player down and asks StorageIO to delete .aac files from the app's files directory.
 */
package com.obtario.player.audioplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obtario.player.StorageIO.StorageIO;
import com.obtario.player.audioplayer.AudioPlayerListener;
import com.obtario.player.audioplayer.MainAudioPlayer;
import com.obtario.player.audioplayer.download.DownloadListener;
import com.obtario.player.audioplayer.panel.AudioNotification;
import com.obtario.player.status.WGplayerListener;

public class AudioService extends Service {
  public static final String TAG = "AudioService";
  public static final String FOREGROUND_SERVICE = "com.obtario.audioPlayer.service.BackgroundService.FOREGROUND";
  public static final String NORMAL_SERVICE = "com.obtario.audioPlayer.service.BackgroundService.NORMAL";
  public static final String OPEN_SEEK_TIME = "com.obtario.audioPlayer.service.BackgroundService.OPEN_SEEK_TIME";
  public static final String OPEN_DOWNLOAD_URL = "com.obtario.audioPlayer.service.BackgroundService.OPEN_DOWNLOAD_URL";
  /**
   * Shown as the foreground notification; it stays null until setNotification is called, and while
   * null startForeground cannot enter foreground mode.
   */
  private static AudioNotification mNotification = null;
  /**
   * Created once at class load; onDestroy sets it to null and onCreate builds a replacement, so a
   * restarted service gets a working player.
   */
  private static MainAudioPlayer audioPlayer = new MainAudioPlayer();
  /**
   * The three listeners are kept here rather than only on the player so they can be registered
   * while the service is not running; onStartCommand pushes the non-null ones to the player on
   * every start.
   */
  private static AudioPlayerListener mAudioPlayerListener = null;
  private static DownloadListener mDownloadListener = null;
  private static WGplayerListener mWGPlayerListener = null;

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    Log.i(TAG, "START onCreate()");
    super.onCreate();
    if (audioPlayer == null) {
      Log.d(TAG,"onCreate(): audioPlayer == null; new MainAudioPlayer();");
      audioPlayer = new MainAudioPlayer();
    }
    // Runs on every creation, including after a destroy, so the player is given the live service
    // instance.
    audioPlayer.setService(this);
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    Log.i(TAG, "START onStartCommand()");
    // The base class result is returned unchanged, so restart behaviour is the Service default.
    int result = super.onStartCommand(intent, flags, startId);
    // Listeners are re-applied on each command, so one registered after the service started takes
    // effect with the next intent.
    if (mDownloadListener != null ){
      audioPlayer.setDownloadListener(mDownloadListener);
    }
    if (mAudioPlayerListener != null ){
      audioPlayer.setAudioPlayerListener(mAudioPlayerListener);
    }
    if (mWGPlayerListener != null ){
      audioPlayer.setWGplayerListener(mWGPlayerListener);
    }
    new ActionAllocator().execute(intent);
    return result;
  }

  @Override
  public void onDestroy() {
    Log.e(TAG, "START onDestroy()");
    super.onDestroy();
    // Foreground status and the notification are removed before the player is destroyed.
    stopForeground();
    Log.e(TAG, "onDestroy(): call audioPlayer.destroy()");
    audioPlayer.destroy(TAG + ".onDestroy()");
    // Nulling the static player is what lets onCreate see that a fresh one is needed if the
    // service is started again.
    audioPlayer = null;
    StorageIO.DeleteFileType(getFilesDir(), getFilesDir().getPath(),
        ".aac");
    System.gc();
  }

  public static void setDownloadListener(DownloadListener downloadListener) {
    Log.i(TAG, "setDownloadListener(): mDownloadListener = " +downloadListener + "; HAS_NEW_DOWNLOADER_LISTENER = true");
    mDownloadListener = downloadListener;
  }
  
  public static void setAudioPlayerListener(AudioPlayerListener audioPlayerListener){
    mAudioPlayerListener = audioPlayerListener;
  }
  public static void setWGplayerListener(WGplayerListener wgPlayerListener){
    Log.i(TAG, "setWGplayerListener(): " +wgPlayerListener);
    mWGPlayerListener = wgPlayerListener;
  }
  public static void setNotification(AudioNotification notification) {
    mNotification = notification;
  }

  public static boolean isNotificationNull() {
    return mNotification == null ? true : false;
  }
  /**
   * True when any one of the three listeners is missing; false only when all three are set.
   */
  public static boolean isListenerNull() {
    return  mWGPlayerListener == null
      || mAudioPlayerListener == null 
      || mDownloadListener == null ? true : false ;
  }

  /**
   * Maps an intent's action string to a single player call; an action that matches none of the
   * branches does nothing.
   */
  private class ActionAllocator {
    public void execute(Intent intent) {
      // The system can deliver a null intent when it restarts the service after its process was
      // killed, so there is no command to run.
      if (intent == null) {
        Log.e(TAG, "execute(): intent == null; return");
        return;
      }

      String receiveCommand = intent.getAction();
      if (receiveCommand.equals(FOREGROUND_SERVICE)) {
        startForeground();
      } else if (receiveCommand.equals(NORMAL_SERVICE)) {
        stopForeground();
      } else if (receiveCommand.equals("com.demo.audio.action.PAUSE")) {
        audioPlayer.pause();
      } else if (receiveCommand.equals("com.demo.audio.action.PLAY")) {
        audioPlayer.resume();
      } else if (receiveCommand.equals("com.demo.audio.action.SEEK")) {
        // The position is read from an int extra keyed by the action name itself, the same key
        // AudioPlayer.seek writes.
        int seek = intent.getExtras().getInt("com.demo.audio.action.SEEK");
        audioPlayer.seek(seek, TAG);
      } else if (receiveCommand.equals("com.demo.audio.action.OPEN")) {

        String download_file_url = intent.getExtras().getString(
            OPEN_DOWNLOAD_URL);
        int open_seek_time = intent.getExtras().getInt(OPEN_SEEK_TIME);

        // Example: OPEN_SEEK_TIME of 0, or absent since Bundle.getInt defaults to 0, calls open
        // with the URL only; 45 calls open with the URL and 45.
        if (open_seek_time <= 0)
          audioPlayer.open(download_file_url);
        else
          audioPlayer.open(download_file_url, open_seek_time);

      } else if (receiveCommand.equals("com.demo.audio.action.STOP")) {
        audioPlayer.stop();
      }
    }
  }

  private void startForeground() {
    // Without a notification, mNotification.getId() throws; the exception is caught and printed,
    // so the service simply stays in normal mode.
    try {
      startForeground(mNotification.getId(), mNotification.get());
    } catch (NullPointerException ex) {
      ex.printStackTrace();
    }
  }

  private void stopForeground() {
    // Passing true removes the foreground notification; the stored notification is then also
    // cancelled when one has been set.
    stopForeground(true);
    if (mNotification != null)
      mNotification.cancel();
  }
}
