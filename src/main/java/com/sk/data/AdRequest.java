/*
 * Talks to the ad server over HTTP. send fetches JSON on its own thread and hands the result to a
 * listener, and download writes a url into a file. Both go through copy, which swaps the origin
 * for pref "server" and streams the body.
 */
package com.sk.data;

import android.content.Context;

import com.sk.util.PrefsUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Requests to the ad server. Pref "server", when set, takes the place of its origin. */
public class AdRequest {
	public static final String ORIGIN = "http://service.adserver.example:8808";

	/** On a new thread: GET url with params as its query; hands the answer as AdData or AdMessage. */
	public static void send(final Context context, final String url, final Map params, final AdResponseListener listener) {
		new Thread() {
			@Override
			public void run() {
				Object result;
				try {
					StringBuilder query = new StringBuilder();
					// Keys go in as they are and only values are URL-encoded, in the map's
					// iteration order. url must not carry a query of its own, since the first pair
					// starts with "?".
					for (Object key : params.keySet()) {
						query.append(query.length() == 0 ? "?" : "&").append(key).append('=')
								.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(context, url + query, body);
					JSONObject json = new JSONObject(body.toString("UTF-8"));
					// A JSON answer with "ads" is parsed as AdData; any other answer must carry
					// "msg".
					result = json.has("ads") ? AdData.parse(json) : new AdMessage(json.getString("msg"));
				} catch (Exception e) {
					// Any failure, whether network, JSON or a missing "msg", becomes an AdMessage
					// of the exception's text, so the listener is always called exactly once.
					result = new AdMessage(e.toString());
				}
				listener.onRequestResult(result);
			}
		}.start();
	}

	/** Downloads url into file, through a part file so that a failed download leaves none. */
	public static void download(Context context, String url, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		// Writes go to the side file, which is created or emptied first.
		OutputStream out = new FileOutputStream(part);
		try {
			copy(context, url, out);
		} finally {
			out.close();
		}
		// Only a complete download is renamed, so a file at file always holds a whole body.
		if (!part.renameTo(file)) {
			throw new IOException("cannot rename " + part);
		}
	}

	private static void copy(Context context, String url, OutputStream out) throws IOException {
		String server = PrefsUtils.getPrefs(context).getString("server", null);
		// ORIGIN + "/report.php" becomes server + "/report.php", while urls on other hosts stay
		// unchanged.
		if (server != null && url.startsWith(ORIGIN)) {
			url = server + url.substring(ORIGIN.length());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// An HTTP error status makes getInputStream throw, so the caller sees an IOException.
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
