package com.obtario.player.JellybeanPlayer.devicesystemmanagement;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the segments that the player downloads into local storage.
 */
public class FileUtils {

	/**
	 * Set by HLSManager.stop() to cut off a download that is being written; each download clears it
	 * when it starts.
	 */
	public static boolean isHttpStop = false;

	private final int BUFFER_SIZE = 8192;

	private Context _context = null;

	public FileUtils() {
	}

	public FileUtils(Context context) {
		_context = context;
	}

	/**
	 * The root of the shared external storage, without a trailing slash.
	 */
	public String getAndroidSDCardPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The application's private files folder, with a trailing slash.
	 */
	public String getFILESPATH() {
		return _context.getFilesDir().getAbsolutePath() + "/";
	}

	public boolean isFileExists(String filePath) {
		return new File(filePath).exists();
	}

	public long getFileLength(String filePath) {
		return new File(filePath).length();
	}

	/**
	 * Deletes the files in folder whose names end with fileType, for example ".dat".
	 */
	public void DeleteFileType(String folder, String fileType) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(fileType)) {
				file.delete();
			}
		}
	}

	/**
	 * Copies the stream into filePath, creating its folder; returns false on a write error or when
	 * isHttpStop is set before the stream ends.
	 */
	public boolean writeToFileFromInputStream(String filePath, InputStream inputStream, boolean isFileAppend) {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, isFileAppend);
			byte[] buffer = new byte[BUFFER_SIZE];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				if (isHttpStop) {
					return false;
				}
				out.write(buffer, 0, length);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
