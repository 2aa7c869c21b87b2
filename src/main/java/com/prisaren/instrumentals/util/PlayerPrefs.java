/*
 * Reads and writes the player's state in the private "player" preferences file, opened again on
 * every call. Setters use apply(), which updates the in-memory values at once and writes to disk
 * later, so a getter called right after sees the new value.
 */
package com.prisaren.instrumentals.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's stored state: playing index, repeat mode (0 off, 1 all, 2 one), theme id (-1 until
 * set), playing flag and shuffle flag.
 */
public class PlayerPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    public static int getPlayingIndex(Context context) {
        // -1 means no song is chosen; MusicPlayer.refresh ignores any index that falls outside the
        // playing list.
        return prefs(context).getInt("playing_index", -1);
    }

    public static void setPlayingIndex(Context context, int index) {
        prefs(context).edit().putInt("playing_index", index).apply();
    }

    public static int getRepeatMode(Context context) {
        return prefs(context).getInt("repeat_mode", 0);
    }

    public static void setRepeatMode(Context context, int mode) {
        prefs(context).edit().putInt("repeat_mode", mode).apply();
    }

    public static int getThemeId(Context context) {
        // -1 is not a valid index for AppUtils.applyTheme, so callers must map it to a real theme
        // first.
        return prefs(context).getInt("theme_id", -1);
    }

    public static void setThemeId(Context context, int themeId) {
        prefs(context).edit().putInt("theme_id", themeId).apply();
    }

    public static boolean isPlaying(Context context) {
        return prefs(context).getBoolean("playing", false);
    }

    public static void setPlaying(Context context, boolean playing) {
        prefs(context).edit().putBoolean("playing", playing).apply();
    }

    public static boolean isShuffle(Context context) {
        return prefs(context).getBoolean("shuffle", false);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        prefs(context).edit().putBoolean("shuffle", shuffle).apply();
    }
}
