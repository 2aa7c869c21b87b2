/*
 * Receives the new repeat mode as an int, as PlayerPrefs stores it.
 */
package com.prisaren.instrumentals.listener;

public interface RepeatModeListener {
    void onRepeatModeChanged(int mode);
}
