/*
 * Keeps one SQLite row per song path, holding the song's fields plus a favourite flag and a play
 * count. A single helper bound to the application context is shared through getInstance. find
 * rebuilds a Song from a row or returns null, save writes every field with replace-on-conflict,
 * and remove deletes by path.
 */
package com.prisaren.instrumentals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisaren.instrumentals.model.Song;

/**
 * Favourite songs and songs with a play history, one row per path.
 */
public class FavouriteStore extends SQLiteOpenHelper {

    private static FavouriteStore instance;

    private FavouriteStore(Context context) {
        super(context, "favourite.db", null, 1);
    }

    /**
     * Synchronized so two threads can't both create a helper; the application context avoids
     * holding on to an activity.
     */
    public static synchronized FavouriteStore getInstance(Context context) {
        if (instance == null) {
            instance = new FavouriteStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, which makes save's replace and find's lookup work by path;
        // booleans are stored as 1 or 0.
        db.execSQL("CREATE TABLE song (path TEXT PRIMARY KEY, id INTEGER, title TEXT,"
                + " description TEXT, image TEXT, local INTEGER, download INTEGER,"
                + " favourite INTEGER, play_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Song find(String path) {
        Cursor c = getReadableDatabase().query("song", new String[]{"id", "title", "description",
                        "image", "local", "download", "favourite", "play_count"},
                "path=?", new String[]{path}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Column indexes follow the query's column list above; path comes from the argument,
            // and the image column is the constructor's fifth argument.
            Song song = new Song(c.getLong(0), c.getString(1), c.getString(2), path,
                    c.getString(3), c.getInt(4) == 1, c.getInt(5));
            song.setFavourite(c.getInt(6) == 1);
            song.setPlayCount(c.getInt(7));
            return song;
        } finally {
            c.close();
        }
    }

    /** Inserts the song, or updates the row with its path. */
    public void save(Song song) {
        ContentValues values = new ContentValues();
        values.put("path", song.getPath());
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("description", song.getDescription());
        values.put("image", song.getImagePath());
        values.put("local", song.isLocal() ? 1 : 0);
        values.put("download", song.getDownloadState());
        values.put("favourite", song.isFavourite() ? 1 : 0);
        values.put("play_count", song.getPlayCount());
        // Replace deletes the old row and inserts this one, so every column must be filled here; a
        // field left out would be lost, not kept.
        getWritableDatabase().insertWithOnConflict("song", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String path) {
        getWritableDatabase().delete("song", "path=?", new String[]{path});
    }
}
