package com.obtario.player.audioplayer.state;

/**
 * Keeps Observers and tells them of a change.
 */
public interface Subject {
	void registerObserver(Observer obs);

	void removeObserver(Observer obs);

	void notifyObservers(String func);
}
