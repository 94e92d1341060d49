package com.obtario.semusicgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GIFFrameManagerTest {
	private static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff;

	@Test
	public void framesAreComposedInOrderAndLoop() {
		// A 2x3 screen with a global table red, green, blue, black.
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		write(gif, 'G', 'I', 'F', '8', '9', 'a', 2, 0, 3, 0, 0x81, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0);
		write(gif, 0x21, 0xfe, 2, 'h', 'i', 0);
		image(gif, 0, 2, 3, 0, 0, 1, 2, 0, 1, 2);
		// Frame two: disposal 1, index 3 transparent; an interlaced column at x=1 (rows come 0, 2, 1).
		write(gif, 0x21, 0xf9, 4, 1 << 2 | 1, 0, 0, 3, 0);
		image(gif, 1, 1, 3, 0x40, 3, 1, 2);
		write(gif, 0x3b);
		byte[] bytes = gif.toByteArray();

		GIFFrameManager frames = GIFFrameManager.CreateGifImage(bytes);
		assertEquals(2, frames.size());
		assertPixels(frames.getImage(), R, G, B, R, G, B);
		frames.nextFrame();
		assertPixels(frames.getImage(), R, G, B, B, G, G);
		frames.nextFrame();
		assertPixels(frames.getImage(), R, G, B, R, G, B);

		// Cut inside frame two's data: the first frame is still given.
		assertEquals(1, GIFFrameManager.CreateGifImage(Arrays.copyOf(bytes, bytes.length - 4)).size());
		assertNull(GIFFrameManager.CreateGifImage("<html>no gif</html>".getBytes()));
	}

	private static void assertPixels(Bitmap image, int... colours) {
		int[] pixels = new int[colours.length];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = image.getPixel(i % 2, i / 2);
		}
		assertEquals(Arrays.toString(colours), Arrays.toString(pixels));
	}

	private static void write(ByteArrayOutputStream out, int... bytes) {
		for (int b : bytes) {
			out.write(b);
		}
	}

	/** An image descriptor at (x, 0) and its LZW data, minimum code size 2, uncompressed. */
	private static void image(ByteArrayOutputStream out, int x, int w, int h, int flags, int... indexes) {
		write(out, 0x2c, x, 0, 0, 0, w, 0, h, 0, flags, 2);
		ByteArrayOutputStream codes = new ByteArrayOutputStream();
		int bits = 0, count = 0;
		for (int i = 0; i <= indexes.length; i++) {
			// A clear code (4) before each index keeps codes 3 bits wide; 5 ends the data.
			bits |= (i < indexes.length ? 4 | indexes[i] << 3 : 5) << count;
			for (count += i < indexes.length ? 6 : 3; count >= 8 || (i == indexes.length && count > 0); count -= 8) {
				codes.write(bits);
				bits >>>= 8;
			}
		}
		out.write(codes.size());
		out.write(codes.toByteArray(), 0, codes.size());
		out.write(0);
	}
}
