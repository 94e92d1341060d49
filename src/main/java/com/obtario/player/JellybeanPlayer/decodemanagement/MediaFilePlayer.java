/*
 * Plays a clip with two decode loops that pace output against one shared wall clock. openMediaFile
 * must succeed before playMediaFile: it opens the extractors, reads size, rate and channels, and
 * configures the decoders, video to the surface and audio with none. playMediaFile starts the
 * codecs, the shared AudioTrack and the threads; pause, resume and stop reach the loops only
 * through the volatile flags and the AudioTrack, and release frees codecs and extractors.
 */
package com.obtario.player.JellybeanPlayer.decodemanagement;

import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays a file through two MediaExtractors, one feeding the video and one the audio decoder.
 */
public class MediaFilePlayer {

	private String TAG = "MediaFilePlayer";
	private final int PROCESS_ERROR = -1;
	private final int PROCESS_SUCCESS = 0;

	private MediaExtractor mMediaExtractor = null;
	private MediaExtractor mAudioExtractor = null;
	private MediaCodec mVideoCodecDecoder = null;
	private MediaCodec mAudioCodecDecoder = null;

	private Point mResolution = new Point();
	private int sampleRate = 0;
	private int channelCount = 0;
	/**
	 * Written by the caller's thread and read by both loops, so they are volatile.
	 */
	private volatile boolean mIsProcessPause = false;
	private volatile boolean mIsThreadStop = false;

	/**
	 * A timeout of 0 makes each dequeue return at once, so a loop spins rather than waits when no
	 * buffer is ready.
	 */
	private final long kTimeOutUs = 0;
	/**
	 * Wall-clock millisecond at which presentation time 0 is due: a buffer stamped T microseconds
	 * waits until now minus startMs reaches T/1000, so with startMs 1000 a buffer at 2,500,000 us
	 * waits until clock 3500.
	 */
	private volatile long startMs = 0;
	
	private DecodeEventListener mDecodeEventListener;

