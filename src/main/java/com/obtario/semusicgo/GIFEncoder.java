package com.obtario.semusicgo;

import android.graphics.Bitmap;

/**
 * Despite its name, a GIF (87a/89a) decoder: walks the frames of an animated GIF held in memory.
 * decodeImage reads the current frame and gives it drawn over the frames before it, nextFrame
 * disposes of it as its graphic control extension says and moves on to the next one.
 */
public class GIFEncoder {
	private static final int MAX_CODES = 4096;

	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	// The logical screen, ARGB; it starts transparent.
	private int[] canvas;
	// Canvas before the current frame was drawn, kept for disposal 3 (restore to previous).
	private int[] saved;
	private boolean drawn;

	// The current frame: its rectangle, colour table, graphic control values and where its LZW data starts.
	private int frameX, frameY, frameW, frameH;
	private boolean interlaced;
	private int[] table;
	private int disposal;
	private int transparent;
	private int dataStart;

	/**
	 * Reads the header, the logical screen descriptor and the global colour table. Throws
	 * IllegalArgumentException when the bytes are not a GIF.
	 */
	public GIFEncoder(byte[] imgByte) {
		if (imgByte == null || imgByte.length < 13 || imgByte[0] != 'G' || imgByte[1] != 'I' || imgByte[2] != 'F'
				|| imgByte[3] != '8' || (imgByte[4] != '7' && imgByte[4] != '9') || imgByte[5] != 'a') {
			throw new IllegalArgumentException("not a GIF");
		}
		data = imgByte;
		width = readShort(6);
		height = readShort(8);
		int packed = data[10] & 0xff;
		// data[11] is the background colour index and data[12] the aspect ratio, both unused.
		pos = 13;
		if ((packed & 0x80) != 0) {
			globalTable = readTable(packed);
		}
		canvas = new int[width * height];
	}

	/** True while blocks other than the trailer are left; they may still hold no frame (decodeImage gives null then). */
	public boolean moreFrames() {
		return drawn || (pos < data.length && data[pos] != 0x3b);
	}

