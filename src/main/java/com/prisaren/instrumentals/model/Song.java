/*
 * Holds one song's fields as used by the queue, the adapters and the SQLite stores; favourite and
 * play count are the only settable fields. Serializable lets a Song travel in an intent extra, and
 * MediaPlayService reads one back that way. Equality by path lets indexOf find the queued entry
 * for a song rebuilt elsewhere.
 */
package com.prisaren.instrumentals.model;

import java.io.Serializable;

/**
 * A song of the player: a local file (path is its file path) or a streamed one (path is its URL).
 */
public class Song implements Serializable {

    /**
     * The media store row id for local songs; not part of equality.
     */
    private long id;
    private String title;
    private String description;
    private String path;
    private String imagePath;
    /**
     * Decides how the service prepares the song: synchronously for local files, asynchronously
     * with buffering broadcasts otherwise.
     */
    private boolean local;
    /** 1 when the song may be downloaded. */
    private int downloadState;
    private boolean favourite;
    private int playCount;

    public Song(long id, String title, String description, String path, String imagePath,
                boolean local, int downloadState) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.path = path;
        this.imagePath = imagePath;
        this.local = local;
        this.downloadState = downloadState;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isLocal() {
        return local;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    /** Two songs are the same song when they have the same path. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Song && path != null && path.equals(((Song) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path only, matching equals, so songs with the same path get the same hash.
        return path == null ? 0 : path.hashCode();
    }
}
