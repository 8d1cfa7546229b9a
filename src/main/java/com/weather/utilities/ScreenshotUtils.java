/*
 * Renders a view into a new ARGB bitmap and writes it through savePng, which creates missing
 * folders and closes the stream even when compression fails. The map variant runs asynchronously:
 * it returns at once, the file appears later, and errors are only printed.
 */
package com.weather.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what a view shows as a PNG file.
 */
public final class ScreenshotUtils {

	/**
	 * Draws the view without its bottom cropBottom pixels (the ad banner) into path. Returns false
	 * if the image cannot be drawn or written.
	 */
	public static boolean takeScreenshot(String path, View view, int cropBottom) {
		try {
			// Example: a 1080x1920 view with cropBottom 150 gives a 1080x1770 bitmap, and the
			// lowest 150 rows fall outside it. A cropBottom at or above the height makes
			// createBitmap throw, and the method returns false.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() - cropBottom, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			return savePng(bitmap, path);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A map draws itself outside the view tree, so its own snapshot is drawn over the screen image,
	 * below the info panel of height infoHeight at the top. The file is written when the map hands
	 * over its snapshot.
	 */
	public static void takeMapScreenshot(final View mainView, GoogleMap map, final String path, final int infoHeight) {
		map.snapshot(new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap mapBitmap) {
				try {
					Bitmap bitmap = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					mainView.draw(canvas);
					if (mapBitmap != null) {
						// A null snapshot leaves only the view image; otherwise the map image is
						// placed at the left edge, infoHeight pixels down.
						canvas.drawBitmap(mapBitmap, 0, infoHeight, null);
					}
					savePng(bitmap, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static boolean savePng(Bitmap bitmap, String path) throws Exception {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 is ignored; exceptions from opening or
			// writing the file go to the caller.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
