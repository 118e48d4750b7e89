/*
 * Holds one track's artist, album, title and player package, in the form sent to the device and
 * stored as a string.
 */
package com.yf.smart.weloopx.module.base.service.music;

import com.yf.lib.util.gson.IsGson;

public final class MusicInfo extends IsGson {
    public String mArtist;
    public String mAlbum;
    public String mTrack;

    /**
     * 播放器包名
     */
    public String mPkg;

    public MusicInfo(String artist, String album, String track, String pkgName) {
        super();
        mArtist = artist;
        mAlbum = album;
        mTrack = track;
        mPkg = pkgName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || !(o instanceof MusicInfo)) return false;
        // Equality compares toString output, so two infos are equal exactly when their string
        // forms match.
        return toString().equals(o.toString());
    }
}
