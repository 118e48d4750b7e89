/*
 * Fallback reader that accepts any intent. It builds a MusicInfo from the artist, album and track
 * extras, replacing each missing or empty one with UNKNOWN.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.smart.weloopx.util.AppLog;

public class DefaultMusicExtractor extends MusicExtractor {

    @Override
    public MusicInfo extract(Intent intent) {
        AppLog.log("DefaultExtactor","intent:"+intent);
        String artist = getExtra(intent, "artist");
        String album = getExtra(intent, "album");
        String track = getExtra(intent, "track");
        // The package extra is passed on as read, with no UNKNOWN default, so it may be null.
        String originalPackage = getExtra(intent, "origninal package");
        artist = TextUtils.isEmpty(artist) ? UNKNOWN : artist;
        album = TextUtils.isEmpty(album) ? UNKNOWN : album;
        track = TextUtils.isEmpty(track) ? UNKNOWN : track;
        return new MusicInfo(artist, album, track, originalPackage);
    }

    @Override
    public boolean isSupported(Intent intent) {
        return true;
    }
}
