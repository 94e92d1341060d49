/*
 * Drives WalkPlayer end to end under Robolectric against a MediaServer that serves files from a
 * temporary folder. Before each test, serve() writes an HLS master playlist with two variants, a
 * smooth streaming manifest with its fragment files and a manifest with a Protection element, sets
 * the static os_version to "5.0" and makes every shadowed media player report 3 s. Each test opens
 * players through open(), which attaches a Reports listener. It then polls with waitFor while the
 * main looper advances, and checks the reported seconds, the end, errors or key frames read from
 * an index that writeIndex builds.
 */
package com.obtario.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class WalkPlayerVideoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MediaServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Captured before any test changes the static field, so stopServer can put the real value
	 * back; without it "5.0", "10" or "2.3.6" would carry into later tests.
	 */
	private final String osVersion = WalkPlayer.os_version;

	/** What a player reported. */
	static class Reports implements WGplayerListener {
		/**
		 * Every second passed to onTime, in arrival order; a copy-on-write list keeps the test
		 * thread's reads consistent should callbacks add from another thread.
		 */
		final List<Integer> times = new CopyOnWriteArrayList<Integer>();
		volatile String error;
		volatile boolean ended;
		public void statusReport(String status) {}
		public void onEndOfContent() { ended = true; }
		public void onError(String message) { error = message; }
		public void onBufferingBegin() {}
		public void onBuffering(int percent) {}
		public void onBufferingEnd() {}
		public void onPlayerStateChange(int oldState, int newState) {}
		public void onTime(int second) { times.add(second); }
	}

	@Before
	public void serve() throws Exception {
		server = new MediaServer(tmp.getRoot(), 0);
		// a device on Android 5, where the hard decoding mode is picked; it plays any stream as 3 s of video
		WalkPlayer.os_version = "5.0";
		// Every data source reports 3000 ms with no preparation delay, matching the 3-fragment
		// manifests; seekMovesTheReportedTime replaces this with 6000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000\nhi/index.m3u8\n"
				+ "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=300000\nlo/index.m3u8\n");
		write("ss/Manifest", manifest("", 3));
		// Fragment files for six starts, named in ticks of 10,000,000 per second: i = 2 gives
		// Fragments(video=20000000), the start of the third second; six cover both the 3- and the
		// 6-fragment manifests.
		for (int i = 0; i < 6; i++) write("ss/QualityLevels(500000)/Fragments(video=" + i * 10000000L + ")", "v" + i);
		write("drm/Manifest", manifest("<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">AAAA</ProtectionHeader></Protection>", 3));
	}

	@After
	public void stopServer() {
		WalkPlayer.os_version = osVersion;
		server.stop();
	}

	private void write(String path, Object content) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content instanceof byte[] ? (byte[]) content : content.toString().getBytes("UTF-8"));
	}

	/** A smooth streaming manifest of one video stream with fragments of 1 s. */
	private static String manifest(String protection, int fragments) {
		// Only the first chunk states t=0; each later chunk gives just d, so its start follows the
		// end of the one before.
		StringBuilder c = new StringBuilder("<c t=\"0\" d=\"10000000\"/>");
		for (int i = 1; i < fragments; i++) c.append("<c d=\"10000000\"/>");
		// Duration is fragments times 10,000,000, e.g. 3 gives 30000000, that is 3 s; the Url
		// template's {bitrate} and {start time} become the paths serve() writes.
		return "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"" + fragments * 10000000L + "\">" + protection
				+ "<StreamIndex Type=\"video\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
				+ "<QualityLevel Index=\"0\" Bitrate=\"500000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>" + c + "</StreamIndex></SmoothStreamingMedia>";
	}

	/** A thumbnail index: blocks, keys, where each key's image starts and the last ends, then the images. */
	private void writeIndex(String path, int blocks, int keys) throws Exception {
		ByteArrayOutputStream images = new ByteArrayOutputStream();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeInt(blocks);
		out.writeInt(keys);
		for (int i = 0; i <= keys; i++) {
			// Offsets count from the file's start: 8 header bytes and 4 for each of the keys + 1
			// offsets come first, then the images. With keys = 3 the images start at 24 and the
			// offsets read 24, 28, 32, 36, the last marking the end of "key2"; from "key10" on,
			// each image is 5 bytes.
			out.writeInt(8 + 4 * (keys + 1) + images.size());
			if (i < keys) images.write(("key" + i).getBytes("UTF-8"));
		}
		images.writeTo(out);
		write(path, file.toByteArray());
	}

	private WalkPlayer open(int mode, String path, String idxPath, Reports r) {
		WalkPlayer p = new WalkPlayer(mode, ctx, new SurfaceView(ctx).getHolder());
		p.setLinstener(r);
		p.Open(server.url(path), idxPath == null ? null : server.url(idxPath));
		return p;
	}

	private static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		T v;
		// Null and Boolean.FALSE both mean not yet, so one helper can wait for a flag, an error
		// string or key frame bytes, and it returns that value.
		while ((v = value.call()) == null || Boolean.FALSE.equals(v)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round runs 100 ms of main-looper time, then sleeps 5 ms of real time for work
			// on other threads; the 20 s limit is real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		return v;
	}

	@Test
	public void eachModePlaysAShortStreamToTheEnd() throws Exception {
		int[] modes = { WalkPlayer.HARD_DECODE_MODE, WalkPlayer.SOFT_DECODE_MODE, WalkPlayer.AUTO_DETECT_MODE, WalkPlayer.SMOOTH_STREAMING_MODE };
		for (int mode : modes) {
			Reports r = new Reports();
			WalkPlayer p = open(mode, mode == WalkPlayer.SMOOTH_STREAMING_MODE ? "ss/Manifest" : "master.m3u8", null, r);
			waitFor(() -> r.ended);
			assertNull(r.error);
			assertTrue(r.times.toString(), r.times.size() >= 2 && r.times.get(r.times.size() - 1) >= 2);
			for (int i = 1; i < r.times.size(); i++) assertTrue(r.times.toString(), r.times.get(i) > r.times.get(i - 1));
			if (mode != WalkPlayer.SMOOTH_STREAMING_MODE) {
				assertTrue(p.bFileEnding());
				assertEquals(2, p.getStreamAmount());
				assertEquals("800000", p.getBitRate());
			}
			p.release();
		}
	}

	@Test
	public void autoDetectPicksTheDecoderByVersion() {
		// With serve()'s "5.0" the player picks hard decoding; "10" must too, which would fail if
		// versions were compared as text, since "10" sorts before "5.0"; "2.3.6" gives soft
		// decoding.
		assertEquals(WalkPlayer.HARD_DECODE_MODE, new WalkPlayer(WalkPlayer.AUTO_DETECT_MODE, ctx, null).m_iMode);
		WalkPlayer.os_version = "10";
		assertEquals(WalkPlayer.HARD_DECODE_MODE, new WalkPlayer(WalkPlayer.AUTO_DETECT_MODE, ctx, null).m_iMode);
		WalkPlayer.os_version = "2.3.6";
		assertEquals(WalkPlayer.SOFT_DECODE_MODE, new WalkPlayer(WalkPlayer.AUTO_DETECT_MODE, ctx, null).m_iMode);
	}

	@Test
	public void seekMovesTheReportedTime() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		write("ss/Manifest", manifest("", 6));
		for (int mode : new int[] { WalkPlayer.HARD_DECODE_MODE, WalkPlayer.SMOOTH_STREAMING_MODE }) {
			Reports r = new Reports();
			WalkPlayer p = open(mode, mode == WalkPlayer.SMOOTH_STREAMING_MODE ? "ss/Manifest" : "master.m3u8", null, r);
			waitFor(() -> !r.times.isEmpty());
			int before = r.times.size();
			p.Seek(4);
			waitFor(() -> r.times.size() > before);
			// The first report at or after index before must be second 4 or later.
			assertTrue(r.times.toString(), r.times.get(before) >= 4);
			p.release();
		}
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		for (int mode : new int[] { WalkPlayer.HARD_DECODE_MODE, WalkPlayer.SMOOTH_STREAMING_MODE }) {
			Reports r = new Reports();
			open(mode, "missing", null, r);
			assertTrue(waitFor(() -> r.error).contains("404"));
		}
		Reports r = new Reports();
		open(WalkPlayer.SMOOTH_STREAMING_MODE, "drm/Manifest", null, r);
		assertTrue(waitFor(() -> r.error).contains("licence"));
		assertTrue(r.times.isEmpty());
	}

	@Test
	public void keyFramesComeFromTheServedIndex() throws Exception {
		writeIndex("thumbs.idx", 7, 70);
		WalkPlayer p = open(WalkPlayer.HARD_DECODE_MODE, "master.m3u8", "thumbs.idx", new Reports());
		// getKeyFrame returns null until the index has been fetched, so waitFor polls it; key 3
		// then reads at once, and 70, one past the last key, gives null.
		assertEquals("key65", new String(waitFor(() -> p.getKeyFrame(65)), "UTF-8"));
		assertEquals("key3", new String(p.getKeyFrame(3), "UTF-8"));
		assertNull(p.getKeyFrame(70));
		p.release();
		// one key for each block of 10 s
		writeIndex("blocks.idx", 3, 3);
		WalkPlayer q = open(WalkPlayer.SOFT_DECODE_MODE, "master.m3u8", "blocks.idx", new Reports());
		// 25 falls in the third block of 10 s, index 2, so it maps to key2.
		assertEquals("key2", new String(waitFor(() -> q.getKeyFrame(25)), "UTF-8"));
		q.release();
	}
}
