/*
 * Gathers logging and small helpers as static methods: a size-rotated debug log on external
 * storage, formatting of elapsed time and numbers, color parsing, skin image storage, activity
 * launch with fallbacks and a short beep. log appends timestamped lines to log.ldx in the app
 * folder only while WidgetSettings.loggingEnabled is set, and moves that file to logb.ldx once it
 * passes 1 MiB, so the current file and one backup are kept; rotateLogs makes the same move on
 * demand. Several helpers catch their own exceptions and return a default instead of throwing.
 */
package com.weather.transparentclockweather.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 *  Logging and debugging support
 */
public class DebugLog {
    /**
     * Relative to the external storage root; getSkinsDirectory prefixes it with that root.
     */
    static final private String SKINS_DIR = "/TransparentClockWeather/skins";
    static final private String APP_DIR = "/TransparentClockWeather";

    /**
     * 1048576 bytes is 1 MiB; log compares the current file's length against it before each write.
     */
    static private final long LOG_FILE_ROTATION_SIZE = 1048576;
    /**
     * Pattern for android.text.format.Time.format in strftime style, giving year, month, day, hour
     * and minute separated as written here.
     */
    static private final String DATE_TIME_FORMAT = "%Y.%m.%d %H:%M";

    static private int counter = 0;

    public static File getLogFile() {
        return new File(getLogDirectory(), "log.ldx");
    }

