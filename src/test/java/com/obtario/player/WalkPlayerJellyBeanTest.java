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
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final WGplayerListener listener = new WGplayerListener() {
		public void statusReport(String status) {}
		public void onEndOfContent() { events.add("end"); }
		public void onError(String message) { events.add("error"); }
		public void onBufferingBegin() {}
		public void onBuffering(int percent) {}
		public void onBufferingEnd() {}
		public void onPlayerStateChange(int oldState, int newState) { events.add("state:" + oldState + ">" + newState); }
		public void onTime(int second) { events.add("time:" + second); }
	};

	@Before
	public void setUp() throws Exception {
		server = new MediaServer(folder.getRoot(), 0);
		view = new SurfaceView(RuntimeEnvironment.getApplication());
		player = new WalkPlayer(WalkPlayer.JELLBEANPLAYER, RuntimeEnvironment.getApplication(), view.getHolder());
		player.setLinstener(listener);
		// the host reports the surface to the callback that the player registered
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 320, 240);
		}
	}

	@After
	public void tearDown() {
		player.release();
		server.stop();
	}

	/** Runs the main looper in step with the wall clock that the decode threads pace by. */
	private void runFor(long ms) throws InterruptedException {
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

	@Test
	public void playsServedSegmentsInTurnAndPauseHoldsTheTime() throws Exception {
		serve("playlist.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=500000\nchunklist.m3u8\n");
		// Robolectric's extractor gives every sample the time 0, so the time moves by segment starts
		// only; the duration counts whole seconds, 3.0 + 0.9 makes 3, the start of the last segment
		serve("chunklist.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:3.0,\nseg0.ts\n#EXTINF:0.9,\nseg1.ts\n#EXT-X-ENDLIST\n");
		// each 100-byte sample takes 100 ms to decode: segment 0 plays for 3 s, segment 1 for 2 s
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(100, 100, (in, out) -> {
			out.put(in);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}));
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/";
		for (int i = 0; i < 2; i++) {
			byte[] data = new byte[3000 - 1000 * i];
			java.util.Arrays.fill(data, (byte) i);
			Files.write(new File(folder.getRoot(), "seg" + i + ".ts").toPath(), data);
			served.write(data);
			// the extractor reads the downloaded file_<n>.dat: a video track, then an audio track
			DataSource source = DataSource.toDataSource(storage + "file_" + i + ".dat");
			ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), data);
			ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), data);
		}

		player.Open(server.url("playlist.m3u8"), null);
		await("time:0");
		player.pause();
		runFor(3500);
		assertFalse(events.toString(), events.contains("time:3"));
		player.resume();
		await("end");

		List<Integer> times = new ArrayList<Integer>();
		for (String event : events.subList(0, events.indexOf("end"))) {
			if (event.startsWith("time:")) {
				times.add(Integer.valueOf(event.substring(5)));
			}
		}
		assertEquals(Integer.valueOf(0), times.get(0));
		assertEquals(Integer.valueOf(3), times.get(times.size() - 1));
		for (int i = 1; i < times.size(); i++) {
			assertTrue(times.toString(), times.get(i - 1) <= times.get(i));
		}
		assertTrue(events.toString(), events.contains("state:1>4"));
		// the audio decoder passes the samples through to the shared AudioTrack
		assertTrue(java.util.Arrays.equals(served.toByteArray(), played.toByteArray()));
		// nothing is asked past the last segment
		runFor(2500);
		assertFalse(events.toString(), events.contains("error"));
	}

	@Test
	public void missingPlaylistGivesError() throws Exception {
		player.Open(server.url("gone/playlist.m3u8"), null);
		await("error");
	}
}
