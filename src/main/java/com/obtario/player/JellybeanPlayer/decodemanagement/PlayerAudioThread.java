/*
 * Decodes the first audio track of the manager's URI on this thread and writes the PCM to the
 * shared AudioTrack, pacing each buffer against a clock taken when playback starts. setPause and
 * setPlay act only on the AudioTrack, and the loop runs until stoprunningThread sets the flag or
 * an exception ends it. When the loop ends the thread releases the decoder itself; close on
 * DecodeManager may call release too.
 */
package com.obtario.player.JellybeanPlayer.decodemanagement;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PlayerAudioThread extends Thread {
	private volatile Thread blinker;
	private String LOG_TAG = "Audio";

	private MediaExtractor extractor = null;
	private MediaCodec audiodecoder = null;
	private DecodeManager mDecodeManager = null;
	private volatile boolean isThreadStop = false;

	public boolean pause = false;

	public PlayerAudioThread(DecodeManager dm) {
		mDecodeManager = dm;
	}

	public void setPause() {
		if (AudioInstance.getAudioInstance() != null) {
			AudioInstance.getAudioInstance().pause();
		}
	}

	public void setPlay() {
		if (AudioInstance.getAudioInstance() != null) {
			AudioInstance.getAudioInstance().play();
		}
	}

	@Override
	public void run() {
		audioPlay(mDecodeManager.getUri());

	}

	private void audioPlay(String uri) {
		try {
			extractor = new MediaExtractor();
			try {
				extractor.setDataSource(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}

			MediaFormat format = null;
			String mime = "";
			// The break keeps format on the first audio track, whose rate and channels are read
			// below.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				format = extractor.getTrackFormat(i);
				mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("audio/")) {
					extractor.selectTrack(i);
					audiodecoder = MediaCodec.createDecoderByType(mime);
					audiodecoder.configure(format, null, null, 0);
					break;
				}
			}

			// A file with no audio track ends the thread here, before any AudioTrack is made or
			// played.
			if (audiodecoder == null) {
				return;
			}

			audiodecoder.start();

			ByteBuffer[] codecInputBuffers = audiodecoder.getInputBuffers();
			ByteBuffer[] codecOutputBuffers = audiodecoder.getOutputBuffers();

			int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			int channeCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

			Log.v("qqq", "channeCount : " + channeCount);

			Log.i(LOG_TAG, "mime " + mime);
			Log.i(LOG_TAG, "sampleRate " + sampleRate);

			int channelConfiguration;
			// A count of 1 maps to mono and any other count to stereo.
			if (channeCount == 1) {
				channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
			} else {
				channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
			}

			// An existing shared track is reused, keeping the rate and channels it was made with.
			if (AudioInstance.getAudioInstance() == null) {
				AudioInstance.setAudioInstance(AudioManager.STREAM_MUSIC,
						sampleRate, channelConfiguration,
						AudioFormat.ENCODING_PCM_16BIT,
						AudioTrack.getMinBufferSize(sampleRate, channelConfiguration,
								AudioFormat.ENCODING_PCM_16BIT),
						AudioTrack.MODE_STREAM);
			}
			AudioInstance.getAudioInstance().play();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// This clock is local to the thread; the video thread takes its own, so the streams
			// line up only as closely as the two threads start.
			long startMs = System.currentTimeMillis();

			Thread thisThread = Thread.currentThread();
			blinker = thisThread;
			boolean sawInputEOS = false;
			try {
				while (!isThreadStop) {
					// Zero makes each dequeue return at once.
					final int kTimeOutUs = 0;
					// No input is fed after the end of stream.
					int inputBufIndex = sawInputEOS ? -1 : audiodecoder
							.dequeueInputBuffer(kTimeOutUs);

					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];

						int sampleSize = extractor.readSampleData(dstBuf, 0);

						long presentationTimeUs = 0;

						if (sampleSize < 0) {
							// The end-of-stream buffer is queued empty at time 0.
							sampleSize = 0;
							audiodecoder.queueInputBuffer(inputBufIndex, 0,
									sampleSize, presentationTimeUs,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							sawInputEOS = true;
						} else {
							// queue input
							presentationTimeUs = extractor.getSampleTime();
							audiodecoder.queueInputBuffer(inputBufIndex, 0,
									sampleSize, presentationTimeUs, 0);
							extractor.advance();
						}
					}

					int res = audiodecoder.dequeueOutputBuffer(info, kTimeOutUs);

					if (res >= 0) {
						int outputBufIndex = res;
						ByteBuffer buf = codecOutputBuffers[outputBufIndex];

						final byte[] chunk = new byte[info.size];
						buf.get(chunk); // Read the buffer all at once
						buf.clear();

						if (chunk.length > 0) {
							// In stream mode this write blocks until the track has taken every
							// byte.
							AudioInstance.getAudioInstance().write(chunk, 0,
									chunk.length);
						}

						audiodecoder.releaseOutputBuffer(outputBufIndex, false);
						// Waits in 10 ms steps until the buffer is due; a buffer at 1,200,000 us
						// is held until 1200 ms have passed since startMs, and an interrupt ends
						// only the wait.
						while ((info.presentationTimeUs / 1000) > (System
								.currentTimeMillis() - startMs)) {
							try {
								sleep(10);

							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}

					} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						codecOutputBuffers = audiodecoder.getOutputBuffers();
						Log.d(LOG_TAG, "output buffers have changed.");
					} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						MediaFormat oformat = audiodecoder.getOutputFormat();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// Reached after the loop ends or after any exception in it.
			release();
		} catch (Throwable t) {
			// Other failures, checked ones included, are rethrown unchanged.
			throw sneakyThrow(t);
		}
	}

	public boolean stoprunningThread() {
		// The loop sees the flag at its next check, after any pacing wait.
		isThreadStop = true;
		return isThreadStop;
	}

	/**
	 * Called by the thread when its loop ends and by DecodeManager.close(), so the two calls take turns.
	 */
	public synchronized void release() {
		// Nulling the decoder makes a second call do nothing.
		if (audiodecoder != null) {
			audiodecoder.flush();
			audiodecoder.release();
			audiodecoder = null;
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
