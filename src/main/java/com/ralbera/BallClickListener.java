/*
 * Toggles the ad panel when the floating icon is tapped: a tap on an expanded panel collapses it,
 * and a tap on the collapsed icon expands it only if the finger barely moved.
 */
package com.ralbera;

import android.view.View;

class BallClickListener implements View.OnClickListener
{
	final FloatService serv;

	BallClickListener(FloatService floatService)
	{
		serv = floatService;
	}

	@Override
	public void onClick(View view)
	{
		if (serv.expanded)
		{
			serv.collapse();
		} else
		if (Math.abs(serv.upRawY - serv.downRawY) < 5F && Math.abs(serv.upRawX - serv.downRawX) < 5F)
		{
			serv.expand();
		}
		serv.updateLayout();
		
	}
}
