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
        assertEquals("Alpha", text(R.id.myTextViewSongTile));
        assertEquals("Alpha artist", text(R.id.myTextViewSongDes));
        assertTrue(PlayerPrefs.isPlaying(app));
    }
}
