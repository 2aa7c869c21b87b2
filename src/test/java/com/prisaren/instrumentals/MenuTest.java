/*
 * Robolectric tests of the song menu and the dialogs and activities it opens: settings, feedback,
 * ringtone, ringtone editor, sleep timer, playlists, deleting and downloading. Each test starts on
 * one local song, and a streamed song with an http path is kept ready for the cases that differ
 * for it. The helpers check the latest toast, press a button on the latest dialog and then run the
 * service, and take the next started activity.
 */
package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.adapter.SongAdapter;
import com.prisaren.instrumentals.database.FavouriteStore;
import com.prisaren.instrumentals.database.PlaylistStore;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuTest extends PlayerTestBase {

    private Song local;
    /**
     * Its path is a web URL with no file behind it, and the menu, delete and download tests rely
     * on that.
     */
    private final Song stream = new Song(9, "Stream", "Web", "http://localhost/s.mp3", null, false, 1);

    @Before
    public void startOnOneSong() throws Exception {
        // ShadowMediaPlayer can only prepare data sources it has media info for. This registers
        // the stream with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        local = addAudio("Local", 60000);
        start();
    }

    private void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casts the latest dialog to AlertDialog, so it must be one, and button is a DialogInterface
     * button constant. Afterwards the service handles any intents the button's action sent.
     */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        runService();
    }

    private Intent nextActivity() {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void localAndStreamedSongsGetTheirMenus() {
        ListView menu = openMenu();
        // A local song gets six menu items with set-as-ringtone second, while the streamed song,
        // once playing at index 1, gets four.
        assertEquals(6, menu.getCount());
        assertEquals(R.id.action_song_set_ringtone, ((MenuItem) menu.getItemAtPosition(1)).getItemId());
        activity.addSong(stream);
        playAt(1);
        assertEquals(4, openMenu().getCount());
    }

    @Test
    public void settingsStoreThePickedTheme() {
        pick(R.id.action_setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextActivity())
                .setup().get();
        ListView themes = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content))
                .getChildAt(0);
        // Clicks row 3 of the theme list, which should store theme id 3 and close the settings
        // screen.
        themes.performItemClick(null, 3, 3);
        assertEquals(3, PlayerPrefs.getThemeId(app));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackGoesToTheMailAppUnlessEmpty() {
        pick(R.id.action_feedback);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, nextActivity())
                .setup().get();
        feedback.findViewById(R.id.feedback_send).performClick();
        // An empty message gives a toast and starts no mail app.
        assertToast("Type a message first");
        ((EditText) feedback.findViewById(R.id.feedback_message)).setText("Nice");
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Nice", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ringtoneIsSetOrTheFailureSaid() {
        // Runs AsyncTask work at once on the calling thread, so the ringtone is set before the
        // toast is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pick(R.id.action_song_set_ringtone);
        assertToast("Set as ringtone");
        // The default ringtone URI ends in the song's own media row id.
        assertEquals(local.getId(), ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(
                app, RingtoneManager.TYPE_RINGTONE)));
        // Without the file, setRingtone fails its existence check and returns false, which leads
        // to the failure toast.
        new File(local.getPath()).delete();
        pick(R.id.action_song_set_ringtone);
        assertToast("Could not set the ringtone");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ringtoneMakerGetsTheSong() {
        pick(R.id.action_song_ringtone_maker);
        Intent edit = nextActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(local.getId(), ContentUris.parseId(edit.getData()));
    }

    @Test
    public void sleepTimerPausesAfterThePickedTime() {
        // Repeat one keeps the 60-second song playing through the whole wait, so the pause can
        // only come from the timer.
        PlayerPrefs.setRepeatMode(app, 2);
        pick(R.id.action_sleep_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sleep_timer_ok).performClick();
        assertToast("Pick a time first");
        ((RadioGroup) dialog.findViewById(R.id.sleep_timer_options)).check(1);
        // The radio button with view id 1 was checked just above, and it is expected to mean
        // fifteen minutes.
        dialog.findViewById(R.id.sleep_timer_ok).performClick();
        assertToast("Playback pauses in 15 minutes");
        // Fourteen minutes in, the timer has not fired and playback goes on. The next minute
        // reaches fifteen, and the service then gets three more seconds to pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        runService();
        assertTrue(PlayerPrefs.isPlaying(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        runService();
        advance(3000);
        assertFalse(PlayerPrefs.isPlaying(app));
    }

    @Test
    public void songsAreAddedToANamedPlaylistOnce() throws Exception {
        pick(R.id.action_song_add_to_playlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.playlist_create).performClick();
        // Creating a playlist with an empty name is refused with a toast.
        assertToast("Type a name for the playlist");
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText("Chill");
        dialog.findViewById(R.id.playlist_create).performClick();
        assertToast("Added to Chill");
        // The second call offers the one existing playlist. Picking it adds local and Other, and
        // finding two rows for Chill shows that local, already added on creation, was not stored
        // twice.
        activity.showAddToPlaylist(Arrays.asList(local, addAudio("Other", 1000)));
        ListView playlists = dialog.findViewById(R.id.playlist_list);
        assertEquals(1, playlists.getAdapter().getCount());
        playlists.performItemClick(null, 0, 0);
        assertEquals(2, PlaylistStore.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT * FROM playlist_song WHERE playlist = ?", new String[]{"Chill"}).getCount());
    }

    @Test
    public void deletingAFileAdjustsTheListsUnlessCancelledOrRefused() throws Exception {
        Song b = addAudio("B", 60000);
        activity.addSongs(Arrays.asList(b, addAudio("C", 60000)));
        // The playing list is now local, B, C, and C at index 2 is playing.
        playAt(2);
        local.setFavourite(true);
        FavouriteStore.getInstance(app).save(local);
        // A separate copy for the adapter, so its changes can be told apart from changes to the
        // playing list.
        List<Song> screen = new ArrayList<>(PlaybackManager.playingList);
        SongAdapter updater = new SongAdapter(activity, screen, 0, null);
        activity.confirmDeleteSong(updater, b, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves B's file in place.
        assertTrue(new File(b.getPath()).exists());
        activity.confirmDeleteSong(updater, local, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertToast("File deleted");
        assertFalse(new File(local.getPath()).exists());
        assertEquals(Arrays.asList(b, screen.get(1)), PlaybackManager.playingList);
        // Removing local, which sits before the playing song, moves the stored index from 2 to 1,
        // so it still points at C.
        assertEquals(1, PlayerPrefs.getPlayingIndex(app));
        assertNull(FavouriteStore.getInstance(app).find(local.getPath()));
        assertEquals(2, updater.getItemCount());
        // The song's media store row was removed along with the file.
        assertEquals(0, app.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                new String[]{local.getPath()}, null).getCount());
        activity.confirmDeleteSong(updater, stream, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The streamed song has no local file, so deleting it fails.
        assertToast("The file could not be deleted");
    }

    @Test
    public void onlyDownloadableSongsGoToTheDownloader() throws Exception {
        activity.downloadSong(stream);
        DownloadManager.Request request = shadowOf(
                (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The stream is queued with a destination under Music/Instrumentals, named after its
        // title.
        assertTrue(new File(shadowOf(request).getDestination().getPath()).getPath()
                .endsWith("Music/Instrumentals/Stream.mp3"));
        activity.downloadSong(local);
        // A local song is refused with a toast instead of being queued.
        assertToast("This song cannot be downloaded");
    }
}
