/*
 * Shows one of two looks, each a text and a background colour, and remembers which one is showing.
 * Callers switch between them with play and pause.
 */
package com.prisaren.instrumentals.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;

/**
 * The play/pause button: it reads "Pause" on the playing colour while playing, "Play" on the paused
 * colour otherwise.
 */
public class PlayPauseView extends AppCompatButton {

    private boolean playing;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts in the paused look, replacing any text set in the layout.
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        playing = true;
        setText(R.string.pause);
        setBackgroundResource(R.color.playing);
    }

    public void pause() {
        playing = false;
        setText(R.string.play);
        setBackgroundResource(R.color.paused);
    }
}
