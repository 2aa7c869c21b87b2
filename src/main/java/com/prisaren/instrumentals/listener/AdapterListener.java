/*
 * Receives the position of a tapped song row from SongAdapter.
 */
package com.prisaren.instrumentals.listener;

public interface AdapterListener {
    void onItemClick(int id);
}
