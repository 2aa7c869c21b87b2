/*
 * Binds songs from a caller-owned list into RecyclerView rows. For the now-playing type, each bind
 * compares the row position with the playing index stored in PlayerPrefs to tint that row. A tap
 * there stores the new index and rebinds every row. Any tap is then reported to the
 * AdapterListener by position, and removeItem deletes from the same list the caller holds.
 */
package com.prisaren.instrumentals.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.listener.AdapterListener;
import com.prisaren.instrumentals.model.Song;
import com.prisaren.instrumentals.util.PlayerPrefs;

import java.util.List;

/**
 * A row per song of the list it is given. In the now-playing list the playing row is marked and a
 * tap makes that row the playing one.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder>
        implements SongListUpdater {

    /**
     * Only this type value enables the playing highlight and index storing; any other value gives
     * a plain list.
     */
    public static final int TYPE_NOW_PLAYING = 4;
    private final Context context;
    /**
     * Kept by reference, so removeItem changes the caller's list too.
     */
    private final List<Song> songs;
    private final int type;
    private final AdapterListener listener;

    public SongAdapter(Context context, List<Song> songs, int type, AdapterListener listener) {
        this.context = context;
        this.songs = songs;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.description.setText(song.getDescription());
        // Read from preferences on every bind, so the highlight follows the stored index even when
        // it was changed elsewhere, such as by the service moving to the next song.
        boolean playing = type == TYPE_NOW_PLAYING
                && position == PlayerPrefs.getPlayingIndex(context);
        // Resource 0 clears the background, needed because a recycled row may still carry the
        // highlight.
        holder.itemView.setBackgroundResource(playing ? R.color.playing_row : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at click time rather than from the bound position, since removals can
                // shift rows after binding.
                int index = holder.getAdapterPosition();
                if (type == TYPE_NOW_PLAYING) {
                    PlayerPrefs.setPlayingIndex(context, index);
                    // A full rebind clears the old highlighted row and marks the new one.
                    notifyDataSetChanged();
                }
                listener.onItemClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void removeItem(int position) {
        // The list shrinks before notifying, so getItemCount already matches when the removal is
        // animated.
        songs.remove(position);
        notifyItemRemoved(position);
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_song_title);
            description = view.findViewById(R.id.item_song_description);
        }
    }
}
