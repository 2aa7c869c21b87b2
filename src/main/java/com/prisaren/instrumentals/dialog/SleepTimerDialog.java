/*
 * Offers one radio option per entry of a minutes resource array. On confirm it schedules a single
 * pause of playback after that many minutes on a Handler, replacing any earlier pending pause from
 * this dialog. The delay is held by this dialog object's handler, and reset clears the visible
 * pick before reuse.
 */
package com.prisaren.instrumentals.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.Toaster;

/**
 * The user picks a time and confirms; when it has passed, playback pauses.
 */
public class SleepTimerDialog extends Dialog implements View.OnClickListener {

    private final Handler handler = new Handler();
    /**
     * Runs once when the delay ends, pausing through PlaybackManager with the dialog's context.
     */
    private final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            PlaybackManager.pause(getContext());
        }
    };
    private final RadioGroup options;
    private final int[] minutes;

    public SleepTimerDialog(Activity activity) {
        super(activity);
        setTitle(R.string.sleep_timer);
        setContentView(R.layout.dialog_sleep_timer);
        options = findViewById(R.id.sleep_timer_options);
        // Option i gets id i + 1, so a checked id maps back to minutes[id - 1].
        minutes = activity.getResources().getIntArray(R.array.sleep_minutes);
        for (int i = 0; i < minutes.length; i++) {
            RadioButton option = new RadioButton(activity);
            // ids from 1, as -1 means none is checked
            option.setId(i + 1);
            option.setText(activity.getString(R.string.minutes, minutes[i]));
            options.addView(option);
        }
        findViewById(R.id.sleep_timer_ok).setOnClickListener(this);
    }

    /** Clears the previous pick. */
    public void reset() {
        options.clearCheck();
    }

    @Override
    public void onClick(View v) {
        int checked = options.getCheckedRadioButtonId();
        if (checked == -1) {
            Toaster.getInstance(getContext()).show(getContext().getString(R.string.pick_sleep_time));
            return;
        }
        // Removing first means a new pick replaces the old timer instead of adding a second pause.
        handler.removeCallbacks(pauseRunnable);
        // The long constant keeps the product in long arithmetic: an entry of 30 gives 30 * 60000
        // = 1800000 ms.
        handler.postDelayed(pauseRunnable, minutes[checked - 1] * 60000L);
        Toaster.getInstance(getContext())
                .show(getContext().getString(R.string.sleep_timer_set, minutes[checked - 1]));
        dismiss();
    }
}
