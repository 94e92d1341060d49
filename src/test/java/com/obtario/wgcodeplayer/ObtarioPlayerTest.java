/*
 * Tests how ObtarioPlayer picks and drives a playback engine from the plan properties file at
 * planPath. musicPlayer() and videoPlayer() build and initialise the player the way the music
 * service and the video screen do. The recorder logs command completions, errors, ends and time
 * ticks into events and times, and it starts playback on each open. play() runs a fixed sequence,
 * and await() polls in real time while advancing the main looper. The tests cover native music,
 * error reports, WalkPlayer over a local HLS playlist, and the plan keys that choose the player
 * and the decode mode.
 */
package com.obtario.wgcodeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.obtario.player.WalkPlayer;
import com.obtario.wgcodeplayer.ObtarioPlayer.PLAYER_TYPE;
import com.obtario.wgcodeplayer.ObtarioPlayer.WGPLAYER_TYPE;
import com.obtario.wgcodeplayer.WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class ObtarioPlayerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * plan() writes this file and the player reads it when built; the first check of
	 * thePlanFileChoosesThePlayer runs without it.
	 */
	private final String planPath = context.getApplicationInfo().dataDir + "/files/" + "/MusicGo_player.properties";
	private final List<String> events = new ArrayList<>();
	private final List<Integer> times = new ArrayList<>();
	private ObtarioPlayer player;

	/** As MediaPlayerService and VideoActivity listen: a member starts from 0 on CMD_OPEN. */
	private final WGCodePlayerListener recorder = new WGCodePlayerListener() {
		public void onAsyncCmdComplete(WGCODEPLAYER_ASYNC_CMD eAsyncCMD) {
			events.add(eAsyncCMD.name());
			if (eAsyncCMD == WGCODEPLAYER_ASYNC_CMD.CMD_OPEN)
				player.start(0);
		}
		public void onBuffering(int iPercent) {}
		public void onBufferingBegin() {}
		public void onBufferingEnd() {}
		public void onEndOfContent() { events.add("END"); }
		public void onError(String strErrorCode, String strErrorMsg) { events.add("ERROR " + strErrorCode + " " + strErrorMsg); }
		public void onTime(int iSec) { times.add(iSec); }
		public void onStatusReport(String strStateCode, String strStateMsg) {}
		public void onVideoSizeChange(int iWidth, int iHeight) {}
	};

	/** Built as MediaPlayerService.initPlayer builds it. */
	private void musicPlayer() {
		// calls in a wrong state throw or report an error as on a device
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		player = new ObtarioPlayer(context, new Handler(), PLAYER_TYPE.PLAYER_TYPE_MUSIC_FILEPLAN_PLAYER, planPath);
		// A plan that lists this device model for native music gives NATIVE_TYPE_MODEL, which
		// takes the native path even when the plan says wgplayer.
		if (PLAYER_TYPE.PLAYER_TYPE_NATIVEMEDIAPLAYER == player.getNowPlayerType()
				|| ObtarioPlayer.PLAYER_TYPE_MUSIC.NATIVE_TYPE_MODEL == player.getNowPlayerTypeMusic())
			player.initNative();
		else
			player.initWG(4, null);
		player.setUserAgent(player.getVersion());
		player.setListener(recorder);
	}

	/** Built as VideoActivity.initPlayer builds it. */
	private void videoPlayer() {
		player = new ObtarioPlayer(context, new Handler(), PLAYER_TYPE.PLAYER_TYPE_WGPLAYER_FILEPLAN_PLAYER, planPath);
		player.setDisplay(new SurfaceView(context).getHolder());
		// Hard decode passes 1, soft decode passes 2, and anything else, including auto-detect or
		// a non-WalkPlayer type, passes 3.
		if (player.getNowPlayerType() == PLAYER_TYPE.PLAYER_TYPE_WGPLAYER) {
			if (player.getNowWGPlayerType() == WGPLAYER_TYPE.WGPLAYER_TYPE_HARD_DECODE_MODE)
				player.initWG(1, null);
			else if (player.getNowWGPlayerType() == WGPLAYER_TYPE.WGPLAYER_TYPE_SOFT_DECODE_MODE)
				player.initWG(2, null);
			else
				player.initWG(3, null);
		} else
			player.initWG(3, null);
		player.setUserAgent(player.getVersion());
		player.setListener(recorder);
	}

	private void plan(String text) throws Exception {
		// Creates the files directory if it is missing, and the writer replaces any earlier plan.
		new File(planPath).getParentFile().mkdirs();
		try (FileWriter plan = new FileWriter(planPath)) {
			plan.write(text);
		}
	}

	/** Lets the native player's own timer run in real time while the looper's clock keeps pace. */
	private void await(Callable<Boolean> done) throws Exception {
		// Sleeping lets the real-time threads progress, and idling the same 50 ms keeps posted
		// looper work in step; after 20 seconds it stops, and the assert prints events and times.
		for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(events + " " + times, done.call());
	}

	/** open, CMD_START, rising times, pause, resume, a seek back, the end; the player is left open. */
	private void play(String url) throws Exception {
		player.open(url);
		await(() -> times.size() >= 2);
		assertEquals(List.of("CMD_OPEN", "CMD_START"), events);
		// A second tick larger than the first shows that playback is advancing, not only started.
		assertTrue(times.toString(), times.get(1) > times.get(0));
		assertEquals(WGCodePlayer.WGCODEPLAYER_STATE.STATE_PLAY, player.getState());

		player.pause();
		player.resume();
		player.seek(1);
		// After the pause, resume and seek, playback must still run on to END, which closes the
		// expected sequence.
		await(() -> events.contains("END"));
		assertEquals(List.of("CMD_OPEN", "CMD_START", "CMD_PAUSE", "CMD_RESUME", "CMD_SEEK", "END"), events);
	}

	@Test
	public void musicPlaysThroughTheNativePlayer() throws Exception {
		String url = "http://127.0.0.1/song.mp3";
		// Registering 4000 ms of media for this URL lets ShadowMediaPlayer play it without a
		// network.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
		musicPlayer();
		assertEquals(PLAYER_TYPE.PLAYER_TYPE_NATIVEMEDIAPLAYER, player.getNowPlayerType());
		play(url);
		// a seek after the end plays the song again
		player.seek(0);
		// After END, the seek adds CMD_SEEK and a second END, which makes eight events.
		await(() -> events.size() == 8);
		assertEquals(List.of("CMD_SEEK", "END"), events.subList(6, 8));
		player.release();
	}

	@Test
	public void aStreamThatFailsReportsAnError() throws Exception {
		String url = "http://127.0.0.1/missing.mp3";
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
		// The error fires 100 ms into playback with what 1 and extra -1004, the pair that appears
		// in the ERROR event.
		info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		musicPlayer();
		player.open(url);
		await(() -> events.size() >= 2);
		assertEquals(List.of("CMD_OPEN", "ERROR 1 -1004"), events.subList(0, 2));
		player.release();

		// a stream that cannot be opened at all
		events.clear();
		String unreachable = "http://127.0.0.1/unreachable.mp3";
		// setDataSource then throws, and the player reports the same 1 -1004 pair with no CMD_OPEN
		// before it.
		ShadowMediaPlayer.addException(DataSource.toDataSource(unreachable), new IOException("unreachable"));
		musicPlayer();
		player.open(unreachable);
		await(() -> !events.isEmpty());
		assertEquals(List.of("ERROR 1 -1004"), events);
		player.release();
	}

	@Test
	public void videoPlaysThroughWalkPlayerWhenThePlanSaysSo() throws Exception {
		File root = new File(context.getCacheDir(), "media");
		new File(root, "clip").mkdirs();
		try (FileWriter playlist = new FileWriter(new File(root, "clip/index.m3u8"))) {
			// A one-segment playlist whose segment is never written; the provider below gives
			// every source 4000 ms, so playback needs no real data.
			playlist.write("#EXTM3U\n#EXTINF:4,\nsegment0.ts\n#EXT-X-ENDLIST\n");
		}
		MediaServer server = new MediaServer(root, 0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		plan("player_type=wgplayer\n");
		videoPlayer();
		play(server.url("clip/index.m3u8"));
		player.release();

		// a playlist the server does not have
		events.clear();
		videoPlayer();
		player.open(server.url("missing.m3u8"));
		await(() -> events.size() >= 2);
		// The server's 404 comes through as the second event, after CMD_OPEN.
		assertTrue(events.toString(), events.get(1).startsWith("ERROR") && events.get(1).contains("404"));
		player.release();
		server.stop();
	}

	@Test
	public void thePlanFileChoosesThePlayer() throws Exception {
		// without a file video goes to WalkPlayer, detecting the decoder
		videoPlayer();
		assertEquals(WGPLAYER_TYPE.WGPLAYER_TYPE_AUTO_DETECT_MODE, player.getNowWGPlayerType());
		assertEquals(WalkPlayer.VERSION, player.getVersion());
		player.release();

		plan("player_type=native\n");
		videoPlayer();
		assertTrue(player.getVersion().endsWith("/ObtarioAndroidPlayer"));
		player.release();

		// WalkPlayer, but this device model plays music natively
		plan("player_type=wgplayer\nwgplayer_decode_mode=hard\nnative_music_models=GT-P3100, " + Build.MODEL + "\n");
		musicPlayer();
		// The type stays WGPLAYER, while the version shows that the native engine plays the music.
		assertEquals(PLAYER_TYPE.PLAYER_TYPE_WGPLAYER, player.getNowPlayerType());
		assertTrue(player.getVersion().endsWith("/ObtarioAndroidPlayer"));
		player.release();
		videoPlayer();
		assertEquals(WGPLAYER_TYPE.WGPLAYER_TYPE_HARD_DECODE_MODE, player.getNowWGPlayerType());
		assertEquals(WalkPlayer.VERSION, player.getVersion());
		player.release();
	}
}
