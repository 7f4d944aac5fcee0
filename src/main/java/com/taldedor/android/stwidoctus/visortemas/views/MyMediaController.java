package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * MediaController que se puede declarar en un layout y que guarda el reproductor asociado para poder arrancarlo con
 * {@link #start()}.
 */
public class MyMediaController extends MediaController {
	@SuppressWarnings("unused")
	private static final String TAG = "MyMediaController";

	private MediaPlayerControl reproductor = null;

	public MyMediaController(Context context) {
		super(context);
	}

	public MyMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);
		this.reproductor = player;
	}

	/**
	 * Arranca la reproducción del reproductor asociado, si lo hay y no está ya reproduciendo.
	 */
	public void start() {
		if (reproductor != null && !reproductor.isPlaying()) {
			reproductor.start();
		}
	}
}
