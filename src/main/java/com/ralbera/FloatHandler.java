/*
 * Runs FloatService work posted through messages on the thread the handler was bound to: what 1
 * builds the floating window and any other value shows message.obj as a toast.
 */
package com.ralbera;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FloatHandler extends Handler
{
	final FloatService service;

	FloatHandler(FloatService floatservice)
	{
		service = floatservice;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		// Sent by showToast for server messages: the show flag is cleared so a later start can try
		// again.
		case -1:
			service.prefs.edit().putBoolean("float_is_show", false).commit();
			// falls through to show the toast
		default:
			Toast.makeText(service.appContext, (CharSequence)message.obj, Toast.LENGTH_SHORT).show();
			break;	
		case 1:
			service.createFloat();
			break;
		}

	}
}
