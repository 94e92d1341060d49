package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

/** The hardware decoding mode: the device's MediaPlayer decodes, as in WGPlayer. */
public class OpenMaxALPlayer extends VideoPlayer
{
	public OpenMaxALPlayer(Context ctx, SurfaceHolder surfaceHolder)
	{
		super(ctx, surfaceHolder);
	}
}
