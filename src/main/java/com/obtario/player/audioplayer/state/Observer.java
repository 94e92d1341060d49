package com.obtario.player.audioplayer.state;

/**
 * Is told each new state of the StateManager.
 */
public interface Observer {
	void update(State state, String func);
}
