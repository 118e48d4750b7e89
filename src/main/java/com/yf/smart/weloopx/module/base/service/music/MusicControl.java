/*
 * Turns a music action from the watch into something the phone does. A request for the track is
 * broadcast as ACTION_SEND_MUSIC_INFO. Play/pause, next and previous are sent as media key presses
 * to the system's audio manager, so whichever player holds the media keys reacts. Any other action
 * is only logged.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.bluetooth.model.value.MusicAction;
import com.yf.lib.log.Logger;

/**
 * The watch's music controls: a request for the track is answered by MusicServiceStub, the others
 * go to the player as media keys.
 */
public final class MusicControl {

    public static final String ACTION_SEND_MUSIC_INFO = "com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE";
    private static final String TAG = "MusicControl";

    private MusicControl() {
    }

    public static void onMusicAction(Context context, MusicAction action) {
        Logger.debug(TAG, "watch music action " + action);
        switch (action) {
            case requestInfo:
                // No extras are added; the action string alone is the request.
                BroadcastManager.getInstance().sendBroadcast(new Intent(ACTION_SEND_MUSIC_INFO));
                break;
            case playOrPause:
                pressKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case next:
                pressKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case previous:
                pressKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            default:
                break;
        }
    }

    /**
     * A key press is a down event followed by an up event for the same key code, because a down
     * alone is not a complete press.
     */
    private static void pressKey(Context context, int keyCode) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
