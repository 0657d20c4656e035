/*
 * Mutable state of one sound in the audio list. It holds the display fields, the raw resource name
 * and the UI flags (playing, expanded, favorite, repeat) that AudioAdapter reads when binding a
 * card. No setter validates its input, so any string field may be null.
 */
package com.bravilia.ranat_ifonat.model;

public class AudioTrack {

    /**
     * position decides the card's even or odd color and is never changed by reordering. number is
     * rewritten to index plus one by AudioAdapter.onItemMove after each drag.
     */
    private int position;
    private int number;
    private String title;
    private String author;
    private String album;
    /**
     * A path relative to the assets images folder. Null or empty makes the card show the default
     * cover.
     */
    private String imagePath;
    /**
     * playing and expanded choose the card's icons, color and settings panel, so the adapter must
     * be notified after either one changes.
     */
    private boolean playing;
    private boolean expanded;
    private boolean favorite;
    /**
     * The raw resource name of the sound, without extension.
     */
    private String fileName;
    private boolean repeat;

    public String getAuthor() {
        return author;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPosition() {
        return position;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
