/*
 * Subclasses the round image view library class with just the two-argument constructor that layout
 * inflation calls.
 */
package com.prisaren.instrumentals.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round album art: the served de.hdodenhof CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
