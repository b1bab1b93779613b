/*
 * Holds a list of ads parsed from the server's JSON or the saved JSON, with the count read and the
 * server's total. More pages can be appended, and a random subset can be drawn.
 */
package com.sk.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ads of one or more pages of the ad server, or of the saved zan_addata. */
public class AdData {
	public AdInfo[] ads;
	/** ads in the pages read */
	public int fetched;
	/** ads the server has in all */
	public int total;

	/** Reads the JSON that FloatService.saveAdData writes and the ad server answers. */
	static AdData parse(JSONObject json) throws JSONException {
		AdData data = new AdData();
		JSONArray array = json.getJSONArray("ads");
		data.ads = new AdInfo[array.length()];
		for (int i = 0; i < array.length(); i++) {
			data.ads[i] = AdInfo.parse(array.getJSONObject(i));
		}
		data.fetched = data.ads.length;
		// Without "size" the total is the count read. A saved file with "size":2 and two ads gives
		// 2 and 2; a first page of 6 ads with "size":8 gives 6 and 8.
		data.total = json.optInt("size", data.ads.length);
		return data;
	}

	public void append(AdInfo[] more) {
		// The copy grows by the length of more and takes more at its end, keeping order: 6 ads
		// then 2 give 8.
		AdInfo[] all = Arrays.copyOf(ads, ads.length + more.length);
		System.arraycopy(more, 0, all, ads.length, more.length);
		ads = all;
	}

	/** A new AdData of up to n of these ads, picked at random, none twice. */
	public AdData sample(int n) {
		List<AdInfo> list = new ArrayList<AdInfo>(Arrays.asList(ads));
		Collections.shuffle(list);
		AdData data = new AdData();
		// When there are fewer ads than n, all of them come back, shuffled; fetched and total stay
		// 0 in the sample.
		data.ads = list.subList(0, Math.min(n, list.size())).toArray(new AdInfo[0]);
		return data;
	}
}
