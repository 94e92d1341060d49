package com.obtario.player.StorageIO;

import android.os.Build;

import com.obtario.player.status.WGplayerListener;

import java.io.File;

/**
 * The storage of the downloaded media files.
 */
public class StorageIO {
	/** The free space a stream needs, in bytes. */
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	/**
	 * Returns the path of the storage folder; when it has less than MIN_FREE_SPACE left, the
	 * listener (if any) is told so through statusReport.
	 */
	public static String checkStorageCapacityAndPath(File storage, WGplayerListener listener) {
		long free = storage.getUsableSpace();
		if (free < MIN_FREE_SPACE && listener != null) {
			listener.statusReport("Storage is almost full: " + free + " bytes left in " + storage.getPath());
		}
		return storage.getPath();
	}

	/**
	 * Deletes the files of the folder (at path, and of its subfolders) whose names end with
	 * fileType.
	 */
	public static void DeleteFileType(File folder, String path, String fileType) {
		String[] names = folder.list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			DeleteFileType(path + File.separator + name, fileType);
		}
	}

	/**
	 * path may be one file or a folder.
	 */
	public static void DeleteFileType(String path, String fileType) {
		File file = new File(path);
		if (file.isDirectory()) {
			DeleteFileType(file, path, fileType);
		} else if (file.getName().endsWith(fileType)) {
			file.delete();
		}
	}

	/**
	 * The device, as the user agent of the downloads tells it to the server.
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
	}
}
