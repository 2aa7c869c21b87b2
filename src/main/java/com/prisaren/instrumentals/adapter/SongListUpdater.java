/*
 * Lets a screen drop one song row by position, as SongAdapter does.
 */
package com.prisaren.instrumentals.adapter;

/**
 * A list of songs on screen that can drop a row, such as after its file is deleted.
 */
public interface SongListUpdater {
    void removeItem(int position);
}
