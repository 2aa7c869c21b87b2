/*
 * Drives the sliding panel through clicks on its mini and full player and checks what it shows and
 * stores: the slide between collapsed and expanded, the now-playing list, the shuffle and repeat
 * toggles and the favourite heart. Each test starts on two one-minute songs. Every click and every
 * stretch of time goes through the base class, so the service has handled the app's intents before
 * anything is asserted.
 */
package com.prisaren.instrumentals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.database.FavouriteStore;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PanelTest extends PlayerTestBase {

    @Before
    public void startOnTwoSongs() throws Exception {
        addAudio("A", 60000);
        addAudio("B", 60000);
        start();
    }

    /**
     * Gives the resource id that the button's background was created from, or its image's when
     * background is false, so icons can be compared with R.drawable ids.
     */
    private int drawn(int id, boolean background) {
        ImageButton button = activity.findViewById(id);
        return shadowOf(background ? button.getBackground() : button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void miniPlayerExpandsCloseCollapsesAndTheListFoldsAway() {
        click(R.id.myMusicPlayer);
        // The slide runs only as frames are drawn, so a second of advance lets it reach its end.
        advance(1000);
        assertEquals(PanelState.EXPANDED, panel());
        View list = activity.findViewById(R.id.my_recycler_view);
        // The list button shows the now-playing list, and closing the panel must hide it again.
        click(R.id.music_player_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        click(R.id.music_player_close);
        advance(1000);
        assertEquals(PanelState.COLLAPSED, panel());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void pickingASongInTheNowPlayingListPlaysIt() {
        click(R.id.myMusicPlayer);
        click(R.id.music_player_list);
        advance(1000);
        click(R.id.music_player_list);
        advance(100);
        ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(1).performClick();
        // The row clicked above is row 1, the second song B, so the stored index becomes 1 and the
        // list folds away after the pick.
        advance(300);
        assertEquals(1, PlayerPrefs.getPlayingIndex(app));
        assertEquals("B", text(R.id.myTextViewSongTile));
        assertEquals(View.GONE, activity.findViewById(R.id.my_recycler_view).getVisibility());
    }

    @Test
    public void shuffleAndRepeatButtonsStoreAndSay() {
        click(R.id.myToggleShuffle);
        assertTrue(PlayerPrefs.isShuffle(app));
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_active, drawn(R.id.myToggleShuffle, true));
        click(R.id.myToggleShuffle);
        assertFalse(PlayerPrefs.isShuffle(app));
        assertEquals(R.drawable.ic_shuffle_grey, drawn(R.id.myToggleShuffle, true));
        // Repeat modes cycle 1, 2, 0. The first click gives 1 % 3 = 1, "Repeat all", and the third
        // gives 3 % 3 = 0, "Repeat off". Each time the button's own text matches the toast.
        String[] said = {"Repeat all", "Repeat one", "Repeat off"};
        for (int mode = 1; mode <= 3; mode++) {
            click(R.id.myRepeatButton);
            assertEquals(mode % 3, PlayerPrefs.getRepeatMode(app));
            assertEquals(said[mode - 1], ShadowToast.getTextOfLatestToast());
            assertEquals(said[mode - 1], text(R.id.myRepeatButton));
        }
    }

    @Test
    public void favouriteIsStoredShownAndHandedToTheServiceLater() {
        // The heart's click saves the favourite at once, but the song reaches the service only
        // about two seconds later.
        String path = PlaybackManager.playingList.get(0).getPath();
        click(R.id.myImageViewFavourite);
        assertTrue(FavouriteStore.getInstance(app).find(path).isFavourite());
        assertEquals(R.drawable.ic_heart_white_48dp, drawn(R.id.myImageViewFavourite, false));
        // 1900 ms is nineteen 100 ms steps, short of the delay. Two more steps bring it to 2100
        // ms, past it, and only then may an intent carry the song.
        advance(1900);
        assertTrue(serviceIntents.stream().noneMatch(i -> i.hasExtra("song")));
        advance(200);
        assertTrue(serviceIntents.stream().anyMatch(i -> i.hasExtra("song")));
        // A second click deletes the row outright rather than keeping it with the flag cleared.
        click(R.id.myImageViewFavourite);
        assertNull(FavouriteStore.getInstance(app).find(path));
        assertEquals(R.drawable.ic_heart_outline_white_48dp, drawn(R.id.myImageViewFavourite, false));
    }
}
