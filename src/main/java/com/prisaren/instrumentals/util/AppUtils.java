/*
 * Static helpers shared by the screens: theme choice by index, screen and density arithmetic,
 * haptic taps, a running-service check, shuffle index picking, duration text, and setting a
 * ringtone through the media store. None of them keep state except the shared Random used by
 * randomIndex, so they can be called in any order.
 */
package com.prisaren.instrumentals.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class AppUtils {

    /**
     * Indexed by the stored theme id, so applyTheme accepts 0 to 8 only. Any other value throws
     * ArrayIndexOutOfBoundsException, and that includes the -1 PlayerPrefs returns before a theme
     * is saved.
     */
    private static final int[] THEMES = {R.style.AppTheme0, R.style.AppTheme1, R.style.AppTheme2,
            R.style.AppTheme3, R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6,
            R.style.AppTheme7, R.style.AppTheme8};
    private static final Random random = new Random();

    public static void applyTheme(Activity activity, int index) {
        activity.setTheme(THEMES[index]);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static float pxToDp(float px, Context context) {
        // Divides by the density scale, so 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static void hapticFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares the given fully qualified name with each listed service's class name, and
            // the first match returns true.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A random index of a list of the given length, other than current when the list holds more
     * than one song.
     */
    public static int randomIndex(int current, int length) {
        if (length < 2) {
            return 0;
        }
        // Draws from length - 1 slots and moves every draw at or past current up by one. This
        // skips current and keeps the others equally likely: for length 5 and current 2, draws 0,
        // 1, 2, 3 map to 0, 1, 3, 4.
        int index = random.nextInt(length - 1);
        return index >= current ? index + 1 : index;
    }

    /** "MM:SS" below one hour, "HH:MM:SS" from one hour on. */
    public static String formatDuration(int seconds) {
        if (seconds >= 3600) {
            // Minutes are seconds / 60 % 60 so that whole hours are not counted again. For
            // example, 3725 gives 01:02:05, while 125 takes the short form below and gives 02:05.
            return String.format(Locale.US, "%02d:%02d:%02d",
                    seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Marks the file's media store row (made when missing) as a ringtone and makes it the phone's
     * default ringtone.
     */
    public static boolean setRingtone(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            ContentValues values = new ContentValues();
            // Put before the branch so that both the update of an existing row and the insert of a
            // new one mark the row as a ringtone.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri uri = null;
            // Looks up the row whose DATA column holds exactly this path, and only the first match
            // is used.
            Cursor cursor = resolver.query(table, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                    resolver.update(uri, values, null, null);
                }
                cursor.close();
            }
            // When no row was found, or there was no cursor, a new row is added. It carries the
            // path, the file name as title and an MP3 MIME type, along with the ringtone flag
            // already in values.
            if (uri == null) {
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                uri = resolver.insert(table, values);
            }
            if (uri == null) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        } catch (Exception e) {
            // Any failure from the resolver or from writing the default ringtone setting comes
            // back as false instead of being thrown.
            return false;
        }
    }
}
