/*
 * Tracks which caller owns the player and broadcasts a busy flag whenever ownership is requested
 * or released. A caller counts as the holder if either its superOwnerId or its own owner id
 * matches the stored owner. A password stored at lock time lets a different caller take over, and
 * unlockForcibly clears everything regardless of owner. Broadcasts go out only when the
 * constructor was given a Service.
 */
package com.obtario.player.players;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

public class Lock {
  public static final String TAG = "Lock";
  private Service service = null;
  private String owner = null;
  private String key = null;
  public Lock(){}
  public Lock(Service service) {
    this.service = service;
  }

  public String getOwner() {
    return owner;
  }

  // true: the lock is held by another caller
  public boolean isLocked(String superOwnerId, String lockOwner) {
    // Example: with owner "A", isLocked("S","A") and isLocked("A","B") are false, while
    // isLocked("S","B") is true.
    if (owner == null)
      return false;
    if (owner.equals(superOwnerId) || owner.equals(lockOwner))
      return false;
    else
      return true;
  }

  public void lock(String superOwnerId, String lockOwner, String password,
      String func) {
    if (!isLocked(superOwnerId, lockOwner)) {
      Log.d(TAG, "lock(): isLocked == false");
      owner = lockOwner;
      key = password;
    } else if (key != null && key.equals(password)) {
      Log.e(TAG, "lock(): relock by password");
      owner = lockOwner;
    }
    // Sent even when the request was refused, so receivers learn the outcome either way.
    sendBusyMsg(superOwnerId, lockOwner);
  }

  public void unlockForcibly(String func) {
    owner = null;
    key = null;
    sendBusyMsg(null, null);
  }

  public void unlock(String superOwnerId, String unlockOwner, String func) {
    if (!isLocked(superOwnerId, unlockOwner)) {
      owner = null;
      key = null;
    }
    sendBusyMsg(superOwnerId, unlockOwner);
  }

  private void sendBusyMsg(String level1Caller, String level2Caller) {
    if (service != null) {
      Intent i = new Intent(AudioPlayer.SERVICE_BUSY);
      // With null callers, as after unlockForcibly, owner is null, so false is sent.
      i.putExtra(AudioPlayer.SERVICE_BUSY, isLocked(level1Caller, level2Caller));
      service.sendBroadcast(i);
    }
  }
}
