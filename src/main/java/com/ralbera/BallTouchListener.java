/*
 * Lets the user drag the floating icon across the screen and snaps it to the nearer side edge on
 * release. It writes the down and up points into the service for BallClickListener and moves the
 * window by changing the static layout params that FloatService shares.
 */
package com.ralbera;

import android.view.MotionEvent;
import android.view.View;

import com.sk.util.AppUtils;

class BallTouchListener
	implements View.OnTouchListener
{
	final FloatService service;
	/**
	 * Last raw pointer position, so each move event shifts the window by the delta since the
	 * previous event and not since the touch began.
	 */
	int lastX;
	int lastY;
	
	BallTouchListener(FloatService floatservice)
	{
		service = floatservice;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent)
	{
		switch (motionevent.getAction())
		{
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			service.downRawX = (int)motionevent.getRawX();
			service.downRawY = (int)motionevent.getRawY();
			lastX = (int)motionevent.getRawX();
			lastY = (int)motionevent.getRawY();
			AppUtils.setImage(service.context, service.spiritIcon, "spirit_front_middle.png");
			
			break;
		case MotionEvent.ACTION_MOVE:
			int newX = (int) motionevent.getRawX();
            int newY = (int) motionevent.getRawY();

            // Gravity is left/top while collapsed, so x and y are offsets from the top-left
            // corner.
            FloatService.layoutParams.x += newX - lastX;
            FloatService.layoutParams.y += newY - lastY;

            FloatService.windowManager.updateViewLayout(FloatService.floatView, FloatService.layoutParams);

            lastX = newX;
            lastY = newY;
            break;

		case MotionEvent.ACTION_UP:
			service.upRawX = (int)motionevent.getRawX();
    		service.upRawY = (int)motionevent.getRawY();
    		// Example: display width 1080 and release at x 700, so 700 is not under 540 and the
    		// icon snaps to x 1080 with the right-facing image.
    		int x = (int)motionevent.getRawX();
        	if(x < FloatService.windowManager.getDefaultDisplay().getWidth()/2){
        		
            	FloatService.layoutParams.x = 0;
            	AppUtils.setImage(service.context, service.spiritIcon, "spirit_front_left.png");
            } else {
            	FloatService.layoutParams.x = FloatService.windowManager.getDefaultDisplay().getWidth();
            	AppUtils.setImage(service.context, service.spiritIcon, "spirit_front_right.png");
            }
            FloatService.windowManager.updateViewLayout(FloatService.floatView, FloatService.layoutParams);
			break;
		}
		// Returning false leaves the event unconsumed, so the view's click listener still runs
		// after ACTION_UP, with upRawX and upRawY already set.
		return false;
	}
}
