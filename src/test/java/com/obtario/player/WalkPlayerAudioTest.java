/*
 * Plays HLS-style audio streams through WalkPlayer in AUDIO_MODE under Robolectric, served from a
 * temporary folder by MediaServer or by small HttpServers that hold back or cut responses. The
 * player's commands go out as service intents; deliver hands them to an AudioService the test
 * builds, so each command must be followed by deliver before its effect shows. Listener events and
 * onTime seconds collect in thread-safe lists that await polls, failing after 20 s. The last two
 * tests drive WGPlayer2, BufferingHandle and the HTTP downloader directly.
 */
package com.obtario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obtario.player.Download.HTTP;
import com.obtario.player.audioplayer.WGPlayer2;
import com.obtario.player.audioplayer.download.BufferingHandle;
import com.obtario.player.audioplayer.service.AudioService;
import com.obtario.player.audioplayer.state.State;
import com.obtario.player.audioplayer.state.StateManager;
import com.obtario.player.status.WGplayerListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import stubserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class WalkPlayerAudioTest {
	/** 10 s of 16-bit stereo sound at 44100 Hz, as the decoder stand-in plays a segment. */
	private static final int SEGMENT_BYTES = 10 * 44100 * 4;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MediaServer server;
	private Application app;
	private ServiceController<AudioService> service;
	/**
	 * Each startCommand gets a new, rising start id.
	 */
	private int startId = 0;
	private WalkPlayer player;
	private WGplayerListener listener;
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final List<Integer> times = new CopyOnWriteArrayList<Integer>();
	/** Where the playlists' chunklists and segments are fetched from. */
	private String chunkServer;

	@Before
	public void setUp() throws IOException {
		server = new MediaServer(folder.getRoot(), 0);
		chunkServer = server.url("");
		app = RuntimeEnvironment.getApplication();
		// Created only; commands reach it through deliver.
		service = Robolectric.buildService(AudioService.class).create();
		// Audio mode needs no surface holder.
		player = new WalkPlayer(WalkPlayer.AUDIO_MODE, app, null);
		// Kept in a field so failuresFreeThePlayer can hand the same listener to BufferingHandle.
		player.setLinstener(listener = new WGplayerListener() {
			public void statusReport(String status) { events.add("status " + status); }
			public void onEndOfContent() { events.add("end"); }
			public void onError(String message) { events.add("error " + message); }
			public void onBufferingBegin() { events.add("buffering"); }
			public void onBuffering(int percent) {}
			public void onBufferingEnd() { events.add("buffered"); }
			public void onPlayerStateChange(int oldState, int newState) {}
			public void onTime(int second) { times.add(second); }
		});
	}

	@After
	public void tearDown() {
		service.destroy();
		server.stop();
	}

	/** Hands the intents that AudioPlayer started to the service, as Android would. */
	private void deliver() {
		Intent intent;
		// Started-service intents are taken in order until none is left, so a call that sends
		// several commands has all of them delivered.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			// The deadline is checked before each sleep, so a timeout fails with the name of what
			// was awaited.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/** A master playlist name.m3u8 whose stream has the given number of 10 s .aac segments. */
	private String stream(String name, int segments, String masterExtra) throws IOException {
		// Each segment gets a 10.0 s EXTINF entry and an end tag. With name "song" and an empty
		// chunkServer the master names "song/chunklist.m3u8", found relative to song.m3u8 at the
		// server root. The master's URL is returned.
		File dir = folder.newFolder(name);
		StringBuilder chunklist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
		for (int i = 0; i < segments; i++) {
			chunklist.append("#EXTINF:10.0,\nseg").append(i).append(".aac\n");
			try (FileOutputStream out = new FileOutputStream(new File(dir, "seg" + i + ".aac"))) {
				out.write(new byte[SEGMENT_BYTES]);
			}
		}
		chunklist.append("#EXT-X-ENDLIST\n");
		Files.write(new File(dir, "chunklist.m3u8").toPath(), chunklist.toString().getBytes());
		String master = "#EXTM3U\n" + masterExtra + "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=128000\n"
				+ chunkServer + name + "/chunklist.m3u8\n";
		Files.write(new File(folder.getRoot(), name + ".m3u8").toPath(), master.getBytes());
		return server.url(name + ".m3u8");
	}

	@Test
	public void playsAStreamToItsEnd() throws Exception {
		AtomicLong played = new AtomicLong();
		ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, audio, format) -> played.addAndGet(audio.length);
		// The audio listener is static, so it is removed before the asserts to keep it out of
		// other tests.
		ShadowAudioTrack.addAudioDataListener(sound);
		chunkServer = ""; // the master names its chunklist by a path relative to itself
		player.Open(stream("song", 3, ""), null);
		deliver();
		await("the end of content", () -> events.contains("end"));
		ShadowAudioTrack.removeAudioDataListener(sound);
		// All three segments reach the AudioTrack whole: 3 × 1,764,000 bytes.
		assertEquals(3 * SEGMENT_BYTES, played.get());
		// In audio mode the duration is in seconds: three 10 s segments make 30.
		assertEquals(30, player.getDuration());
		// Counts the times onTime sets a new maximum; at least two rises and a maximum of 20 or
		// more show the time moving through the segments, not repeating.
		int max = 0, rises = 0;
		for (int t : times) {
			if (t > max) {
				max = t;
				rises++;
			}
		}
		assertTrue("onTime " + times, rises >= 2 && max >= 20);
		assertEquals(State.STOPPED.value(), player.getState());
		assertFalse(events.toString(), events.toString().contains("error"));
	}

	@Test
	public void pauseResumeAndSeek() throws Exception {
		player.Open(stream("album", 4, ""), null);
		deliver();
		await("playing", () -> !times.isEmpty());
		// pause is sent again on every poll, each followed by deliver and a 100 ms wait, until the
		// state reads PAUSED.
		await("pause", () -> {
			player.pause();
			deliver();
			Thread.sleep(100);
			return player.getState() == State.PAUSED.value();
		});
		int paused = player.getCurrentTime();
		Thread.sleep(500);
		// The time holds over 500 ms of pause, and staying below 30 means a later 30 can only come
		// from the seek.
		assertEquals(paused, player.getCurrentTime());
		assertTrue("paused at " + paused, paused < 30);

		player.resume();
		deliver();
		// Read without waiting: resume has taken effect once deliver returns.
		assertEquals(State.PLAYING.value(), player.getState());
		// With four 10 s segments, 30 s is the start of the last one, and onTime must report
		// exactly 30.
		player.Seek(30);
		deliver();
		await("the time after the seek", () -> player.getCurrentTime() >= 30);
		await("the end of content", () -> events.contains("end"));
		assertTrue("onTime " + times, times.contains(30));
	}

	@Test
	public void waitsForALateSegment() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves files from the temporary folder, holding seg2.aac until the latch opens or 20 s
		// pass.
		late.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			try {
				if (path.endsWith("seg2.aac")) release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = Files.readAllBytes(new File(folder.getRoot(), path).toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		late.start();
		// Only the segments come from this server; the master still comes from MediaServer.
		chunkServer = "http://127.0.0.1:" + late.getAddress().getPort() + "/";
		player.Open(stream("late", 3, ""), null);
		deliver();
		await("buffering", () -> events.contains("buffering"));
		// While seg2 is held, the player stays in BUFFERING.
		assertEquals(State.BUFFERING.value(), player.getState());
		release.countDown();
		await("the end of content", () -> events.contains("end"));
		late.stop(0);
		assertTrue(events.toString(), events.indexOf("buffered") > events.indexOf("buffering"));
		// two segments play before the wait, so a time past 20 s comes after it
		assertTrue("onTime " + times, Collections.max(times) > 20);
	}

	@Test
	public void errors() throws Exception {
		player.Open(server.url("missing.m3u8"), null);
		deliver();
		// A missing master playlist reaches onError as "HTTP 404".
		await("the 404", () -> events.contains("error HTTP 404"));

		// A PlayReady playlist: the keys are served, the licence is refused.
		for (String key : new String[] {"priv.dat", "bgroupcert.dat", "devcerttemplate.dat", "zgpriv.dat"}) {
			Files.write(new File(folder.getRoot(), key).toPath(), new byte[] {1});
		}
		// The extra text puts the key line in the master ahead of the stream entry.
		player.Open(stream("drm", 2, "#EXT-X-KEY:METHOD=PLAYREADY\n"), null);
		deliver();
		await("the licence error",
				() -> events.contains("status [Error][DRM License] Wrong DRM license key"));
		player.stop();
		deliver();
		// stop after the licence error leaves the player STOPPED.
		assertEquals(State.STOPPED.value(), player.getState());
	}

	@Test
	public void failuresFreeThePlayer() throws Exception {
		WGPlayer2 idle = new WGPlayer2();
		try {
			// Whether or not seek throws without a track, the player must not stay busy.
			idle.seek(5); // no track yet
		} catch (Exception expected) {
		}
		assertFalse(idle.isBusy());

		StateManager.getInstance().set(State.PLAYING, "test");
		// Buffering starts on a player with no stream while the state reads PLAYING, so it ends
		// without data.
		BufferingHandle.getInstance().begin(idle, listener, 0, null);
		await("the end of buffering", () -> events.contains("buffered"));
		// STOPPED is set just after onBufferingEnd, on the buffering thread
		await("the stop", () -> StateManager.getInstance().get() == State.STOPPED);
	}

	@Test
	public void aStoppedDownloadFails() throws Exception {
		CountDownLatch rest = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			// Announces 2048 bytes, sends 1024, then waits for the latch before the rest.
			exchange.sendResponseHeaders(200, 2048);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[1024]);
				out.flush();
				rest.await(20, TimeUnit.SECONDS);
				out.write(new byte[1024]);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		slow.start();
		File file = new File(folder.getRoot(), "part.aac");
		// a stop while a segment is being written
		HTTP http = new HTTP();
		String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/part.aac";
		Future<Boolean> done = Executors.newSingleThreadExecutor()
				.submit(() -> http.downloadFile(false, folder.getRoot(), url, file.getPath(), false, true));
		await("the first half", () -> file.length() > 0);
		// Stop is static and is called after the first half is on disk; the rest is then released,
		// yet the download must report false and DOWNLOADFAILED.
		HTTP.Stop();
		rest.countDown();
		assertFalse(done.get(20, TimeUnit.SECONDS));
		assertEquals(HTTP.DownloadState.DOWNLOADFAILED, http.getDownloadState());
		slow.stop(0);
	}
}
