/*
 * Robolectric tests of the main screen's start-up. They build on PlayerTestBase helpers that add
 * audio rows, start the activity, read the panel state and view text, and run the service.
 */
package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.util.PlayerPrefs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

public class MainActivityTest extends PlayerTestBase {

    @Test
    public void startShowsTheFirstSongOfTheMediaStore() throws Exception {
        addAudio("Beta", 60000);
        addAudio("Alpha", 90000);
        start();
        assertEquals(PanelState.COLLAPSED, panel());
        // Beta was added first, yet Alpha is shown, so the first song shown does not follow the
        // order in which songs were added.
        assertEquals("Alpha", text(R.id.myTextViewSongTile));
        assertEquals("Alpha artist", text(R.id.myTextViewSongDes));
        assertTrue(PlayerPrefs.isPlaying(app));
    }

    @Test
    public void withoutMusicThePanelHidesUntilASongIsAdded() throws Exception {
        start();
        assertEquals(PanelState.HIDDEN, panel());
        // Adding a song while none exist, then advancing one second, brings the panel out
        // collapsed on that song.
        activity.addSong(addAudio("Gamma", 60000));
        advance(1000);
        assertEquals(PanelState.COLLAPSED, panel());
        assertEquals("Gamma", text(R.id.myTextViewSongTile));
    }

    @Test
    public void savedThemeShowsAndAPickedOneOnReturn() {
        start();
        assertEquals(0xff3949ab, activity.accentColor);
        // a theme picked in the settings shows when the user comes back
        PlayerPrefs.setThemeId(app, 1);
        // Runs the activity through stop and restart so it reads the stored theme id again. It
        // then lets the service work run and takes the current activity instance.
        controller.pause().stop().restart().start().resume();
        runService();
        activity = controller.get();
        assertEquals(0xff1e88e5, activity.accentColor);
    }
}
