/*
 * Writes a string as UTF-8 to a file in the app's files dir, replacing any old content.
 */
package com.slm.tools;

import android.content.Context;

import com.sk.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SaveFile {
	/** Writes data to the files dir + name. */
	public static void saveFile(Context context, String name, String data) {
		try {
			// No separator is added, so name must start with "/", as in "/zan_addata". A failure
			// is only logged.
			FileOutputStream out = new FileOutputStream(context.getFilesDir() + name);
			try {
				out.write(data.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error("SaveFile.saveFile() " + name + ": " + e);
		}
	}
}
