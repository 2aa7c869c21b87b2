/*
 * Told that a song list changed, with no detail of what changed.
 */
package com.prisaren.instrumentals.listener;

public interface SongListObserver {
    void onSongListChanged();
}
