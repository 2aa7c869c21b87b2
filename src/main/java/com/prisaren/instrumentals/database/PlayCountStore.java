/*
 * Counts plays and total played time per song id in SQLite, through a single shared helper.
 * addPlayedTime makes sure a row exists and then adds to it. getPlayCount reads the count back,
 * giving 0 for a song never recorded.
 */
package com.prisaren.instrumentals.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each song was played, and for how long in all.
 */
public class PlayCountStore extends SQLiteOpenHelper {

    private static PlayCountStore instance;

    private PlayCountStore(Context context) {
        super(context, "play_count.db", null, 1);
    }

    public static synchronized PlayCountStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlayCountStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keyed by song id, unlike the favourites table, which is keyed by path.
        db.execSQL("CREATE TABLE play (song_id INTEGER PRIMARY KEY, count INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getPlayCount(long songId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT count FROM play WHERE song_id=?",
                new String[]{String.valueOf(songId)});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Records one more play of the song, lasting playedTime. */
    public void addPlayedTime(long playedTime, long songId) {
        SQLiteDatabase db = getWritableDatabase();
        // Creates a zero row only if none exists, so the update below always has a row to change.
        // A first play of 180000 ms yields count 1 and time 180000; a second play of 60000 ms
        // yields count 2 and time 240000.
        db.execSQL("INSERT OR IGNORE INTO play (song_id, count, time) VALUES (?, 0, 0)",
                new Object[]{songId});
        db.execSQL("UPDATE play SET count = count + 1, time = time + ? WHERE song_id = ?",
                new Object[]{playedTime, songId});
    }
}
