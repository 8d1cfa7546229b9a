/*
 * Each setter opens an editor and commits at once, so the write reaches the file before the call
 * returns; the commit result is not checked. Per-widget values share one key space and are told
 * apart by a widget-id suffix. saveToFile and loadFromFile copy the whole store through a
 * serialized HashMap. Because the map keeps each value's boxed type, a load can put every value
 * back with its original type.
 */
package com.weather.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings in one SharedPreferences file. Nothing is cached here: the preference screens
 * write the same file, so every call reads or writes it directly.
 */
public final class PreferenceStore {

	private final SharedPreferences prefs;

	public PreferenceStore(Context context, String fileName) {
		// Using the application context keeps the store from holding on to an activity, and
		// MODE_PRIVATE keeps the file private to this app.
		this.prefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public final void putBoolean(String key, boolean value) {
		// commit writes to disk synchronously, so a call on the main thread waits for the write.
		prefs.edit().putBoolean(key, value).commit();
	}

	public final String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public final void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public final int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public final void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	/**
	 * 0 when the key was never stored.
	 */
	public final long getLong(String key) {
		return prefs.getLong(key, 0L);
	}

	public final void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public final void removeKey(String key) {
		prefs.edit().remove(key).commit();
	}

	/**
	 * Per-widget value, stored under key + "_" + widgetId; 0 when never stored.
	 */
	public final int getLocationInt(int widgetId, String key) {
		// Example: key "temp" and widget 12 read the entry "temp_12".
		return prefs.getInt(key + "_" + widgetId, 0);
	}

	public final void setLocationInt(int widgetId, String key, int value) {
		prefs.edit().putInt(key + "_" + widgetId, value).commit();
	}

	/**
	 * Writes every stored value, with its type, to the file (a serialized map). The folder is
	 * created when missing. Returns false if anything fails.
	 */
	public final boolean saveToFile(File file) {
		boolean result = false;
		ObjectOutputStream output = null;
		try {
			// Missing parent folders are created first; the result of mkdirs is ignored, so a
			// failure shows up when the stream opens.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			output = new ObjectOutputStream(new FileOutputStream(file));
			// The copy is a HashMap, which is Serializable, holding boxed values: Boolean,
			// Integer, Long, Float, String or a Set of String.
			output.writeObject(new HashMap<String, Object>(prefs.getAll()));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed in every case, and a failure while closing is only
			// printed and does not change result.
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Replaces all stored values with those of a file written by saveToFile. Returns false, and
	 * leaves the settings as they were, if the file cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public final boolean loadFromFile(File file) {
		boolean result = false;
		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream(new FileInputStream(file));
			Map<String, ?> entries = (Map<String, ?>) input.readObject();
			SharedPreferences.Editor editor = prefs.edit();
			// clear shares the editor with the puts, and on commit the editor applies clear before
			// them, so keys from the file survive and keys absent from it are removed.
			editor.clear();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();

				// Each boxed type goes to its matching put; a value of any other type is skipped,
				// so its key stays removed.
				if (v instanceof Boolean)
					editor.putBoolean(key, ((Boolean) v).booleanValue());
				else if (v instanceof Float)
					editor.putFloat(key, ((Float) v).floatValue());
				else if (v instanceof Integer)
					editor.putInt(key, ((Integer) v).intValue());
				else if (v instanceof Long)
					editor.putLong(key, ((Long) v).longValue());
				else if (v instanceof String)
					editor.putString(key, (String) v);
				else if (v instanceof Set)
					editor.putStringSet(key, (Set<String>) v);
			}
			// result is commit's own success flag, so a failed disk write also returns false.
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
