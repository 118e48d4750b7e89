/*
 * Forwards the now-playing track from music players to the connected device. Player broadcasts,
 * with actions taken from PACKAGE_ACTIONS, reach musicChangedReceiver, which debounces them on a
 * Handler so only the last intent within 800 ms is read by the extractor chain. updateMusic then
 * stores the result, records whether audio is playing and calls sendMusicInfoToDevice, which sends
 * a MusicInfoParam over BLE. An in-app ACTION_SEND_MUSIC_INFO_TO_DEVICE broadcast resends the last
 * info, falling back to the stored copy. onCreate must run on a thread with a Looper before
 * broadcasts can be handled.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.yf.gattlib.broadcast.BroadcastManager;
import com.yf.lib.bluetooth.command.BleCallback;
import com.yf.lib.bluetooth.command.BleResponse;
import com.yf.lib.bluetooth.command.BtCommand;
import com.yf.lib.bluetooth.command.ResultCode;
import com.yf.lib.bluetooth.command.param.MusicInfoParam;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ble.BleDeviceManager;
import com.yf.smart.weloopx.core.model.storage.db.dao.kv.SimpleStorage;
import com.yf.smart.weloopx.device.setting.core.DeviceSettingManager;
import com.yf.smart.weloopx.device.setting.core.SettingItem;
import com.yf.smart.weloopx.module.base.service.ServiceStub;
import com.yf.smart.weloopx.util.AppLog;

import java.util.HashMap;

/**
 * 发送音乐到设备的时机：播放器BroadcastReceiver响应，同时以只发最后一个为原则
 */
public class MusicServiceStub implements ServiceStub {

    /**
     * Playing state sampled by updateMusic; it stays false until the first update, so a resend
     * loaded from storage after a start reports not playing.
     */
    private boolean musicActive = false;
    private AudioManager audioManager;
    private SimpleStorage storage;
    /**
     * Latest info sent or loaded; sendMusicInfoToDevice fills it from storage when it is still
     * null.
     */
    private MusicInfo lastMusicInfo;

    /**
     * Maps a player package to the broadcast actions it sends. Only the values are read, to build
     * the receiver's filter, so the keys just group the actions. A later put with the same key
     * replaces the earlier array.
     */
    private static final HashMap<String, String[]> PACKAGE_ACTIONS = new HashMap<>();

