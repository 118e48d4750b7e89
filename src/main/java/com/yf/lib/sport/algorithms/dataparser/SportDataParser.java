/*
 * Decodes block-structured sport payloads from the device and derives per-kilometre lap figures
 * from stored activities. A payload starts with a 1-byte block count N and N index entries, each a
 * 1-byte type and a 4-byte little-endian length. The block bodies follow back to back from byte
 * 1+5N. makeDataBlocks turns the index into views of payload, and parse hands each view to a
 * decoder chosen by type, filling one SportDataEntity. parsePaceSpeedFromLocal builds 1000 m
 * circles with pace or speed and a percent relative to the best circle, using the calculator
 * helpers. parseFromSpmData and convertSpeedToPace convert cadence and speed values.
 */
package com.yf.lib.sport.algorithms.dataparser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.datapackage.GpsBlockParser;
import com.yf.lib.sport.algorithms.datapackage.HeartRateDataParser;
import com.yf.lib.sport.algorithms.datapackage.SportExtraDataParser;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.lib.w4.sport.W4Parser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 运动相关的数据
 */

public class SportDataParser {
    public static final String TAG = "SportDataParser";

    /**
     * Accepts only a count byte of 1 and returns a copy of that single block's body, which starts
     * at offset+6. Any other count, or a length that does not fit, gives null.
     */
    public static byte[] parseCoros(byte[] payload, int offset, int len) {

        ByteBuffer payloadB = ByteBuffer.wrap(payload, offset, len);
        payloadB.order(ByteOrder.LITTLE_ENDIAN);
        byte[] mData = null;
        int limit = len;
        int firstIn = payloadB.get() & 0xFF;

        int mIndexPos = 1 + firstIn * 5;

        if(firstIn == 0x01){
            DataBlock dataBlock = new DataBlock();
            dataBlock.type = payloadB.get() & 0xFF;
            len = payloadB.getInt();
            // The check subtracts rather than adding mIndexPos+len, so a huge length cannot
            // overflow int and slip past.
            if (len < 0 || mIndexPos > limit || len > limit - mIndexPos) {
                return null;
            }
            dataBlock.buffer = ByteBuffer.wrap(payload, offset + mIndexPos, len);
            dataBlock.buffer.order(ByteOrder.LITTLE_ENDIAN);
            mData = new byte[len];

            dataBlock.buffer.get(mData);
        }

        return mData;
    }

    /**
     * Any block whose type has no case is skipped, and a field whose block is absent keeps the
     * entity's default.
     */
    public static SportDataEntity parse(byte[] payload, int offset, int len) {
        SportDataEntity sportDataEntity = new SportDataEntity();

        List<DataBlock> mDataBlocks = makeDataBlocks(payload,offset,len);

        for(DataBlock block : mDataBlocks){
            ByteBuffer buffer = block.buffer;//将内存块中的数据进行解析。
            switch (block.type){
                case 0://cadence
                    List<Integer> spmEntities = new ArrayList<>(buffer.remaining() / 2);
                    int stepsPerMinuteTemp;
                    // Cadence values are unsigned 16-bit, so a raw 0xFFFF reads as 65535 rather
                    // than -1; an odd trailing byte is ignored.
                    while (buffer.remaining() >= 2) {
                        stepsPerMinuteTemp = 0xFFFF & buffer.getShort();
                        spmEntities.add(stepsPerMinuteTemp);
                    }

                    sportDataEntity.setSpmEntities(spmEntities);
                    break;
                case 1://gps
                    List<GpsItemEntity> gpsItemEntities = new ArrayList<>(buffer.remaining() / 24);
                    GpsItemEntity gpsItemEntity = null;

                    // Reading stops at the first point equal to one already collected, and every
                    // point after it is dropped.
                    while (buffer.remaining() >= 24) {//每个点的gps需要24个字节来描述
                        BlockEntity blockEntity = new BlockEntity();
                        blockEntity.setBlock(new byte[24]);
                        buffer.get(blockEntity.getBlock());
                        gpsItemEntity = GpsBlockParser.parseGpsItem(blockEntity);
                         if (gpsItemEntities.indexOf(gpsItemEntity) > -1) {
                             //find the same gps item
                             break;
                         } else {
                             gpsItemEntities.add(gpsItemEntity);
                         }
                    }

                    sportDataEntity.setGpsItemEntities(gpsItemEntities);
                    break;
                case 2:// dynamic heart rate
                    // The view wraps payload itself, so position() is an absolute index into
                    // payload, which is what this parser takes.
                    sportDataEntity.setDynamicHeartRateEntities(HeartRateDataParser.parseDynamicHeartRates(
                            payload,
                            buffer.position(),
                            buffer.remaining())) ;
                    break;
                case 3:// lap speed data

                    if (buffer == null || (buffer.remaining()) / 8 <= 0) {
                        break;
                    }

                    // Each lap is 8 bytes: distance in cm, then duration in s. A 20-byte block
                    // gives 2 laps and 4 unread bytes.
                    int lapSpeedCount = buffer.remaining() / 8;
                    List<LapSpeedEntity> lapSpeedEntities = new ArrayList<>();
                    for (int i = 0; i < lapSpeedCount; ++i) {
                        LapSpeedEntity lapSpeedEntity = new LapSpeedEntity();
                        lapSpeedEntity.setDistanceInCm(buffer.getInt());
                        lapSpeedEntity.setDurationInSecond(buffer.getInt());

                        lapSpeedEntities.add(lapSpeedEntity);
                    }

                    if (buffer.remaining() > 0) {
                        buffer.clear();
                    }
                    sportDataEntity.setLapSpeedEntities(lapSpeedEntities);
                    break;

                case 4:
                    // An empty block is skipped; otherwise the same absolute-offset convention as
                    // the heart-rate case applies.
                    if (buffer.remaining() <= 0) {
                        break;
                    }

                    SportExtraDataParser.parseExtraData(sportDataEntity, payload, buffer.position(), buffer.remaining());
                    break;
            }
        }

        return sportDataEntity;
    }

