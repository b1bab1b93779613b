/*
 * Holds the fields of one ad, parsed from a JSON object.
 */
package com.sk.data;

import org.json.JSONObject;

/** One ad; the JSON keys are those that FloatService.saveAdData writes. */
public class AdInfo {
	public String id;
	public String name;
	public String icon;
	public String intro;
	public String packageName;
	public String appUrl;
	public String bigPic;

	static AdInfo parse(JSONObject json) {
		AdInfo ad = new AdInfo();
		// A missing key leaves its field null, so a saved ad with only an id and a name has no
		// icon or package.
		ad.id = json.optString("id", null);
		ad.name = json.optString("name", null);
		ad.icon = json.optString("icon", null);
		ad.intro = json.optString("intro", null);
		// The JSON keys "package", "appurl" and "bigpic" differ from the field names.
		ad.packageName = json.optString("package", null);
		ad.appUrl = json.optString("appurl", null);
		ad.bigPic = json.optString("bigpic", null);
		return ad;
	}
}
