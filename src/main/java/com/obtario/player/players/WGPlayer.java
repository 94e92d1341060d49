package com.obtario.player.players;

import android.content.Context;
import android.view.SurfaceHolder;

public class WGPlayer extends VideoPlayer
{
	public WGPlayer(Context ctx, SurfaceHolder surfaceHolder)
	{
		super(ctx, surfaceHolder);
	}
}
