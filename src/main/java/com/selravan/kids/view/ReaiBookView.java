/*
 * Detects a horizontal page-flip swipe and reports it through a FlipListener, while leaving taps
 * and vertical drags to child views. Detection runs in dispatchTouchEvent, so it sees every event
 * before the children do; once a flip fires, the intercept flag makes this view take over the rest
 * of the gesture.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ReaiBookView extends RelativeLayout {
	/**
	 * Only STATE_TOUCH_DOWN allows detection, so reaching any of the other three states ends
	 * detection for that gesture.
	 */
	private static final int STATE_TOUCH_DOWN 			= 0x0001;
	private static final int STATE_MOVE_VERTICAL  		= 0x0002;
	private static final int STATE_MOVE_HORIZONTAL_LEFT	= 0x0003;
	private static final int STATE_MOVE_HORIZONTAL_RIGHT= 0x0004;
	float downX ,downY;
	int state;
	FlipListener listener;
	boolean intercept;

	public ReaiBookView(Context context) {
		this(context,null);
	}

	public ReaiBookView(Context context, AttributeSet attrs) {
		this(context,attrs, 0);
	}

	public ReaiBookView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a listener, no state is tracked and touches pass through unchanged.
		if(null != listener) {
			int action = ev.getAction();
			float moveX,moveY;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Each new gesture resets the state and clears interception.
				state = STATE_TOUCH_DOWN;
				intercept = false;
				break;
			
			case MotionEvent.ACTION_MOVE: 
				// A flip is detected once per gesture, after a 200px move in one direction
				if(state == STATE_TOUCH_DOWN) {
					moveX = ev.getX();
					moveY = ev.getY();
					// The vertical test runs first, so a move of 250px down and 300px right counts
					// as vertical and fires no flip.
					if(Math.abs(moveY - downY) > 200) {
						state = STATE_MOVE_VERTICAL;
					}else {
						if((moveX - downX ) > 200) {
							state = STATE_MOVE_HORIZONTAL_RIGHT;
							intercept = true;
							listener.onFlipRight();
						}else if ((moveX - downX ) < -200) {
							state = STATE_MOVE_HORIZONTAL_LEFT;
							intercept = true;
							listener.onFlipLeft();
						}
					}
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true after a flip makes the framework cancel the child's touch and send the
		// remaining events to onTouchEvent, which consumes them.
		if(intercept) return true;
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(intercept) return true;
		return super.onTouchEvent(event);
	}
	
	public void setOnFlipListener(FlipListener listener) {
		this.listener = listener;
	}
	
	public interface FlipListener{
		public void onFlipRight();
		public void onFlipLeft();
	}
}
