/*
 * Reads the com.kugou.android.music.metachanged broadcast into a MusicInfo with no package. The
 * album slot takes the track extra, the track slot takes the display extra, and the artist comes
 * from the artist extra. Each missing or empty value becomes UNKNOWN.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;
import android.text.TextUtils;

import com.yf.lib.log.Logger;

public class KugouMusicExtractor extends MusicExtractor {

    @Override
    public boolean isSupported(Intent intent) {
        // equals is called on the action, so the intent must carry an action.
        return intent.getAction().equals("com.kugou.android.music.metachanged");
    }

    @Override
    public MusicInfo extract(Intent intent) {
        String action = intent.getAction();

        String command = getExtra(intent, "command");
        String artist = getExtra(intent, "artist");
        Logger.verbose("", "KugouExtractor " + action + " / " + command + ", artist = " + artist);
        String album = getExtra(intent, "track");
        String track = getExtra(intent, "display");
        artist = TextUtils.isEmpty(artist) ? UNKNOWN : artist;
        album = TextUtils.isEmpty(album) ? UNKNOWN : album;
        track = TextUtils.isEmpty(track) ? UNKNOWN : track;
        MusicInfo musicInfo = new MusicInfo(artist, album, track, null);
        return musicInfo;
    }
}
