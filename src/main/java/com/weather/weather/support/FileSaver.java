/*
 * Copies an input stream into a file in 8 KB chunks and returns true only after the whole copy is
 * written and the file closed; a null stream or any error returns false.
 */
package com.weather.weather.support;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileSaver {
	public static boolean saveStream(InputStream inputStream, String filePath) {
		boolean success = false;

		if (inputStream == null) {
			AppHolder.getInstance().log("[wea] stream is null");
		} else {
			AppHolder.getInstance().log("[wea] Saving to file " + filePath);

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(filePath);
				byte[] buffer = new byte[8192];
			    int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) != -1) {
				  fileOutputStream.write(buffer, 0, bytesRead);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Exception e) {
				// Bytes written before the failure stay in the file at filePath.
				ErrorLogger.log(e);
				return success;
			}

			AppHolder.getInstance().log("[wea] Succesfully saved file...");
			success = true;
		}

		return success;
	}
}
