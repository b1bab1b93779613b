/*
 * Reads a saved ad file whole as UTF-8 JSON and parses it as AdData.
 */
package com.sk.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdDataLoader {
	/** The AdData saved in the file at path. */
	public AdData load(Context context, String path) throws JSONException, IOException {
		// A missing file throws IOException, and text that is not JSON throws JSONException.
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		return AdData.parse(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
	}
}