    /**
     * mIndexPos tracks where the next body starts, beginning just after the index. For count 2
     * with lengths 10 and 20, the bodies cover bytes 11-20 and 21-40, relative to offset. Parsing
     * stops at the first truncated index entry or out-of-range body, and the blocks before it are
     * kept. A zero-length range throws at the first get.
     */
    @NonNull
    private static List<DataBlock> makeDataBlocks(byte[] payload, int offset, int len) {
        ByteBuffer payloadB = ByteBuffer.wrap(payload, offset, len);
        payloadB.order(ByteOrder.LITTLE_ENDIAN);

        List<DataBlock> mDataBlocks = new ArrayList<>();
        int limit = len;

        int mSize = payloadB.get() & 0xFF;
        int mIndexPos = 1 + mSize * 5;

        for (int i = 0; i < mSize; i++) {
            if (payloadB.remaining() < 5) {
                break;
            }
            DataBlock dataBlock = new DataBlock();
            dataBlock.type = payloadB.get() & 0xFF;
            len = payloadB.getInt();
            if (len < 0 || mIndexPos > limit || len > limit - mIndexPos) {
                break;
            }
            dataBlock.buffer = ByteBuffer.wrap(payload, offset + mIndexPos, len);
            dataBlock.buffer.order(ByteOrder.LITTLE_ENDIAN);
            mIndexPos += len;
            mDataBlocks.add(dataBlock);
        }

        return mDataBlocks;
    }


    /**
     * Holds a block's type and a view of its body; position is the body start as an absolute
     * payload index, and limit is its end.
     */
    private static class DataBlock {
        int type;
        ByteBuffer buffer;
    }

