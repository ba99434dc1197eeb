/*
 * Plays local audio files through one reused MediaPlayer on the music stream, marks an optional
 * view as selected while playing, and reports progress and completion to a listener. PlayAudio
 * resets, loads, prepares and starts the player, then starts a Timer that adds 100 to count every
 * 100 ms. Progress is therefore counted by the timer, not read from the player, except after a
 * seek. Errors, completion and stops all go through onClose, which deselects the view and cancels
 * the timer.
 */
package com.dordavo.voice.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer
implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	//播放器   
	MediaPlayer mediaPlayer;
	View voiceView;
	TimerTask mTimerTask = null;
	Timer mTimer = null; 
	/**
	 * Set only by PauseAudio; cleared by goonPlayAudio, seekTo and onSeekComplete, but not by
	 * PlayAudio or onClose.
	 */
	private boolean isPause=false;
	 /**
	  * Elapsed milliseconds reported to onPlaying; PlayAudio and StartCount do not reset it, so
	  * set it with setCount before a new file.
	  */
	 int count=0;
	onAudioPlayerListener listener;
	
	public AudioPlayer(){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
	}
	
	public void setVoiceView(View v){
		voiceView=v;
	}
	
	/**
	 * Resets the shared player, so anything playing stops. Returns whole seconds truncated, at
	 * least 1 once prepared, 0 on any exception: 2500 ms gives 2, 400 ms gives 1.
	 */
	public  int getAudioLength(File file)
	{
		int length=0;
		try {
			mediaPlayer.reset();
			FileInputStream fInputStream =new FileInputStream(file);
			mediaPlayer.setDataSource(fInputStream.getFD());
			fInputStream.close();
			mediaPlayer.prepare();
			int time=mediaPlayer.getDuration();
			length=time/1000;
			if(length==0)length=1;
		} catch (Exception e) {}
		return length;
	} 
	
	public void PlayAudio(File file){
		if(voiceView!=null)voiceView.setSelected(true);
		try {
			mediaPlayer.reset();
			FileInputStream fInputStream =new FileInputStream(file);
			mediaPlayer.setDataSource(fInputStream.getFD());
			fInputStream.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			StartCount();
		} catch (Exception e) {
			onClose();
		}
	}

	/**
	 * Resumes without reloading; the counter continues from where StopCount left it.
	 */
	public void goonPlayAudio() {
		isPause=false;
		if(voiceView!=null)voiceView.setSelected(true);
		try {
			mediaPlayer.start();
			StartCount();
		} catch (Exception e) {
			onClose();
		}
	}
	
	/**
	 * Position is in milliseconds; playback and counter restart happen in onSeekComplete.
	 */
	public void seekTo(int position) {
		isPause=false;
		if(voiceView!=null)voiceView.setSelected(true);
		try {
			mediaPlayer.seekTo(position);
		} catch (Exception e) {
			onClose();
		}
	}
	
	public void PauseAudio() {
		isPause=true;
		if(voiceView!=null)voiceView.setSelected(false);
		try {
			mediaPlayer.pause();
			StopCount();
		} catch (Exception e) {
			onClose();
		}
	}

	public boolean isPlaying() {
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If any step throws before mediaPlayer is nulled, the finally block tries release again;
	 * later calls fall into their catch blocks.
	 */
	public void onDestory() { 
		StopCount();
		try{
			if(mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}catch (Exception e) {  
		} finally{
		    	if(mediaPlayer!=null)
				try {
					mediaPlayer.release();
				} catch (Exception ex) {}
		    }
	}
	
	/**
	 * Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onClose();
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(listener!=null)listener.onCompletion();
		onClose();
	}

	
	public void StopSpeaking(){
		try{
	    	if(mediaPlayer.isPlaying()){
	    		mediaPlayer.stop();
	    	}
	    }catch (Exception e) { }
		onClose();
	}
	
	public void onClose() {
		if(voiceView!=null)voiceView.setSelected(false);
		StopCount();
	}

	public void setCount(int position) {
		this.count=position;
	}

	/**
	 * StopCount first keeps at most one timer running. The delay is 0, so the first tick fires at
	 * once: from count 0, onPlaying receives 100, 200, and so on, on the timer thread.
	 */
	public void StartCount(){
		StopCount();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
	        @Override
	        public void run() {
	        	count+=100;
	        	if(listener!=null)listener.onPlaying(count);
	        }
	    }; 
	    mTimer.schedule(mTimerTask, 0, 100);
	}
	
	public void StopCount(){
		if(mTimerTask!=null){
			mTimerTask.cancel(); 
			mTimerTask=null;
		}
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
	}

	public boolean isPause() {
		return isPause;
	}

	public void setOnAudioPlayerListener(onAudioPlayerListener listener){
		this.listener=listener;
	}
	
	public interface onAudioPlayerListener{
		public void onCompletion();
		public void onPlaying(int count);
	}
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mp.start(); 
		StopCount();
		setCount(mp.getCurrentPosition());
		StartCount();
		isPause=false;
	}
	
}
