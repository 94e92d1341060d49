/*
 * Keeps one process-wide player State and passes every change to two kinds of receivers: a single
 * WGplayerListener that gets the old and new int values, and a list of Observers that get the new
 * State plus a caller trace string. set is the only method that changes the state, and it notifies
 * the listener before the observers.
 */
package com.obtario.player.audioplayer.state;

import android.util.Log;

import com.obtario.player.status.WGplayerListener;

import java.util.ArrayList;

/**
 * Singleton holding the current player state and notifying its observers on change.
 * @see State
 */
public class StateManager implements Subject{

  public static final String TAG = "StateManager";

  /**
   * Created eagerly at class load, so getInstance never returns null.
   */
  private static StateManager instance = new StateManager();

  private ArrayList<Observer> observers = null;
  private WGplayerListener wgplayerListener = null;
  /**
   * Starts as STOPPED until the first set call.
   */
  private State state = State.STOPPED;

  private StateManager() {
    observers = new ArrayList<Observer>(3);
  }

  public final static StateManager getInstance() {
    return instance;
  }

  public State get() {
    return state;
  }

  public void set(State newState, String func) {
    String callerInfo = "SuperCaller: " + func + "; " + TAG + ".set(): "
        + newState.getDescription() + "; at " + System.currentTimeMillis()
        + "; ";

    Log.v(TAG, callerInfo);
    // The old value is captured before it is overwritten so the listener can be told both ends of
    // the transition.
    State oldState = state;
    state = newState;
    notifyWGPlayerObservers(oldState);
    notifyObservers(callerInfo);
  }


  private void notifyWGPlayerObservers(State oldState){
    if (wgplayerListener != null) {
      Log.d(TAG, "notifyWGPlayerObservers(): Current: "
          +  StateManager.getInstance().get().getDescription());
      wgplayerListener.onPlayerStateChange(oldState.value(), state.value());
    }
  }

  /**
   * Holds just one listener; a second call replaces the first.
   */
  public void registerListener(WGplayerListener obs){
    Log.i(TAG, "registerObserver() observer name = "
        + obs.getClass().getName());
    wgplayerListener = obs;
  }

  @Override
  public void registerObserver(Observer obs) {
    // Duplicates are not checked, so an observer registered twice is updated twice per change.
    observers.add(obs);
  }

  @Override
  public void removeObserver(Observer obs) {
    // Only the first matching entry is removed, leaving any duplicate registered.
    int index = observers.indexOf(obs);
    if (index >= 0) {
      observers.remove(index);
    }
  }

  @Override
  public void notifyObservers(String func) {
    Observer observer = null;
    for (int i = 0; i < observers.size(); i++) {
      observer = observers.get(i);
      if (observer != null) {
        Log.v(TAG, "notifyObservers(): Current: "
            + StateManager.getInstance().get().getDescription()
            + "; obs.amount = " +observers.size());
        // func is the caller trace built in set, extended here with a timestamp before it reaches
        // the observer.
        observer.update(get(), func + "notifyObservers(): at "
            + System.currentTimeMillis());
      }
    }
  }

}
