/*
 * Handles each reply from the ad server: an AdMessage becomes a toast, and an AdData page is
 * merged into the service's shared ad list. Pages are requested one after another until at least
 * six ads are held or the server has none left. After that the fetch time is stored, the static
 * adapter is built once, the list is saved and the overlay is created on the handler thread.
 */
package com.ralbera;

import com.sk.data.AdData;
import com.sk.data.AdMessage;
import com.sk.data.AdRequest;
import com.sk.data.AdResponseListener;
import com.sk.adapter.AdListAdapter;
import com.sk.util.Logger;

import java.util.HashMap;

class AdCallback implements AdResponseListener
{

	final FloatService service;

	AdCallback(FloatService floatService)
	{
		service = floatService;
	}

	@Override
	public void onRequestResult(Object obj)
	{
		Logger.info("StartpopupsActivity.requestCallBack()" + obj);
		if (obj instanceof AdMessage)
		{
			AdMessage adMessage = (AdMessage)obj;
			service.showToast(adMessage.text);
		} else
		if (obj instanceof AdData)
		{
			AdData adData = (AdData)obj;
			// A reply with no ads array only counts when earlier data exists; the first reply with
			// a null array is dropped.
			if (service.adData != null || adData.ads != null)
			{
				if (adData.ads != null)
					if (adData.ads.length > 0)
					{
						// The first non-empty page becomes the shared data, and later pages are
						// appended with their fetched counts added up.
						if (service.adData == null)
						{
							service.adData = adData;
						} else
						{
							service.adData.append(adData.ads);
							service.adData.fetched += adData.fetched;
						}
					} else
					if (service.adData == null)
					{
						service.adData = adData;
					} else
					{
						service.adData.fetched += adData.fetched;
					}
				// Example: adPage 1, first page fetched 4 of total 20, so 4 ads, 4 <= 6 and 4 < 20
				// means page 2 is requested; page 2 brings 3 more, 7 ads is not under six, so the
				// overlay is shown.
				if (service.adData.ads.length < 6)
				{
					// fewer than six ads so far: request the next page while more remain
					if (service.adData.fetched <= service.adPage * 6 && service.adData.fetched < service.adData.total)
					{
						HashMap params = new HashMap();
						// Pre-increment, so the page sent and the stored adPage stay equal for the
						// next bound check.
						params.put("page", String.valueOf(++service.adPage));
						params.put("type", "float");
						AdRequest.send(service.appContext, "http://service.adserver.example:8808/getAds.php", params, service.adCallback);
						return;
					}
					// With nothing more to fetch and zero ads, the show flag is cleared so a later
					// start may try again.
					if (service.adData.ads.length < 1)
					{
						service.prefs.edit().putBoolean("float_is_show", false).commit();
						return;
					}
				}
				service.prefs.edit().putLong("getadtime", System.currentTimeMillis()).commit();
				// An existing adapter is reused and is not rebuilt from the merged data.
				if (FloatService.adapter == null)
				{
					FloatService.adapter = new AdListAdapter(service, service.adData);
					FloatService.adapter.notifyDataSetChanged();
				}
				service.saveAdData();
				service.postCreateFloat();
			}
		}
	}
}
