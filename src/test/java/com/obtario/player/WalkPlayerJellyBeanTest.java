/*
 * Runs WalkPlayer in JELLBEANPLAYER mode under Robolectric. MediaServer serves a playlist,
 * chunklist and .ts segments from a temporary folder, while ShadowMediaExtractor and
 * ShadowMediaCodec supply tracks for the files the player saves as file_<i>.dat. The decode
 * threads keep wall-clock time, so runFor advances the main looper and sleeps in 50 ms steps, and
 * await repeats that until an event string appears, failing after 20 s. The listener records ends,
 * errors, state changes and times as strings in one list, whose order and counts the tests check.
 */
package com.obtario.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obtario.player.JellybeanPlayer.decodemanagement.PlayerVideoThread;
import com.obtario.player.status.WGplayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class WalkPlayerJellyBeanTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MediaServer server;
	private WalkPlayer player;
	private SurfaceView view;
	/**
	 * Decode threads add while the test reads, so tests copy the list before counting or searching
	 * it for long.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final WGplayerListener listener = new WGplayerListener() {
		public void statusReport(String status) {}
		public void onEndOfContent() { events.add("end"); }
		public void onError(String message) { events.add("error"); }
		public void onBufferingBegin() {}
		public void onBuffering(int percent) {}
		public void onBufferingEnd() {}
		// Recorded as "state:old>new", e.g. "state:1>4".
		public void onPlayerStateChange(int oldState, int newState) { events.add("state:" + oldState + ">" + newState); }
		public void onTime(int second) { events.add("time:" + second); }
	};

	@Before
	public void setUp() throws Exception {
		server = new MediaServer(folder.getRoot(), 0);
		view = new SurfaceView(RuntimeEnvironment.getApplication());
		// The player registers a callback on this holder, which setUp then calls with a 320 × 240
		// surface, the size of the video tracks.
		player = new WalkPlayer(WalkPlayer.JELLBEANPLAYER, RuntimeEnvironment.getApplication(), view.getHolder());
		player.setLinstener(listener);
		// the host reports the surface to the callback that the player registered
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 320, 240);
		}
	}

	@After
	public void tearDown() {
		// release also stops the decode threads, so none carry into the next test.
		player.release();
		server.stop();
	}

	/** Runs the main looper in step with the wall clock that the decode threads pace by. */
	private void runFor(long ms) throws InterruptedException {
		// Each step moves the looper 50 ms and sleeps 50 ms: runFor(3500) takes 70 steps.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void await(String event) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!events.contains(event)) {
			assertTrue("waiting for " + event + " in " + events, System.currentTimeMillis() < deadline);
			runFor(50);
		}
	}

	private void serve(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Serves the playlist, the given chunklist and a segment seg<i>.ts of each size, whose
	 * downloaded file_<i>.dat holds a video and an audio track (audio first if asked); returns
	 * the bytes served.
	 */
	private byte[] serveSegments(String chunklist, boolean audioFirst, int... sizes) throws Exception {
		// The master names its chunklist by a path relative to itself.
		serve("playlist.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=500000\nchunklist.m3u8\n");
		serve("chunklist.m3u8", chunklist);
		// each 100-byte sample takes 100 ms to decode
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(100, 100, (in, out) -> {
			out.put(in);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}));
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// The extractor tracks are registered under the path where the player saves each
		// downloaded segment.
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/";
		for (int i = 0; i < sizes.length; i++) {
			byte[] data = new byte[sizes[i]];
			// Segment i is filled with byte i, so the played audio shows the order the segments
			// came in.
			java.util.Arrays.fill(data, (byte) i);
			Files.write(new File(folder.getRoot(), "seg" + i + ".ts").toPath(), data);
			served.write(data);
			DataSource source = DataSource.toDataSource(storage + "file_" + i + ".dat");
			MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
			MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
			// Adding tracks in this order decides whether the video or the audio track comes
			// first.
			ShadowMediaExtractor.addTrack(source, audioFirst ? audio : video, data);
			ShadowMediaExtractor.addTrack(source, audioFirst ? video : audio, data);
		}
		return served.toByteArray();
	}

	/**
	 * Turns each "time:<n>" event into n, keeping order.
	 */
	private static List<Integer> times(List<String> events) {
		List<Integer> times = new ArrayList<Integer>();
		for (String event : events) {
			if (event.startsWith("time:")) {
				times.add(Integer.valueOf(event.substring(5)));
			}
		}
		return times;
	}

	@Test
	public void playsServedSegmentsInTurnAndPauseHoldsTheTime() throws Exception {
		// Robolectric's extractor gives every sample the time 0, so the time moves by segment starts
		// only; the duration counts whole seconds, 3.0 + 0.9 makes 3, the start of the last segment;
		// segment 0 plays for 3 s, segment 1 for 2 s
		byte[] served = serveSegments("#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:3.0,\nseg0.ts\n#EXTINF:0.9,\nseg1.ts\n#EXT-X-ENDLIST\n", false, 3000, 2000);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));

		player.Open(server.url("playlist.m3u8"), null);
		await("time:0");
		// Paused at time 0, 3.5 s of running must not reach time 3, the start of segment 1.
		player.pause();
		runFor(3500);
		assertFalse(events.toString(), events.contains("time:3"));
		player.resume();
		await("end");

		// Only events before the end count, as later ones could follow a restart.
		List<Integer> times = times(events.subList(0, events.indexOf("end")));
		assertEquals(Integer.valueOf(0), times.get(0));
		assertEquals(Integer.valueOf(3), times.get(times.size() - 1));
		// Times never go back.
		for (int i = 1; i < times.size(); i++) {
			assertTrue(times.toString(), times.get(i - 1) <= times.get(i));
		}
		assertTrue(events.toString(), events.contains("state:1>4"));
		// the audio decoder passes the samples through to the shared AudioTrack
		assertTrue(java.util.Arrays.equals(served, played.toByteArray()));
		// nothing is asked past the last segment
		runFor(2500);
		assertFalse(events.toString(), events.contains("error"));
	}

	@Test
	public void missingPlaylistGivesError() throws Exception {
		player.Open(server.url("gone/playlist.m3u8"), null);
		await("error");
	}

	@Test
	public void segmentsWithTheAudioTrackFirstPlayFromTheirFractionalStarts() throws Exception {
		// segments start at 0, 2.5 and 5.0 s of 5.5
		serveSegments("#EXTM3U\n#EXTINF:2.5,\nseg0.ts\n#EXTINF:2.5,\nseg1.ts\n#EXTINF:0.5,\nseg2.ts\n#EXT-X-ENDLIST\n", true, 1000, 1000, 1000);
		player.Open(server.url("playlist.m3u8"), null);
		await("end");
		// 5.5 s counted in whole seconds is 5, given in milliseconds in this mode.
		assertEquals(5000, player.getDuration());
		List<Integer> times = times(events.subList(0, events.indexOf("end")));
		// The last time is 5, the start of seg2.
		assertEquals(times.toString(), Integer.valueOf(5), times.get(times.size() - 1));
	}

	@Test
	public void seekingKeepsOneTickEveryHalfSecond() throws Exception {
		serveSegments("#EXTM3U\n#EXTINF:3.0,\nseg0.ts\n#EXTINF:3.0,\nseg1.ts\n#EXT-X-ENDLIST\n", false, 3000, 3000);
		player.Open(server.url("playlist.m3u8"), null);
		await("time:0");
		// Two seeks at once to test that they start only one ticker.
		player.Seek(0);
		player.Seek(0);
		events.clear();
		await("time:0");
		int ticks = times(new ArrayList<String>(events)).size();
		runFor(2000);
		// One tick every half second makes 4 in 2 s; the test allows 5 for timing.
		assertTrue(events.toString(), times(new ArrayList<String>(events)).size() - ticks <= 5);
	}

	@Test
	public void stopEndsTheRetriesOfAMissingSegment() throws Exception {
		serve("playlist.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=500000\nchunklist.m3u8\n");
		// seg0.ts is never written, so every download of it fails.
		serve("chunklist.m3u8", "#EXTM3U\n#EXTINF:3.0,\nseg0.ts\n#EXT-X-ENDLIST\n");
		player.Open(server.url("playlist.m3u8"), null);
		await("error");
		player.stop();
		// Errors counted after stop; 4.5 s later the count must not have grown.
		int errors = Collections.frequency(new ArrayList<String>(events), "error");
		runFor(4500);
		assertEquals(errors, Collections.frequency(new ArrayList<String>(events), "error"));
	}

	@Test
	public void releaseEndsTheWaitForTheNextLiveSegment() throws Exception {
		// a live chunklist (no end tag) whose next segment never comes
		serveSegments("#EXTM3U\n#EXTINF:1.0,\nseg0.ts\n#EXTINF:1.0,\nseg1.ts\n", false, 500, 500);
		player.Open(server.url("playlist.m3u8"), null);
		await("time:1");
		// After time 1 (seg1) and another second, the player waits for a segment that never comes.
		runFor(1000);
		// Collects the live decode threads before release.
		List<Thread> decoders = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PlayerVideoThread && thread.isAlive()) {
				decoders.add(thread);
			}
		}
		player.release();
		for (Thread thread : decoders) {
			// release must end each decode thread within 2 s.
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}
}
