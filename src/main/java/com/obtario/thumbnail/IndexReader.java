/*
 * Downloads a thumbnail index over HTTP range requests into a local folder and serves key-frame
 * images from it. start_download_index stores the URL, folder and start time and, unless the index
 * is already complete, runs do_downloading_index on a new thread. That method fetches a header
 * into head.idx and builds a Thumbnail from it. It then fetches numbered idx files of
 * frameAmountOfIdx keys each, cycling from the file that holds the start time until every file is
 * marked in IndexReady. stop() ends the loop, and clear() resets the flags so a later start
 * downloads again.
 */
package com.obtario.thumbnail;

import android.util.Log;

import com.obtario.player.players.Sleeper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class IndexReader {

	/**
	 * Read buffer for save; data is written in chunks of at most 8192 bytes.
	 */
	private final static int MAX_BUFFER_SIZE = 1024 * 8;

	public static final String TAG = "INDEX";
	
	private Thumbnail thumbnail;
	public boolean index_is_ready = false;
	public boolean is_downloading_index = false;
	/**
	 * One flag per idx file number, set once that file is saved; file numbers must stay under
	 * 65535 or the access throws.
	 */
	public boolean[] IndexReady = new boolean[65535];
	/**
	 * Keys per idx file; it must be positive, because key counts and start times are divided by
	 * it.
	 */
	private int frameAmountOfIdx = 60;
	/**
	 * Counts failed header fetches and is reset to 0 by the next successful header.
	 */
	private int miConnectIdxServerFailedCounter = 0;
	private String url = null;
	private String outputFolder = null;
	private int index_start_time = 0;

	/**
	 * Volatile because stop() writes it from the caller's thread while the download thread reads
	 * it.
	 */
	private volatile boolean download_flag = true;
	/**
	 * While this is false, debugMsg logs nothing.
	 */
	private boolean m_isDebugMsgOn = false;

	public void setFrameAmountOfIdx(int frameAmount) {
		frameAmountOfIdx = frameAmount;
	}

	/**
	 * Returns null until load_index has built a Thumbnail; time is passed on unchanged.
	 */
	public byte[] getKeyFrame(int time){
		if(thumbnail == null) return null;
		return thumbnail.getThumbnailImg(time);
	}
	
	public void stop() {
		download_flag = false;
		is_downloading_index = false;
	}

	/**
	 * Returns at once and does the work on a new thread; nothing starts when the index is complete
	 * or uri is null, and every started thread shares these fields.
	 */
	public void start_download_index(String uri, String outputFolder, int start_time) {
		this.url = uri;
		this.outputFolder = outputFolder;
		this.index_start_time = start_time;
		// Re-arms the loop after an earlier stop().
		download_flag = true;

		if (this.index_is_ready == false) {
			debugMsg("start download index = " + outputFolder, 'v');

			if (url != null) new Thread(new Runnable() {
				public void run() {

					do_downloading_index();
				}
			}).start();
		}
	}

	/**
	 * Always returns false; callers see the outcome through index_is_ready.
	 */
	private boolean do_downloading_index() {
		int total_downloaded = 0;

		if (download_index_header(url, outputFolder) == true) {
			// download header file successful -> connect idx server successful
			miConnectIdxServerFailedCounter = 0;
			load_index();

			// Ceiling division: 125 keys at 60 per file gives (125 + 59) / 60 = 3 files.
			int idxFileNumbers = (thumbnail.getTotalKeyNumbers() + frameAmountOfIdx - 1) / frameAmountOfIdx;

			debugMsg("try to download " + idxFileNumbers + " / files from " + index_start_time, 'v');

			if(idxFileNumbers > 0) {
				// When blocks equal keys, the start time is divided by 10 before it picks a file,
				// so a start of 1250 becomes 125 and then file 125 / 60 = 2.
				if( thumbnail.NumBlock == thumbnail.NumKey) {
					Log.v(TAG, "thumbnail.NumBlock " + thumbnail.NumBlock + " / thumbnail.NumKey : " + thumbnail.NumKey);
					index_start_time /= 10; // one key per block
				}
				// With start 130 and 60 keys per file, the loop begins at file 2 and then wraps to
				// 0 and 1.
				int start_file = index_start_time / frameAmountOfIdx;
				int file_index = start_file;
				
				// Each pass downloads one missing file or skips a ready one; both count toward
				// total_downloaded, so the loop ends after one full cycle of ready files.
				do {
					if (IndexReady[file_index] == false) {
						if (download_index_file(url, file_index, outputFolder) == true) {
							debugMsg("downloading index = " + file_index + "/" + idxFileNumbers, 'v');
							IndexReady[file_index] = true;
							total_downloaded++;
							// A failed download leaves file_index unchanged, so that file is
							// retried every 100 ms until it succeeds or stop() is called.
							file_index = (file_index + 1) % idxFileNumbers; // next round
						}
					} else {
						file_index = (file_index + 1) % idxFileNumbers; // next round
						total_downloaded++;
					}
					// Checked before sleeping, so stop() takes effect after the file in progress.
					if (download_flag == false) break;

					Sleeper.sleep(100);

				} while (total_downloaded < idxFileNumbers);
				
			}
			// Set only when the loop finished every file; after a stop() it stays false, and a
			// later start skips files already flagged.
			if (thumbnail.getTotalKeyNumbers() > 0 && total_downloaded == idxFileNumbers) {
				this.index_is_ready = true;
				debugMsg(">>> All index is downloaded !!!", 'v');
			}
		}
		debugMsg("download index is closing ...", 'v');
		is_downloading_index = false;

		return false;
	}

	private boolean download_index_header(String idxFileUrl, String outputFolder) {
		boolean bResult = false;

		// Requests bytes 0 to 131072 inclusive into head.idx; any non-empty response counts as
		// success.
		String filepath = outputFolder + "/" + "head" + ".idx";
		debugMsg("download header = " + filepath, 'v');
		if (http_get_range(0, 131072, filepath) > 0) {
			bResult = true;
		} else {
			miConnectIdxServerFailedCounter++;
			debugMsg("failed !!!", 'v');
		}

		return bResult;
	}

	public void clear() {
		this.index_is_ready = false;
		this.is_downloading_index = false;
		// Resets every file flag, but the Thumbnail and the files on disk are left as they are.
		for(int i=0;i<IndexReady.length;i++) IndexReady[i] = false;
	}

	private boolean load_index() {

		thumbnail = new Thumbnail();
		// A new Thumbnail replaces any earlier one each time a header loads.
		thumbnail.init(frameAmountOfIdx, new File(this.outputFolder), "head");
		return thumbnail.open();
	}

	private boolean download_index_file(String url, int idxFileIndex, String outputFolder) {
		String filepath;

		filepath = outputFolder + "/" + (idxFileIndex) + ".idx";

		// File n covers keys n * frameAmountOfIdx up to (n + 1) * frameAmountOfIdx, and
		// getFrameIndex gives each key's byte offset for the range request.
		int frameIndex_from = frameAmountOfIdx * idxFileIndex;
		int frameIndex_to = frameAmountOfIdx * (idxFileIndex + 1);

		int thumbnailOffset = thumbnail.getFrameIndex(frameIndex_from);
		int thumbnailSize = 0;
		// The last file ends at the last key's offset: with 60 per file and 125 keys, file 2 spans
		// the offsets of keys 120 to 124.
		if (frameIndex_to >= thumbnail.getTotalKeyNumbers()) {
			thumbnailSize = thumbnail.getFrameIndex(thumbnail
					.getTotalKeyNumbers() - 1)
					- thumbnail.getFrameIndex(frameIndex_from);
		} else {
			thumbnailSize = thumbnail.getFrameIndex(frameIndex_to)
					- thumbnail.getFrameIndex(frameIndex_from);
		}
		
		// The range end is inclusive, hence the -1; receiving fewer bytes than requested counts as
		// failure.
		long bytesReceive = http_get_range(thumbnailOffset, thumbnailOffset + thumbnailSize - 1, filepath);
		if( bytesReceive < thumbnailSize)
		return false;
		else
		return true;
	}

	/**
	 * Always requests the url field and returns the bytes saved, or 0 after any exception.
	 */
	private long http_get_range(int startPosition, int endPosition, String outputPath) {
		String range = "bytes=" + startPosition + "-" + endPosition;

		long lngReceivedFileSize = 0;

		InputStream input = null;
		HttpURLConnection connection = null;
		try {
			URL url_connect = new URL(url);
			connection = (HttpURLConnection) url_connect.openConnection();

			connection.setRequestProperty("RANGE", range);
			connection.connect();
			input = connection.getInputStream();
			lngReceivedFileSize = save(input, outputPath);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (input != null) input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (connection != null) connection.disconnect();
		}
		return lngReceivedFileSize;
	}

	/**
	 * Returns the file's length after writing, which is cut to the written data, so bytes left
	 * from an earlier, longer file are dropped. Returns 0 on error.
	 */
	private long save(InputStream input, String filePath) {

		long lngReceivedFileSize = 0;
		RandomAccessFile fo = null;
		int bytesRead;
		byte[] buf = new byte[MAX_BUFFER_SIZE];

		try {
		    fo = new RandomAccessFile(filePath, "rw");
			while ((bytesRead = input.read(buf)) > 0) {
				fo.write(buf, 0, bytesRead);
			}
			fo.setLength(fo.getFilePointer());
			lngReceivedFileSize = fo.length();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {

					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return lngReceivedFileSize;
	}

	// iBandwidthLimit is not applied; saves the same way as save()
	@SuppressWarnings("unused")
	private long saveWithBandwidthLimit(InputStream input, String filePath,
			int iBandwidthLimit) {
		long lngReceivedFileSize = 0;
		RandomAccessFile fo = null;
		int bytesRead;
		byte[] buf = new byte[MAX_BUFFER_SIZE];

		try {
		    fo = new RandomAccessFile(filePath, "rw");
			while ((bytesRead = input.read(buf)) > 0) {
				fo.write(buf, 0, bytesRead);
			}
			fo.setLength(fo.getFilePointer());

			lngReceivedFileSize = fo.length();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fo != null) {
				try {

					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return lngReceivedFileSize;
	}

	/**
	 * Number of consecutive failed header fetches since the last success.
	 */
	public int getConnectIdxServerCounter() {
		return miConnectIdxServerFailedCounter;
	}

	/**
	 * Only modes 'e', 'd' and 'v' log; any other mode is silently dropped.
	 */
	private void debugMsg(String strMsg, char mode) {

		if (m_isDebugMsgOn) {

			switch (mode) {
			case 'e':
				Log.e(TAG, strMsg);
				break;
			case 'd':
				Log.d(TAG, strMsg);
				break;
			case 'v':
				Log.v(TAG, strMsg);
				break;
			}
		}
	}
}
