/*
 * Owns one MediaPlayer at a time and drives it from start commands: play the song at the stored
 * index, set playing or paused, seek, or replace a queued song. The song list lives in
 * PlaybackManager, and the index, repeat, shuffle and playing flags live in PlayerPrefs, so the
 * service and the screens share state there rather than through a binding. Position and duration
 * are copied into PlaybackManager fields before each broadcast. A completed song picks the next
 * index from the repeat and shuffle settings before playing again.
 */
package com.prisaren.instrumentals.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.AppUtils;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;

import java.io.IOException;
import java.util.List;

/**
 * Plays PlaybackManager.playingList and tells the screens by broadcasts: UPDATE_UI each second
 * while playing, BROADCAST_ACTION when the song or the play state changes, BROADCAST_BUFFER
 * (buffering 0 while a streamed song buffers, 1 once it plays).
 */
public class MediaPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    public static final String UPDATE_UI = "com.prisaren.instrumentals.service.UPDATE_UI";
    public static final String BROADCAST_ACTION = "com.prisaren.instrumentals.service.BROADCAST_ACTION";
    public static final String BROADCAST_BUFFER = "com.prisaren.instrumentals.service.BROADCAST_BUFFER";

    private MediaPlayer player;
    /**
     * False from release until onPrepared; seeks, pauses and the progress tick check it because
     * calling those on an unprepared player is not allowed.
     */
    private boolean prepared;
    private final Handler handler = new Handler();
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (prepared && player.isPlaying()) {
                PlaybackManager.currentPosition = player.getCurrentPosition();
                PlaybackManager.duration = player.getDuration();
                sendBroadcast(new Intent(UPDATE_UI));
            }
            // Reposts itself every second for the life of the service, paused or not; only the
            // broadcast depends on playing.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service plays nothing yet.
        PlayerPrefs.setPlaying(this, false);
        handler.post(updateRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which does
        // nothing but send the status broadcast.
        String action = intent == null ? null : intent.getAction();
        if (PlaybackManager.ACTION_PLAY.equals(action)
                || (action == null && intent != null && intent.getBooleanExtra("NEW", false))) {
            playCurrent();
        } else if (PlaybackManager.ACTION_SET_PLAYING.equals(action)) {
            setPlaying(intent.getBooleanExtra("playing", false));
        } else if (PlaybackManager.ACTION_SEEK.equals(action)) {
            if (prepared) {
                PlaybackManager.currentPosition = intent.getIntExtra("position", 0);
                player.seekTo(PlaybackManager.currentPosition);
            }
        } else if (PlaybackManager.ACTION_UPDATE_SONG.equals(action)) {
            Song song = (Song) intent.getSerializableExtra("song");
            // indexOf uses Song.equals, so the entry with the same path is replaced; a song not in
            // the queue is ignored.
            int index = PlaybackManager.playingList.indexOf(song);
            if (index >= 0) {
                PlaybackManager.playingList.set(index, song);
            }
        }
        // Sent for every command, even an unknown one, so screens refresh their state.
        sendBroadcast(new Intent(BROADCAST_ACTION));
        return START_STICKY;
    }

    private void setPlaying(boolean playing) {
        if (!playing) {
            if (prepared && player.isPlaying()) {
                player.pause();
            }
            PlayerPrefs.setPlaying(this, false);
        } else if (prepared) {
            player.start();
            PlayerPrefs.setPlaying(this, true);
        } else {
            playCurrent();
        }
    }

    /** Plays the song at the stored index from its start. */
    private void playCurrent() {
        // Frees the previous player first and marks it unprepared, so the tick and seeks ignore
        // the new player until it is ready.
        release();
        List<Song> list = PlaybackManager.playingList;
        int index = PlayerPrefs.getPlayingIndex(this);
        // An empty queue or an index out of range stops here and leaves the state paused.
        if (index < 0 || index >= list.size()) {
            PlayerPrefs.setPlaying(this, false);
            return;
        }
        Song song = list.get(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        // Set before preparing so onPrepared starts the song; a pause that arrives during async
        // preparation clears it.
        PlayerPrefs.setPlaying(this, true);
        try {
            player.setDataSource(song.getPath());
            if (song.isLocal()) {
                // prepare() calls onPrepared too
                player.prepare();
            } else {
                // Tells screens a streamed song is buffering until onPrepared sends 1.
                sendBuffering(0);
                player.prepareAsync();
            }
        } catch (IOException e) {
            // An unreadable path or URL leaves no player and a paused state.
            release();
            PlayerPrefs.setPlaying(this, false);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        PlaybackManager.currentPosition = mp.getCurrentPosition();
        PlaybackManager.duration = mp.getDuration();
        // Counted as fully buffered until onBufferingUpdate reports a percentage.
        PlaybackManager.bufferedPosition = mp.getDuration();
        // The user may have paused while a streamed song was preparing.
        if (PlayerPrefs.isPlaying(this)) {
            mp.start();
        }
        sendBuffering(1);
        sendBroadcast(new Intent(BROADCAST_ACTION));
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Turns the percent into milliseconds: duration 200000 at 40 percent gives 80000.
        PlaybackManager.bufferedPosition = PlaybackManager.duration * percent / 100;
    }

    /** Repeat one plays the song again, repeat all wraps from the last song, repeat off stops after it. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int index = PlayerPrefs.getPlayingIndex(this);
        int size = PlaybackManager.playingList.size();
        int mode = PlayerPrefs.getRepeatMode(this);
        // Repeat one is checked before shuffle, so it wins even when shuffle is on.
        if (mode == 2) {
            // the same song again
        } else if (PlayerPrefs.isShuffle(this)) {
            index = AppUtils.randomIndex(index, size);
        } else if (index < size - 1) {
            index++;
        } else if (mode == 1) {
            index = 0;
        } else {
            // Leaves the index on the last song and reports the stopped state.
            PlayerPrefs.setPlaying(this, false);
            sendBroadcast(new Intent(BROADCAST_ACTION));
            return;
        }
        PlayerPrefs.setPlayingIndex(this, index);
        playCurrent();
        sendBroadcast(new Intent(BROADCAST_ACTION));
    }

    private void sendBuffering(int state) {
        sendBroadcast(new Intent(BROADCAST_BUFFER).putExtra("buffering", state));
    }

    private void release() {
        prepared = false;
        if (player != null) {
            // Releases the player's native resources before dropping the reference.
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting tick so it doesn't run after the service is gone.
        handler.removeCallbacks(updateRunnable);
        release();
        super.onDestroy();
    }
}
