/*
 * Gets ads onto the screen from a background thread: saved ads go straight to window creation, and
 * otherwise the first page is requested from the server.
 */
package com.ralbera;

import com.sk.data.AdRequest;

import java.util.HashMap;

class DataLoadThread extends Thread
{

	final FloatService service;

	DataLoadThread(FloatService floatService)
	{
		service = floatService;
	}

	@Override
	public void run()
	{
		// loadData does file I/O, which is why it runs here and not on the caller's thread.
		if (service.loadData(false))
		{
			// Posted and not called directly, because createFloat touches views and must run on
			// the handler's thread.
			service.postCreateFloat();
		} else
		{
			// nothing saved: request the first page, AdCallback requests the next ones
			HashMap params = new HashMap();
			params.put("page", String.valueOf(service.adPage));
			params.put("type", "float");
			AdRequest.send(service.appContext, "http://service.adserver.example:8808/getAds.php", params, service.adCallback);
		}
	}
}