    static {
        PACKAGE_ACTIONS.put("com.android.music", new String[]{
                "com.android.music.metachanged",
                "com.android.music.playstatechanged", "com.android.music.playbackcomplete",
                "com.android.music.queuechanged"});
        PACKAGE_ACTIONS.put("com.lenovo.music", new String[]{"com.lenovo.music.metachanged",
                "com.lenovo.music.playstatechanged", "com.lenovo.music.playbackcomplete",
                "com.lenovo.music.queuechanged"});
        PACKAGE_ACTIONS.put("com.htc.music", new String[]{"com.htc.music.metachanged"});
        PACKAGE_ACTIONS.put("fm.last.android", new String[]{"fm.last.android.metachanged"});
        PACKAGE_ACTIONS.put("com.sec.android.app.music", new String[]{"com.sec.android.app.music.metachanged"});
        PACKAGE_ACTIONS.put("com.nullsoft.winamp", new String[]{"com.nullsoft.winamp.metachanged"});
        PACKAGE_ACTIONS.put("com.amazon.mp3", new String[]{"com.amazon.mp3.metachanged"});
        PACKAGE_ACTIONS.put("com.miui.player", new String[]{"com.miui.player.metachanged"});
        PACKAGE_ACTIONS.put("com.real", new String[]{"com.real.IMP.metachanged"});
        PACKAGE_ACTIONS.put("com.sonyericsson.music", new String[]{"com.sonyericsson.music.metachanged"});
        PACKAGE_ACTIONS.put("com.rdio.android", new String[]{"com.rdio.android.metachanged"});
        PACKAGE_ACTIONS.put("com.samsung.sec.android", new String[]{"com.samsung.sec.android.MusicPlayer.metachanged"});
        PACKAGE_ACTIONS.put("com.andrew.apollo", new String[]{"com.andrew.apollo.metachanged"});
        PACKAGE_ACTIONS.put("com.kugou.android", new String[]{"com.kugou.android.music.metachanged"});
        PACKAGE_ACTIONS.put("com.ting.mp3.android", new String[]{"com.ting.mp3.playinfo_changed",
                "com.ting.mp3.playing_state_changed"});
        PACKAGE_ACTIONS.put("com.ting.mp3.oemc.android", new String[]{"com.ting.mp3.playinfo_changed",
                "com.ting.mp3.playing_state_changed"});
        PACKAGE_ACTIONS.put("com.baidu.music.pad", new String[]{"com.ting.mp3.playinfo_changed",
                "com.ting.mp3.playing_state_changed"});
        PACKAGE_ACTIONS.put("com.tencent.qqmusic", new String[]{"com.android.music.metachanged",
                "com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone"});

        PACKAGE_ACTIONS.put("com.google.android.music", new String[]{"com.android.music.metachanged",});
        PACKAGE_ACTIONS.put("com.android.musicfx", new String[]{"com.android.music.metachanged",});
        PACKAGE_ACTIONS.put("com.vivo.dream.music", new String[]{"com.android.music.metachanged",}); // VIVO 播放器包名
        PACKAGE_ACTIONS.put("com.android.bbkmusic", new String[]{"com.android.music.metachanged",}); // VIVO 播放器包名
        PACKAGE_ACTIONS.put("com.duomi.android", new String[]{"com.android.music.metachanged",});
        PACKAGE_ACTIONS.put("fm.xiami.main", new String[]{"com.android.music.metachanged",});  // 虾米

        PACKAGE_ACTIONS.put("com.oppo.music", new String[]{
                "com.oppo.music.service.meta_changed", "com.oppo.music.service.playstate_changed",
                "com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.lge.music", new String[]{
                "com.lge.music.metachanged"});

        // 多米音乐
        PACKAGE_ACTIONS.put("com.duomi.android.sony", new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.duomi.android", new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.spotify.music", new String[]{"com.yf.gattlib.oppo.music.metachanged"});

        PACKAGE_ACTIONS.put("com.android.mediacenter", new String[]{"com.android.mediacenter.playstatechanged"});
    }

    /**
     * Reads each debounced intent with the first extractor in its list that accepts it.
     */
    private CompositeMusicExtractor extractorChain = new CompositeMusicExtractor();


    @Override
    public void onCreate(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        storage = new SimpleStorage(context);
        // new Handler() binds to the calling thread's Looper, so delayed sends run on that thread
        // and onCreate needs a Looper thread.
        handler = new Handler();
        IntentFilter iF = new IntentFilter();
        try {
            // Every action of every player goes into one filter, so a single receiver hears them
            // all; a failure here is only logged, and the filter is registered with whatever was
            // added.
            for (String[] actions :  PACKAGE_ACTIONS.values()) {
                for (String action : actions) {
                    iF.addAction(action);
                }
            }
        } catch (Exception e) {
            Logger.warn("MusicServiceStub", Log.getStackTraceString(e));
        }

        context.registerReceiver(musicChangedReceiver, iF);
        IntentFilter requestSendFilter = new IntentFilter("com.yf.smart.weloopx.ACTION_SEND_MUSIC_INFO_TO_DEVICE");
        // Resend requests come through the in-app BroadcastManager, not the Context, so they are
        // also unregistered through it.
        BroadcastManager.getInstance().registerReceiver(sendRequestReceiver, requestSendFilter);
    }

    /**
     * Set in onCreate and nulled in onDestroy; the receiver checks it so broadcasts arriving after
     * destroy schedule nothing.
     */
    private Handler handler;
    /**
     * Runnable queued for the latest broadcast, or null when nothing is pending; each broadcast
     * replaces it so at most one send waits.
     */
    private Runnable pendingSend;

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {

    }

    @Override
    public void onDestroy(Context context) {
        if (handler != null) {
            // Drops any queued send so no extraction or BLE command runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        pendingSend = null;
        handler = null;
        context.unregisterReceiver(musicChangedReceiver);
        BroadcastManager.getInstance().unregisterReceiver(sendRequestReceiver);
    }

    /**
     * False before onCreate sets audioManager; afterwards it reports whether any audio is playing
     * at the moment of the call.
     */
    public boolean isMusicActive() {
        if (audioManager == null) {
            return false;
        }
        return audioManager.isMusicActive();
    }

    /**
     * Resends the last known info on request, even if no player broadcast has arrived since start.
     */
    private BroadcastReceiver sendRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendMusicInfoToDevice();
        }
    };

