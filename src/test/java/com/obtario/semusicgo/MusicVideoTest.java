package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MediaServer;

/** Music and music video as the game starts them through JNIObject; the test plays Android's part for the service. */
@RunWith(RobolectricTestRunner.class)
public class MusicVideoTest {
	private final PortalTest game = new PortalTest();
	private final List<String> told = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private final File root = new File(app.getCacheDir(), "media");
	private MediaServer server;
	private ServiceController<MediaPlayerService> service;
	private int startId;

	@Before
	public void startGame() throws Exception {
		game.startPortal();
		Portal.mPlayerCurrentTime = 0;
		root.mkdirs();
		server = new MediaServer(root, 0);
		network(true);
		// calls in a wrong state throw or report an error as on a device
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	@After
	public void stopServer() {
		if (service != null)
			service.destroy(); // ends with the app, or the next video would wait for it
		OPSetting.iStore = OPSetting.WG;
		server.stop();
	}

	/** Names the networks as a device does (Robolectric leaves the names out) and connects or drops them. */
	private void network(boolean on) {
		for (NetworkInfo ni : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(ni).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	/** A song on the server, as the native player will find it. */
	private String song(String name, ShadowMediaPlayer.MediaInfo info) throws Exception {
		Files.write(new File(root, name).toPath(), new byte[1024]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url(name)), info);
		return server.url(name);
	}

	/** How often the game has been told this so far. */
	private long times(String call) {
		told.addAll(game.told());
		return told.stream().filter(call::equals).count();
	}

	/** Runs what is due on the main looper, bounded, so that a loop of events fails a test rather than hangs it. */
	private static void idle() {
		for (int i = 0; i < 10000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** Hands the service what was started or stopped, and ends it when it stops itself, as Android would. */
	private void android() {
		idle();
		for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; idle()) {
			if (service == null)
				service = Robolectric.buildService(MediaPlayerService.class, it).create();
			service.withIntent(it).startCommand(0, ++startId);
		}
		boolean stopped = shadowOf(app).getNextStoppedService() != null;
		if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
			service.destroy();
			service = null;
		}
	}

	/** Lets the players' timers run in real time while the looper's clock keeps pace; whether done came within ms. */
	private boolean run(Callable<Boolean> done, long ms) throws Exception {
		android();
		for (long now = System.currentTimeMillis(), end = now + ms; !done.call() && now < end; android()) {
			Thread.sleep(50);
			long was = now;
			ShadowSystemClock.advanceBy(Duration.ofMillis((now = System.currentTimeMillis()) - was));
		}
		return done.call();
	}

	private void await(Callable<Boolean> done) throws Exception {
		assertTrue(told.toString(), run(done, 20000));
	}

	/** The now-playing notification: icon, title, text. */
	private List<Object> shown() {
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		return all.isEmpty() ? List.of() : List.of(all.size(), all.get(0).icon, shadowOf(all.get(0)).getContentTitle(), shadowOf(all.get(0)).getContentText());
	}

	@Test
	public void aMemberPlaysPausesResumesSeeksAndStops() throws Exception {
		JNIObject.setMediaPlayerDataSource(song("song.mp3", new ShadowMediaPlayer.MediaInfo(120000, 0)), true, true);
		await(() -> times("nativeMediaPlayerPreparedDone(1, 120)") == 1 && JNIObject.syncEndTime() >= 2);
		assertEquals(Portal.mAudioFocusHelper, shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener);
		assertEquals(List.of(1, R.drawable.icon_push, "MusicGo", "Now playing"), shown());

		JNIObject.pauseMediaPlayer();
		android();
		assertEquals(List.of(), shown());
		OPSetting.iStore = OPSetting.FET;
		JNIObject.startMediaPlayer();
		android();
		assertEquals(List.of(1, R.drawable.icon_fet_push, "MusicGo FET", "Now playing"), shown());

		JNIObject.setSeekTime(30000);
		await(() -> JNIObject.syncEndTime() >= 30);
		assertTrue(JNIObject.syncEndTime() + " s", JNIObject.syncEndTime() <= 31);
		app.startService(new Intent(MediaPlayerService.INTENT_ACTION_STOP).setClass(app, MediaPlayerService.class));
		android();
		assertTrue(service == null && !MediaPlayerService.bAlive && shown().isEmpty());
	}

	@Test
	public void requestsBeforeAnySongAreIgnoredUntilStop() throws Exception {
		Intent video = new Intent(MediaPlayerService.INTENT_ACTION_OPEN).setClass(app, MediaPlayerService.class);
		app.startService(video.putExtra("URL", "clip.m3u8").putExtra("MEMBER", true).putExtra("Audio", false)); // opens no player
		JNIObject.startMediaPlayer();
		JNIObject.setSeekTime(30000);
		app.startService(new Intent(MediaPlayerService.INTENT_ACTION_ASKSTATE).setClass(app, MediaPlayerService.class));
		android();
		assertTrue(MediaPlayerService.bAlive && shown().isEmpty());
		app.startService(new Intent(MediaPlayerService.INTENT_ACTION_STOP).setClass(app, MediaPlayerService.class));
		android();
		assertTrue(service == null && !MediaPlayerService.bAlive);
	}

	@Test
	public void aNonMemberHearsThePreviewAgainWhileLoopingThenTheEnd() throws Exception {
		String preview = "nativeMediaPlayerPreparedDone(1, 63)", end = "nativeMediaPlayerPreparedDone(0, -1)";
		JNIObject.loopMediaPlayer(true);
		JNIObject.setMediaPlayerDataSource(song("hit.mp3", new ShadowMediaPlayer.MediaInfo(63000, 0)), true, false);
		await(() -> times(preview) == 1 && JNIObject.syncEndTime() >= 60); // the preview starts at 60 s
		JNIObject.setSeekTime(0); // for members only
		await(() -> times(preview) == 2);
		assertEquals(0, times(end));
		JNIObject.loopMediaPlayer(false);
		await(() -> times(end) == 1);
	}

	@Test
	public void aBlankUrlGivesErrorAndAFailureWithoutNetworkOffline() throws Exception {
		JNIObject.setMediaPlayerDataSource(" ", true, true);
		android();
		assertEquals(List.of("nativeMediaPlayerPreparedDone(4, -1)"), game.told());
		assertNull(service);

		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(120000, 0);
		failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		network(false);
		JNIObject.setMediaPlayerDataSource(song("lost.mp3", failing), true, true);
		await(() -> service == null);
		assertEquals(List.of("nativeMediaPlayerPreparedDone(6, -1)"), game.told());
	}

	private String text(VideoActivity video, int id) {
		return ((TextView) video.findViewById(id)).getText().toString();
	}

	/** The picture and whether the cell is framed as the playing one. */
	private List<Object> cell(ViewGroup gallery, int i) {
		ViewGroup cell = (ViewGroup) gallery.getChildAt(i);
		Drawable picture = cell == null ? null : ((ImageView) cell.getChildAt(0)).getDrawable();
		return picture == null ? List.of() : List.of(((BitmapDrawable) picture).getBitmap().getWidth(), cell.getChildCount() == 2);
	}

	/** The game sends its list and picks a video; VideoActivity opens as Android starts it. */
	private ActivityController<VideoActivity> video(int chosen) {
		JNIObject.clearVideoList();
		for (int i = 1; i <= 2; i++)
			JNIObject.sentVideoList(server.url("pic" + i + ".png"), server.url("clip" + i + ".m3u8"), "Song " + i, "Singer " + i);
		JNIObject.setMediaPlayerDataSource(server.url("clip" + chosen + ".m3u8"), false, true);
		android();
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, shadowOf(Portal._instance).getNextStartedActivity()).setup();
		idle();
		return screen;
	}

	@Test
	public void aVideoListPlaysInTurnAndGoesBackToTheGame() throws Exception {
		for (int i = 1; i <= 2; i++) {
			Files.write(new File(root, "clip" + i + ".m3u8").toPath(), "#EXTM3U\n#EXTINF:2,\nsegment0.ts\n#EXT-X-ENDLIST\n".getBytes());
			ImageIO.write(new BufferedImage(8 * i, 8, BufferedImage.TYPE_INT_RGB), "png", new File(root, "pic" + i + ".png"));
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		AudioManager am = app.getSystemService(AudioManager.class);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0); // the sound starts on
		ActivityController<VideoActivity> screen = video(1);
		VideoActivity video = screen.get();
		ViewGroup gallery = video.findViewById(R.id.gallery1);
		await(() -> !text(video, R.id.time).isEmpty());
		video.findViewById(R.id.playPause).performClick();
		video.findViewById(R.id.list).performClick();
		await(() -> cell(gallery, 0).size() + cell(gallery, 1).size() == 4);
		assertEquals(List.of(List.of(8, true), List.of(16, false), "Song 1", "Singer 1"), List.of(cell(gallery, 0), cell(gallery, 1), text(video, R.id.CenterTextView), text(video, R.id.CenterTextViewProducer)));
		assertFalse(run(() -> Portal.videoPos == 1, 3000)); // paused
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		video.findViewById(R.id.soundButton).performClick();
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		video.findViewById(R.id.soundButton).performClick();
		assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		video.findViewById(R.id.playPause).performClick();
		await(() -> Portal.videoPos == 1);
		video.findViewById(R.id.list).performClick();
		await(() -> cell(gallery, 1).equals(List.of(16, true)) && "Song 2".equals(text(video, R.id.CenterTextView)));
		assertTrue(text(video, R.id.time), text(video, R.id.time).endsWith("/0:00:02"));
		await(video::isFinishing); // the end of the last goes back to the game
		screen.destroy();

		// the second, through the native player that the plan file picks; Back goes back to the game
		Files.write(new File(app.getApplicationInfo().dataDir + "/files/MusicGo_player.properties").toPath(), "player_type=native".getBytes());
		screen = video(2);
		assertEquals(1, Portal.videoPos);
		screen.get().findViewById(R.id.goBack).performClick();
		assertTrue(screen.get().isFinishing());
		screen.destroy();
	}
}
