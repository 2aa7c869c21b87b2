/*
 * Checks how the activity's play statistics and history actions change the favourite and
 * play-count stores for two stored songs, A and B. A play is counted only once the song has a
 * favourite-store row. Discard and clear drop rows that have nothing else left.
 */
package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prisaren.instrumentals.database.FavouriteStore;
import com.prisaren.instrumentals.database.PlayCountStore;
import com.prisaren.instrumentals.model.Song;

import org.junit.Before;
import org.junit.Test;

public class SongStatsTest extends PlayerTestBase {

    private FavouriteStore favourites;
    private PlayCountStore plays;
    private Song a;
    private Song b;

    @Before
    public void startOnTwoSongs() throws Exception {
        a = addAudio("A", 60000);
        b = addAudio("B", 60000);
        start();
        favourites = FavouriteStore.getInstance(app);
        plays = PlayCountStore.getInstance(app);
    }

    @Test
    public void playTimeIsRecordedForStoredSongsAndKeepsOnlyFavourites() {
        // A has no row yet, so this play is not counted.
        activity.updateSongStat(5000, a);
        assertEquals(0, plays.getPlayCount(a.getId()));
        a.setFavourite(true);
        favourites.save(a);
        // B is saved without the favourite flag. After its play is counted its row is gone, while
        // A's stays.
        favourites.save(b);
        activity.updateSongStat(5000, a);
        activity.updateSongStat(5000, b);
        assertEquals(1, plays.getPlayCount(a.getId()));
        assertEquals(1, plays.getPlayCount(b.getId()));
        assertEquals(true, favourites.find(a.getPath()).isFavourite());
        assertNull(favourites.find(b.getPath()));
    }

    @Test
    public void discardAndClearHistoryDropOnlyEntriesWithNothingLeft() {
        a.setFavourite(true);
        b.setFavourite(true);
        favourites.save(a);
        favourites.save(b);
        // B has a recorded play and A none. Discarding then removes A's row but keeps B's with the
        // flag cleared.
        plays.addPlayedTime(1000, b.getId());
        activity.discardSong(a, 0);
        activity.discardSong(b, 1);
        assertNull(favourites.find(a.getPath()));
        assertFalse(favourites.find(b.getPath()).isFavourite());
        a.setFavourite(false);
        a.setPlayCount(3);
        favourites.save(a);
        // B's count is set on the object only, not saved. Clearing B keeps its row with a count of
        // 0, while A's non-favourite row goes.
        b.setPlayCount(4);
        activity.clearPlayHistory(a);
        activity.clearPlayHistory(b);
        assertNull(favourites.find(a.getPath()));
        assertEquals(0, favourites.find(b.getPath()).getPlayCount());
    }
}
