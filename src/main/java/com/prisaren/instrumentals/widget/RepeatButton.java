/*
 * Shows the repeat mode as a label and colour and steps to the next mode on each tap. The listener
 * hears only about taps, never about setMode calls.
 */
package com.prisaren.instrumentals.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.listener.RepeatModeListener;

/**
 * Repeat mode button: a tap moves off (0) to all (1) to one (2) and back to off.
 */
public class RepeatButton extends AppCompatButton implements View.OnClickListener {

    /**
     * Both arrays are indexed by mode, so setMode accepts only 0 to 2.
     */
    private static final int[] LABELS = {R.string.repeat_off, R.string.repeat_all, R.string.repeat_one};
    private static final int[] COLOURS = {R.color.paused, R.color.playing, R.color.repeat_one};
    private int mode;
    private RepeatModeListener listener;

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(0);
        setOnClickListener(this);
    }

    public void setMode(int mode) {
        this.mode = mode;
        setText(LABELS[mode]);
        setBackgroundResource(COLOURS[mode]);
    }

    public void setOnRepeatButtonClickListener(RepeatModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Wraps after the last mode: from 2, (2 + 1) % 3 gives 0, and the listener then gets the
        // new mode.
        setMode((mode + 1) % 3);
        if (listener != null) {
            listener.onRepeatModeChanged(mode);
        }
    }
}
