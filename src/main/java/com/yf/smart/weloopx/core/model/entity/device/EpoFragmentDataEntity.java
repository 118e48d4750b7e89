/*
 * Describes a run of EPO data in six-hour units: a start slot, a slot count and one CRC per slot,
 * with null for an unknown CRC. The hour-based getters multiply slots by FRAGMENT_IN_HOUR. Ranges
 * are half-open, with end = start + duration, so getIndex, intersect and sub all treat the end
 * slot as outside. add merges another fragment that overlaps or touches this one, growing start,
 * duration and CRC list together. clone copies the list so the copy's CRCs can be edited
 * independently.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.util.gson.IsGson;
import com.yf.smart.weloopx.core.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EpoFragmentDataEntity extends IsGson implements Serializable, Cloneable {
    private static final String TAG = "EpoFragmentDataEntity";
    private int gpsTimeInSixHour;
    private int durationInSixHour;
    public static final int FRAGMENT_IN_HOUR = 6;

    private List<Short> epoDataCrcList;

    public EpoFragmentDataEntity(int startGpsTimeInHour, int durationTimeInHour) {
        this(startGpsTimeInHour, durationTimeInHour, null);
    }

    /**
     * @param durationTimeInHour 该fragment中包含的，从start開始计算的连续数据时间。
     * @param crcList            过长时只取前durationTimeInHour个，不足的部分以null补齐。
     */
    public EpoFragmentDataEntity(int startGpsTimeInHour, int durationTimeInHour, List<Short> crcList) {
        // A negative duration is only logged and is kept as given; the padding loop below then
        // adds nothing.
        if (durationTimeInHour < 0) {
            LogUtil.log("durationInSixHour:" + durationTimeInHour + " is illegality.");
        }

        this.gpsTimeInSixHour = startGpsTimeInHour;
        this.durationInSixHour = durationTimeInHour;
        this.epoDataCrcList = new ArrayList<>();// 长度与durationInSixHour相同。
        // Keeps the list length equal to the duration: with duration 3, five CRCs keep the first
        // three, and a single CRC c becomes [c, null, null].
        if (crcList != null) {
            if (crcList.size() > durationInSixHour) {
                this.epoDataCrcList.addAll(crcList.subList(0, durationInSixHour));
            } else {
                this.epoDataCrcList.addAll(crcList);
            }
        }

        for (int a = this.epoDataCrcList.size(); a < durationInSixHour; a++) {
            this.epoDataCrcList.add(null);
        }
    }

    public int getGpsHour() {
        return this.getGpsTimeInSixHour() * FRAGMENT_IN_HOUR;
    }

    public int getGpsTimeInSixHour() {
        return gpsTimeInSixHour;
    }

    public int getEndGpsHour() {
        return this.getEndGpsTimeInSixHour() * FRAGMENT_IN_HOUR;
    }

    public int getEndGpsTimeInSixHour() {
        return this.getGpsTimeInSixHour() + this.getDurationInSixHour();
    }

    /**
     * @return 如果不存在该GPS时间在fragment中的具体对应的贞，则返回-1，否则返回具体目标时间点对应的fragment中的具体位置。
     */
    public int getIndex(int targetGpsTime) {
        // With start 10 and duration 4, target 12 gives index 2 and target 14 gives -1.
        if (targetGpsTime >= gpsTimeInSixHour && targetGpsTime < this.getEndGpsTimeInSixHour()) {
            return targetGpsTime - gpsTimeInSixHour;
        }

        return -1;
    }

    /**
     * @return 获取对应的crc，下标越界时返回null。
     */
    public Short getCrc(int index) {
        // A missing slot and a padded slot both come back as null.
        if (epoDataCrcList != null && index >= 0 && index < epoDataCrcList.size()) {
            return epoDataCrcList.get(index);
        }

        return null;
    }

    /**
     * 重设一个crc。
     */
    public void setCrc(int index, Short crc) {
        if (epoDataCrcList != null && index >= 0 && index < epoDataCrcList.size()) {
            epoDataCrcList.set(index, crc);
        }
    }

    public List<Short> getCrcList() {
        return this.epoDataCrcList;
    }

    /**
     * @return 范围无效时返回null。
     */
    public EpoFragmentDataEntity sub(int startSixHourIndex, int sixHours) {
        // The new fragment's list is a subList view backed by this list, so setCrc on either
        // fragment is seen by both.
        if (startSixHourIndex >= 0 && sixHours > 0 && (startSixHourIndex + sixHours) <= durationInSixHour) {
            EpoFragmentDataEntity subEntity = new EpoFragmentDataEntity(gpsTimeInSixHour + startSixHourIndex, sixHours);
            if (epoDataCrcList != null) {
                subEntity.epoDataCrcList = epoDataCrcList.subList(startSixHourIndex, startSixHourIndex + sixHours);
            }

            return subEntity;
        }

        return null;
    }

    public int getDurationInHour() {
        return durationInSixHour * FRAGMENT_IN_HOUR;
    }

    public int getDurationInSixHour() {
        return durationInSixHour;
    }

    public boolean intersect(EpoFragmentDataEntity data) {
        // Touching ranges, where one ends exactly where the other starts, do not count as
        // intersecting.
        return this.getGpsTimeInSixHour() < data.getEndGpsTimeInSixHour() &&
                data.getGpsTimeInSixHour() < this.getEndGpsTimeInSixHour();
    }

    public boolean isValid() {
        // A size mismatch is only logged; validity depends on start and duration alone.
        if (durationInSixHour != epoDataCrcList.size()) {
            LogUtil.log("durationInSixHour should be equal with " + epoDataCrcList.size());
        }

        return gpsTimeInSixHour > 0 && durationInSixHour > 0;
    }

    /**
     * 合并两段相交、包含的EPO
     */
    public void add(EpoFragmentDataEntity epoEntity1) {
        if (epoEntity1 == null || !epoEntity1.isValid()) {
            return;
        }

        // A fragment that starts after this one's end leaves a gap, so this one is replaced by a
        // copy of it. One that starts exactly at the end falls through to the branch below and is
        // appended.
        if ((!this.isValid() && epoEntity1.isValid()) || (epoEntity1.getGpsTimeInSixHour() > this.getEndGpsTimeInSixHour())) {
            this.gpsTimeInSixHour = epoEntity1.gpsTimeInSixHour;
            this.durationInSixHour = epoEntity1.durationInSixHour;
            if (epoEntity1.epoDataCrcList != null) {
                this.epoDataCrcList = new ArrayList<>(epoEntity1.epoDataCrcList);
            }

            return;
        }

        if (epoEntity1.getGpsTimeInSixHour() >= this.getGpsTimeInSixHour() && epoEntity1.getGpsTimeInSixHour() <= this.getEndGpsTimeInSixHour()) {// 时间2的开始在时间1内
            // Example: this at 10 with duration 4 (end 14) and the other at 12 with duration 5
            // (end 17) give 3 new slots, copied from the other's index 14 - 12 = 2 onward, so the
            // duration becomes 7.
            int newTimeInSix = epoEntity1.getEndGpsTimeInSixHour() - this.getEndGpsTimeInSixHour();

            if (newTimeInSix > 0) {// 时间2的数据超过了时间1的结束
                int epoEntity1EndIndex = this.getEndGpsTimeInSixHour() - epoEntity1.getGpsTimeInSixHour();
                this.epoDataCrcList.addAll(epoEntity1.epoDataCrcList.subList(epoEntity1EndIndex, epoEntity1.epoDataCrcList.size()));
                durationInSixHour += newTimeInSix;
            }
        } else if (this.getGpsTimeInSixHour() >= epoEntity1.getGpsTimeInSixHour() && this.getGpsTimeInSixHour() <= epoEntity1.getEndGpsTimeInSixHour()) {// 时间1的开始在时间2内
            // Example: this at 10 with duration 2 and the other at 8 with duration 6. The other's
            // first 2 CRCs go in front and start becomes 8; the end is still 12, so the other's
            // CRCs from index 4 are appended and the duration ends at 6. A range that ends before
            // this one starts matches neither branch and leaves this unchanged.
            int newTimeInSix = this.getGpsTimeInSixHour() - epoEntity1.getGpsTimeInSixHour();

            if (newTimeInSix > 0) {// 时间2的数据超过了时间1的开始
                this.gpsTimeInSixHour = epoEntity1.gpsTimeInSixHour;
                durationInSixHour += newTimeInSix;

                List<Short> otherCrcList = epoEntity1.epoDataCrcList.subList(0, newTimeInSix);
                this.epoDataCrcList.addAll(0, otherCrcList);

                int tailTimeInSix = epoEntity1.getEndGpsTimeInSixHour() - this.getEndGpsTimeInSixHour();
                if (tailTimeInSix > 0) {// 时间2的数据也超过了时间1的结束
                    int tailStartIndex = this.getEndGpsTimeInSixHour() - epoEntity1.getGpsTimeInSixHour();
                    this.epoDataCrcList.addAll(epoEntity1.epoDataCrcList.subList(tailStartIndex, epoEntity1.epoDataCrcList.size()));
                    durationInSixHour += tailTimeInSix;
                }
            }
        }
    }

    @Override
    public Object clone() {
        EpoFragmentDataEntity epoEntity = null;
        try {
            epoEntity = (EpoFragmentDataEntity) super.clone();

            // Copies the list so edits to the clone's CRCs do not reach this fragment; the Short
            // values themselves are shared.
            epoEntity.epoDataCrcList = new ArrayList<>(this.epoDataCrcList);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Null if super.clone threw.
        return epoEntity;
    }
}
