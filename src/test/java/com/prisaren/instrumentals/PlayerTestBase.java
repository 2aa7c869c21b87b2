/*
 * Stands in for the device under Robolectric so the app runs end to end in a test. It clears the
 * app's static singletons, registers a media-store provider, and feeds every service intent the
 * app starts into one MediaPlayService created on first use. Time moves only through advance, in
 * 100 ms steps, each drawing the window and then running the service. UI slides, player callbacks
 * and service work therefore happen in the order a device would show them. Subclasses call
 * addAudio, then start, then click, playAt or advance.
 */
package com.prisaren.instrumentals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.database.FavouriteStore;
import com.prisaren.instrumentals.database.PlayCountStore;
import com.prisaren.instrumentals.database.PlaylistStore;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.service.MediaPlayService;
import com.prisaren.instrumentals.util.PlaybackManager;
import com.prisaren.instrumentals.util.PlayerPrefs;
import com.prisaren.instrumentals.util.Toaster;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Does the device's part for the tests and the launcher: media store rows and decoder entries for
 * audio files, the service started with the intents that the app sends, the main looper's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTestBase.ParcelledStartService.class)
public abstract class PlayerTestBase {

    /** The device parcels an intent that starts a service: later changes to the caller's object miss it. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ParcelledStartService extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // new Intent(service) copies the action, component, data and extras into a separate
            // object, and only that copy is queued.
            return super.startService(new Intent(service));
        }
    }

    /**
     * Holds the empty files that the two-argument addAudio names after each title.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected MainActivity activity;
    /**
     * Created on the first intent that runService delivers and kept for the rest of the test.
     */
    protected MediaPlayService service;
    protected ActivityController<MainActivity> controller;
    /**
     * Every intent handed to the service, in order, so tests can look for one carrying a given
     * extra.
     */
    protected List<Intent> serviceIntents = new ArrayList<>();
    /**
     * Counts up from 1 with each delivered intent, like the start ids a device gives.
     */
    private int startId;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's singletons and shared state outlive one test's application
        PlaybackManager.playingList.clear();
        for (Class<?> c : new Class<?>[]{FavouriteStore.class, PlayCountStore.class,
                PlaylistStore.class, Toaster.class, Picasso.class}) {
            // Picasso keeps its instance in a field named singleton, while the app's stores and
            // Toaster use one named instance. Nulling each leaves no instance from an earlier test
            // in place.
            Field instance = c.getDeclaredField(c == Picasso.class ? "singleton" : "instance");
            instance.setAccessible(true);
            // A database helper is closed first so its connection is not left open on the old
            // application. A null field fails the instanceof check and is skipped.
            if (instance.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance.get(null)).close();
            }
            instance.set(null, null);
        }
        // animations off, as the phone's developer settings allow: else each one runs to its end on
        // the main looper and moves the clock on
        ValueAnimator.setDurationScale(0);
        // Media store queries the app makes under this authority reach MediaStoreStandIn, which
        // addAudio fills.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Granted up front so the app's storage permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** An audio file of the given length, in the media store and known to the decoder. */
    protected Song addAudio(File file, String title, String artist, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The row id from the insert becomes the song's id, so songs built here carry the ids of
        // the rows the app reads.
        long id = ContentUris.parseId(app.getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        // The 0 is the preparation delay, so a local file prepares at once. The streamed-song test
        // gives its own delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new Song(id, title, artist, file.getAbsolutePath(), null, true, 0);
    }

    protected Song addAudio(String title, int durationMs) throws Exception {
        return addAudio(folder.newFile(title + ".mp3"), title, title + " artist", durationMs);
    }

    protected MainActivity start() {
        // setup runs create, start and resume and makes the activity visible, so views are laid
        // out before the first draw.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runService();
        advance(1000);
        return activity;
    }

    /** Hands each intent that the app started the service with to the service, and runs what is due. */
    protected void runService() {
        do {
            Intent intent;
            // Each intent is recorded before onStartCommand sees it.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.setupService(MediaPlayService.class);
                    // Registering the service as running lets a query of running services find it.
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, MediaPlayService.class);
                    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                            .setServices(Collections.singletonList(info));
                }
                serviceIntents.add(intent);
                service.onStartCommand(intent, 0, ++startId);
            }
            // Idling runs what the service posted. The outer loop repeats while that left another
            // start pending.
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
    }

    /**
     * Lets time pass with the service running, a frame drawn each 100 ms as on the device: drawing
     * runs the panel's slide.
     */
    protected void advance(long ms) {
        // Steps are whole 100 ms, so a length that is not a multiple rounds up: advance(250) runs
        // three steps, 300 ms, and advance(0) runs none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawWindow();
            runService();
        }
    }

    protected Bitmap drawWindow() {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so start must have run first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        runService();
    }

    /** Plays the song at the index, as the app does after its lists pick one. */
    protected void playAt(int index) {
        PlayerPrefs.setPlayingIndex(app, index);
        activity.startPlayback();
        runService();
    }

    /** The list of the "more" menu, opened from the full player. */
    protected ListView openMenu() {
        click(R.id.myImageButtonMore);
        // The popup is the latest one the application shadow saw, so it is read right after the
        // click.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    protected void pick(int itemId) {
        ListView menu = openMenu();
        // Every item with the id is clicked, and none if the id is absent. The item id is also
        // passed as the row id.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, itemId);
            }
        }
        runService();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected PanelState panel() {
        // Reads the state of the activity's sliding panel field.
        return activity.slidingPanel.getPanelState();
    }
}
