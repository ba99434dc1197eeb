/*
 * ViewPager whose paging can be switched off with setScrollble. Its touch handling swallows
 * IllegalArgumentException and treats such an event as unhandled.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FViewPager extends ViewPager{
	
	private boolean scrollble = true;

	public FViewPager(Context context) {
		super(context);
	}
	
	public FViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When paging is disabled, touches are never intercepted, so child views still receive
		// them.
		if(!scrollble){
			return false;
		} else {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				return false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!scrollble){
			// The event is turned into a cancel and still passed to ViewPager so that a drag
			// already in progress ends. This changes the action of the caller's event object
			// itself.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			try {
				super.onTouchEvent(ev);
			} catch (Exception e) {
			}
			return false;
		} else {
			try {
				return super.onTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
				return false;
			}
		}
	}
	
	public boolean isScrollble() {
		return scrollble;
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}
	
}
