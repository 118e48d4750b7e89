/*
 * Picks how to read a player broadcast. extract asks each extractor in list order whether it
 * accepts the intent and returns the first accepting one's result, or null if none accepts.
 */
package com.yf.smart.weloopx.module.base.service.music;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合音乐提取器，通知的内容可能在不同的字段上面
 */
public class CompositeMusicExtractor extends MusicExtractor {

    /**
     * Order matters: DefaultMusicExtractor accepts every intent, so it answers any intent that the
     * two action-specific extractors before it reject.
     */
    private List<MusicExtractor> extractors = new ArrayList<>();

    public CompositeMusicExtractor() {
        extractors.add(new KugouMusicExtractor());
        extractors.add(new KuwoMusicExtractor());
        extractors.add(new DefaultMusicExtractor());
        extractors.add(new DuomiMusicExtractor());
    }


    @Override
    public MusicInfo extract(Intent intent) {
        for (MusicExtractor extractor : extractors) {
            if (extractor.isSupported(intent)) {
                return extractor.extract(intent);
            }
        }
        return null;
    }

    @Override
    public boolean isSupported(Intent intent) {
        // Claims every intent; a null from extract is how a caller learns that no inner extractor
        // matched.
        return true;
    }
}
