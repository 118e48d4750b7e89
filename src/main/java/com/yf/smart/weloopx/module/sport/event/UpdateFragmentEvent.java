package com.yf.smart.weloopx.module.sport.event;

import com.yf.smart.weloopx.module.sport.entity.SportRecord;

/**
 * Posted when the detail screen has its record, for its pages.
 */
public class UpdateFragmentEvent {

    private final SportRecord record;

    public UpdateFragmentEvent(SportRecord record) {
        this.record = record;
    }

    public SportRecord getRecord() {
        return record;
    }
}
