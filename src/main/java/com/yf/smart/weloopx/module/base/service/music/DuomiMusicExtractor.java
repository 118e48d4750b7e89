/*
 * Reads MEDIA_BUTTON broadcasts into a MusicInfo from the artist, track and display extras. Each
 * missing or empty value becomes UNKNOWN, and the package is left null.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.lib.log.Logger;

public class DuomiMusicExtractor extends MusicExtractor {

    @Override
    public boolean isSupported(Intent intent) {
        // equals is called on the action, so the intent must carry an action.
        return intent.getAction().equals("android.intent.action.MEDIA_BUTTON");
    }


    @Override
    public MusicInfo extract(Intent intent) {
        String action = intent.getAction();

        String command = getExtra(intent, "command");
        String artist = getExtra(intent, "artist");
        String track = getExtra(intent, "track");
        String album = getExtra(intent, "display");
        artist = TextUtils.isEmpty(artist) ? UNKNOWN : artist;
        track = TextUtils.isEmpty(track) ? UNKNOWN : track;
        album = TextUtils.isEmpty(album) ? UNKNOWN : album;
        MusicInfo musicInfo = new MusicInfo(artist, track, album, null);
        // The log reads the raw artist extra again, not the defaulted value, so it can show null.
        Logger.verbose("DuomiExtractor", "DuomiExtractor " + action + " / " + command + ", artist = " + intent.getStringExtra("artist"));
        return musicInfo;
    }

}
