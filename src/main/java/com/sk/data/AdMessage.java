/*
 * Carries text to an AdResponseListener in place of ads.
 */
package com.sk.data;

/** A message of the ad server instead of ads, or the text of a failed request. */
public class AdMessage {
	public String text;

	public AdMessage(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "AdMessage(" + text + ")";
	}
}
