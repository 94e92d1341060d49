package com.obtario.thumbnail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The key-frame images of one video, read from the parts of its thumbnail index that IndexReader
 * downloads. The index file starts with a header: NumBlock, NumKey, then NumKey + 1 offsets (where
 * each key's image starts in the index file, and where the last one ends), all big-endian ints;
 * head.idx holds the header. The images follow, in key order; n.idx holds the images of keys
 * n * frameAmount to (n + 1) * frameAmount - 1. A key stands for one second, or, when there is one
 * key per block, for one block of 10 seconds.
 */
public class Thumbnail {

	public int NumBlock = 0;
	public int NumKey = 0;

	private int frameAmount;
	private File folder;
	private String headName;
	private int[] offsets = new int[0];

	public void init(int frameAmountOfIdx, File folder, String headName) {
		this.frameAmount = frameAmountOfIdx;
		this.folder = folder;
		this.headName = headName;
	}

	public boolean open() {
		File head = new File(folder, headName + ".idx");
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(head));
			int blocks = in.readInt();
			int keys = in.readInt();
			if (keys < 0 || 8 + 4L * (keys + 1) > head.length()) return false;
			int[] table = new int[keys + 1];
			for (int i = 0; i < table.length; i++) table[i] = in.readInt();
			NumBlock = blocks;
			NumKey = keys;
			offsets = table;
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The number of offsets: one per key, and the end of the last image. */
	public int getTotalKeyNumbers() {
		return offsets.length;
	}

	/** Where the key's image starts in the index file; keys past the last give the end. */
	public int getFrameIndex(int key) {
		return offsets[Math.min(key, offsets.length - 1)];
	}

	/** The image for the second, or null when its part of the index is not downloaded. */
	public byte[] getThumbnailImg(int time) {
		int key = (NumBlock == NumKey) ? time / 10 : time;
		if (key < 0 || key >= NumKey) return null;

		int file = key / frameAmount;
		byte[] img = new byte[offsets[key + 1] - offsets[key]];
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(new File(folder, file + ".idx"), "r");
			in.seek(offsets[key] - offsets[file * frameAmount]);
			in.readFully(img);
			return img;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
	}
}