	/**
	 * The current frame composed over the earlier ones, as a new ARGB_8888 bitmap of the logical
	 * screen; null when no frame is left. Throws when the frame's data is cut short.
	 */
	public Bitmap decodeImage() {
		return render() ? Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888) : null;
	}

	/** Disposes of the current frame as its graphic control extension says, so that the next one is read. */
	public void nextFrame() {
		if (!render()) {
			return;
		}
		if (disposal == 2) {
			// Restore to background: cleared to transparent, as browsers do.
			for (int y = frameY; y < Math.min(frameY + frameH, height); y++) {
				for (int x = frameX; x < Math.min(frameX + frameW, width); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (disposal == 3) {
			canvas = saved;
		}
		saved = null;
		drawn = false;
	}

	public void clear() {
		data = null;
		globalTable = null;
		table = null;
		canvas = null;
		saved = null;
	}

	private int readShort(int at) {
		return (data[at] & 0xff) | ((data[at + 1] & 0xff) << 8);
	}

	/** Reads a colour table at pos whose size is in the low 3 bits of packed, as opaque ARGB. */
	private int[] readTable(int packed) {
		int[] colours = new int[2 << (packed & 7)];
		for (int i = 0; i < colours.length; i++, pos += 3) {
			colours[i] = 0xff000000 | ((data[pos] & 0xff) << 16) | ((data[pos + 1] & 0xff) << 8) | (data[pos + 2] & 0xff);
		}
		return colours;
	}

	/** Moves pos past a run of data sub-blocks and their zero terminator. */
	private void skipBlocks() {
		int size;
		while ((size = data[pos++] & 0xff) != 0) {
			pos += size;
		}
	}

	/** Reads and draws the next frame unless the current one is drawn; false when no frame is left. */
	private boolean render() {
		if (!drawn && readFrame()) {
			draw();
			drawn = true;
		}
		return drawn;
	}

	/**
	 * Reads the extensions before the next image descriptor and the descriptor itself, leaving pos
	 * after the frame's data. False at the trailer, at an unknown block or at the end of the bytes;
	 * pos then stays at the end.
	 */
	private boolean readFrame() {
		disposal = 0;
		transparent = -1;
		while (pos < data.length) {
			int block = data[pos++] & 0xff;
			if (block == 0x21) {
				int label = data[pos++] & 0xff;
				if (label == 0xf9 && (data[pos] & 0xff) >= 4) {
					int packed = data[pos + 1] & 0xff;
					disposal = (packed >> 2) & 7;
					transparent = (packed & 1) != 0 ? data[pos + 4] & 0xff : -1;
				}
				skipBlocks();
			} else if (block == 0x2c) {
				frameX = readShort(pos);
				frameY = readShort(pos + 2);
				frameW = readShort(pos + 4);
				frameH = readShort(pos + 6);
				int packed = data[pos + 8] & 0xff;
				interlaced = (packed & 0x40) != 0;
				pos += 9;
				table = (packed & 0x80) != 0 ? readTable(packed) : globalTable;
				if (table == null) {
					throw new IllegalStateException("frame without a colour table");
				}
				dataStart = pos;
				pos++;
				skipBlocks();
				return true;
			} else {
				// 0x3b is the trailer; anything else leaves nothing readable.
				break;
			}
		}
		pos = data.length;
		return false;
	}

	/** Decodes the current frame's pixels onto the canvas, skipping its transparent index. */
	private void draw() {
		byte[] indexes = new byte[frameW * frameH];
		int count = decodeLZW(indexes);
		if (disposal == 3) {
			saved = canvas.clone();
		}
		int pass = 0, row = 0, step = interlaced ? 8 : 1;
		for (int i = 0; i < count; i += frameW) {
			int y = frameY + row;
			for (int j = 0; j < frameW && i + j < count; j++) {
				int x = frameX + j, index = indexes[i + j] & 0xff;
				if (index != transparent && x < width && y < height && index < table.length) {
					canvas[y * width + x] = table[index];
				}
			}
			row += step;
			// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2, every 2nd from 1.
			while (interlaced && row >= frameH && pass < 3) {
				pass++;
				row = 8 >> pass;
				step = row * 2;
			}
		}
	}

	/** Decodes the LZW data at dataStart into indexes; returns how many pixels it gave. */
	private int decodeLZW(byte[] indexes) {
		int p = dataStart;
		int minSize = data[p++] & 0xff;
		int clearCode = 1 << minSize, endCode = clearCode + 1;
		int next = clearCode + 2, size = minSize + 1;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clearCode; i++) {
			suffix[i] = (byte) i;
		}
		int bits = 0, bitCount = 0, blockLeft = 0, old = -1, first = 0, count = 0;
		while (count < indexes.length) {
			// Gather the bits of one code, least significant first, across the data sub-blocks.
			while (bitCount < size) {
				if (blockLeft == 0) {
					blockLeft = data[p++] & 0xff;
					if (blockLeft == 0) {
						return count;
					}
				}
				bits |= (data[p++] & 0xff) << bitCount;
				bitCount += 8;
				blockLeft--;
			}
			int code = bits & ((1 << size) - 1);
			bits >>>= size;
			bitCount -= size;
			if (code == clearCode) {
				next = clearCode + 2;
				size = minSize + 1;
				old = -1;
				continue;
			}
			if (code == endCode) {
				break;
			}
			if (old == -1) {
				indexes[count++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code, top = 0;
			if (code >= next) {
				// The code being defined right now: the previous string plus its own first index.
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clearCode) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == 1 << size && size < 12) {
					size++;
				}
			}
			old = in;
			while (top > 0 && count < indexes.length) {
				indexes[count++] = stack[--top];
			}
		}
		return count;
	}
}
