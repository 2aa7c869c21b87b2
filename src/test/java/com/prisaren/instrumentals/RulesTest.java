/*
 * Checks rules that need no playback: time formatting, the random pick of another song, one row
 * per path in the favourite store, play counting, the seek bar's angle-to-progress mapping and
 * TimelyView's digit range. Each runs on the base's fresh application without start().
 */
package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prisaren.instrumentals.database.FavouriteStore;
import com.prisaren.instrumentals.database.PlayCountStore;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.timely.TimelyView;
import com.prisaren.instrumentals.util.AppUtils;
import com.prisaren.instrumentals.widget.CircularSeekBar;

import org.junit.Test;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

public class RulesTest extends PlayerTestBase {

    @Test
    public void durationShowsHoursFromOneHourOn() {
        // The argument is seconds: 3599 stays minutes and seconds, while 3725 is 1 h 2 min 5 s,
        // padded to two digits each.
        assertEquals("59:59", AppUtils.formatDuration(3599));
        assertEquals("01:00:00", AppUtils.formatDuration(3600));
        assertEquals("01:02:05", AppUtils.formatDuration(3725));
    }

    @Test
    public void randomIndexIsAnotherSongWhenThereAreSeveral() {
        // With one song the only choice is the current index, 0.
        assertEquals(0, AppUtils.randomIndex(0, 1));
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            // From index 2 of 4, the current song is never picked. Missing any of the other three
            // in 100 draws is very unlikely.
            picked.add(AppUtils.randomIndex(2, 4));
        }
        assertEquals(Set.of(0, 1, 3), picked);
    }

    @Test
    public void storesKeepOneRowPerPathAndCountPlays() {
        FavouriteStore favourites = FavouriteStore.getInstance(app);
        favourites.save(new Song(1, "Old", "", "/a.mp3", null, true, 0));
        Song renamed = new Song(1, "New", "", "/a.mp3", null, true, 0);
        renamed.setFavourite(true);
        renamed.setPlayCount(2);
        // Saving again under the same path replaces the row's title, favourite flag and play count
        // rather than adding a row.
        favourites.save(renamed);
        Song found = favourites.find("/a.mp3");
        assertEquals("New", found.getTitle());
        assertTrue(found.isFavourite());
        assertEquals(2, found.getPlayCount());
        favourites.remove("/a.mp3");
        assertNull(favourites.find("/a.mp3"));
        PlayCountStore plays = PlayCountStore.getInstance(app);
        // Two calls for id 7 give a count of 2, and an id never played reads 0.
        plays.addPlayedTime(1000, 7);
        plays.addPlayedTime(1000, 7);
        assertEquals(2, plays.getPlayCount(7));
        assertEquals(0, plays.getPlayCount(8));
    }

    @Test
    public void seekBarProgressIsTheClockwiseAngleFromTheTop() {
        CircularSeekBar bar = new CircularSeekBar(app, null);
        // Laid out 100 by 100 with max 360, progress reads as degrees: top centre 0, right 90,
        // bottom 180, left 270.
        bar.layout(0, 0, 100, 100);
        bar.setMax(360);
        assertEquals(0, bar.progressAt(50, 0));
        assertEquals(90, bar.progressAt(100, 50));
        assertEquals(180, bar.progressAt(50, 100));
        assertEquals(270, bar.progressAt(0, 50));
    }

    @Test
    public void timelyViewRefusesADigitOutsideZeroToNine() {
        TimelyView digit = new TimelyView(app, null);
        // Digits outside 0 to 9 are refused by both the one-argument and the two-argument form.
        assertThrows(InvalidParameterException.class, () -> digit.createAnimator(10));
        assertThrows(InvalidParameterException.class, () -> digit.createAnimator(-1, 3));
        assertNotEquals(null, digit.createAnimator(3, 9));
    }
}
