/*
 * Runs the music player screen: a sliding panel with transport controls, an animated elapsed-time
 * clock, a seek ring and an optional now-playing list, all drawn from state shared through static
 * fields of PlaybackManager (playingList, currentPosition, duration) and values in PlayerPrefs
 * (playing index, playing flag, shuffle, repeat). Three broadcast receivers registered in onCreate
 * let the playback service drive panel visibility, UI refreshes and the loading bar. User actions
 * change the index or flags, then call showLoading, which runs startPlayback 200 ms later; that
 * either starts MediaPlayService with a "NEW" extra or calls PlaybackManager.play. initPlayerViews
 * must run before onResume, because restorePlayerState and the listeners use the views it finds.
 * Subclasses get empty hooks for panel, favourite and statistics changes.
 */
package com.prisaren.instrumentals;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.adapter.SongAdapter;
import com.prisaren.instrumentals.adapter.SongListUpdater;
import com.prisaren.instrumentals.config.AppConfig;
import com.prisaren.instrumentals.database.FavouriteStore;
import com.prisaren.instrumentals.database.PlayCountStore;
import com.prisaren.instrumentals.dialog.AddToPlaylistDialog;
import com.prisaren.instrumentals.dialog.ConfirmDialog;
import com.prisaren.instrumentals.dialog.SleepTimerDialog;
import com.prisaren.instrumentals.listener.ActionCallback;
import com.prisaren.instrumentals.listener.AdapterListener;
import com.prisaren.instrumentals.listener.BooleanCallback;
import com.prisaren.instrumentals.listener.RepeatModeListener;
import com.prisaren.instrumentals.listener.SongListObserver;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.service.MediaPlayService;
import com.prisaren.instrumentals.timely.TimelyView;
import com.prisaren.instrumentals.util.AppUtils;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;
import com.prisaren.instrumentals.util.Toaster;
import com.prisaren.instrumentals.widget.CircleImageView;
import com.prisaren.instrumentals.widget.CircularSeekBar;
import com.prisaren.instrumentals.widget.MusicPlayer;
import com.prisaren.instrumentals.widget.PlayPauseView;
import com.prisaren.instrumentals.widget.RepeatButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Also receives prev/next clicks through onClick and list-change notices through SongListObserver.
 * Most UI updates are coalesced through handlers that drop any pending post before posting again.
 */
