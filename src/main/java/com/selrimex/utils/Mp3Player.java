/*
 * A MediaPlayer subclass that plays one local audio path on a loop and treats repeated startMp3
 * calls as a toggle. Player events are forwarded to the AudioAction given at construction.
 * playingPath and playing track the loaded source and whether it runs; stopMp3 clears both and
 * resets the player, so the next start loads the source again.
 */
package com.selrimex.utils;

import android.media.MediaPlayer;

import java.io.IOException;

public class Mp3Player extends MediaPlayer {
	/**
	 * "" means no source is loaded.
	 */
	private String playingPath;
	private boolean playing;
	private AudioAction audioAction;

	public Mp3Player(AudioAction audioAction) {
		super();
		playingPath = "";
		playing = false;
		this.audioAction = audioAction;
	}

	/**
	 * 播放器状态控制 ，
	 */
	public boolean startMp3(String path) {

		boolean res = false;
		try {
			if (path.startsWith("file://")) {
				path = path.substring(7);
			}

			// Calling again with the playing path pauses it and returns false.
			if (playing && path.equals(playingPath)) {
				pause();
				playing = false;
			} else if (playing && !path.equals(playingPath)) {
				stopMp3();
				// stopMp3 has cleared playing, so the recursive call takes the fresh-start branch
				// for the new path.
				res = startMp3(path);
			} else {
				setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						audioAction.onCompletion();
					}
				});
				setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						audioAction.onError();
						// Returning false makes MediaPlayer also call the completion listener
						// after an error.
						return false;
					}
				});
				setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						audioAction.onPrepared();
					}
				});
				setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						audioAction.onBufferingUpdate();
					}
				});

				playing = true;
				// After a pause the path is still loaded, so start resumes without reloading;
				// prepare blocks until the source is ready.
				if (!path.equals(playingPath)) {
					setDataSource(path);
					prepare();
					playingPath = path;
				}
				start();
				setLooping(true);

				res = true;
			}
		} catch (IllegalStateException e) {
			// Any failure stops and resets the player, and the method returns false.
			stopMp3();
		} catch (IOException e) {
			stopMp3();
		} catch (Exception e) {
			stopMp3();
		}

		return res;
	}

	public void stopMp3() {

		try {
			// stop throws IllegalStateException in states such as idle; catching it lets the
			// fields and reset still run.
			stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		playingPath = "";
		playing = false;
		try {
			reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void releaseMp3() {
		release();
	}

	public boolean isPlayingMp3() {
		boolean res = false;
		try {
			// isPlaying can throw once the player is released, in which case false is returned.
			res = isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
	
	public interface AudioAction {
		
		public void onCompletion();

		public void onPrepared();

		public void onError();
		
		public void onBufferingUpdate();
	}
}
