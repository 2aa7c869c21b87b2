/*
 * Keeps the static playback state that screens and MediaPlayService both read, and turns each
 * playback command into an explicit intent to that service. The playing flag is written to
 * PlayerPrefs before the intent goes out, so a screen reading the prefs sees the new state at
 * once.
 */
package com.prisaren.instrumentals.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.service.MediaPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * The playing list and progress shared by the screens and MediaPlayService. Each call that acts on
 * playback tells the service by an intent.
 */
public class PlaybackManager {

    public static final String ACTION_PLAY = "com.prisaren.instrumentals.service.PLAY";
    public static final String ACTION_SET_PLAYING = "com.prisaren.instrumentals.service.SET_PLAYING";
    public static final String ACTION_SEEK = "com.prisaren.instrumentals.service.SEEK";
    public static final String ACTION_UPDATE_SONG = "com.prisaren.instrumentals.service.UPDATE_SONG";

    /**
     * The list that the stored playing index points into; MusicPlayer.refresh reads the song at
     * that index.
     */
    public static List<Song> playingList = new ArrayList<>();
    /** Progress of the playing song in ms, updated by the service. */
    public static int currentPosition;
    public static int duration;
    public static int bufferedPosition;

    public static void setPlaying(Context context, boolean playing) {
        PlayerPrefs.setPlaying(context, playing);
        // The new flag travels under the extra key "playing", and it is already in the prefs by
        // the time the service gets it.
        tellService(context, new Intent(ACTION_SET_PLAYING).putExtra("playing", playing));
    }

    public static void pause(Context context) {
        setPlaying(context, false);
    }

    /** Plays the song at the stored index from its start. */
    public static void play(Context context) {
        PlayerPrefs.setPlaying(context, true);
        // Unlike setPlaying, this intent carries no extra, so the service gets only the action.
        tellService(context, new Intent(ACTION_PLAY));
    }

    public static void seekTo(Context context, int positionInMillis) {
        tellService(context, new Intent(ACTION_SEEK).putExtra("position", positionInMillis));
    }

    /** Hands the song's new state, such as its favourite flag, to the service. */
    public static void updateSong(Context context, Song song) {
        tellService(context, new Intent(ACTION_UPDATE_SONG).putExtra("song", song));
    }

    /** Opens the song's media store entry in the phone's ringtone editor, another app. */
    public static void openRingtoneMaker(Context context, boolean pending, Song song) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // Takes the media table for the song's path and appends the song's id, so the editor opens
        // that exact row.
        intent.setDataAndType(ContentUris.withAppendedId(
                MediaStore.Audio.Media.getContentUriForPath(song.getPath()), song.getId()), "audio/*");
        intent.putExtra("pending", pending);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles ACTION_EDIT for audio.
            Toaster.getInstance(context).show(context.getString(R.string.no_app));
        }
    }

    private static void tellService(Context context, Intent intent) {
        // The explicit class makes the intent reach only MediaPlayService, and startService
        // creates the service first if it is not running.
        intent.setClass(context, MediaPlayService.class);
        context.startService(intent);
    }
}
