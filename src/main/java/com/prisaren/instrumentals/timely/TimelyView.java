/*
 * A text view showing one digit from 0 to 9. Its animators run ObjectAnimator on the "digit"
 * property, which calls setDigit on each frame to update the text.
 */
package com.prisaren.instrumentals.timely;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.security.InvalidParameterException;

/**
 * Shows one digit of the elapsed time; its animators step the digit to a new value.
 */
public class TimelyView extends AppCompatTextView {

    private int digit;

    public TimelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDigit(0);
    }

    public void setDigit(int digit) {
        this.digit = digit;
        setText(String.valueOf(digit));
    }

    public ObjectAnimator createAnimator(int to) {
        // Starts from the digit shown now, so animating from 3 to 7 can show 4, 5 and 6 on the
        // way.
        return createAnimator(digit, to);
    }

    public ObjectAnimator createAnimator(int from, int to) {
        if (from < 0 || from > 9 || to < 0 || to > 9) {
            throw new InvalidParameterException("A digit is from 0 to 9: " + from + ", " + to);
        }
        // The property name must match setDigit, which must stay public for the animator to find
        // it.
        return ObjectAnimator.ofInt(this, "digit", from, to);
    }
}