    /**
     * @param  activityEntity：其中的 mode 区分了运动模式和骑行模式
     */
    public static List<PaceCircleEntity> parsePaceSpeedFromLocal(ActivityEntity activityEntity) {
        // Mode 9 selects speed output (isRiding); every other mode gets pace.
        boolean isRiding = (activityEntity.getMode() == 9);
        int activityTotalDistance = (int)activityEntity.getDistanceInMeter();//m
        List<LapSpeedEntity> w4LapSpeeds = activityEntity.getW4LapSpeedList();//need take care of the condition which this parameter is null
        Logger.debug(TAG, "parsePaceSpeedFromLocal, isRiding = " + isRiding
                + ", activityTotalDistance = " + activityTotalDistance
                + ", activityTotalDuration = " + activityEntity.getDurationInSecond());

        // With no lap list, a run of up to 1000 m becomes one partial circle, or null if its
        // distance is not positive; longer runs give an empty list.
        if (w4LapSpeeds == null || w4LapSpeeds.size() == 0) {
            Logger.debug(TAG, "parsePaceSpeedFromLocal, w4LapSpeeds is null or size is 0, prepare to handleNotOneWholeCircle");
            if (activityEntity.getDistanceInMeter() <= 1000) {//不足一圈的情况
                return handleNotOneWholeCircle(activityEntity,isRiding, 1000);
            }
            else{
                return new ArrayList();
            }
        }

        Logger.debug(TAG, "parsePaceSpeedFromLocal prepare to handleHaveW4LapSpeedData");
        return handleHaveW4LapSpeedData(activityEntity, isRiding, 1000, w4LapSpeeds);
    }

    /**
     * Lap entries hold cumulative distance and duration, and a circle closes whenever the
     * whole-kilometre count rises. For entries at 1000 m/300 s, 1500 m/450 s and 2000 m/610 s,
     * circles close at 1000 m (300 s) and 2000 m (310 s). For running, their paces are 300 and 310
     * s per km.
     */
    @NonNull
    private static List<PaceCircleEntity> handleHaveW4LapSpeedData(ActivityEntity activityEntity, boolean isRiding,
                                                                   int circleDistance, List<LapSpeedEntity> w4LapSpeeds) {
        List<PaceCircleEntity> paceCircles = new ArrayList<>();
        int lastCircleDuration = 0;
        int lastCircleDistance = 0;

        int lastKmNum = 0;
        int curKmNum = 0;

        for (LapSpeedEntity curKmItem : w4LapSpeeds) {
            int distanceInM = curKmItem.getCurTotalDistanceInCm() / 100;//单位是米
            // Integer division, so 1999 m counts as 1 km.
            curKmNum = distanceInM / circleDistance;
            Logger.debug(TAG, "handleHaveW4LapSpeedData, distanceInM = " + distanceInM + " durationInSecond = "
                    + curKmItem.getDurationInSecond() + ", curKmNum = " + curKmNum );
            // Entries inside the same kilometre are skipped. A jump of two kilometres at once
            // gives one circle whose delta covers both, so 0 to 2500 m is a 2500 m circle.
            if (lastKmNum < curKmNum) {
                int curCircleDuration = curKmItem.getCurTotalDurationInSecond() - lastCircleDuration;
                PaceCircleEntity paceSpeedEntity = new PaceCircleEntity();
                paceSpeedEntity.setDistance(distanceInM);
                paceSpeedEntity.setPaceSpeed(calculatorPaceSpeed(isRiding,
                        distanceInM - lastCircleDistance,
                        curCircleDuration,
                        circleDistance));
                paceSpeedEntity.setAltitude(0);
                paceSpeedEntity.setDuration(curCircleDuration);

                paceCircles.add(paceSpeedEntity);
                lastCircleDuration = curKmItem.getCurTotalDurationInSecond();
                lastCircleDistance = distanceInM;
                lastKmNum = curKmNum;
            }
        }

        //处理最后剩余的数据
        ActivityEntity activityEntityTemp = activityEntity;
        int activityTotalDistance = (int) activityEntityTemp.getDistanceInMeter();
        // Distance past the last closed circle becomes a final partial circle. For a total of 2350
        // m, a last circle at 2000 m, a sport duration of 720 s and a last duration of 610 s, this
        // gives 350 m in 110 s, a pace of 1000*110/350 = 314.
        if (activityTotalDistance > lastCircleDistance) {
            Logger.info(TAG, "handleHaveW4LapSpeedData, the last incomplete circle, activityTotalDistance = "
                    + activityTotalDistance + ", lastCircleTotalDistance = " + lastCircleDistance
                    + ", activityTotalDuration = " + activityEntity.getDurationInSecond()
                    + ", lastCircleTotalSpendTime = " + lastCircleDuration);
            int lastCircleDistanceTemp = activityTotalDistance - lastCircleDistance;
            int lastCircleDurationTemp = activityEntity.getSportDurationInSecond() - lastCircleDuration;
            // A negative remainder, from a sport duration shorter than the laps' total, is clamped
            // to 0.
            if(lastCircleDurationTemp < 0){
                lastCircleDurationTemp = 0;
            }
            PaceCircleEntity paceSpeedEntity = new PaceCircleEntity();
            paceSpeedEntity.setDistance(activityTotalDistance);
            paceSpeedEntity.setPaceSpeed(calculatorPaceSpeed(isRiding, lastCircleDistanceTemp,
                    lastCircleDurationTemp, circleDistance));
            paceSpeedEntity.setAltitude(0);
            paceSpeedEntity.setDuration(lastCircleDurationTemp);
            paceCircles.add(paceSpeedEntity);

        }


        int maxSpeed = 0;
        int paceSpeed = 0;
        // The final entry, partial or not, takes no part in the search.
        for (int i = 0; i < paceCircles.size() - 1; i++) {//最后一圈不参与计算。

            PaceCircleEntity paceSpeedEntity = paceCircles.get(i);
            // Riding keeps the highest speed. Running keeps the lowest nonzero pace, and a zero
            // starting value is replaced by the next pace found.
            if (isRiding) {
                if (paceSpeedEntity.getPaceSpeed() > maxSpeed) {
                    maxSpeed = paceSpeedEntity.getPaceSpeed();
                }
            } else {
                if(paceSpeed == 0){
                    paceSpeed = paceSpeedEntity.getPaceSpeed();
                }
                else if (paceSpeedEntity.getPaceSpeed() < paceSpeed
                        && paceSpeedEntity.getPaceSpeed() != 0) {//如果后一个值，小于前面那个值的话，把值取后来的；
                    paceSpeed = paceSpeedEntity.getPaceSpeed();
                }
            }
        }

        if (isRiding) {
            calculatorSpeedPercent(paceCircles, maxSpeed);
        } else {
            calculatorPacePercent(paceCircles, paceSpeed);
        }
        return paceCircles;
    }

