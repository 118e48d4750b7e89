// Stand-in for the watch's activity recorder: writes readable records (steps per minute, heart
// rates, sport sessions) as the record stream the app's SportDataParser2 reads.
package com.yf.standin.watch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * One block of activity records: 8-byte frequency records (a segment head with its time and
 * interval, then 7 samples a record) and 32-byte sport status records, little-endian, times in
 * seconds since 2014-01-01 UTC.
 */
public class ActivityRecords {

    private static final long BASE_2014 = 1388534400L;
    private static final int HEART_RATE = 0;
    private static final int STEP_FREQ = 1;
    private static final int FREQUENCY = 0x02;
    private static final int SPORT_STATUS = 0x04;
    private static final int START = 0;
    private static final int END = 3;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Calendar first;

    /** Steps of each minute from start on (0-255 a minute). */
    public ActivityRecords steps(Calendar start, int... perMinute) {
        return frequency(STEP_FREQ, start, 60, perMinute);
    }

    /** Heart rates (bpm) taken every intervalSeconds (1-255) from start on. */
    public ActivityRecords heartRates(Calendar start, int intervalSeconds, int... bpm) {
        return frequency(HEART_RATE, start, intervalSeconds, bpm);
    }

    /** A finished sport session the watch kept; mode is the watch's sport mode (0-15). */
    public ActivityRecords sport(int mode, Calendar start, Calendar end) {
        note(start);
        ByteBuffer begin = status(START, mode);
        begin.putInt(seconds(start)).put((byte) 0).put((byte) (start.getTimeZone().getOffset(start.getTimeInMillis()) / 900000))
                .putInt(100000);
        out.write(begin.array(), 0, 32);
        ByteBuffer stop = status(END, mode);
        stop.putInt(seconds(end)).put((byte) 1);
        out.write(stop.array(), 0, 32);
        return this;
    }

    /** When the block's first record starts. */
    public Calendar getStart() {
        return first == null ? Calendar.getInstance() : (Calendar) first.clone();
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }

    private ActivityRecords frequency(int cadenceType, Calendar start, int intervalSeconds, int[] values) {
        if (intervalSeconds < 1 || intervalSeconds > 255) {
            throw new IllegalArgumentException("a sample interval is 1-255 seconds");
        }
        note(start);
        ByteBuffer head = record();
        head.put((byte) ((cadenceType << 4) | FREQUENCY)).putInt(seconds(start)).put((byte) intervalSeconds);
        out.write(head.array(), 0, 8);
        for (int i = 0; i < values.length; i += 7) {
            ByteBuffer data = record();
            data.put((byte) (0x80 | (cadenceType << 4) | FREQUENCY));
            for (int j = i; j < i + 7 && j < values.length; j++) {
                data.put((byte) values[j]);
            }
            out.write(data.array(), 0, 8);
        }
        return this;
    }

    private static ByteBuffer record() {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer status(int status, int mode) {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) SPORT_STATUS).put((byte) ((status << 4) | (mode & 0x0F)));
        return b;
    }

    private static int seconds(Calendar c) {
        return (int) (c.getTimeInMillis() / 1000L - BASE_2014);
    }

    private void note(Calendar start) {
        if (first == null || start.before(first)) {
            first = (Calendar) start.clone();
        }
    }
}