	/**
	 * Feeds compressed video samples and renders each decoded frame when due; its pause sleeps
	 * move startMs, which the audio loop also reads.
	 */
	private class VideoThread extends Thread {
		public void run() {
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			ByteBuffer[] codecInputBuffers = mVideoCodecDecoder
					.getInputBuffers();
			ByteBuffer[] codecOutputBuffers = mVideoCodecDecoder
					.getOutputBuffers();
			int res;
			boolean sawInputEOS = false;
			try {
				while (!mIsThreadStop) {
					// Pause holds this thread here in 100 ms sleeps before any more input is fed; the
					// clock moves on with it, so frames after resume keep their pace.
					while (mIsProcessPause) {
						Thread.sleep(100);
						startMs += 100;
					}
					// No input is fed after the end of stream.
					int inputBufIndex = sawInputEOS ? -1 : mVideoCodecDecoder
							.dequeueInputBuffer(kTimeOutUs);
					// A negative index means no input buffer is free or input is finished; output
					// is still drained below.
					if (inputBufIndex >= 0) {
						ByteBuffer buffer = codecInputBuffers[inputBufIndex];
						int sampleSize = mMediaExtractor.readSampleData(buffer,
								0);
						// A negative size means the extractor has no more samples, so an empty
						// buffer flagged end of stream is queued for the decoder to drain what it
						// holds.
						if (sampleSize < 0) {
							mVideoCodecDecoder.queueInputBuffer(inputBufIndex,
									0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							sawInputEOS = true;
						} else {
							mVideoCodecDecoder.queueInputBuffer(inputBufIndex,
									0, sampleSize,
									mMediaExtractor.getSampleTime(), 0);
							mMediaExtractor.advance();
						}
					}

					res = mVideoCodecDecoder.dequeueOutputBuffer(info,
							kTimeOutUs);
					if (res >= 0) {
						ByteBuffer buffer = codecOutputBuffers[res];
						// Checks every 100 ms, so a frame may be shown up to about 100 ms after it
						// is due.
						while (info.presentationTimeUs / 1000 > System
								.currentTimeMillis() - startMs) {
							Thread.sleep(100);
						}
						mVideoCodecDecoder.releaseOutputBuffer(res, true);
					} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						codecOutputBuffers = mVideoCodecDecoder
								.getOutputBuffers();
					}
					// info keeps the flags of the last buffer dequeued, so the loop ends once the
					// end-of-stream buffer has come out; nothing is released here.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has no pause check of its own; pause acts on the AudioTrack, and this loop ends only when
	 * stop sets the flag or an exception is thrown.
	 */
	private class AudioThread extends Thread {
		@Override
		public void run() {
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			ByteBuffer[] codecInputBuffers = mAudioCodecDecoder
					.getInputBuffers();
			ByteBuffer[] outputBuffers = mAudioCodecDecoder.getOutputBuffers();
			boolean sawInputEOS = false;

			try {
				while (!mIsThreadStop) {
					int inputBufIndex = sawInputEOS ? -1 : mAudioCodecDecoder
							.dequeueInputBuffer(kTimeOutUs);
					if (inputBufIndex >= 0) {
						ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
						int sampleSize = mAudioExtractor.readSampleData(dstBuf,
								0);
						if (sampleSize < 0) {
							mAudioCodecDecoder.queueInputBuffer(inputBufIndex,
									0, 0, 0,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							sawInputEOS = true;
						} else {
							mAudioCodecDecoder.queueInputBuffer(inputBufIndex,
									0, sampleSize,
									mAudioExtractor.getSampleTime(), 0);
							mAudioExtractor.advance();
						}
					}

					int res = mAudioCodecDecoder.dequeueOutputBuffer(info,
							kTimeOutUs);
					if (res >= 0) {
						int outputBufIndex = res;
						ByteBuffer buf = outputBuffers[res];
						// The PCM is copied out so the codec buffer can be handed back right after
						// the write.
						byte[] chunk = new byte[info.size];
						buf.get(chunk);
						buf.clear();
						if (chunk.length > 0) {
							// In stream mode this write blocks until the track has taken every
							// byte.
							AudioInstance.getAudioInstance().write(chunk, 0,
									chunk.length);
						}
						
						mAudioCodecDecoder.releaseOutputBuffer(outputBufIndex,
								false);

						while (info.presentationTimeUs / 1000 > System
								.currentTimeMillis() - startMs) {
							Thread.sleep(10);

						}
					} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

						outputBuffers = mAudioCodecDecoder.getOutputBuffers();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int init() {
		return PROCESS_SUCCESS;
	}

	/**
	 * Returns -1 when either extractor can't open the URI or no video track is found; a clip
	 * without audio still returns 0.
	 */
	public int openMediaFile(String uri, Surface surface) {
		try {
			Log.v("playerVideoThread", "video play uri " + uri);
			mMediaExtractor = new MediaExtractor();
			try {
				mMediaExtractor.setDataSource(uri);
				mAudioExtractor = new MediaExtractor();
				mAudioExtractor.setDataSource(uri);
			} catch (IOException e) {
				e.printStackTrace();
				return PROCESS_ERROR;
			}
			
			for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
				MediaFormat format = mMediaExtractor.getTrackFormat(i);
				String mediaType = format.getString(MediaFormat.KEY_MIME);

				// Each video or audio track found is selected on its own extractor, the size read
				// from the video track and the rate and channels from the audio track; a later
				// track of the same kind replaces the earlier decoder.
				if (mediaType.startsWith("video/")) {
					mResolution.x = format.getInteger(MediaFormat.KEY_WIDTH);
					mResolution.y = format.getInteger(MediaFormat.KEY_HEIGHT);
					mMediaExtractor.selectTrack(i);
					mVideoCodecDecoder = MediaCodec.createDecoderByType(mediaType);
					mVideoCodecDecoder.configure(format, surface, null, 0);
				} else if (mediaType.startsWith("audio/")) {
					sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					mAudioExtractor.selectTrack(i);
					mAudioCodecDecoder = MediaCodec.createDecoderByType(mediaType);
					mAudioCodecDecoder.configure(format, null, null, 0);
				}
			}

			if (mVideoCodecDecoder == null) {
				return PROCESS_ERROR;
			}

			return PROCESS_SUCCESS;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Expects openMediaFile to have succeeded first; a file without an audio track plays its
	 * video alone.
	 */
	public void playMediaFile() {
		mVideoCodecDecoder.start();
		if (mAudioCodecDecoder != null) {
			mAudioCodecDecoder.start();

			// The returned arrays are discarded; AudioThread fetches its own when it starts.
			mAudioCodecDecoder.getInputBuffers();
			mAudioCodecDecoder.getOutputBuffers();

			int channelConfig;
			// A count of 1 maps to mono and any other count to stereo.
			if (channelCount == 1) {
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			} else {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			// An existing shared track is reused as is, keeping the rate and channels it was made
			// with.
			if (AudioInstance.getAudioInstance() == null) {
				AudioInstance.setAudioInstance(AudioManager.STREAM_MUSIC, sampleRate,
						channelConfig, AudioFormat.ENCODING_PCM_16BIT,
						AudioTrack.getMinBufferSize(sampleRate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT),
						AudioTrack.MODE_STREAM);
			}
			AudioInstance.getAudioInstance().play();
		}
		// Taken after the audio starts, so presentation time 0 lines up with that moment; the
		// decode threads pace by it.
		startMs = System.currentTimeMillis();
		new VideoThread().start();
		if (mAudioCodecDecoder != null) {
			new AudioThread().start();
		}
	}

	public void resume() {
		if (AudioInstance.getAudioInstance() != null) {
			AudioInstance.getAudioInstance().play();
			// The flag changes only when a shared AudioTrack exists, in resume and in pause alike.
			mIsProcessPause = false;
		}
	}

	public void pause() {
		if (AudioInstance.getAudioInstance() != null) {
			AudioInstance.getAudioInstance().pause();
			mIsProcessPause = true;
		}
	}

	public int stop() {

		// The loops see the flag at their next check, after any pacing or pause sleep in progress.
		mIsThreadStop = true;
		return PROCESS_SUCCESS;
	}

	public void release() {
		// Codecs are flushed and released before the extractors they were reading from.
		if (mVideoCodecDecoder != null) {
			mVideoCodecDecoder.flush();
			mVideoCodecDecoder.release();
			mVideoCodecDecoder = null;
		}

		if (mAudioCodecDecoder != null) {
			mAudioCodecDecoder.flush();
			mAudioCodecDecoder.release();
			mAudioCodecDecoder = null;
		}

		if (mMediaExtractor != null) {
			mMediaExtractor.release();
			mMediaExtractor = null;
		}

		if (mAudioExtractor != null) {
			mAudioExtractor.release();
			mAudioExtractor = null;
		}
	}

	public void setListener(DecodeEventListener listener) {
		if (listener == null) {
			return;
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