    @Nullable
    private static List<PaceCircleEntity> handleNotOneWholeCircle(ActivityEntity activityEntity, boolean isRiding,
                                                                  int circleDistance) {
        // A single circle covers the whole activity. The percent helpers skip the last list entry,
        // so this one-entry list gets no percent set.
        ActivityEntity activityEntityTemp = activityEntity;
        int activityTotalDistance = (int) activityEntityTemp.getDistanceInMeter();

        if(activityTotalDistance<=0){//没有距离时，直接跳过这次运动
            Logger.error(TAG, "handleNotOneWholeCircle, activityTotalDistance = "+activityTotalDistance+", ignore");
            return null;
        }
        List<PaceCircleEntity> mPaceSpeedList = new ArrayList<>();

        PaceCircleEntity paceSpeedEntity = new PaceCircleEntity();
        paceSpeedEntity.setDistance(activityTotalDistance);
        // For running, 600 m in 200 s gives 1000*200/600 = 333 s per km.
        paceSpeedEntity.setPaceSpeed(calculatorPaceSpeed(isRiding, activityTotalDistance,
                activityEntity.getSportDurationInSecond(), circleDistance));
        paceSpeedEntity.setAltitude(0);
        paceSpeedEntity.setDuration(activityEntity.getSportDurationInSecond());

        int maxPaceSpeedTemp = paceSpeedEntity.getPaceSpeed();

        mPaceSpeedList.add(paceSpeedEntity);
        if (isRiding) {
            calculatorPacePercent(mPaceSpeedList, maxPaceSpeedTemp);
        } else {
            calculatorSpeedPercent(mPaceSpeedList, maxPaceSpeedTemp);
        }

        Logger.info(TAG, "handleNotOneWholeCircle, not one whole circle, circle distance(m) = " + paceSpeedEntity.getDistance()
                + ", circle duration = " + activityEntity.getSportDurationInSecond() + ", pace speed(running is s/km; riding is 10km/h) = " + paceSpeedEntity.getPaceSpeed());
        return mPaceSpeedList;
    }

