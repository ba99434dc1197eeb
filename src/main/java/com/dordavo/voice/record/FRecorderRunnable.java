/*
 * Runnable posted to the main thread that shows a millisecond time on an optional TextView,
 * formatted by Utility.FormatTimeLength.
 */
package com.dordavo.voice.record;

import android.widget.TextView;

import com.dordavo.voice.util.Utility;

public class FRecorderRunnable implements Runnable {
	final int TAG= -16733695;
	TextView timeView;
	volatile float currentTime=0;
	
	public FRecorderRunnable(TextView timeView) {
		this.timeView = timeView;
		currentTime=0;
	} 
	
	@Override
	public void run() { 
		// Truncates to whole seconds: 2999 ms shows as 2.
		int seconds=(int)(currentTime/1000);
		if(timeView!=null)timeView.setText(Utility.FormatTimeLength(seconds));
	}

	
	public float getCurrent() { 
		return currentTime;
	}

	
	public void setCurrent(float current) { 
		this.currentTime = current;
	}

}
