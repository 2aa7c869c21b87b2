/*
 * Inflates the mini player layout into itself and switches between two modes: control mode shows
 * the play toggle, info mode shows the list toggle and close button. Taps on its buttons reach
 * callers as plain booleans, while the setters change the buttons without calling back, so screens
 * can mirror state without loops. refresh pulls the song and the playing flag from PlayerPrefs and
 * PlaybackManager.playingList, but only while the player is active.
 */
package com.prisaren.instrumentals.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.listener.BooleanCallback;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;

/**
 * The mini player at the top of the panel: the playing song, a play toggle while the panel is
 * collapsed, a now-playing list toggle and a close button while it is expanded.
 */
public class MusicPlayer extends LinearLayout {

    /**
     * MODE_CONTROL shows only the play toggle; MODE_INFOR shows the list toggle and the close
     * button instead.
     */
    public enum PlayerMode {
        MODE_CONTROL, MODE_INFOR
    }

    private final TextView titleText;
    private final TextView descriptionText;
    private final PlayPauseView playToggle;
    private final ToggleButton listToggle;
    private final View closeButton;
    private boolean active;

    public MusicPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the layout's views as children of this one, so it must run before the lookups
        // below.
        inflate(context, R.layout.music_player, this);
        titleText = findViewById(R.id.music_player_title);
        descriptionText = findViewById(R.id.music_player_description);
        playToggle = findViewById(R.id.music_player_play);
        listToggle = findViewById(R.id.music_player_list);
        closeButton = findViewById(R.id.music_player_close);
        setState(PlayerMode.MODE_CONTROL);
    }

    public void setSong(Song song) {
        titleText.setText(song.getTitle());
        descriptionText.setText(song.getDescription());
    }

    /** Sets the play toggle without telling its listener. */
    public void setPlay(boolean playing) {
        if (playing) {
            playToggle.play();
        } else {
            playToggle.pause();
        }
    }

    /** A tap on the play toggle flips it and hands the new state to the callback. */
    public void setOnPlayChangedListener(final BooleanCallback callback) {
        playToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play toggle is a plain button that does not flip itself, so it is flipped
                // here first. The callback then gets the new state, meaning a tap while playing
                // hands over false.
                setPlay(!playToggle.isPlaying());
                callback.onChanged(playToggle.isPlaying());
            }
        });
    }

    /** A tap on the now-playing list toggle hands its new state to the callback. */
    public void setOnNowPlayingChangedListener(final BooleanCallback callback) {
        listToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already switched its checked state when the click listener
                // runs, so this is the state after the tap.
                callback.onChanged(listToggle.isChecked());
            }
        });
    }

    /** Sets the now-playing list toggle without telling its callback. */
    public void setNowPlaying(boolean shown) {
        // setChecked performs no click, so the click listener set above is not called.
        listToggle.setChecked(shown);
    }

    public void setOnClickListenerClose(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /** A tap on the bar itself, outside its buttons. */
    public void setPanelOnclickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setState(PlayerMode mode) {
        boolean control = mode == PlayerMode.MODE_CONTROL;
        playToggle.setVisibility(control ? VISIBLE : GONE);
        listToggle.setVisibility(control ? GONE : VISIBLE);
        closeButton.setVisibility(control ? GONE : VISIBLE);
    }

    /** Shows the playing song and state from PlaybackManager, unless the player is inactive. */
    public void refresh() {
        if (!active) {
            return;
        }
        int index = PlayerPrefs.getPlayingIndex(getContext());
        // An index of -1 (the stored default) or one past the end of the list leaves the previous
        // title and description on screen.
        if (index >= 0 && index < PlaybackManager.playingList.size()) {
            setSong(PlaybackManager.playingList.get(index));
        }
        setPlay(PlayerPrefs.isPlaying(getContext()));
    }

    /** An inactive player skips refreshes; activating it refreshes it. */
    public void setActive(boolean active) {
        // Set before refresh, so turning the player on redraws it at once, while turning it off
        // makes that refresh return early.
        this.active = active;
        refresh();
    }
}
