package com.yf.smart.weloopx.module.sport.event;

/**
 * Asks the locus page for a map snapshot (true), or tells it the share is over (false).
 */
public class LocusSnapshotMapEvent {

    private final boolean snapshot;

    public LocusSnapshotMapEvent(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public boolean isSnapshot() {
        return snapshot;
    }
}