    public static File getBackupLogFile() {
        return new File(getLogDirectory(), "logb.ldx");
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Same folder as APP_DIR, built with File.separator; unlike getAppDirectoryPath this only
     * builds the File and does not create the folder.
     */
    private static File getLogDirectory() {
        return new File(getExternalStorageRoot() + File.separator + "TransparentClockWeather");
    }

    /**
     * The pattern built from two '0' characters is "00", which pads to at least two digits: 7
     * gives "07", 42 gives "42", and 123 keeps all three digits.
     */
    public static String formatTwoDigits(int i) {
        char[] digitJunk = new char[2];
        Arrays.fill(digitJunk, '0');
        String format = String.valueOf(digitJunk);
        return new DecimalFormat(format).format(i);
    }

    /**
     * Any failure reading the package's versionName, such as the package not being found, is
     * ignored and leaves the fallback "0.01".
     */
    public static String getAppVersion(Context context) {
        String appVersion = "0.01";
        try {
            appVersion = context.getPackageManager().getPackageInfo("com.weather.transparentclockweather", 0).versionName;
        } catch (Exception ignore) {
        }
        return appVersion;
    }

    /**
     * Splits the milliseconds since updateTime into whole hours and leftover minutes: for 3 h 25
     * min, tsDiff is 12,300,000, hours is 3 and minutes is (12,300,000 - 10,800,000) / 60,000 =
     * 25, giving the hours text, ", " and the minutes text. Under one minute the updated_now
     * string is returned at once; otherwise the joined text is passed as the argument of
     * time_since_last_update_short.
     */
    public static String formatTimeSinceUpdate(Context context, long updateTime) {
        String out = "";
        long tsDiff = Calendar.getInstance().getTimeInMillis() - updateTime;
        try {
            long hours = tsDiff / 3600000;
            if (hours > 0) {
                out +=  String.format(
                        context.getResources().getString(R.string.update_hours_short),
                        hours );
            }

            long minutes = (tsDiff - hours * 60 * 60 * 1000) / 60000;

            if (!out.equals("")) {
                out += ", ";
            }
            if (hours != 0 || minutes != 0) {
                out += String.format(
                        context.getResources().getString( R.string.update_minutes_short), 
                        minutes );
            } else {
                return context.getResources().getString(R.string.updated_now);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.format(
                context.getResources().getString(R.string.time_since_last_update_short, out));
    }

    public static void showToast(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * The exception is written to the log file only while loggingEnabled is set. Otherwise it goes
     * to the standard error stream only.
     */
    public static void logException(Exception e) {
        if (WidgetSettings.loggingEnabled) {
            // using debug log
            e.printStackTrace();
            log(e.toString());
            log(e.getStackTrace().toString());
            return;
        }
        // log without disk flush
        e.printStackTrace();
    }

    // log-related
    public static void log(String s) {
        // Writes to logcat under the tag "transwclock" first; the file is touched only while
        // external storage is mounted, and file errors are printed and swallowed rather than
        // passed to the caller.
        if (WidgetSettings.loggingEnabled) {
            Log.d("transwclock", s);
            
            try {
                if(!WidgetSettings.loggingEnabled) {
                    return;
                }
                
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File f = DebugLog.getLogFile();

                    File dir = getLogDirectory();
                    // The folder is created before the writer opens the file, since FileWriter
                    // cannot create missing parent folders.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // check logfile size & move into second file if too large
                    if (f.length() > LOG_FILE_ROTATION_SIZE) {
                        File backup = DebugLog.getBackupLogFile();
                        if (backup.exists()) {
                            boolean b = backup.delete();
                            if (b) {
                                f.renameTo(backup);
                            }
                        } else {
                            f.renameTo(backup);
                        }
                    }

                    Time time = new Time();
                    time.setToNow();
                    
                    String dateTime = time.format(DATE_TIME_FORMAT);;

                    // Opened in append mode, so each call adds one "date - message" line at the
                    // end; the writer is opened and closed for every line.
                    FileWriter writer = new FileWriter(f, true);
                    writer.write(dateTime + " - " + s + "\n");
                    writer.flush();

                    writer.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return;
    }

    /**
     * Moves log.ldx to logb.ldx whatever its size, with the same delete-then-rename order as log;
     * if log.ldx does not exist the rename simply returns false.
     */
    public static void rotateLogs() {
        File f = DebugLog.getLogFile();
        File backup = DebugLog.getBackupLogFile();
        try {
            if (backup.exists()) {
                boolean b = backup.delete();
                if (b) {
                    f.renameTo(backup);
                }
            } else {
                f.renameTo(backup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries intents[0], intents[1] and intents[2] in order and returns true at the first that
     * starts; an index past the array's end throws inside the try and counts as a failure, and
     * after the third failure the error is also logged and false is returned.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean startActivityWithFallback(Context context, Intent... intents) {
        for(int i = 0; i< 3; i++) {
            try {
                context.startActivity(intents[i]);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if(i + 1 == 3) {
                    // no more options
                    Log.e("transwclock", "Error launching activity", e);
                }
            }
        }
        return false;
    }


    /**
     * Trims, drops the first character and parses the rest: " T25" gives 25 and "x-3" gives -3. An
     * empty string, a single character or a non-number after the first character gives 0; value
     * must not be null.
     */
    public static int parseIntSkipPrefix(String value) {
        int intVal = 0;
        try {
            // skip the first character in front of the number
            String intVal_str = value.trim();

            if (intVal_str.length() > 0) {
                intVal_str = intVal_str.substring(1, intVal_str.length());
            }

            intVal = Integer.parseInt(intVal_str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return intVal;
    }

    /**
     * Besides "black" and "white" in any letter case, expects eight hex digits in AARRGGBB order,
     * each pair read in base 16: "80FF0000" gives alpha 128, red 255, green 0 and blue 0. Shorter
     * or non-hex input throws to the caller, since nothing here catches it.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static int parseColor(String colorStr) {
        String temp = colorStr.trim();
        // like "Black"
        if (temp.toLowerCase().equals("black")) {
            return Color.rgb(0, 0, 0);
        }
        if (temp.toLowerCase().equals("white")) {
            return Color.rgb(255, 255, 255);
        }
        // like "AAFFFFFF"
        int a = Integer.parseInt(temp.substring(0, 2), 16);
        int r = Integer.parseInt(temp.substring(2, 4), 16);
        int g = Integer.parseInt(temp.substring(4, 6), 16);
        int b = Integer.parseInt(temp.substring(6, 8), 16);

        return Color.argb(a, r, g, b);
    }

    /**
     * Same parsing as parseColor, but black and white swap and red, green and blue each become 255
     * minus themselves while alpha is kept: "80FF0000" gives alpha 128, red 0, green 255 and blue
     * 255.
     */
    public static int parseInvertedColor(String colorStr) {
        String temp = colorStr.trim();
        // like "Black"
        if (temp.toLowerCase().equals("black")) {
            return Color.rgb(255, 255, 255);
        }
        if (temp.toLowerCase().equals("white")) {
            return Color.rgb(0, 0, 0);
        }
        // like "AAFFFFFF"
        int a = Integer.parseInt(temp.substring(0, 2), 16);
        int r = Integer.parseInt(temp.substring(2, 4), 16);
        int g = Integer.parseInt(temp.substring(4, 6), 16);
        int b = Integer.parseInt(temp.substring(6, 8), 16);

        return Color.argb(a, 255 - r, 255 - g, 255 - b);
    }

    /**
     * Same folder and creation steps as AppConfig.getAppDirectory.
     */
    public static String getAppDirectoryPath() {
        String result = getExternalStorageRoot() + APP_DIR;
        try {
            File dir = new File(result);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            result = getExternalStorageRoot();
        }

        return result;
    }

    /**
     * mkdirs also creates the app folder above skins when needed; only a thrown exception falls
     * back to the storage root.
     */
    public static String getSkinsDirectory() {
        String result = getExternalStorageRoot() + SKINS_DIR;
        try {
            File dir = new File(result);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            result = getExternalStorageRoot();
        }

        return result;
    }

    /**
     * Writes the bitmap as PNG to the skins folder under skinName, replacing any file of that
     * name; the quality of 100 has no effect on lossless PNG. Returns true only when writing,
     * flushing and closing all finish without an exception.
     */
    public static boolean saveBitmap(Bitmap bmp, String skinName) {
        File f = new File(getSkinsDirectory(), skinName);
        boolean saved = false;
        try {
            FileOutputStream fout = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Points at the same location saveBitmap writes to, so a saved skin can be handed on as a file
     * URI.
     */
    public static Uri getSkinUri(String skinName) {
        return Uri.fromFile(new File(getSkinsDirectory(), skinName));
    }

    /**
     * Only silent and vibrate modes suppress the sound; normal mode and any other ringer value
     * play it. MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
     * plays.
     */
    public static void playTimeBeep(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isSilent = false;
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: {
                isSilent = true;
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                isSilent = true;
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                break;
            }
        }
        if (!isSilent) {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.time_beep);
            if (mp != null) {
                // each beep's player is released once it has played
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
        }
    }
}
