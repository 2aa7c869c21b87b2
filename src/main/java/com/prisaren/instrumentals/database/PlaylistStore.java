/*
 * Stores playlists in SQLite as (playlist, path) rows with the song's title and description,
 * through one shared helper. There is no table of playlists: a name exists as long as some row
 * uses it. getPlaylists lists the distinct names alphabetically, and addSongs creates a playlist
 * just by inserting its first row.
 */
package com.prisaren.instrumentals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisaren.instrumentals.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists: a row per song of a playlist, a song at most once in each.
 */
public class PlaylistStore extends SQLiteOpenHelper {

    private static PlaylistStore instance;

    private PlaylistStore(Context context) {
        super(context, "playlist.db", null, 1);
    }

    public static synchronized PlaylistStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique pair lets a song appear in several playlists but only once in each.
        db.execSQL("CREATE TABLE playlist_song (playlist TEXT, path TEXT, title TEXT,"
                + " description TEXT, UNIQUE (playlist, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> getPlaylists() {
        List<String> names = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT DISTINCT playlist FROM playlist_song ORDER BY playlist", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    /** Adds the songs to the playlist, made when missing; a song already in it stays once. */
    public void addSongs(String playlist, List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        // An empty list inserts nothing, so a new name given with no songs is not created.
        for (Song song : songs) {
            ContentValues values = new ContentValues();
            values.put("playlist", playlist);
            values.put("path", song.getPath());
            values.put("title", song.getTitle());
            values.put("description", song.getDescription());
            // On a duplicate the existing row stays, keeping its earlier title and description.
            db.insertWithOnConflict("playlist_song", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
