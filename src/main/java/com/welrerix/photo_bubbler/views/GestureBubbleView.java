package com.welrerix.photo_bubbler.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureBubbleView extends BubbleView {
	private Context mContext;
	
	private GestureDetector _gestureDetector;
			
	public GestureBubbleView(Context c, AttributeSet attrs) {
		super(c, attrs);
		mContext = c;
	}
	
	/**
	 * Sets on gesture listener for this view, else if called
	 * with null will disable. Any touch event that would go unused is passed
	 * to default touch event handler. 
	 * @param l OnGestureListener implementation
	 */
	public void setOnGestureListener(GestureDetector.OnGestureListener l){
		// A null listener turns gestures off and makes the view non-clickable.
		if(l == null){
			_gestureDetector = null;
			setClickable(false);
		}
		else {
			// Clickable makes the default handler claim touch streams, so the detector keeps
			// receiving the moves and up that follow a down.
			setClickable(true);
			_gestureDetector = new GestureDetector(mContext, l);
		}
	}
	
	/**
	 * Catches touch events and sends them to the gesture detector, if not
	 * consumed then to the default touch event handler.
	 * @param ev The motion event.
	 * @return True if the event was handled, false otherwise.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		boolean eventConsumed = false;
		
		if(_gestureDetector != null) {
			eventConsumed = _gestureDetector.onTouchEvent(ev);
		}
		
		// Events the detector leaves unused fall through to the normal view handling, such as
		// clicks.
		if(!eventConsumed) {
			eventConsumed = super.onTouchEvent(ev);
		}
		
		return eventConsumed;
	}
}
