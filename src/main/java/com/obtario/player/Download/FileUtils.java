package com.obtario.player.Download;

import java.io.File;

/**
 * File helpers of the downloads.
 */
public class FileUtils {
	/**
	 * Creates the folder and its parents when missing; false when it cannot be had.
	 */
	public boolean createOrExistsFolder(File folder) {
		return folder.isDirectory() || folder.mkdirs();
	}

	public boolean isFileExists(String filePath) {
		return new File(filePath).exists();
	}
}
