/*
 * Decodes the first video track of a URI onto a Surface on its own thread, pacing frames against a
 * clock taken when decoding starts. loadMediaFileInfo must run before start: it opens the
 * extractor, records the size and configures the decoder, and run then drives the loop until end
 * of stream, when it calls the listener, or until stoprunningThread. mIsPause parks the loop, and
 * getCurrentTimeMS reports the time of the latest frame taken from the decoder.
 */
package com.obtario.player.JellybeanPlayer.decodemanagement;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PlayerVideoThread extends Thread {

	private String TAG = "playerVideoThread";
	private Surface surface = null;
	private MediaExtractor extractor = null;
	private MediaCodec decoder = null;
	private DecodeManager mDecodeManager = null;
	private DecodeEventListener mDecodeEventListener = null;
	public volatile boolean mIsPause = false;
	private Point mResolution = new Point();
	/**
	 * Microseconds of the latest output frame, 0 until the first one.
	 */
	private long mPresentationTimeUs = 0;
	private volatile boolean isThreadStop = false;

	public PlayerVideoThread(DecodeManager decodeManager, Surface surface, DecodeEventListener listener) {
		this.surface = surface;
		mDecodeManager = decodeManager;
		mDecodeEventListener = listener;
	}

	public void setPause() {
		mIsPause = true;
	}

	public void setPlay() {
		mIsPause = false;
	}

	public Point getResolution() {
		return mResolution;
	}

	public int getCurrentTimeMS() {
		// Microseconds to milliseconds: 2,500,000 gives 2500.
		return (int) (mPresentationTimeUs / 1000);
	}

	public void run() {
		decodeMediaFile();
	}

	public int loadMediaFileInfo(String uri) {
		try {
			Log.v("playerVideoThread", "video play uri " + uri);
			extractor = new MediaExtractor();
			try {
				extractor.setDataSource(uri);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);

				// Only the video track has a size.
				if (mime.startsWith("video/")) {
					mResolution.x = format.getInteger(MediaFormat.KEY_WIDTH);
					mResolution.y = format.getInteger(MediaFormat.KEY_HEIGHT);
					extractor.selectTrack(i);
					decoder = MediaCodec.createDecoderByType(mime);
					decoder.configure(format, surface, null, 0);
					break;
				}
			}

			// 0 even when no video track was found; decodeMediaFile then logs and returns -1.
			return 0;
		} catch (Throwable t) {
			// Other failures, checked ones included, are rethrown unchanged.
			throw sneakyThrow(t);
		}
	}

	private int decodeMediaFile() {
		if (decoder == null) {
			Log.e(TAG, "Can't find video info!");
			return -1;
		}

		// The decoder starts on this thread, not in loadMediaFileInfo.
		decoder.start();
		ByteBuffer[] inputBuffers = decoder.getInputBuffers();
		ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
		boolean sawInputEOS = false;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		long startMs = System.currentTimeMillis();
		try {
			while (!isThreadStop) {
				// Pause parks the loop before more input is fed, checking every 100 ms.
				while (mIsPause) {
					Thread.sleep(100);
				}
				if (!sawInputEOS) {
					// Timeout 0: returns -1 at once when no input buffer is free.
					int inputIndex = decoder.dequeueInputBuffer(0);
					if (inputIndex >= 0) {
						// fill inputBuffers[inputBufferIndex] with valid data
						ByteBuffer inputBuffer = inputBuffers[inputIndex];
						int sampleSize = extractor
								.readSampleData(inputBuffer, 0);
						// A negative size means the extractor is out of samples.
						if (sampleSize < 0) {
							decoder.queueInputBuffer(inputIndex, 0, 0, 0L,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							sawInputEOS = true;
						} else {
							decoder.queueInputBuffer(inputIndex, 0, sampleSize,
									extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}

				int outputIndex = decoder.dequeueOutputBuffer(info, 0);
				switch (outputIndex) {
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					// Subsequent data will conform to new format.
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					break;
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					outputBuffers = decoder.getOutputBuffers();
					break;
				default:
					// Any index of 0 or more is a decoded frame.
					ByteBuffer buf = outputBuffers[outputIndex];

					mPresentationTimeUs = info.presentationTimeUs;
					// Waits in 10 ms steps until now minus startMs reaches the frame time; a frame
					// at 1,000,000 us is held until 1000 ms after start, and an interrupt ends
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

					decoder.releaseOutputBuffer(outputIndex, true);
					break;
				}

				{
					// info keeps the flags of the last buffer dequeued; on end of stream the
					// listener runs on this thread, then the loop is left and release follows.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						
						mDecodeEventListener.videoClipPlayToEnd(mDecodeManager);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		release();

		return 0;
	}

	public boolean stoprunningThread() {
		isThreadStop = true;
		return isThreadStop;
	}

	/**
	 * Also called by DecodeManager.close; nulling the fields makes a second call do nothing, and
	 * codec errors here are only printed.
	 */
	public void release() {
		try {
			if (decoder != null) {
				decoder.flush();
				decoder.stop();
				decoder.release();
				decoder = null;
			}
			// released also when no video track gave a decoder
			if (extractor != null) {
				extractor.release();
				extractor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
