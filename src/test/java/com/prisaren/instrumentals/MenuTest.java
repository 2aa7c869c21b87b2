package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.widget.ListView;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;

import org.junit.Test;

public class MenuTest extends PlayerTestBase {

    @Test
    public void localAndStreamedSongsGetTheirMenus() throws Exception {
        addAudio("Local", 60000);
        start();
        ListView menu = openMenu();
        assertEquals(6, menu.getCount());
        assertEquals(R.id.action_song_set_ringtone, ((MenuItem) menu.getItemAtPosition(1)).getItemId());
    }
}