public class PlayerActivity extends AppCompatActivity
        implements View.OnClickListener, SongListObserver {

    /**
     * Mini/full player view; initPlayerViews also makes it the drag handle of the sliding panel.
     */
    public MusicPlayer musicPlayer;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Set to this in onCreate; the runnables and receivers below read it, so they must not run
     * before onCreate.
     */
    public Context context;
    Handler refreshHandler = new Handler();
    /**
     * Single-shot adapter refresh posted by scheduleRefresh. Dropping its own callbacks after
     * running leaves nothing queued.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshAdapter();
            refreshHandler.removeCallbacks(this);
        }
    };
    Handler playbackHandler = new Handler();
    Handler updateSongHandler = new Handler();
    /**
     * Posted 2000 ms after the playing song is marked favourite, to pass that song to
     * PlaybackManager.updateSong. The index is range-checked first because the list may have
     * shrunk during the delay.
     */
    Runnable updateSongRunnable = new Runnable() {
        @Override
        public void run() {
            if (PlayerPrefs.getPlayingIndex(context) >= 0 && PlaybackManager.playingList != null
                    && PlaybackManager.playingList.size() > PlayerPrefs.getPlayingIndex(context)) {
                Song song = PlaybackManager.playingList
                        .get(PlayerPrefs.getPlayingIndex(context));
                PlaybackManager.updateSong
                        (context, song);
            }
            updateSongHandler.removeCallbacks(updateSongRunnable);
        }
    };
    /**
     * Panel width in dp. onCreate recomputes it from the screen width and never lets it fall below
     * this 360 default.
     */
    public int panelWidthDp = 360;
    RecyclerView recyclerView;
    Intent serviceIntent;
    TimelyView hourDigit;
    TimelyView minuteTens;
    TimelyView minuteOnes;
    TimelyView secondTens;
    TimelyView secondOnes;
    TextView hourColon;
    SleepTimerDialog sleepTimerDialog;
    /**
     * Passed to PlaybackManager.openRingtoneMaker from the detail menu; onCreate resets it to
     * false.
     */
    public boolean pendingRingtone;
    /**
     * Colour int resolved from the theme's colorAccent in initPlayerViews and used to tint the
     * prev and next buttons.
     */
    public int accentColor;
    /**
     * Shown while SetRingtoneTask works and dismissed when it finishes.
     */
    ProgressDialog progressDialog;
    private CircleImageView albumArt;
    private TextView titleText;
    private TextView descriptionText;
    private AddToPlaylistDialog addToPlaylistDialog;
    private ImageButton favouriteButton;
    private ImageButton moreButton;
    private LinearLayout dragContainer;
    private View footerView;
    private ImageButton shuffleButton;
    private RepeatButton repeatButton;
    private PlayPauseView playPauseView;
    private CircularSeekBar seekBar;
    private ImageButton nextButton;
    private ImageButton prevButton;
    /**
     * Whether the now-playing RecyclerView is shown; every panel state change and every list item
     * click reset it to false.
     */
    private boolean playlistVisible = false;
    private ProgressBar loadingBar;
    public SongAdapter songAdapter;
    /**
     * Digits last shown by the clock setters, in the order hour, minute tens, minute ones, second
     * tens, second ones. Each setHourDigit…setSecondOnes compares against its slot, so only digits
     * that really changed are animated.
     */
    int[] digitValues = {0, 0, 0, 0, 0};
    /**
     * To store last position of playback, if the song is buffering
     * the last position will be equal to current position
     * in milisecond
     */
    private int lastPosition = 0;
    /**
     * Interval in ms at which progressRunnable re-checks playback progress.
     */
    private final int pollDelay = 2000;
    /**
     * Reacts to buffer broadcasts. Bundle.getInt returns 0 for a missing key, so a bundle without
     * a "buffering" entry counts as buffering. Every branch ends with scheduleRefresh.
     */
    private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int bufferState = bundle.getInt("buffering");
                // A value of 0 shows the loading bar, but only for a non-local song. Any exception
                // from a null list or an out-of-range index is swallowed, so the bar just stays as
                // it was.
                if (bufferState == 0) {
                    try {
                        if (!PlaybackManager.playingList.get(
                                PlayerPrefs.getPlayingIndex(context)).isLocal()) {
                            loadingBar
                                    .setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                    scheduleRefresh();
                } else {
                    loadingBar.setVisibility(View.INVISIBLE);
                    scheduleRefresh();
                }
            } else {
                // make sure loading bar is invisible
                loadingBar.setVisibility(View.INVISIBLE);
                scheduleRefresh();
            }
        }
    };
    Runnable startPlaybackRunnable = new Runnable() {

        @Override
        public void run() {
            playbackHandler.removeCallbacks(startPlaybackRunnable);
            startPlayback();
        }
    };
    private DownloadManager downloadManager;
    /**
     * Fired on the service's general broadcast; it only shows or hides the panel according to
     * whether the playing index is valid.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            updatePanelVisibility();
        }
    };
    /**
     * UI-update broadcast: redraws from shared state, queues an adapter refresh, hides the loading
     * bar when not playing, and animates the clock digits.
     */
    private BroadcastReceiver uiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,
                              Intent intent) {

            refreshPlayerUi();

            scheduleRefresh();
            if (!PlayerPrefs.isPlaying(context)) {
                loadingBar.setVisibility(View.INVISIBLE);
            }

            updateElapsedDisplay();
        }
    };
    protected FragmentManager fragmentManager;
    protected PlayCountStore songStore;
    Handler progressHandler = new Handler();
    /**
     * Self-reposting poll every pollDelay ms. While playing, a position equal to the one seen at
     * the last poll counts as stalled, so the bar is shown. Example: lastPosition 5000 and
     * currentPosition still 5000 shows the bar; 7000 stores 7000 and hides it. While paused, the
     * bar is shown.
     */
    public Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (loadingBar != null) {
                if (PlayerPrefs.isPlaying(context)) {
                    if (PlaybackManager.currentPosition == lastPosition) {
                        loadingBar.setVisibility(View.VISIBLE);
                    } else {
                        lastPosition = PlaybackManager.currentPosition;
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
            progressHandler.postDelayed(this, pollDelay);
        }
    };
    private Handler stopHandler = new Handler();
    /**
     * Stops playback, refreshes the list and restarts the current song through showLoading, in one
     * pass.
     */
    private Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            PlaybackManager.setPlaying(context, false);
            refreshAdapter();
            showLoading();
            stopHandler.removeCallbacks(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StrictMode exists from API 9, so the relaxed policy is applied only above that level.
        // permitAll keeps disk and network work on the main thread from being flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        progressDialog = new ProgressDialog(this,
                ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle(null);
        // Screen width in pixels converted to dp. Example: a screen that comes to 320 dp is raised
        // to 360.
        panelWidthDp = (int) AppUtils.pxToDp(
                AppUtils.getScreenWidth(this), this);
        if (panelWidthDp < 360) {
            panelWidthDp = 360;
        }
        context = this;
        // The three registrations here are paired with the unregisterReceiver calls in onDestroy;
        // removing one side leaks the receiver or throws on unregister.
        registerReceiver(uiReceiver, new IntentFilter(
                "com.prisaren.instrumentals.service.UPDATE_UI"));
        registerReceiver(playbackReceiver, new IntentFilter(
                "com.prisaren.instrumentals.service.BROADCAST_ACTION"));
        registerReceiver(bufferReceiver, new IntentFilter(
                "com.prisaren.instrumentals.service.BROADCAST_BUFFER"));
        createServiceIntent();
        songStore = PlayCountStore.getInstance(this);
        pendingRingtone = false;
        // A stored theme id of -1 is replaced with 2 on first launch. applySavedTheme uses 8
        // instead for any negative id it finds.
        if (PlayerPrefs.getThemeId(this) == -1) {
            PlayerPrefs.setThemeId(this, 2);
        }
        sleepTimerDialog = new SleepTimerDialog(this);

        sleepTimerDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Reads the stored theme and applies it through AppUtils.applyTheme. A negative id is replaced
     * with 8 and saved first, so later reads see a valid value.
     */
    public void applySavedTheme() {
        int theme = PlayerPrefs.getThemeId(this);
        if (theme < 0) {
            theme = 8;
            PlayerPrefs.setThemeId(this, theme);
        }
        AppUtils.applyTheme(this, theme);

    }

    /**
     * Asks for confirmation, then deletes the song's MediaStore row matching its path and the file
     * itself. Only if File.delete succeeds does it update the playing list, the caller's list
     * through updater.removeItem(position), and the favourite store. The second callback handles
     * Cancel and does nothing.
     */
    public void confirmDeleteSong(final SongListUpdater updater, final Song song, final int position) {
        ConfirmDialog.show(PlayerActivity.this,
                "Are you sure want to delete file " + song.getTitle() + " from SD card?",
                "Delete File", "Agree", "Cancel", new ActionCallback() {

                    @Override
                    public void onAction() {
                        // Index of the deleted song inside the playing list, or -1 when it is not
                        // queued.
                        int idx = -1;
                        // file to delete
                        File file = new File(song.getPath());
                        if (file != null) {
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
                                    .getAbsolutePath());
                            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA
                                    + "=?", new String[]{file.getAbsolutePath()});
                            boolean deleted = file.delete();
                            if (deleted) {
                                Toaster
                                        .getInstance(PlayerActivity.this.context)
                                        .show(getString(R.string.success_delete));
                                // already removed from the media store, now remove from
                                // current playing list
                                if (PlaybackManager.playingList != null
                                        && PlaybackManager.playingList.size() > 0) {
                                    int playingIdx = PlayerPrefs.getPlayingIndex(
                                            PlayerActivity.this.context);
                                    // A negative playing index means nothing is selected, so the
                                    // playing list is left alone.
                                    if (playingIdx >= 0) {
                                        if (!PlaybackManager.playingList.get(playingIdx)
                                                .getPath()
                                                .equals(song.getPath())) {
                                            // it doesn't play this song
                                            // remove that song
                                            // from playing if it is existed
                                            for (int i = 0; i < PlaybackManager.playingList
                                                    .size(); i++) {
                                                if (song.getPath()
                                                        .equals(PlaybackManager.playingList.get(i).getPath())) {
                                                    idx = i;
                                                    break;
                                                }
                                            }
                                            // Removing an entry before the playing one shifts that
                                            // song down, so the stored index is lowered to keep
                                            // pointing at it. Example: playing index 3, deleted
                                            // index 1, new index 2. Removing an entry after it
                                            // needs no change.
                                            if (idx >= 0) {
                                                PlaybackManager.playingList.remove(idx);
                                                if (idx < playingIdx) {
                                                    // move playing idx
                                                    PlayerPrefs.setPlayingIndex(
                                                            PlayerActivity.this.context,
                                                            playingIdx - 1);
                                                }
                                            }
                                        } else {
                                            // this is the playing song: play the one
                                            // that takes its place, or go back to the
                                            // begin of the list if it was the last
                                            if (playingIdx == PlaybackManager.playingList
                                                    .size() - 1) {
                                                playingIdx = 0;
                                            }
                                            // Removes at the stored index, which is read again
                                            // here because the local playingIdx may already have
                                            // been reset to 0.
                                            PlaybackManager.playingList.remove(PlayerPrefs.getPlayingIndex(PlayerActivity.this.context));
                                            PlayerPrefs.setPlayingIndex(PlayerActivity.this.context, playingIdx);
                                            // Marks playback stopped, then showLoading starts
                                            // whatever song now sits at the stored index after 200
                                            // ms.
                                            PlaybackManager.setPlaying(
                                                    PlayerActivity.this.context,
                                                    false);
                                            showLoading();
                                        }
                                    }
                                }
                                refreshAdapter();
                                updater.removeItem(position);
                                // should remove this song in favourite list
                                // too
                                FavouriteStore favStore = FavouriteStore
                                        .getInstance(PlayerActivity.this.context);
                                favStore.remove(song.getPath());
                            } else {
                                Toaster
                                        .getInstance(PlayerActivity.this.context)
                                        .show(getString(R.string.delete_failed));
                            }
                        }
                    }

                }, new ActionCallback() {

                    @Override
                    public void onAction() {
                    }
                }, true);

    }

    /**
     * Takes a song out of the favourites. A song that was never played, according to
     * PlayCountStore, is deleted from the favourite store; otherwise it stays with its favourite
     * flag cleared, so its play statistics remain. Ends with the onFavouriteChanged hook.
     */
    public void discardSong(Song song, int position) {
        FavouriteStore favStore = FavouriteStore.getInstance(context);
        if (songStore.getPlayCount(song.getId()) == 0) {
            // just remove
            favStore.remove(song.getPath());
        } else {
            song.setFavourite(false);
            favStore.save(song);
        }

        onFavouriteChanged();
    }

    /**
     * Adds played time to PlayCountStore only for songs that already have a favourite-store entry.
     * Such an entry is then deleted unless it is marked favourite. The onSongStatUpdated hook
     * fires in every case.
     */
    public void updateSongStat(long playedTime, Song song) {
        FavouriteStore favStore = FavouriteStore.getInstance(context);
        Song storedSong = favStore.find(song.getPath());
        if (storedSong != null) {
            songStore.addPlayedTime(playedTime, song.getId());
            if (storedSong.isFavourite()) {
                // favourites are kept
            } else {
                favStore.remove(song.getPath());
            }
        }
        onSongStatUpdated();
    }

    /**
     * Removes a song from the playing list without touching files, applying the same index rules
     * as the delete confirmation: an entry before the playing song lowers the stored index by one,
     * and removing the playing song moves on to its successor, or to index 0 if it was last, and
     * restarts playback.
     */
    public void removeSong(Song song) {
        int idx = -1;
        if (PlaybackManager.playingList != null
                && PlaybackManager.playingList.size() > 0) {
            int playingIdx = PlayerPrefs.getPlayingIndex(context);
            if (playingIdx >= 0) {
                if (!PlaybackManager.playingList.get(playingIdx).getPath()
                        .equals(song.getPath())) {
                    // it doesn't play this song
                    // remove that song
                    // from playing if it is existed
                    for (int i = 0; i < PlaybackManager.playingList.size(); i++) {
                        if (song.getPath().equals(
                                PlaybackManager.playingList.get(i).getPath())) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx >= 0) {
                        PlaybackManager.playingList.remove(idx);
                        if (idx < playingIdx) {
                            // move playing idx
                            PlayerPrefs.setPlayingIndex(context,
                                    playingIdx - 1);
                        }
                    }
                } else {
                    // this is the playing song: play the one
                    // that takes its place, or go back to the
                    // begin of the list if it was the last
                    if (playingIdx == PlaybackManager.playingList
                            .size() - 1) {
                        playingIdx = 0;
                    }
                    PlaybackManager.playingList.remove(PlayerPrefs.getPlayingIndex(context));
                    PlayerPrefs.setPlayingIndex(context, playingIdx);
                    PlaybackManager.setPlaying(context, false);
                    showLoading();
                }
            }
        }
        // Runs even when nothing was removed, so the adapter always matches the shared list.
        refreshAdapter();
    }

    /**
     * Resets a song's play count. A song that has no plays in PlayCountStore and is not a
     * favourite is deleted from the favourite store instead of being saved with a zero count.
     */
    public void clearPlayHistory(Song song) {
        FavouriteStore favStore = FavouriteStore.getInstance(context);
        if (songStore.getPlayCount(song.getId()) == 0
                && !song.isFavourite()) {
            // not played and not a favourite: remove it
            favStore.remove(song.getPath());
        } else {
            song.setPlayCount(0);
            favStore.save(song);
        }
        onFavouriteChanged();
    }

    /**
     * Runs on AsyncTask's thread pool, not the default serial executor, so it is not queued behind
     * other AsyncTasks.
     */
    public void setAsRingtone(Song song) {
        new SetRingtoneTask(song.getPath())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSongListChanged() {

    }

    /**
     * Adding to an empty list also selects index 0 and starts playback at once. Otherwise the song
     * is appended only when the list does not already contain it, as judged by Song.equals, and
     * nothing starts.
     */
    public void addSong(Song song) {
        if (PlaybackManager.playingList.size() == 0) {
            PlaybackManager.playingList.add(song);
            songAdapter.notifyDataSetChanged();
            // start playing from the first song
            PlayerPrefs.setPlayingIndex(context, 0);
            startPlayback();
            scheduleRefresh();
        } else if (!PlaybackManager.playingList.contains(song)) {
            PlaybackManager.playingList.add(song);
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as addSong for a list, except that songs are appended without any duplicate check.
     */
    public void addSongs(List<Song> songs) {
        if (PlaybackManager.playingList.size() == 0) {
            PlaybackManager.playingList.addAll(songs);
            songAdapter.notifyDataSetChanged();
            // start playing from the first song
            PlayerPrefs.setPlayingIndex(context, 0);
            startPlayback();
            scheduleRefresh();
        } else {
            PlaybackManager.playingList.addAll(songs);
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * addToPlaylistDialog is created in initPlayerViews, so this and the list overload need that
     * method to have run.
     */
    public void showAddToPlaylist(Song song) {
        // show add to playlist dialog
        addToPlaylistDialog.setSong(song);
        addToPlaylistDialog.show();
    }

    public void showAddToPlaylist(List<Song> songs) {
        addToPlaylistDialog.setSongs(songs);
        addToPlaylistDialog.show();
    }

    /**
     * Finds and wires up the player panel views.
     */
    protected void initPlayerViews() {
        // Requires the playing index to be valid when clicked, since the song is fetched without a
        // range check.
        favouriteButton = findViewById(R.id.myImageViewFavourite);
        favouriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Song song = PlaybackManager.playingList.get(
                        PlayerPrefs.getPlayingIndex(context));
                // toggle the favourite state of the playing song
                FavouriteStore favouriteStore = FavouriteStore.getInstance(context);
                Song temp = favouriteStore.find(song.getPath());
                // A stored entry has its favourite flag toggled. Un-favouriting deletes the entry
                // only when both PlayCountStore and the entry report zero plays; otherwise it is
                // saved as non-favourite. A song with no entry is saved as a new favourite.
                if (temp != null) {
                    temp.setFavourite(!temp.isFavourite());
                    if (temp.isFavourite()) {
                        favouriteStore.save(temp);
                    } else {
                        if (songStore.getPlayCount(temp.getId()) == 0
                                && temp.getPlayCount() == 0) {
                            favouriteStore.remove(temp.getPath());
                        } else {
                            temp.setFavourite(false);
                            favouriteStore.save(temp);
                        }
                    }
                    // Copies the new state onto the playing-list object so the icon check below
                    // and the adapter see it without another store lookup.
                    PlaybackManager.playingList
                            .get(PlayerPrefs.getPlayingIndex(context)).setFavourite(
                                    temp.isFavourite());
                } else {
                    song.setFavourite(true);
                    favouriteStore.save(song);
                    PlaybackManager.playingList
                            .get(PlayerPrefs.getPlayingIndex(context)).setFavourite(
                                    song.isFavourite());
                }

                if (PlaybackManager.playingList
                        .get(PlayerPrefs.getPlayingIndex(context)).isFavourite()) {
                    favouriteButton
                            .setImageResource(R.drawable.ic_heart_white_48dp);
                    // Becoming a favourite restarts the 2000 ms delay for updateSongRunnable.
                    // Un-favouriting cancels any pending run, so the song is not pushed.
                    updateSongHandler.removeCallbacks(updateSongRunnable);
                    updateSongHandler.postDelayed(updateSongRunnable, 2000);
                } else {
                    favouriteButton
                            .setImageResource(R.drawable.ic_heart_outline_white_48dp);
                    updateSongHandler.removeCallbacks(updateSongRunnable);
                }
                onFavouriteChanged();
            }
        });

        albumArt = findViewById(R.id.album_art);
        titleText = findViewById(R.id.myTextViewSongTile);
        descriptionText = findViewById(R.id.myTextViewSongDes);

        // Selected state is what lets a TextView marquee scroll. The panel listener below clears
        // it on collapse and expand.
        titleText.setSelected(true);
        moreButton = findViewById(R.id.myImageButtonMore);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDetailActionPopup(v);
            }
        });
        // Resolves the theme's accent attribute; for a colour attribute, TypedValue.data holds the
        // ARGB int.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(
                android.support.v7.mediarouter.R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
        footerView = findViewById(R.id.myViewFooter);
        loadingBar = findViewById(R.id.myProgressBarLoading);
        loadingBar.setVisibility(View.INVISIBLE);
        
        musicPlayer = findViewById(R.id.myMusicPlayer);
        dragContainer = findViewById(R.id.dragView);
        slidingPanel = findViewById(R.id.sliding_layout);
        // Only the music player view starts a drag, so touches elsewhere in the panel reach their
        // own views.
        slidingPanel.setDragView(musicPlayer);
        slidingPanel.addPanelSlideListener(new PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View view, PanelState previousState, PanelState newState) {
                // Subclass hook is called first, before this class updates the player mode.
                PlayerActivity.this.onPanelStateChanged(newState);
                // Collapsed shows the control mode. Expanded shows the info mode and refreshes the
                // footer, the list and the clock. Every change closes the now-playing list.
                if(newState == PanelState.COLLAPSED){
                    musicPlayer.setState(MusicPlayer.PlayerMode.MODE_CONTROL);
                    if(titleText != null)
                        titleText.setSelected(false);
                    musicPlayer.setActive(true);
                }else if(newState == PanelState.EXPANDED){
                    updateFooter();
                    musicPlayer.setState(MusicPlayer.PlayerMode.MODE_INFOR);
                    songAdapter.notifyDataSetChanged();
                    if(titleText != null)
                        titleText.setSelected(false);
                    musicPlayer.setActive(true);
                    updateElapsedDisplay();
                }
                playlistVisible = false;
                musicPlayer.setNowPlaying(false);
                updatePlaylistVisibility();
            }
        });

        // Clicking the faded area outside an open panel collapses it.
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });

        hourDigit = findViewById(R.id.timelyView11);
        minuteTens = findViewById(R.id.timelyView12);
        minuteOnes = findViewById(R.id.timelyView13);
        secondTens = findViewById(R.id.timelyView14);
        secondOnes = findViewById(R.id.timelyView15);
        hourColon = findViewById(R.id.hour_colon);

        seekBar = findViewById(R.id.mySeekBar);
        playPauseView = findViewById(R.id.myTogglePlaying);
        shuffleButton = findViewById(R.id.myToggleShuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PlayerPrefs.isShuffle(context)) {
                    // shuffle is on, turn it off
                    PlayerPrefs.setShuffle(context, false);
                    shuffleButton
                            .setBackgroundResource(R.drawable.ic_shuffle_grey);
                    Toaster.getInstance(context)
                            .show(getString(R.string.shuffer_off));
                } else {
                    PlayerPrefs.setShuffle(context, true);
                    shuffleButton
                            .setBackgroundResource(R.drawable.ic_shuffle_active);
                    Toaster.getInstance(context)
                            .show(getString(R.string.shuffer_on));
                }
                AppUtils.hapticFeedback(shuffleButton);
            }
        });

        repeatButton = findViewById(R.id.myRepeatButton);
        repeatButton
                .setOnRepeatButtonClickListener(new RepeatModeListener() {

                    @Override
                    public void onRepeatModeChanged(int mode) {
                        PlayerPrefs.setRepeatMode(context, mode);
                        switch (mode) {
                            case 0:
                                Toaster.getInstance(context)
                                        .show(getString(R.string.repeat_off));
                                break;
                            case 1:
                                Toaster.getInstance(context)
                                        .show(getString(R.string.repeat_all));
                                break;
                            case 2:
                                Toaster.getInstance(context)
                                        .show(getString(R.string.repeat_one));
                                break;
                        }
                        AppUtils.hapticFeedback(repeatButton);
                    }
                });
        // Brings the shuffle icon and repeat mode in line with the stored preferences when the
        // views are first bound.
        if (PlayerPrefs.isShuffle(this)) {
            shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_active);
        } else {
            shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_grey);
        }
        repeatButton.setMode(PlayerPrefs.getRepeatMode(this));
        // Only seeds the seek ring when a duration is known, so a zero max is not set while
        // nothing plays.
        if (PlayerPrefs.isPlaying(this)
                && PlaybackManager.duration > 0) {
            seekBar.setProgress(PlaybackManager.currentPosition);
            seekBar.setMax(PlaybackManager.duration);
        }
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekListener() {

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar,
                                           int progressOnSeek, boolean changed) {
                // Only changes the widget reports as changed are forwarded; seekTo starts playback
                // first if the player is paused.
                if (changed) {
                    seekTo(progressOnSeek);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            }
        });
        playPauseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting play with no service running launches MediaPlayService with NEW=true;
                // otherwise the flag in PlaybackManager is set. Pausing goes through
                // PlaybackManager.pause before the icon changes.
                if (!playPauseView.isPlaying()) {
                    playPauseView.play();
                    if (!AppUtils.isServiceRunning(context,
                            MediaPlayService.class.getName())) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("NEW",
                                true);
                        serviceIntent.putExtras(bundle);
                        startService(serviceIntent);
                    } else {
                        PlaybackManager.setPlaying(context,
                                playPauseView.isPlaying());
                    }
                } else {
                    PlaybackManager.pause(context);
                    playPauseView.pause();
                }
                scheduleRefresh();
            }
        });
        if (PlayerPrefs.isPlaying(this)) {
            playPauseView.play();
        } else {
            playPauseView.pause();
        }
        prevButton = findViewById(R.id.myImageButtonPrev);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.myImageButtonNext);
        nextButton.setOnClickListener(this);

        prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        // Needs musicPlayer and slidingPanel, which are assigned above.
        bindPlayerListeners();

        addToPlaylistDialog = new AddToPlaylistDialog(context, this);

        // The adapter is built over the shared PlaybackManager.playingList itself, so list changes
        // elsewhere appear once notifyDataSetChanged is called.
        songAdapter = new SongAdapter(this,

                PlaybackManager.playingList,
                SongAdapter.TYPE_NOW_PLAYING, new AdapterListener() {
            @Override
            public void onItemClick(int id) {
                // A tap restarts the song at the stored playing index after 200 ms and closes the
                // list.
                showLoading();

                playlistVisible = false;
                musicPlayer.setNowPlaying(false);

                updatePlaylistVisibility();
            }
        });

        // Must follow the adapter's creation, because initRecycler attaches songAdapter to the
        // RecyclerView.
        initRecycler();

    }

    private void loadAlbumArt() {
        int i = PlayerPrefs.getPlayingIndex(this);

        if (PlaybackManager.playingList.get(i).getImagePath() != null
                && !PlaybackManager.playingList.get(i).getImagePath().equals("")) {
            if (PlaybackManager.playingList.get(i).isLocal()) {
                Picasso.with(context)
                        .load(Uri
                                .parse("file://"
                                        + PlaybackManager.playingList
                                        .get(i)
                                        .getImagePath()))
                        .error(R.drawable.ic_default_song)
                        .placeholder(R.drawable.ic_default_song)
                        .into(albumArt);

            } else {
                Picasso.with(context)
                        .load(PlaybackManager.playingList
                                .get(i).getImagePath())
                        .error(R.drawable.ic_default_song)
                        .placeholder(R.drawable.ic_default_song)
                        .into(albumArt);
            }
        } else {
            Picasso.with(context)
                    .load(R.drawable.ic_headphones)
                    .error(R.drawable.ic_default_song)
                    .placeholder(R.drawable.ic_default_song).into(albumArt);
        }
    }

    private void bindPlayerListeners() {
        // Mirrors the play/pause button: starting play launches the service with NEW=true when it
        // is not running, and every change queues an adapter refresh.
        musicPlayer.setOnPlayChangedListener(new BooleanCallback() {

            @Override
            public void onChanged(boolean result) {
                if (result) {
                    if (!AppUtils.isServiceRunning(context,
                            MediaPlayService.class.getName())) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("NEW",
                                true);
                        serviceIntent.putExtras(bundle);
                        startService(serviceIntent);
                    } else {
                        PlaybackManager.setPlaying(context, result);
                    }
                } else {
                    PlaybackManager.setPlaying(context, result);
                }
                scheduleRefresh();
            }
        });

        musicPlayer.setPanelOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles between collapsed and expanded; any state other than COLLAPSED,
                // including anchored, collapses.
                if (slidingPanel.getPanelState() == PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(PanelState.EXPANDED);
                } else
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });

        musicPlayer.setOnNowPlayingChangedListener(new BooleanCallback() {

            @Override
            public void onChanged(boolean result) {
                // The player view reports whether the now-playing list should show; the flag is
                // stored and applied to the RecyclerView.
                playlistVisible = result;
                updatePlaylistVisibility();
            }
        });

        // close button of the player collapses the panel
        musicPlayer.setOnClickListenerClose(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });

    }

    /**
     * With a valid playing index, the heart icon is set once from the favourite store and then set
     * again from the playing-list song's own flag, so the list flag decides the final icon. Title
     * and description come from the same song. Without a valid index only the outline heart is
     * shown.
     */
    private void updateFooter() {
        if (PlaybackManager.playingList != null
                && PlayerPrefs.getPlayingIndex(context) >= 0
                && PlaybackManager.playingList.size() > PlayerPrefs.getPlayingIndex(context)) {
            Song song = PlaybackManager.playingList
                    .get(PlayerPrefs.getPlayingIndex(context));
            favouriteButton.setVisibility(View.VISIBLE);
            FavouriteStore favouriteStore = FavouriteStore.getInstance(context);
            final Song temp = favouriteStore.find(PlaybackManager.playingList
                    .get(PlayerPrefs.getPlayingIndex(context)).getPath());
            if (temp != null) {
                if (temp.isFavourite()) {
                    favouriteButton
                            .setImageResource(R.drawable.ic_heart_white_48dp);

                } else {
                    favouriteButton
                            .setImageResource(R.drawable.ic_heart_outline_white_48dp);

                }
            } else {
                favouriteButton
                        .setImageResource(R.drawable.ic_heart_outline_white_48dp);
            }

            if (PlaybackManager.playingList
                    .get(PlayerPrefs.getPlayingIndex(context)).isFavourite()) {
                favouriteButton
                        .setImageResource(R.drawable.ic_heart_white_48dp);

            } else {
                favouriteButton
                        .setImageResource(R.drawable.ic_heart_outline_white_48dp);
            }

            titleText.setText(song.getTitle());
            descriptionText.setText(song.getDescription());
        } else {
            favouriteButton
                    .setImageResource(R.drawable.ic_heart_outline_white_48dp);
            favouriteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When paused, startPlayback runs first; it resets the shared position, duration and buffer to
     * 0 before the seek request is sent.
     */
    private void seekTo(int positionInMillis) {
        if (!playPauseView.isPlaying()) {
            startPlayback();
        }

        PlaybackManager.seekTo(context,
                positionInMillis);
    }

    /**
     * Shows the loading bar and starts the current song shortly after
     */
    public void showLoading() {
        // Any exception from a null list or an invalid index is ignored, so the delayed start
        // below is still posted.
        try {
            if (!PlaybackManager.playingList
                    .get(PlayerPrefs.getPlayingIndex(context)).isLocal())
                loadingBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
        // Removing before posting lets rapid calls, such as repeated next presses, produce a
        // single startPlayback 200 ms after the last one.
        playbackHandler.removeCallbacks(startPlaybackRunnable);
        playbackHandler.postDelayed(startPlaybackRunnable, 200);
    }

    /**
     * Resets the shared position, duration and buffered position so the UI does not show the
     * previous song's progress. With a valid index it shows the panel collapsed, then either
     * starts MediaPlayService with NEW=true or calls PlaybackManager.play. An invalid index hides
     * the panel.
     */
    public void startPlayback() {

        int playingIdx = PlayerPrefs.getPlayingIndex(context);
        PlaybackManager.currentPosition = 0;
        PlaybackManager.duration = 0;
        PlaybackManager.bufferedPosition = 0;
        if (PlaybackManager.playingList != null && playingIdx >= 0
                && PlaybackManager.playingList.size() > playingIdx) {
            musicPlayer
                    .setSong(PlaybackManager.playingList.get(playingIdx));

            if (dragContainer.getVisibility() != View.VISIBLE) {
                dragContainer.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }

            if (!AppUtils.isServiceRunning(this, MediaPlayService.class.getName())) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("NEW", true);
                serviceIntent.putExtras(bundle);
                startService(serviceIntent);
            } else {
                PlaybackManager.play(context);
            }
            // Redraws at once from the freshly reset shared state.
            refreshPlayerUi();

        } else {
            if (dragContainer.getVisibility() != View.GONE) {
                dragContainer.setVisibility(View.GONE);

                footerView.setVisibility(View.GONE);
                slidingPanel.setPanelState(PanelState.HIDDEN);
            }
        }

    }

    /**
     * Builds the one service intent used for every start. putExtras merges into the same intent,
     * so each call overwrites the "NEW" value set by the previous one.
     */
    private void createServiceIntent() {
        try {
            serviceIntent = new Intent(
                    PlayerActivity.this, MediaPlayService.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Run on the service's general broadcast: a valid playing index shows the panel, collapsing it
     * only when it was hidden, and refreshes the UI; otherwise panel and footer are hidden.
     */
    private void updatePanelVisibility() {
        int playingIdx = PlayerPrefs.getPlayingIndex(context);

        if (playingIdx >= 0 && PlaybackManager.playingList != null
                && PlaybackManager.playingList.size() > playingIdx) {
            if (dragContainer.getVisibility() != View.VISIBLE) {
                dragContainer.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
            if (footerView.getVisibility() != View.VISIBLE) {
                footerView.setVisibility(View.VISIBLE);
            }
            refreshPlayerUi();
        } else {
            if (dragContainer.getVisibility() != View.GONE) {
                dragContainer.setVisibility(View.GONE);
                slidingPanel.setPanelState(PanelState.HIDDEN);
            }
            if (footerView.getVisibility() != View.GONE) {
                footerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Animates every clock digit from whatever the view shows, without reading or updating
     * digitValues. A short string such as "03:27" gives minute tens 0, minute ones 3, second tens
     * 2 and second ones 7; subtracting '0' from a character turns '7' into 7.
     */
    private void updateElapsedDisplay() {
        if (hourDigit != null) {
            String elapsed = AppUtils
                    .formatDuration(PlaybackManager.currentPosition / 1000);
            // Up to five characters is read as two minute digits, a separator and two second
            // digits. Longer strings take the hour from index 1, skip index 0, and read the rest
            // at indexes 3, 4, 6 and 7.
            if (elapsed.length() <= 5) {
                animateDigit(minuteTens, elapsed.charAt(0) - '0');
                animateDigit(minuteOnes, elapsed.charAt(1) - '0');
                animateDigit(secondTens, elapsed.charAt(3) - '0');
                animateDigit(secondOnes, elapsed.charAt(4) - '0');
            } else {
                hourDigit.setVisibility(View.VISIBLE);
                hourColon.setVisibility(View.VISIBLE);
                animateDigit(hourDigit, elapsed.charAt(1) - '0');
                animateDigit(minuteTens, elapsed.charAt(3) - '0');
                animateDigit(minuteOnes, elapsed.charAt(4) - '0');
                animateDigit(secondTens, elapsed.charAt(6) - '0');
                animateDigit(secondOnes, elapsed.charAt(7) - '0');
            }
        }
    }

    /**
     * Takes seconds, unlike the milliseconds in PlaybackManager.currentPosition, and uses the same
     * character layout as updateElapsedDisplay. It also hides the hour digit and colon for short
     * strings and goes through the setters, so unchanged digits are not animated.
     */
    private void setTimeDigits(int elapsed) {
        String time = AppUtils.formatDuration(elapsed);
        if (time.length() <= 5) {
            hourDigit.setVisibility(View.GONE);
            hourColon.setVisibility(View.GONE);
            setMinuteTens(time.charAt(0) - '0');
            setMinuteOnes(time.charAt(1) - '0');
            setSecondTens(time.charAt(3) - '0');
            setSecondOnes(time.charAt(4) - '0');
        } else {
            hourDigit.setVisibility(View.VISIBLE);
            hourColon.setVisibility(View.VISIBLE);
            setHourDigit(time.charAt(1) - '0');
            setMinuteTens(time.charAt(3) - '0');
            setMinuteOnes(time.charAt(4) - '0');
            setSecondTens(time.charAt(6) - '0');
            setSecondOnes(time.charAt(7) - '0');
        }
    }

    /**
     * Animates to the digit from the view's current state over 400 ms.
     */
    public void animateDigit(TimelyView timelyView, int digit) {
        ObjectAnimator animator = timelyView.createAnimator(digit);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Animates a known from→to pair over 400 ms. If createAnimator rejects the pair with
     * InvalidParameterException, the trace is printed and the digit stays unanimated, while the
     * caller still records the new value.
     */
    public void animateDigitFrom(TimelyView timelyView, int from, int to) {
        try {
            ObjectAnimator animator = timelyView.createAnimator(from, to);
            animator.setDuration(400);
            animator.start();
        } catch (InvalidParameterException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: digitValues[0] is 0 and digit is 1, so 0→1 is animated and 1 stored; a second call
     * with 1 does nothing.
     */
    public void setHourDigit(int digit) {
        if (digit != digitValues[0]) {
            animateDigitFrom(hourDigit, digitValues[0], digit);
            digitValues[0] = digit;
        }
    }

    public void setMinuteTens(int digit) {
        if (digit != digitValues[1]) {
            animateDigitFrom(minuteTens, digitValues[1], digit);
            digitValues[1] = digit;
        }
    }

    public void setMinuteOnes(int digit) {
        if (digit != digitValues[2]) {
            animateDigitFrom(minuteOnes, digitValues[2], digit);
            digitValues[2] = digit;
        }
    }

    public void setSecondTens(int digit) {
        if (digit != digitValues[3]) {
            animateDigitFrom(secondTens, digitValues[3], digit);
            digitValues[3] = digit;
        }
    }

    public void setSecondOnes(int digit) {
        if (digit != digitValues[4]) {
            animateDigitFrom(secondOnes, digitValues[4], digit);
            digitValues[4] = digit;
        }
    }

    /**
     * Refresh the ui based on playback manager's information
     */
    private void refreshPlayerUi() {
        // Same range check as startPlayback: index non-negative, list non-null and longer than the
        // index. Only then are the album art, player, seek ring and clock drawn.
        if (PlayerPrefs.getPlayingIndex(this) >= 0
                && PlaybackManager.playingList != null
                && PlaybackManager.playingList.size() > PlayerPrefs.getPlayingIndex(this)) {

            loadAlbumArt();

            musicPlayer.refresh();
            musicPlayer.setPlay(PlayerPrefs
                    .isPlaying(this));
            seekBar.setProgress(PlaybackManager.currentPosition);
            seekBar.setMax(PlaybackManager.duration);
            // The shared position is in milliseconds; dividing by 1000 gives whole seconds for the
            // clock, e.g. 125400 ms gives 125.
            setTimeDigits(PlaybackManager.currentPosition / 1000);
            // update loading
            if (loadingBar != null) {
                if (PlayerPrefs.isPlaying(context)) {
                    if (PlaybackManager.currentPosition == lastPosition) {
                        loadingBar.setVisibility(View.VISIBLE);
                    } else {
                        lastPosition = PlaybackManager.currentPosition;
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                } else
                    loadingBar.setVisibility(View.VISIBLE);
            }
            if (PlayerPrefs.isPlaying(this)) {
                if (!playPauseView.isPlaying())
                    playPauseView.play();
            } else {
                if (playPauseView.isPlaying())
                    playPauseView.pause();
            }

            // Shows and collapses the panel only when it was hidden, so an expanded panel stays
            // open on refresh.
            if (dragContainer.getVisibility() != View.VISIBLE) {
                dragContainer.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        } else {
            if (dragContainer.getVisibility() != View.GONE) {
                dragContainer.setVisibility(View.GONE);

                footerView.setVisibility(View.GONE);
                slidingPanel.setPanelState(PanelState.HIDDEN);
            }
        }
        // Runs for both branches, so the footer's heart icon is always set.
        updateFooter();
    }

    /**
     * Called from onResume. With no service running it starts one with NEW=false and hides the
     * panel, since no song is known to be loaded. A running service with a valid playing index
     * restores the song into the player and collapses the panel.
     */
    private void restorePlayerState() {
        if (!AppUtils.isServiceRunning(this, MediaPlayService.class.getName())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("NEW", false);
            serviceIntent.putExtras(bundle);
            startService(serviceIntent);

            dragContainer.setVisibility(View.GONE);

            footerView.setVisibility(View.GONE);
            slidingPanel.setPanelState(PanelState.HIDDEN);
            musicPlayer.setPlay(false);
        } else {
            // get current information for this service
            if (PlayerPrefs.getPlayingIndex(context) >= 0
                    && PlaybackManager.playingList != null
                    && PlaybackManager.playingList.size() > PlayerPrefs
                    .getPlayingIndex(context)) {
                dragContainer.setVisibility(View.VISIBLE);

                footerView.setVisibility(View.VISIBLE);
                musicPlayer
                        .setSong(PlaybackManager.playingList.get(PlayerPrefs
                                .getPlayingIndex(context)));
                slidingPanel.setPanelState(PanelState.COLLAPSED);
                refreshPlayerUi();
            } else {
                dragContainer.setVisibility(View.GONE);

                footerView.setVisibility(View.GONE);
                slidingPanel.setPanelState(PanelState.HIDDEN);
            }
        }
    }

    /**
     * Only a song whose download state is 1 is enqueued; any other value shows a toast instead.
     * The file is saved as <title>.mp3 under the public Music directory inside
     * AppConfig.downloadFolder, with the song path used as the download URL.
     */
    public void downloadSong(Song song) throws Exception {
        if (song.getDownloadState() == 1) {
            // allow download
            // create folder music
            File musicFolder = new File(Environment.DIRECTORY_MUSIC + AppConfig.downloadFolder);
            if (!musicFolder.exists()) {
                musicFolder.mkdir();
            }
            // create request
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(song.getPath()));
            request.setDescription(song.getDescription());
            request.setTitle(getString(R.string.app_name));
            request.allowScanningByMediaScanner();
            // Since Android 10 the directory type must be a standard one, so the sub-folder goes
            // into the sub-path.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, AppConfig.downloadFolder
                    + "/" + song.getTitle() + ".mp3");
            // get download service and enqueue file
            if (downloadManager == null) {
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            }
            downloadManager.enqueue(request);
        } else {
            Toaster.getInstance(context).show(getString(R.string.file_download_is_not_available));
        }
    }

    /**
     * Sets the shared playing flag, queues an adapter refresh and switches the icon to playing,
     * without starting the service.
     */
    public void resumePlayback() {
        PlaybackManager.setPlaying(context, true);
        scheduleRefresh();
        playPauseView.play();
    }

    @Override
    public void onClick(View v) {

        // Shuffle picks the index from AppUtils.randomIndex with the current index and list
        // length. Otherwise the index wraps: with 4 songs, next from 3 gives 0 and prev from 0
        // gives 3. On an empty list prev stores -1, which startPlayback treats as no song.
        int playingIdx = PlayerPrefs.getPlayingIndex(context);
        final int len = PlaybackManager.playingList.size();
        switch (v.getId()) {
            case R.id.myImageButtonPrev:
                if (PlayerPrefs.isShuffle(context)) {
                    playingIdx = AppUtils.randomIndex(playingIdx, len);
                } else {
                    if (playingIdx > 0) {
                        playingIdx--;
                    } else {
                        playingIdx = PlaybackManager.playingList.size() - 1;
                    }
                }
                PlayerPrefs.setPlayingIndex(context, playingIdx);
                // Playback is marked stopped before showLoading starts the newly stored index 200
                // ms later.
                PlaybackManager.setPlaying(context, false);

                refreshAdapter();
                showLoading();

                break;
            case R.id.myImageButtonNext:
                if (PlayerPrefs.isShuffle(context)) {
                    playingIdx = AppUtils.randomIndex(playingIdx, len);
                } else {
                    if (playingIdx < PlaybackManager.playingList.size() - 1) {
                        playingIdx++;
                    } else {
                        playingIdx = 0;
                    }
                }

                PlayerPrefs.setPlayingIndex(context, playingIdx);
                PlaybackManager.setPlaying(context, false);

                refreshAdapter();
                showLoading();

                break;
        }
    }

    /**
     * Drops any pending refresh before posting, so a burst of calls produces one adapter refresh
     * 500 ms after the last.
     */
    public void scheduleRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playbackReceiver);
        unregisterReceiver(uiReceiver);
        unregisterReceiver(bufferReceiver);
    }

    /**
     * The player view is set inactive while the screen is paused and active again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        musicPlayer.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        musicPlayer.setActive(true);
        // Redraws from the service's current state each time the screen returns.
        restorePlayerState();
        scheduleRefresh();
    }

    /**
     * songAdapter stays null until initPlayerViews runs, and receivers or handlers may fire before
     * that.
     */
    protected void refreshAdapter() {
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
    }

    private void initRecycler() {

        recyclerView = findViewById(R.id.my_recycler_view);
        // Allows the RecyclerView to skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songAdapter);

        // Applies the initial hidden state, since playlistVisible starts false.
        updatePlaylistVisibility();

    }

    // Shows or hides the playing list
    private void updatePlaylistVisibility() {
        if (playlistVisible) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook called before this class handles each panel state change; subclasses override it.
     */
    protected void onPanelStateChanged(PanelState newState) {

    }

    /**
     * Empty hook called after favourite state changes from the heart button, discardSong or
     * clearPlayHistory.
     */
    protected void onFavouriteChanged() {

    }

    /**
     * Empty hook called at the end of every updateSongStat call.
     */
    protected void onSongStatUpdated() {

    }

    /**
     * Chooses the local or online menu by the playing song's isLocal flag; a null playing list
     * leaves the popup with no items. The playing index must be valid when the list is non-null.
     */
    public void showDetailActionPopup(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        MenuInflater inflater = popupMenu.getMenuInflater();
        if (PlaybackManager.playingList != null) {
            if (PlaybackManager.playingList.get(PlayerPrefs.getPlayingIndex(context)).isLocal()) {
                inflater.inflate(R.menu.menu_song_detail,
                        popupMenu.getMenu());
            } else {
                inflater.inflate(R.menu.menu_song_detail_online,
                        popupMenu.getMenu());
            }
        }

        DetailMenuListener listener = new DetailMenuListener();
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    public void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the detail popup's items. Known ids return true to consume the click; any other id
     * returns false.
     */
    class DetailMenuListener implements PopupMenu.OnMenuItemClickListener {

        public DetailMenuListener() {

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            boolean result = true;
            // Fetched before the switch for every item, so the playing index must lie inside
            // playingList even for settings and feedback.
            Song song = PlaybackManager.playingList.get(PlayerPrefs.getPlayingIndex(context));

            switch (item.getItemId()) {

                case R.id.action_setting: {
                    openSettings();
                    break;
                }
                case R.id.action_feedback: {
                    openFeedback();
                    break;
                }
                case R.id.action_song_set_ringtone: {
                    if (song != null) {
                        setAsRingtone(song);
                    }
                    break;
                }
                case R.id.action_song_add_to_playlist: {
                    // add selected song to a playlist
                    if (song != null)
                        showAddToPlaylist(song);
                    break;
                }
                case R.id.action_song_ringtone_maker: {
                    // make a ringtone
                    if (song != null)
                        PlaybackManager.openRingtoneMaker(context,
                                pendingRingtone, song);
                    break;
                }
                // The sleep timer dialog is reset before each showing.
                case R.id.action_sleep_time: {
                    PlayerActivity.this.sleepTimerDialog.reset();
                    PlayerActivity.this.sleepTimerDialog.show();
                    break;
                }
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    /**
     * Shows progressDialog on the UI thread, sets the ringtone on a background thread through
     * AppUtils.setRingtone, then dismisses the dialog and shows a success or failure toast on the
     * UI thread.
     */
    class SetRingtoneTask extends AsyncTask<Void, Void, Boolean> {

        String songPath = "";

        @Override
        protected Boolean doInBackground(Void... params) {
            return setRingtoneInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showRingtoneResult(result);
        }

        /**
         * Stores the file path used later by setRingtoneInBackground.
         */
        public SetRingtoneTask(String path) {
            this.songPath = path;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected Boolean setRingtoneInBackground(Void... params) {
            return AppUtils.setRingtone(
                    PlayerActivity.this.context,
                    songPath);
        }

        /**
         * Dismissing here in onPostExecute pairs with the show in onPreExecute, so the dialog
         * closes whichever toast is shown.
         */
        protected void showRingtoneResult(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                Toaster.getInstance(PlayerActivity.this.context)
                        .show(getString(R.string.success_set_ringtone));
            } else {
                Toaster.getInstance(PlayerActivity.this.context)
                        .show(getString(R.string.fail_set_ringtone));
            }
        }
    }

}
