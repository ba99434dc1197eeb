/*
 * Records microphone audio as AMR-NB into a single record.amr file under the app's external
 * downloads directory, or its internal files directory when that is unavailable. After the
 * recorder starts, a background thread adds 1000 to time each second and posts it through a
 * main-looper Handler to FRecorderRunnable, which updates the TextView. stopRecord halts the
 * thread and recorder and deletes the file when time is below minTime. onDestory drops pending UI
 * posts and releases the recorder.
 */
package com.dordavo.voice.record;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class FRecorderPlayer implements Runnable, View.OnClickListener { 
	FRecorderRunnable mRefreshUIRunnable;
	//录音器
	MediaRecorder mMediaRecorder;
	//当前是否在录音   
	volatile boolean isRecording=false;
	Activity context;
	File mRecordFile;
	Handler mHandler; 
	/**
	 * Milliseconds in whole-second steps, written by the timer thread and read by stopRecord.
	 */
	private volatile float time=0;
	private volatile Thread mTimeThread;
	/**
	 * In milliseconds; at least one full one-second tick must complete for a recording to be kept.
	 */
	public int minTime=1000;
	
	public void onClick(View v) {
		
	}
	
	public FRecorderPlayer(Activity context,TextView timeTextView) {
		this.context = context;
		this.mRefreshUIRunnable = new FRecorderRunnable(timeTextView);
		this.mHandler = new Handler(Looper.getMainLooper());
		// Every recording writes this same path, replacing the previous one.
		this.mRecordFile = new File(getRootFile(context).getAbsolutePath() + File.separator + "record.amr");
        isRecording=false;
	}
	
	public void startRecord() {
		isRecording=false;
		try{
			if (this.mMediaRecorder == null) {
				this.mMediaRecorder = new MediaRecorder();
			}
			// MediaRecorder needs this order: source, format, encoder, output file, prepare, then
			// start.
			this.mMediaRecorder.reset();
			this.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			this.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			this.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			this.mMediaRecorder.setOutputFile(this.mRecordFile.getAbsolutePath());
			this.mMediaRecorder.prepare();
			this.mMediaRecorder.start();
			// Set only after start succeeds; the timer loop runs while it stays true.
			isRecording=true;
		}catch(Exception e){
			Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
			time=0;
			// Release nulls the recorder so the next startRecord builds a fresh one.
			ReleaseRecordPlayer();
			onStopRecord();
			return;
		}
		mTimeThread = new Thread(this);
		mTimeThread.start();
	}
	
	public void stopRecord() {
		StopRecordPlayer();
		// Stopping after 0.8 s leaves time at 0, so the file is deleted; after 1.5 s time is 1000
		// and it is kept.
		if (time<minTime) { 
			time=0;
			Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
			DelFile();
			onStopRecord();
		} else {
			onStopRecord();
		}
	}

	
	public void pauseRecord(){
		
	}
	
	
	public void onDestory() {  
		mHandler.removeCallbacksAndMessages(null);
		StopRecordPlayer();
		ReleaseRecordPlayer();
	}
	
	
	private void StopRecordPlayer() {
		if (mTimeThread != null) {
			// Interrupting wakes the timer thread from its sleep.
			mTimeThread.interrupt();
		}
		if (isRecording) {
			if (this.mMediaRecorder != null) {
				try {
					this.mMediaRecorder.stop(); 
				} catch (Exception e) {}
			}
		}
		isRecording=false;
	}
	
	private void ReleaseRecordPlayer() {
		if (this.mMediaRecorder != null) {
			try {
				this.mMediaRecorder.reset();
				this.mMediaRecorder.release();
			} catch (Exception e) {}
			this.mMediaRecorder = null;
		}
	}
	
    
	private File getRootFile(Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (file == null || !file.exists()) {
			file = context.getFilesDir();
		}
		return file;
	}
	
	@Override
	public void run() {
		time = 0;
		// Checking the thread identity lets an older timer thread exit once startRecord replaces
		// mTimeThread.
		while (isRecording && mTimeThread == Thread.currentThread()) {
			try {
				Thread.sleep(1000);
				time += 1000;
			} catch (Exception e) {}
			mRefreshUIRunnable.setCurrent(time);
			this.mHandler.post(mRefreshUIRunnable);
		}
	}
	
	private void onStopRecord(){
    }
	
	@SuppressWarnings("unused")
	private float getVolumn() {
		float volumn = 0;
		if (isRecording) {
			try {
				if (this.mMediaRecorder != null) {
					// Max amplitude divided by 1000, so 16000 gives 16.0; returns 0 when not
					// recording.
					return this.mMediaRecorder.getMaxAmplitude() / 1000.0f;
				}
			} catch (Exception e) {}
		}
		return volumn;
	}
	
	public void DelFile(){
		if(mRecordFile!=null&&mRecordFile.exists()){
			mRecordFile.delete();
		}
	}
	
	public File getRecordFile() {
		return mRecordFile;
	}

	public float getTime() { 
		return time;
	}

	public void setTime(float time) {
		this.time = time;
	}
	
}
