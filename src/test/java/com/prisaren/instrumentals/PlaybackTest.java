/*
 * Checks playback as the app drives it through the service: pause and resume from both players,
 * and previous and next with wrap-around and shuffle. It also covers a song's end under each
 * repeat mode, seeking from the circular bar, the elapsed-time digits, the loading bar of a
 * streamed song, and how adding and removing songs move the playing index. Three 3000 ms songs are
 * set up, and start() has already let one second play, so times are read from about 1000 ms in.
 */
package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;
import com.prisaren.instrumentals.widget.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends PlayerTestBase {

    @Before
    public void startOnThreeSongs() throws Exception {
        addAudio("A", 3000);
        addAudio("B", 3000);
        addAudio("C", 3000);
        start();
    }

    private int index() {
        return PlayerPrefs.getPlayingIndex(app);
    }

    @Test
    public void pauseAndResumeFromBothPlayers() {
        // The mini player's toggle pauses, and the position must then stand still while time
        // passes.
        click(R.id.myTogglePlaying);
        int paused = PlaybackManager.currentPosition;
        advance(1000);
        assertFalse(PlayerPrefs.isPlaying(app));
        assertEquals(paused, PlaybackManager.currentPosition);
        // The full player's button resumes from the stored position, and a second press pauses
        // again.
        click(R.id.music_player_play);
        advance(1000);
        assertTrue(PlayerPrefs.isPlaying(app));
        assertTrue(PlaybackManager.currentPosition > paused);
        assertEquals(0, index());
        click(R.id.music_player_play);
        assertFalse(PlayerPrefs.isPlaying(app));
        // runService delivers whatever intent resumePlayback started the service with, before the
        // state is read.
        activity.resumePlayback();
        runService();
        assertTrue(PlayerPrefs.isPlaying(app));
        assertEquals("Pause", text(R.id.myTogglePlaying));
    }

    @Test
    public void previousAndNextWrapAroundOrShuffle() {
        // Previous from the first song wraps to the last, index 2, and playing goes on. Next from
        // there wraps back to 0.
        click(R.id.myImageButtonPrev);
        advance(300);
        assertEquals(2, index());
        assertEquals("C", text(R.id.myTextViewSongTile));
        assertTrue(PlayerPrefs.isPlaying(app));
        click(R.id.myImageButtonNext);
        advance(300);
        assertEquals(0, index());
        // With shuffle on, next picks a song other than the current one, so from index 0 the index
        // must change.
        PlayerPrefs.setShuffle(app, true);
        click(R.id.myImageButtonNext);
        advance(300);
        assertNotEquals(0, index());
    }

    @Test
    public void songEndFollowsTheRepeatMode() {
        // Mode 2 repeats one song. From about 1000 ms, 2500 ms more passes the 3000 ms end and
        // restarts A, now about 500 ms in.
        PlayerPrefs.setRepeatMode(app, 2);
        advance(2500);
        assertEquals(0, index());
        assertTrue(PlaybackManager.currentPosition < 1500);
        // Mode 1 repeats all: the last song, index 2, ends, and playback wraps to 0 and keeps
        // playing.
        PlayerPrefs.setRepeatMode(app, 1);
        playAt(2);
        advance(3500);
        assertEquals(0, index());
        assertTrue(PlayerPrefs.isPlaying(app));
        // In mode 0, A, about 500 ms in, ends within 3000 ms and B follows. From the last song,
        // the end stops playback on index 2.
        PlayerPrefs.setRepeatMode(app, 0);
        advance(3000);
        assertEquals(1, index());
        playAt(2);
        advance(3500);
        assertEquals(2, index());
        assertFalse(PlayerPrefs.isPlaying(app));
    }

    @Test
    public void dragOnTheSeekBarSeeksAndSetProgressDoesNot() {
        // setProgress only moves the bar, so the count below finds no seek intent from it.
        View bar = activity.findViewById(R.id.mySeekBar);
        ((CircularSeekBar) bar).setProgress(2000);
        runService();
        long now = SystemClock.uptimeMillis();
        // A touch down at the bottom centre of the view, with equal down and event times.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bar.getWidth() / 2f, bar.getHeight(), 0));
        runService();
        // the bottom of the circle is half the song: the only seek
        assertEquals(1500, PlaybackManager.currentPosition);
        assertEquals(1, serviceIntents.stream().filter(i -> i.hasExtra("position")).count());
    }

    @Test
    public void elapsedDigitsShowTheHourFromOneHourOn() throws Exception {
        advance(1000);
        // Below an hour the hour digit is gone. The last digit equals position / 1000 only because
        // the position is under ten seconds here.
        assertEquals(View.GONE, activity.findViewById(R.id.timelyView11).getVisibility());
        assertEquals(String.valueOf(PlaybackManager.currentPosition / 1000),
                text(R.id.timelyView15));
        Song longSong = addAudio("Long", 2 * 3600000);
        activity.addSong(longSong);
        playAt(3);
        // 3725000 ms is 1:02:05, so a second later the digits read 1, 0, 2, 0. The last seconds
        // digit, still moving, is not checked.
        PlaybackManager.seekTo(app, 3725000);
        advance(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timelyView11).getVisibility());
        assertEquals("1", text(R.id.timelyView11));
        assertEquals("0", text(R.id.timelyView12));
        assertEquals("2", text(R.id.timelyView13));
        assertEquals("0", text(R.id.timelyView14));
    }

    @Test
    public void loadingBarShowsWhileAStreamedSongBuffersOrStalls() {
        // An http path that the decoder knows only from the media info added below.
        Song stream = new Song(9, "Stream", "Web", "http://localhost/s.mp3", null, false, 1);
        // 60000 ms long with 1500 ms to prepare, then a stall 3000 ms into the song that lasts
        // 6000 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 1500);
        info.scheduleBufferUnderrunAtOffset(3000, 6000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getPath()), info);
        activity.addSong(stream);
        playAt(3);
        View loading = activity.findViewById(R.id.myProgressBarLoading);
        // The bar is visible while preparing. At 4000 ms the song has played about 2500 ms and the
        // bar is hidden. By 8000 ms it has reached the stall at 3000 ms and the bar shows again.
        assertEquals(View.VISIBLE, loading.getVisibility());
        advance(4000);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        advance(4000);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void resumingTheActivityShowsWhatPlaysNow() {
        controller.pause();
        // The index changes while the activity is paused, so on resume both titles must follow the
        // stored index, not what was shown before.
        PlayerPrefs.setPlayingIndex(app, 1);
        controller.resume();
        runService();
        assertEquals("B", text(R.id.myTextViewSongTile));
        assertEquals("B", text(R.id.music_player_title));
    }

    @Test
    public void addAndRemoveKeepThePlayingSong() throws Exception {
        // B is already in the list, so adding it again keeps the size at 3.
        activity.addSong(PlaybackManager.playingList.get(1));
        assertEquals(3, PlaybackManager.playingList.size());
        playAt(2);
        // Removing A, which sits before the playing C, shifts C's index from 2 to 1.
        activity.removeSong(PlaybackManager.playingList.get(0));
        assertEquals(1, index());
        // Removing C, the playing song, moves playback to B at index 0, the only song left.
        activity.removeSong(PlaybackManager.playingList.get(1));
        advance(300);
        assertEquals(0, index());
        assertEquals("B", text(R.id.myTextViewSongTile));
        assertEquals(1, PlaybackManager.playingList.size());
    }
}
