/*
 * Holds album, artist, track and a playing flag as a plain mutable bean; nothing here checks or
 * defaults the values, so unset strings stay null.
 */
package com.yf.lib.bluetooth.command.param;

/**
 * The playing track for the watch's music screen.
 */
public class MusicInfoParam {

    private String album;
    private String artist;
    private String track;
    /**
     * Starts false until setPlaying is called.
     */
    private boolean playing;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
