/*
 * Decodes a little-endian stream of device sport records into a SportDataCollection.
 * parseSportData reads one head byte per record and dispatches on its low nibble to the GPS,
 * delta-GPS, frequency, extended-frequency or status parser; any other type is skipped as an
 * 8-byte record. The collection holds state across records: the current activity, opened by a
 * start status and closed by an end status, and one current entity per cadence type, to which
 * later frequency data records append their rates. Delta GPS points are resolved against the
 * previously decoded point, and every device timestamp is an offset added to UNIX_BASE.
 */
package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;
import com.yf.lib.util.UuidUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SportDataParser2 {
    private static final String TAG = "DeviceSyncTask SportDataParserForDevice";
    // 设备时间戳的起点：2014-01-01 00:00:00 UTC
    private static final long UNIX_BASE = 1388534400L;
    /**
     * An end status whose save flag equals this value keeps the activity; any other value discards
     * it.
     */
    private static final int SAVE_FLAG_USE = 1;

    /**
     * 将byte数组解析为活动数据显示对象
     *
     * @param data   原始字节数组
     * @param offset 数据在字节数组中的起始位置
     * @param length 数据长度
     * @return 一次连续传输的数据
     */
    public static SportDataCollection parseSportData(byte[] data, int offset, int length) {
        SportDataCollection sportDataCollection = new SportDataCollection();
        // The wrapper's position starts at offset and its limit at offset + length, so remaining()
        // counts only the given range.
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // gpsItemEntity holds the most recently decoded point, and lastGps is the reference the
        // next delta record is measured from.
        GpsItemEntity lastGps = null;
        GpsItemEntity gpsItemEntity = null;
        // A record is started while at least 8 bytes (the shortest record) remain. A record cut
        // short by the end of the range makes a get() throw BufferUnderflowException.
        while (buffer.remaining() >= 8) {
            byte head = buffer.get();
            // The high nibble of the head is type-specific: speed bits for GPS records, and
            // cadence type plus a new-segment flag for frequency records.
            int type = head & 0x0F;
            if (type == SportDataHead.GPS) {
                gpsItemEntity = parseGpsPoint(head, buffer);
                sportDataCollection.getGpsItemEntities().add(gpsItemEntity);
            } else if (type == SportDataHead.DELTA_GPS) {
                // Returns null when no earlier point exists; the 7 bytes are still consumed so the
                // stream stays aligned.
                gpsItemEntity = parseGpsDelta(lastGps, head, buffer);
                if (gpsItemEntity != null)
                    sportDataCollection.getGpsItemEntities().add(gpsItemEntity);
            } else if (type == SportDataHead.SPORT_FREQUENCY) {
                parseFrequency(sportDataCollection, head, buffer);
            } else if (type == SportDataHead.SPORT_FREQUENCY_EX) {
                parseExtendedFrequency(sportDataCollection, head, buffer);
            } else if (type == SportDataHead.DELTA_SPORT_STATUS) {
                // A status record reads a second head byte and a 30-byte body, so it spans 32
                // bytes including this head.
                parseSportStatus(sportDataCollection, buffer);
            } else {
                // Reserved types are assumed to be 8 bytes long, so the 7 bytes after the head are
                // discarded.
                byte[] body = new byte[7];
                buffer.get(body);
            }
            // gpsItemEntity only changes on GPS and delta records, so lastGps stays the latest
            // decoded point across frequency and status records. Deltas therefore chain: each one
            // is relative to the previous point, which may itself be a delta.
            lastGps = gpsItemEntity;
        }
        ((Buffer) buffer).clear();
        return sportDataCollection;
    }

    //处理运动实时数据，活动更新数据
    private static void parseSportStatus(SportDataCollection sportDataCollection, ByteBuffer buffer) {
        // Status sub-head: the low nibble is the sport sub mode and the high nibble is the status
        // code.
        byte head = buffer.get();
        int subMode = head & 0x0F;
        int sportStatus = (head & 0xFF) >>> 4;

        // The full 30-byte body is consumed whatever the status, so the outer loop stays aligned;
        // fields are then read from buffer2 in order.
        byte[] body = new byte[30];
        buffer.get(body);
        ByteBuffer buffer2 = ByteBuffer.wrap(body);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        if (sportStatus == Sport_Status.START) {
            ActivityEntity activityEntity = new ActivityEntity();
            // Start body layout: a 4-byte timestamp offset, 1 metric byte, 1 timezone byte in
            // 15-minute units, and a 4-byte lap distance in cm. The end timezone starts out equal
            // to the start timezone.
            activityEntity.setStartTimestampInSecond(buffer2.getInt() + UNIX_BASE);
            activityEntity.setMetricInch(buffer2.get() & 0xFF);
            activityEntity.setStartTimezoneIn15Minutes((byte) (buffer2.get() & 0xFF));
            activityEntity.setEndTimezoneIn15Minutes(activityEntity.getStartTimezoneIn15Minutes());
            activityEntity.setLapDistanceInCm(buffer2.getInt());
            activityEntity.setSubMode(subMode);
            activityEntity.setUuid(UuidUtil.createUuid());
            Logger.f(TAG, "New activityEntity uuid=" + activityEntity.getUuid() + " startTimestamp=" + activityEntity.getStartTimestampInSecond());
            SportDataEntity sportDataEntity = sportDataCollection.getCurSportDataEntity();
            // A start whose timestamp matches the current activity is treated as a repeat and
            // ignored. The existing entity and its statuses are kept, and the UUID logged above is
            // dropped.
            if (sportDataEntity != null && sportDataEntity.getActivityEntity().getStartTimestampInSecond()
                    == activityEntity.getStartTimestampInSecond()) {
                return;
            }
            // A new start replaces the current entity. The previous entity survives only if an
            // earlier saved end added it to the finished list.
            sportDataEntity = new SportDataEntity().init(activityEntity);
            sportDataCollection.setCurSportDataEntity(sportDataEntity);

            // The start itself is recorded as the first status, using the start timestamp.
            SportStatusEntity sportStatusEntity = new SportStatusEntity();
            sportStatusEntity.setTimestampInSecond(activityEntity.getStartTimestampInSecond());
            sportStatusEntity.setSportStatus(sportStatus);
            sportDataEntity.getSportStatusEntities().add(sportStatusEntity);
        } else {
            SportDataEntity sportDataEntity = sportDataCollection.getCurSportDataEntity();
            // Non-start statuses attach to the current activity; without one they are dropped.
            if (sportDataEntity == null) {
                Logger.e(TAG, "No start status of sport. Drop status " + sportStatus + " !");
                return;
            }
            ActivityEntity activityEntity = sportDataEntity.getActivityEntity();
            if (sportStatus == Sport_Status.SPORT_END) {
                SportStatusEntity sportStatusEntity = new SportStatusEntity();
                // End body layout: a 4-byte timestamp offset followed by 1 save-flag byte.
                sportStatusEntity.setTimestampInSecond(buffer2.getInt() + UNIX_BASE);
                sportStatusEntity.setSportStatus(sportStatus);
                int saveFlag = buffer2.get() & 0xFF;
                Logger.f(TAG, "saveFlag=" + saveFlag);
                // A saved activity gets its end time and is added to the finished list. The
                // current entity stays set, so a repeated start with the same timestamp is still
                // ignored. Any other flag clears the current entity, so later statuses are dropped
                // until the next start.
                if (saveFlag == SAVE_FLAG_USE) {
                    activityEntity.setEndTimestampInSecond(sportStatusEntity.getTimestampInSecond());
                    sportDataEntity.getSportStatusEntities().add(sportStatusEntity);
                    sportDataCollection.getSportDataEntities().add(sportDataEntity);
                } else {
                    sportDataCollection.setCurSportDataEntity(null);
                }
                Logger.f(TAG, "End activityEntity uuid=" + activityEntity.getUuid() + " endTimestamp=" + activityEntity.getEndTimestampInSecond());
            } else if (sportStatus == Sport_Status.SPORT_CONTINUE || sportStatus == Sport_Status.PAUSE) {
                // Pause and continue bodies carry only a 4-byte timestamp offset; the rest of the
                // 30 bytes is unused.
                SportStatusEntity sportStatusEntity = new SportStatusEntity();
                sportStatusEntity.setTimestampInSecond(buffer2.getInt() + UNIX_BASE);
                sportStatusEntity.setSportStatus(sportStatus);
                sportDataEntity.getSportStatusEntities().add(sportStatusEntity);
            } else if (sportStatus == Sport_Status.REALTIME) {
                handleSportDataUpdate(subMode, sportDataEntity, buffer2);
            } else if (sportStatus == Sport_Status.UPDATE_ACTIVITY) {
                handleActivityUpdate(subMode, activityEntity, buffer2);
            }
        }
    }

    /**
     * Maps a cadence type to the collection's current segment of that type. It returns null for
     * types 5–7, which fit in the 3-bit field but have no segment, or when no segment of that type
     * has been started; callers then drop the data.
     */
    private static FrequencyEntity getCurFrequency(SportDataCollection sportDataCollection, int cadenceType) {
        if (cadenceType == Cadence_Type.HEART_RATE)
            return sportDataCollection.getCurDynamicHeartRate();
        else if (cadenceType == Cadence_Type.STEP_FREQ)
            return sportDataCollection.getCurStepFrequency();
        else if (cadenceType == Cadence_Type.STROKE_FREQ)
            return sportDataCollection.getCurStrokeFrequency();
        else if (cadenceType == Cadence_Type.BICYCLE_FREQ)
            return sportDataCollection.getCurBicycleFrequency();
        else if (cadenceType == Cadence_Type.TRUST_LEVEL)
            return sportDataCollection.getCurTrustLevel();
        return null;
    }

    /**
     * Appends a new segment to the list for its cadence type and makes it current. The contains
     * check uses equals, so an entity equal to one already listed is neither added nor made
     * current, and later data keeps going to the previous segment. Types outside 0–4 are ignored.
     */
    private static void addFrequencyEntity(SportDataCollection sportDataCollection, FrequencyEntity entity) {
        if (entity == null) return;
        if (entity.getCadenceType() == Cadence_Type.HEART_RATE &&
                !sportDataCollection.getDynamicHeartRateEntities().contains(entity)) {
            sportDataCollection.getDynamicHeartRateEntities().add(entity);
            sportDataCollection.setCurDynamicHeartRate(entity);
            return;
        }
        if (entity.getCadenceType() == Cadence_Type.STEP_FREQ &&
                !sportDataCollection.getStepFrequencyEntities().contains(entity)) {
            sportDataCollection.getStepFrequencyEntities().add(entity);
            sportDataCollection.setCurStepFrequency(entity);
            return;
        }
        if (entity.getCadenceType() == Cadence_Type.STROKE_FREQ &&
                !sportDataCollection.getStrokeFrequencyEntities().contains(entity)) {
            sportDataCollection.getStrokeFrequencyEntities().add(entity);
            sportDataCollection.setCurStrokeFrequency(entity);
            return;
        }
        if (entity.getCadenceType() == Cadence_Type.BICYCLE_FREQ &&
                !sportDataCollection.getBicycleFrequencyEntities().contains(entity)) {
            sportDataCollection.getBicycleFrequencyEntities().add(entity);
            sportDataCollection.setCurBicycleFrequency(entity);
            return;
        }
        if (entity.getCadenceType() == Cadence_Type.TRUST_LEVEL &&
                !sportDataCollection.getTrustLevelEntities().contains(entity)) {
            sportDataCollection.getTrustLevelEntities().add(entity);
            sportDataCollection.setCurTrustLevel(entity);
        }
    }

    /*
        频率扩展头（1个字节）:  bit7 为0表示新的频率段，bit4-bit6 为频率类型，bit0-bit3 为记录类型
        数据长度：            8bit
        新的频率段：          时间戳 32bit + 间隔秒数 8bit + 保留 9byte
        否则：                频率数据 14byte
     */
    private static void parseExtendedFrequency(SportDataCollection sportDataCollection, byte head, ByteBuffer buffer) {
        // Clearing bit 7 and shifting leaves bits 4–6, for example head 0xC3 gives cadence type 4.
        int cadenceType = (head & 0x7F) >>> 4;  //code=bit4-bit6
        // The length byte is read in both branches, so an extended record is always 16 bytes:
        // head, length, then 14 bytes. Only in data records does it count the valid samples.
        int length = buffer.get() & 0xFF;
        // Bit 7 clear marks a new segment carrying a timestamp and interval; bit 7 set marks a
        // data record.
        boolean isDeltaDate = (((head & 0xFF) >>> 7) == 0);
        if (isDeltaDate) {
            FrequencyEntity extendedFrequencyEntity = new FrequencyEntity();
            extendedFrequencyEntity.setCadenceType(cadenceType);
            extendedFrequencyEntity.setItemSize(1);
            // The offset is read as a signed int before being added to UNIX_BASE.
            extendedFrequencyEntity.setTimestampInSecond(buffer.getInt() + UNIX_BASE);
            extendedFrequencyEntity.setIntervalInSecond(buffer.get() & 0xFF);
            buffer.get(new byte[9]);
            addFrequencyEntity(sportDataCollection, extendedFrequencyEntity);
        } else {
            byte[] body = new byte[14];
            buffer.get(body);
            if (cadenceType == Cadence_Type.TRUST_LEVEL) {
                //长度换算为字节数，每字节4个值，向上取整
                length = (length + 3) / 4;
            }
            // The sample count is capped at the 14-byte body. For example, a heart-rate length of
            // 20 copies 14 bytes, and a trust-level length of 10 becomes (10 + 3) / 4 = 3 bytes.
            length = Math.min(length, body.length);
            // With no current segment of this type, the body has been consumed and is discarded.
            FrequencyEntity extendedFrequencyEntity = getCurFrequency(sportDataCollection, cadenceType);
            if (null != extendedFrequencyEntity) {
                byte[] rate = extendedFrequencyEntity.getRates();
                if (null != rate) {
                    // Rates grow by concatenation, so each data record copies all earlier samples
                    // into a new array.
                    byte[] newRate = new byte[rate.length + length];
                    System.arraycopy(rate, 0, newRate, 0, rate.length);
                    System.arraycopy(body, 0, newRate, rate.length, length);
                    extendedFrequencyEntity.setRates(newRate);
                } else {
                    byte[] newRate = new byte[length];
                    System.arraycopy(body, 0, newRate, 0, length);
                    extendedFrequencyEntity.setRates(newRate);
                }
            }
        }
    }

    /*
        频率头（1个字节）:  bit7 为0表示新的频率段，bit4-bit6 为频率类型，bit0-bit3 为记录类型
        新的频率段：        时间戳 32bit + 间隔秒数 8bit + 保留 2byte
        否则：              频率数据 7byte
     */
    private static void parseFrequency(SportDataCollection sportDataCollection, byte head, ByteBuffer buffer) {
        // Bits 4–6 of the head give the cadence type, and bit 7 selects a new segment (0) or a
        // data record (1). Either way the record is 8 bytes long.
        int cadenceType = (head & 0x7F) >>> 4;  //code=bit4-bit6
        boolean isDeltaDate = (((head & 0xFF) >>> 7) == 0);
        if (isDeltaDate) {
            FrequencyEntity frequencyEntity = new FrequencyEntity();
            frequencyEntity.setCadenceType(cadenceType);
            frequencyEntity.setItemSize(1);
            frequencyEntity.setTimestampInSecond(buffer.getInt() + UNIX_BASE);
            frequencyEntity.setIntervalInSecond(buffer.get() & 0xFF);
            buffer.get(new byte[2]);
            addFrequencyEntity(sportDataCollection, frequencyEntity);
        } else {
            byte[] body = new byte[7];
            // Unlike the extended form, there is no length byte, so all 7 body bytes are appended
            // as samples.
            buffer.get(body);
            FrequencyEntity frequencyEntity = getCurFrequency(sportDataCollection, cadenceType);
            if (null != frequencyEntity) {
                byte[] rate = frequencyEntity.getRates();
                if (null != rate) {
                    byte[] newRate = new byte[rate.length + body.length];
                    System.arraycopy(rate, 0, newRate, 0, rate.length);
                    System.arraycopy(body, 0, newRate, rate.length, body.length);
                    frequencyEntity.setRates(newRate);
                } else {
                    // The body array is freshly allocated per call, so it can become the rates
                    // array without copying.
                    frequencyEntity.setRates(body);
                }
            }
        }
    }

    /*
        GPS头（1个字节）：高4bit 为速度的低位
        速度：   8bit   低7bit 为速度的高位，最高位为单位标志
        经度：   32位   经度*1000000  单位是度
        纬度：   32位   纬度*1000000  单位是度
        高度：   16位   单位是米
        时间：   32位   时间戳，相对于 2014-01-01 00:00:00 UTC
     */
    private static GpsItemEntity parseGpsPoint(byte head, ByteBuffer buffer) {
        // An absolute GPS record is 16 bytes: head, speed byte, 4-byte longitude, 4-byte latitude,
        // 2-byte signed altitude and 4-byte timestamp offset.
        GpsItemEntity gpsItemEntity = new GpsItemEntity();
        float speed = decodeSpeed(head, buffer.get());
        double longitude = buffer.getInt();
        double latitude = buffer.getInt();
        double altitude = buffer.getShort();
        long timestamp = buffer.getInt() + UNIX_BASE;
        gpsItemEntity.setTimestampInSecond(timestamp);
        // Coordinates arrive as signed integers in millionths of a degree, so for example
        // 116397128 becomes 116.397128.
        gpsItemEntity.setLatitudeInDegree(latitude / 1000000);
        gpsItemEntity.setLongitudeInDegree(longitude / 1000000);
        gpsItemEntity.setAltitudeInMeter(altitude);
        gpsItemEntity.setSpeedInMeterPerSecond(speed);
        return gpsItemEntity;
    }

    /**
     * A delta GPS record is 8 bytes: head, speed byte, signed 16-bit longitude and latitude deltas
     * in millionths of a degree, a signed byte of altitude delta in metres, and a signed byte of
     * seconds.
     */
    private static GpsItemEntity parseGpsDelta(GpsItemEntity lastGps, byte head, ByteBuffer buffer) {
        if (lastGps == null) {
            // 没有参考点时跳过本条增量记录
            buffer.get(new byte[7]);
            return null;
        }
        float speed = decodeSpeed(head, buffer.get());
        // The previous point is scaled back to millionths before adding the delta. For example,
        // 116.397128 with a delta of -50 gives 116397078, which is 116.397078.
        double longitude = buffer.getShort() + lastGps.getLongitudeInDegree() * 1000000;
        double latitude = buffer.getShort() + lastGps.getLatitudeInDegree() * 1000000;
        double altitude = buffer.get() + lastGps.getAltitudeInMeter();
        // The time delta is a signed byte, so consecutive points can be at most 127 seconds apart,
        // and a negative byte moves the timestamp backwards.
        long timestamp = lastGps.getTimestampInSecond() + buffer.get();

        GpsItemEntity gpsItemEntity = new GpsItemEntity();
        gpsItemEntity.setTimestampInSecond(timestamp);
        gpsItemEntity.setLatitudeInDegree(latitude / 1000000);
        gpsItemEntity.setLongitudeInDegree(longitude / 1000000);
        gpsItemEntity.setAltitudeInMeter(altitude);
        gpsItemEntity.setSpeedInMeterPerSecond(speed);
        return gpsItemEntity;
    }

    /**
     * Builds an 11-bit raw value from the low 7 bits of data (high part) and the head's high
     * nibble (low part); bit 7 of data selects division by 36 instead of 360. For example, head
     * 0x50 and data 0x83 give unit 3 and a head nibble of 5, so (16 × 3 + 5) / 36 ≈ 1.47.
     */
    protected static float decodeSpeed(byte head, byte data) {
        int bit7 = (head & 0xFF) >>> 4;
        int unit = data & 0x7F;
        int bit8 = ((data & 0xFF) >>> 7);
        return (16 * unit + bit7) * 1.0f / ((bit8 == 0) ? 360 : 36);
    }

    private static void handleActivityUpdate(int subMode, ActivityEntity parsedActivity, ByteBuffer buffer) {
    }

    private static void handleSportDataUpdate(int subMode, SportDataEntity parsedSportData, ByteBuffer buffer) {
    }

    /**
     * Record types taken from the low nibble of each head byte; values 5–15 are skipped as 8-byte
     * records by parseSportData.
     */
    public static class SportDataHead {
        public static final int GPS = 0x00;
        public static final int DELTA_GPS = 0x01;
        public static final int SPORT_FREQUENCY = 0x02;
        public static final int SPORT_FREQUENCY_EX = 0x03;
        public static final int DELTA_SPORT_STATUS = 0x04;
        //0x05-0x0F reserved
    }

    /**
     * Cadence types carried in bits 4–6 of a frequency head; getCurFrequency has no segment for
     * values 5–7.
     */
    public static class Cadence_Type {
        public static final int HEART_RATE = 0x00;
        public static final int STEP_FREQ = 0x01;
        public static final int STROKE_FREQ = 0x02;
        public static final int BICYCLE_FREQ = 0x03;
        public static final int TRUST_LEVEL = 0x04;
    }

    /**
     * Status codes taken from the high nibble of the status sub-head read by parseSportStatus.
     */
    public static class Sport_Status {
        public static final int START = 0x00;
        public static final int PAUSE = 0x01;
        public static final int SPORT_CONTINUE = 0x02;
        public static final int SPORT_END = 0x03;
        public static final int REALTIME = 0x04;
        public static final int UPDATE_ACTIVITY = 0x05;
    }
}
