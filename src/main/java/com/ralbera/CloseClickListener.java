/*
 * Closes the expanded ad panel from its close button, putting the floating icon back at the side
 * edge.
 */
package com.ralbera;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final FloatService service;

	CloseClickListener(FloatService floatservice)
	{
		service = floatservice;
	}

	@Override
	public void onClick(View view)
	{
		service.collapse();
		service.updateLayout();
	}

}