    /**
     * The best pace is the smallest, so percent = best*100/pace puts the fastest lap at 100. A
     * best of 300 and a lap of 400 give 75; a zero pace gives 0.
     */
    private static void calculatorPacePercent(List<PaceCircleEntity> paceSpeedList, int maxPaceSpeed) {
        //圈速百分比不要最后一圈
        for (int i = 0; i < paceSpeedList.size() - 1; i++) {
            PaceCircleEntity paceSpeed = paceSpeedList.get(i);
            if (paceSpeed.getPaceSpeed() == 0) {
                paceSpeed.setPercent(0);
            } else {
                if (maxPaceSpeed == 0) {
                    paceSpeed.setPercent(0);
                } else {
                    paceSpeed.setPercent(maxPaceSpeed * 100 / paceSpeed.getPaceSpeed());
                }
            }
        }
    }

    /**
     * Percent = speed*100/max, so a lap at 250 against a best of 300 gives 83.
     */
    private static void calculatorSpeedPercent(List<PaceCircleEntity> paceSpeedList, int maxPaceSpeed) {
        //圈速百分比不要最后一圈
        for (int i = 0; i < paceSpeedList.size() - 1; i++) {
            PaceCircleEntity paceSpeed = paceSpeedList.get(i);
            if (paceSpeed.getPaceSpeed() == 0) {
                paceSpeed.setPercent(0);
            } else {
                if (maxPaceSpeed == 0) {
                    paceSpeed.setPercent(0);
                } else {
                    paceSpeed.setPercent((paceSpeed.getPaceSpeed() * 100) / maxPaceSpeed);
                }
            }
        }


    }

    /**
     * Speed is m/s times 36, or tenths of km/h, so 1000 m in 300 s gives round(36000/300) = 120,
     * that is 12.0 km/h. Pace is seconds per circleDistance, truncated. Every caller passes a
     * positive distance for pace, which this integer division needs.
     */
    private static int calculatorPaceSpeed(boolean isSpeed, int distanceInMeter, int durationInMS, int circleDistance) {
        int paceSpeed;
        if (isSpeed) {//返回的值的单位是10km/h
            if (durationInMS <= 0) {
                return 0;
            }
            paceSpeed = Math.round(distanceInMeter * 36f / durationInMS); //  * 3.6f * 10
        } else {
            paceSpeed = circleDistance * durationInMS / distanceInMeter;
        }
        return paceSpeed;
    }

    /**
     *
     * @param spmData steps per minute data
     * @param stride
     */
    public static TimeChartViewEntity parseFromSpmData(TimeChartViewEntity spmData, short stride) {
        // Each y value is steps per minute and becomes m/s via the stride-based distance per
        // minute divided by 60. The average is total metres over count*60 s, so empty x data gives
        // 0/0.0 = NaN. yData must be at least as long as xData.
        TimeChartViewEntity timeChartViewEntity = null;
        long[] xData;
        float[] yData;

        if(null == spmData || null == spmData.getxData()){
            Logger.debug(TAG, "parseFromSpmData, spmData is null or xData is null");
            return null;
        }

        timeChartViewEntity = new TimeChartViewEntity();
        yData = new float[spmData.getxData().length];

        xData = new long[spmData.getxData().length];
        int totalDistance = 0;
        for (int i = 0; i < spmData.getxData().length; i++) {
            float stepsPerMinute = spmData.getyData()[i];
            Logger.debug(TAG, "parseFromSpmData, steps = " + stepsPerMinute);
            float distanceInCm = W4Parser.getDistanceInCmOfMinuteStep((int) stepsPerMinute, stride);
            // The cast drops fractions each time, so 0.9 m per minute adds nothing to the total.
            totalDistance = (int) (totalDistance + distanceInCm / 100);
            yData[i] = (distanceInCm / 100) / 60f;

            xData[i] = spmData.getxData()[i] ;
        }
        timeChartViewEntity.setyData(yData);
        timeChartViewEntity.setxData(xData);
        timeChartViewEntity.setAverage(totalDistance / (xData.length * 60.0F));

        return timeChartViewEntity;
    }

    public static float convertSpeedToPace(float siAvgSpeedInMeterPerSecond) {
        // Truncates 1000/speed to whole seconds per km, so 3.0 m/s gives 333 and 0 gives 0.
        int paceSpeed = siAvgSpeedInMeterPerSecond == 0 ? 0 : (int)(1000f / siAvgSpeedInMeterPerSecond);
        return paceSpeed;
    }
}
