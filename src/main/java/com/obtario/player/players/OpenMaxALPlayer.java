package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

public class OpenMaxALPlayer extends VideoPlayer
{
	public OpenMaxALPlayer(Context ctx, SurfaceHolder surfaceHolder)
	{
		super(ctx, surfaceHolder);
	}
}
