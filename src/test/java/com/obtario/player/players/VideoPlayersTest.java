package com.obtario.player.players;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MediaServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Records what a player reports. */
	static class Reports implements WGplayerListener {
		final List<Integer> times = new ArrayList<Integer>();
		String error;
		boolean ended;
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
		// the device plays any stream it is given as 3 s of video
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000\nhi/index.m3u8\n"
				+ "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=300000\nlo/index.m3u8\n");
		write("ss/Manifest", manifest("", 3));
		write("ss/QualityLevels(500000)/Fragments(video=0)", "v0");
		write("ss/QualityLevels(500000)/Fragments(video=10000000)", "v1");
		write("ss/QualityLevels(500000)/Fragments(video=20000000)", "v2");
		write("drm/Manifest", manifest("<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">AAAA</ProtectionHeader></Protection>", 3));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void write(String path, String text) throws Exception {
		write(path, text.getBytes("UTF-8"));
	}

	private void write(String path, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	private static String manifest(String protection, int fragments) {
		StringBuilder c = new StringBuilder("<c t=\"0\" d=\"10000000\"/>");
		for (int i = 1; i < fragments; i++) c.append("<c d=\"10000000\"/>");
		return "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"" + fragments * 10000000L + "\">" + protection
				+ "<StreamIndex Type=\"video\" Chunks=\"" + fragments + "\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
				+ "<QualityLevel Index=\"0\" Bitrate=\"500000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>" + c + "</StreamIndex></SmoothStreamingMedia>";
	}

	/** A thumbnail index: the header (blocks, keys, key offsets and the end), then the images. */
	private void writeIndex(String path, int blocks, int keys) throws Exception {
		ByteArrayOutputStream images = new ByteArrayOutputStream();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeInt(blocks);
		out.writeInt(keys);
		int headerSize = 8 + 4 * (keys + 1);
		for (int i = 0; i <= keys; i++) {
			out.writeInt(headerSize + images.size());
			if (i < keys) images.write(("key" + i).getBytes("UTF-8"));
		}
		images.writeTo(out);
		write(path, file.toByteArray());
	}

	private static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		T v;
		while ((v = value.call()) == null || Boolean.FALSE.equals(v)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		return v;
	}

	private static void assertPlayedToTheEnd(Reports r, int last) {
		assertNull(r.error);
		assertTrue(r.ended);
		assertTrue(r.times.toString(), r.times.size() >= 2);
		for (int i = 1; i < r.times.size(); i++) assertTrue(r.times.toString(), r.times.get(i) > r.times.get(i - 1));
		assertTrue(r.times.toString(), r.times.get(r.times.size() - 1) >= last);
	}

	@Test
	public void videoModesPlayToTheEndThroughTheDevice() throws Exception {
		for (VideoPlayer p : new VideoPlayer[] { new OpenMaxALPlayer(ctx, new SurfaceView(ctx).getHolder()), new WGPlayer(ctx, null) }) {
			final Reports r = new Reports();
			p.setLinstener(r);
			p.Open(server.url("master.m3u8"), null);
			waitFor(() -> r.ended);
			assertPlayedToTheEnd(r, 2);
			assertEquals(2, p.getStreamAmount());
			assertEquals("800000", p.getBitRate());
			assertTrue(p.bFileEnding);
			p.onDestroy();
		}
	}

	@Test
	public void smoothStreamingPlaysToTheEnd() throws Exception {
		SmoothStreamPlayer p = new SmoothStreamPlayer(ctx, null);
		final Reports r = new Reports();
		p.setLinstener(r);
		p.Open(server.url("ss/Manifest"), null);
		waitFor(() -> r.ended);
		assertPlayedToTheEnd(r, 2);
		assertEquals(3000, p.getDuration());
		assertEquals(640, p.getVideoWidth());
		p.onDestroy();
	}

	@Test
	public void seekMovesTheReportedTime() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		write("ss/Manifest", manifest("", 6));
		for (StreamPlayer p : new StreamPlayer[] { new WGPlayer(ctx, null), new SmoothStreamPlayer(ctx, null) }) {
			final Reports r = new Reports();
			p.setLinstener(r);
			p.Open(server.url(p instanceof WGPlayer ? "master.m3u8" : "ss/Manifest"), null);
			waitFor(() -> !r.times.isEmpty());
			final int before = r.times.size();
			p.Seek(4);
			waitFor(() -> r.times.size() > before);
			assertTrue(r.times.toString(), r.times.get(before) >= 4);
			p.onDestroy();
		}
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		for (StreamPlayer p : new StreamPlayer[] { new OpenMaxALPlayer(ctx, null), new SmoothStreamPlayer(ctx, null) }) {
			final Reports r = new Reports();
			p.setLinstener(r);
			p.Open(server.url("missing"), null);
			assertTrue(waitFor(() -> r.error).contains("404"));
		}
		final Reports r = new Reports();
		SmoothStreamPlayer p = new SmoothStreamPlayer(ctx, null);
		p.setLinstener(r);
		p.Open(server.url("drm/Manifest"), null);
		assertTrue(waitFor(() -> r.error).contains("licence"));
		assertTrue(r.times.isEmpty());
	}

	@Test
	public void keyFramesComeFromTheServedIndex() throws Exception {
		writeIndex("thumbs.idx", 7, 70);
		WGPlayer p = new WGPlayer(ctx, null);
		p.Open(server.url("master.m3u8"), server.url("thumbs.idx"));
		assertEquals("key65", new String(waitFor(() -> p.getKeyFrame(65)), "UTF-8"));
		assertEquals("key3", new String(p.getKeyFrame(3), "UTF-8"));
		assertNull(p.getKeyFrame(70));
		p.onDestroy();
	}
}
