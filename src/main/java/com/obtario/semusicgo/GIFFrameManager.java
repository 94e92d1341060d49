/*
 * Holds the frames of an animated GIF in order, with a cursor that cycles through them.
 * CreateGifImage fills one from raw bytes by decoding one frame after another and skipping frames
 * that come back null.
 */
package com.obtario.semusicgo;

import android.graphics.Bitmap;

import java.util.Vector;

public class GIFFrameManager {
	private Vector<Bitmap> frames;
	private int index;

	public GIFFrameManager() {
		index = 0;
		frames = new Vector<Bitmap>(1);
	}

	public void addImage(Bitmap image) {
		this.frames.addElement(image);
	}

	public int size() {
		return this.frames.size();
	}	

	public Bitmap getImage() {
		return (this.size() == 0) ? null : this.frames.elementAt(index);
	}

	public void nextFrame() {
		// Wraps to the start: with 3 frames the index goes 0, 1, 2, 0; with none it stays 0.
		if (this.index + 1 < this.size()) {
			this.index++;
		} else {
			this.index = 0;
		}
	}
	
	public static GIFFrameManager CreateGifImage(byte[] imgByte) {

		Bitmap image;
		GIFEncoder gifdecoder;
		GIFFrameManager manager = null;
		
		try {
			manager = new GIFFrameManager();
			
			gifdecoder = new GIFEncoder(imgByte);
			
			while (gifdecoder.moreFrames()) {
				try {
					image = gifdecoder.decodeImage();
					if (manager != null && image != null){
						manager.addImage(image);
					}
				}
				catch (Exception e) {
					// A failing frame ends decoding but keeps the frames already added; a failure
					// while creating the decoder makes the method return null instead.
					e.printStackTrace();
					break;
				}
				gifdecoder.nextFrame();
			}
			
			gifdecoder.clear();

			return manager;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
