/*
 * Lets the user add the songs given through setSong or setSongs to a playlist, either by tapping
 * an existing name or by typing a new one. Each show reloads the names from PlaylistStore and
 * clears the input. Either choice goes through addTo, which writes to the store, shows a toast and
 * closes the dialog. The songs must be set before the user picks.
 */
package com.prisaren.instrumentals.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.PlayerActivity;
import com.prisaren.instrumentals.database.PlaylistStore;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.Toaster;

import java.util.Collections;
import java.util.List;

/**
 * Adds a song, or a list of songs, to one of the user's playlists or to a new one.
 */
public class AddToPlaylistDialog extends Dialog {

    private final Context context;
    private final ArrayAdapter<String> playlists;
    private final EditText nameInput;
    /**
     * Set from outside before showing; addTo passes whatever is here to the store.
     */
    private List<Song> songs;

    public AddToPlaylistDialog(Context context, PlayerActivity activity) {
        // The dialog is built on the activity, while the store and toasts use the separate
        // context.
        super(activity);
        this.context = context;
        setTitle(R.string.add_to_playlist);
        setContentView(R.layout.dialog_add_to_playlist);
        playlists = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.playlist_list);
        list.setAdapter(playlists);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addTo(playlists.getItem(position));
            }
        });
        nameInput = findViewById(R.id.playlist_name);
        findViewById(R.id.playlist_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces alone count as empty; a typed name equal to an existing one
                // adds to that playlist.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    Toaster.getInstance(context).show(context.getString(R.string.empty_playlist_name));
                } else {
                    addTo(name);
                }
            }
        });
    }

    public void setSong(Song song) {
        // A one-element list that can't be changed; the store only reads it.
        songs = Collections.singletonList(song);
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void show() {
        // Refilled on every show, so playlists made since the last show, including by this dialog,
        // appear.
        playlists.clear();
        playlists.addAll(PlaylistStore.getInstance(context).getPlaylists());
        nameInput.setText("");
        super.show();
    }

    private void addTo(String playlist) {
        PlaylistStore.getInstance(context).addSongs(playlist, songs);
        Toaster.getInstance(context).show(context.getString(R.string.added_to_playlist, playlist));
        dismiss();
    }
}
