/*
 * Declares four playback callbacks: prepared, seek complete, buffering percent and completion.
 */
package com.beltero.vrplayer;

public interface SvrPlayerListener {

	void onPrepared();
	
	void onSeekComplete();
	
	void onBufferingUpdate(int percent);
	
	void onCompletion();
}
