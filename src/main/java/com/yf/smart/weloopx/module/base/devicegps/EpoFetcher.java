package com.yf.smart.weloopx.module.base.devicegps;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.net.result.EPOUpdateInfoResult;
import com.yf.smart.weloopx.util.LocationUtil;

/**
 * Decides which EPO the watch needs: the 6-hour units from now to the configured span ahead that
 * it lacks (all of them when its CRCs must be checked), as far as the server holds them.
 */
public class EpoFetcher {

    private static final String TAG = "GpsDebug.EpoFetcher";
    public static final long SIX_HOURS_IN_SECONDS = 6 * 3600L;

    /** How far ahead the watch is kept supplied, in 6-hour units. */
    public static class Config {
        public final int aheadInSixHours;

        public Config(int aheadInSixHours) {
            this.aheadInSixHours = aheadInSixHours;
        }
    }

    /** Asks the server which EPO files it holds from a GPS hour on (one file per 6-hour unit). */
    public interface UpdateInfoSource {
        EPOUpdateInfoResult query(int gpsHour);
    }

    private Config config = new Config(28);
    private boolean needCheckCrc;
    private EpoFragmentDataEntity sent;
    private long nextUpdateDelay;

    public void setConfig(Config config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void setUpdateParam(boolean needCheckCrc, EpoFragmentDataEntity sent) {
        this.needCheckCrc = needCheckCrc;
        this.sent = sent;
    }

    /**
     * The range to download, or null when the watch already has what the server holds. Without an
     * answer from the server the whole wanted range is returned (its download then fails).
     */
    public EpoFragmentDataEntity checkUpdate() {
        return checkUpdate(com.yf.smart.weloopx.core.model.AppSettings.getInstance()::queryEpoUpdateInfo);
    }

    EpoFragmentDataEntity checkUpdate(UpdateInfoSource source) {
        long gpsSeconds = LocationUtil.getGpsTimeSeconds();
        int nowUnit = (int) (gpsSeconds / SIX_HOURS_IN_SECONDS);
        nextUpdateDelay = ((nowUnit + 1) * SIX_HOURS_IN_SECONDS - gpsSeconds) * 1000L;
        int from = nowUnit;
        if (!needCheckCrc && sent != null && sent.isValid() && sent.getGpsTimeInSixHour() <= nowUnit) {
            from = Math.max(nowUnit, sent.getEndGpsTimeInSixHour());
        }
        int wantedEnd = nowUnit + config.aheadInSixHours;
        if (from >= wantedEnd) {
            Logger.info(TAG, "watch has EPO up to unit " + from);
            return null;
        }
        EPOUpdateInfoResult info = source.query(from * EpoFragmentDataEntity.FRAGMENT_IN_HOUR);
        if (info == null) {
            Logger.info(TAG, "server not reached; units " + from + ".." + wantedEnd + " still wanted");
            return new EpoFragmentDataEntity(from, wantedEnd - from);
        }
        int available = info.isValid() ? info.getEpoFileUrls().size() : 0;
        int count = Math.min(available, wantedEnd - from);
        Logger.info(TAG, "need units " + from + ".." + wantedEnd + ", server has " + available);
        return count > 0 ? new EpoFragmentDataEntity(from, count) : null;
    }

    /** Milliseconds until the current 6-hour unit ends, after checkUpdate. */
    public long getNextUpdateDelay() {
        return nextUpdateDelay;
    }
}