    private BroadcastReceiver musicChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            AppLog.log("MusicServiceStub", "receive music changed:" + intent);

            // With no music setting for the device, the broadcast is dropped before anything is
            // scheduled.
            if (DeviceSettingManager.getInstance().getSetting(SettingItem.music) == null) {
                AppLog.log("MusicServiceStub", "unsport music control");
                return;
            }

            // Debounce: broadcasts at 0, 300 and 500 ms cancel each other, so one send runs at
            // 1300 ms using the intent from 500 ms.
            if (pendingSend != null && handler != null) {

                AppLog.log("MusicServiceStub", "stop previous sending");
                handler.removeCallbacks(pendingSend);
            }

            pendingSend = new Runnable() {
                @Override
                public void run() {
                    MusicInfo musicInfo = null;
                    try {
                        // Extraction runs when the runnable fires, not on receipt; an exception
                        // drops this update and clears pendingSend without touching the stored
                        // info.
                        musicInfo = extractorChain.extract(intent);
                    } catch (Exception e) {
                        AppLog.log("MusicServiceStub", "extract error: \n" + Log.getStackTraceString(e));
                        pendingSend = null;
                        return ;
                    }

                    updateMusic(musicInfo);
                    pendingSend = null;
                }
            };

            if (handler != null) {
                // 800 ms is the quiet gap a burst of player broadcasts must leave before the last
                // one is read and sent.
                handler.postDelayed(pendingSend, 800);
            }
        }
    };

    /**
     * A null info, meaning no extractor accepted the intent, changes nothing: no save, no
     * playing-state update and no send.
     */
    private void updateMusic(MusicInfo musicInfo) {
        AppLog.log("MusicServiceStub", "updateMusic = " + musicInfo);
        if (musicInfo == null) {
            return;
        }

        // Read at send time, 800 ms after the broadcast, so it reflects the player after the
        // change.
        boolean musicActiveNow = isMusicActive();
        AppLog.log("MusicServiceStub", "isMusicActive = " + musicActiveNow);

        // Saved before sending so a later resend, even after a restart, can load it in
        // sendMusicInfoToDevice.
        saveMusicInfo(musicInfo);

        musicActive = musicActiveNow;
        lastMusicInfo = musicInfo;

        //主动发送信息
        sendMusicInfoToDevice();
    }

    /**
     * Stores the toString form under the key MusicInfo, the same key sendMusicInfoToDevice reads
     * back with MusicInfo.fromJson; nothing is saved before onCreate sets storage.
     */
    private void saveMusicInfo(MusicInfo musicInfo) {
        if(storage != null){
            storage.putString("MusicInfo", musicInfo.toString());
        }
    }

    /**
     * Sends lastMusicInfo with the cached playing flag; the BLE result is only logged, so a failed
     * send is not retried.
     */
    private void sendMusicInfoToDevice() {
        if (lastMusicInfo == null) {
            // Before onCreate, storage is null and the null check below ends the call.
            if (storage != null) {
                String json = storage.getString("MusicInfo");
                if (TextUtils.isEmpty(json)) {
                    AppLog.log("MusicServiceStub", "cannot send music json null");
                    return;
                } else {
                    // Caches the parsed info so later resends skip storage.
                    lastMusicInfo = MusicInfo.fromJson(json, MusicInfo.class);
                }
            }
        }

        if (lastMusicInfo == null) {
            AppLog.log("MusicServiceStub", "cannot send music info null");
            return;
        }

        MusicInfoParam musicInfo = new MusicInfoParam();
        musicInfo.setAlbum(lastMusicInfo.mAlbum);
        musicInfo.setArtist(lastMusicInfo.mArtist);
        musicInfo.setTrack(lastMusicInfo.mTrack);
        // Uses musicActive from the last update, not a fresh AudioManager read, so a resend
        // repeats the state seen then.
        musicInfo.setPlaying(musicActive);
        BleDeviceManager.getInstance().sendCommand(BtCommand.sendMusicInfo, musicInfo, new BleCallback() {
            @Override
            public void onResult(ResultCode resultCode, BleResponse response) {
                AppLog.log("MusicServiceStub", "stopCode=" + resultCode);
            }
        });
    }
}
