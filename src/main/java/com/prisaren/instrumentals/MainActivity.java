/*
 * Starts the player screen: it applies the saved theme, sets up the player views and starts the
 * progress updates. It then fills the shared play queue from the device's media store once storage
 * read permission is granted, asking for the permission first if needed. The theme id remembered
 * at creation is compared on every restart, so a theme picked in SettingActivity recreates the
 * screen.
 */
package com.prisaren.instrumentals;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: the player panel over the device's local music.
 */
public class MainActivity extends PlayerActivity {

    private int themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applySavedTheme();
        // Remembered so onRestart can tell whether the stored theme changed while this screen was
        // hidden.
        themeId = PlayerPrefs.getThemeId(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initPlayerViews();
        progressHandler.post(progressRunnable);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadMusic();
        } else {
            // The result handler acts on the first grant only, which is the read permission listed
            // first here.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user denies, nothing is loaded and the queue stays as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMusic();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // a theme picked in the settings shows when the user comes back
        if (themeId != PlayerPrefs.getThemeId(this)) {
            recreate();
        }
    }

    /** Queues the device's music, unless songs are queued already. */
    private void loadMusic() {
        // The queue is shared across activities, so a recreated screen, for example after a theme
        // change, keeps the current queue instead of querying and adding again.
        if (!PlaybackManager.playingList.isEmpty()) {
            return;
        }
        List<Song> songs = new ArrayList<>();
        // Songs come sorted by title; the DATA column's file path becomes the song path, which
        // Song.equals also uses as its identity.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Media store songs are built as local, with no image and download state 0.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), null, true, 0));
            }
            cursor.close();
        }
        addSongs(songs);
    }
}
