/*
 * Reads the playlist on the worker thread and chooses the source: the url itself, or the first
 * variant of a master playlist. It also records the stream amount and bitrate. The one
 * android.media.MediaPlayer is reset and reused for each Open(). Its callbacks feed the
 * StreamPlayer base, which keeps state and reports.
 */
package com.obtario.player.players;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HLS video that the device decodes: reads the playlist (its variant streams give the stream amount
 * and the bitrate) and hands the stream on to android.media.MediaPlayer on the SurfaceHolder.
 * OpenMaxALPlayer and WGPlayer both play through this class.
 */
public class VideoPlayer extends StreamPlayer {

	/**
	 * Tag of a variant line in a master playlist.
	 */
	private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
	/**
	 * Attribute whose value is taken as a variant's bitrate.
	 */
	private static final String BANDWIDTH = "BANDWIDTH=";

	/**
	 * Reused across opens; deviceOpen() resets it first.
	 */
	private final MediaPlayer mp = new MediaPlayer();
	private boolean isBitrateChangeOnDemand = false;
	/**
	 * -1 until a playlist has been resolved.
	 */
	private int streamAmount = -1;
	/**
	 * Kept as the text found after BANDWIDTH=, or "-1" when unknown.
	 */
	private String bitRate = "-1";

	public VideoPlayer(Context ctx, SurfaceHolder surfaceHolder) {
		super(ctx, surfaceHolder);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer m) {
				prepared();
			}
		});
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer m) {
				seekDone();
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer m, int percent) {
				buffering(percent);
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer m) {
				completed();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer m, int what, int extra) {
				failed("media player error " + what + "/" + extra);
				// Returning true marks the error handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
	}

	/**
	 * A master playlist gives one stream per variant. With bitrate change on demand the device
	 * gets the master playlist and picks the variants itself (the bitrate is then unknown);
	 * otherwise it gets the first variant.
	 */
	@Override
	protected String resolve(String strUrl) throws IOException {
		List<String> lines = readLines(strUrl);
		// readLines() drops blank lines, so the first non-blank line must be the playlist header.
		// Otherwise the IOException reaches failed().
		if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) throw new IOException("not a playlist: " + strUrl);

		List<String[]> variants = new ArrayList<String[]>();
		// Stops one line short, so a variant tag with no URI line after it is skipped.
		for (int i = 0; i + 1 < lines.size(); i++) {
			String line = lines.get(i);
			int at = line.indexOf(BANDWIDTH);
			if (line.startsWith(STREAM_INF) && at >= 0) {
				// For "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,RESOLUTION=640x360", this
				// takes the text after BANDWIDTH= up to the next comma, giving "800000".
				String bandwidth = line.substring(at + BANDWIDTH.length()).split(",")[0];
				// The URI is the next non-blank line, since blank lines were already removed.
				variants.add(new String[] { bandwidth, lines.get(i + 1) });
			}
		}
		if (variants.isEmpty()) {
			// A media playlist with no variants counts as one stream of unknown bitrate.
			streamAmount = 1;
			bitRate = "-1";
			return strUrl;
		}
		streamAmount = variants.size();
		if (isBitrateChangeOnDemand) {
			bitRate = "-1";
			return strUrl;
		}
		// The first variant listed is chosen, whatever its bandwidth.
		bitRate = variants.get(0)[0];
		// A relative URI is resolved against the playlist's url. A variant "low/index.m3u8" of a
		// playlist at /live/master.m3u8 becomes /live/low/index.m3u8; an absolute URI is kept as
		// it is.
		return new URL(new URL(strUrl), variants.get(0)[1]).toString();
	}

	/**
	 * Returns the trimmed, non-blank lines of the body, read as UTF-8. A status other than 200
	 * throws IOException. The connection is disconnected in every case.
	 */
	private List<String> readLines(String strUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		if (strUserAgent != null) connection.setRequestProperty("User-Agent", strUserAgent);
		List<String> lines = new ArrayList<String>();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode() + " " + strUrl);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() > 0) lines.add(line.trim());
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
		return lines;
	}

	@Override
	protected void deviceOpen(String source) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		if (strUserAgent != null) headers.put("User-Agent", strUserAgent);
		// The reused player must be back in its idle state before setDataSource() is accepted.
		mp.reset();
		mp.setDisplay(surfaceHolder);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The same user agent as the playlist request is sent with the media requests.
		mp.setDataSource(ctx, Uri.parse(source), headers);
		mp.prepareAsync();
	}

	@Override
	protected void deviceStart() {
		mp.start();
	}

	@Override
	protected void devicePause() {
		mp.pause();
	}

	@Override
	protected void deviceSeek(int ms) {
		// Completion arrives through the OnSeekCompleteListener above, which calls seekDone().
		mp.seekTo(ms);
	}

	@Override
	protected void deviceStop() {
		mp.stop();
	}

	@Override
	protected void deviceRelease() {
		mp.release();
	}

	@Override
	protected int devicePosition() {
		return mp.getCurrentPosition();
	}

	@Override
	protected int deviceDuration() {
		return mp.getDuration();
	}

	@Override
	protected int deviceWidth() {
		return mp.getVideoWidth();
	}

	@Override
	protected int deviceHeight() {
		return mp.getVideoHeight();
	}

	public String getBitRate() {
		return bitRate;
	}

	public int getStreamAmount() {
		return streamAmount;
	}

	/**
	 * Read only in resolve(), so it takes effect at the next Open().
	 */
	public void enableBitrateChange(boolean isBitrateChangeOnDemand) {
		this.isBitrateChangeOnDemand = isBitrateChangeOnDemand;
	}
}
