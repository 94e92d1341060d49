package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

/** The software decoding mode: the device's MediaPlayer decodes, as in OpenMaxALPlayer. */
public class WGPlayer extends VideoPlayer
{
	public WGPlayer(Context ctx, SurfaceHolder surfaceHolder)
	{
		super(ctx, surfaceHolder);
	}
}
