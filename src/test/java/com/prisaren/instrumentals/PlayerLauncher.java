/*
 * Builds the app's media store from a folder's audio files and runs the player for three seconds.
 * It then prints the player's state and saves the window as a PNG, once collapsed and once after
 * the mini player is clicked and the panel has slid open. Files are sorted by name, which sets the
 * list's order, and their lengths come from lengthMs.
 */
package com.prisaren.instrumentals;

import android.graphics.Bitmap;
import android.view.View;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.util.PlayerPrefs;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app under Robolectric on the audio files of a folder, prints what the player shows
 * and writes target/player.png and target/player-expanded.png:
 * mvn test -Dtest=PlayerLauncher -Dsongs=FOLDER
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerLauncher extends PlayerTestBase {

    @Test
    public void run() throws Exception {
        // The folder comes from the songs system property, with a folder named songs in the
        // working directory as the default.
        File[] files = new File(System.getProperty("songs", "songs")).listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // Only names with an audio extension in any case, and at least one character before
            // the dot, are added. The title is the name without its extension.
            if (name.matches("(?i).+\\.(mp3|wav|ogg|m4a|flac|aac)")) {
                addAudio(file, name.substring(0, name.lastIndexOf('.')), "<unknown>", lengthMs(file));
            }
        }
        start();
        advance(3000);
        show("player.png");
        click(R.id.myMusicPlayer);
        advance(1000);
        show("player-expanded.png");
    }

    /** The decoder's part: a WAV file's length from its header, any other at 128 kbit/s. */
    private static int lengthMs(File file) throws Exception {
        // A file shorter than 32 bytes makes readFully throw.
        byte[] header = new byte[32];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(header);
        }
        // The byte rate sits little-endian at header offset 28. For 44.1 kHz 16-bit stereo it is
        // 176400, so a 1764000-byte file gives 10000 ms.
        int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16;
        boolean wav = new String(header, 0, 4, "US-ASCII").equals("RIFF") && byteRate > 0;
        // The multiplication by 1000 happens in long before the division, so large files neither
        // overflow nor lose precision.
        return (int) (file.length() * 1000 / (wav ? byteRate : 16000));
    }

    private void show(String png) throws Exception {
        // The hour digit and its colon appear only when that view is visible, giving h:mm:ss or
        // mm:ss.
        System.out.println("panel: " + panel() + ", title: " + text(R.id.myTextViewSongTile)
                + ", description: " + text(R.id.myTextViewSongDes)
                + ", playing: " + PlayerPrefs.isPlaying(app) + ", time: "
                + (activity.findViewById(R.id.timelyView11).getVisibility() == View.VISIBLE
                ? text(R.id.timelyView11) + ":" : "") + text(R.id.timelyView12)
                + text(R.id.timelyView13) + ":" + text(R.id.timelyView14) + text(R.id.timelyView15));
        // The target directory must already exist for the file to open.
        try (FileOutputStream out = new FileOutputStream("target/" + png)) {
            drawWindow().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/" + png);
    }
}
