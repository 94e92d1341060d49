package com.obtario.player.players;

/** Thread.sleep without the checked exception: an interrupt ends the sleep early and stays set. */
public class Sleeper {
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
