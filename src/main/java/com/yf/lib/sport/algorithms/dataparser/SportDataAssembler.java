/*
 * Packs a list of activities and their raw data into one little-endian byte array. The layout is a
 * 2-byte activity count, then a fixed 21-byte header per activity, then every data array back to
 * back in the same order. Each header holds a 16-byte UUID, a 1-byte mode and the 4-byte length of
 * its data. Headers and data are built in a first pass so the total size is known before the
 * output buffer is allocated. It returns an empty array when there is no data or the two lists
 * differ in size.
 */
package com.yf.lib.sport.algorithms.dataparser;

import android.text.TextUtils;

import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.ActivityEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SportDataAssembler {
    public static byte[] assemble(List<ActivityEntity> activityEntities, List<byte[]> activityDatas) {
        if ((activityDatas == null) || (activityDatas.size() == 0)) {
            return new byte[0];
        }

        if (activityEntities.size() != activityDatas.size()) {
            return new byte[0];
        }

        // Two activities with 100 and 50 data bytes give 2*21+2 = 44 here, plus 150 in the loop,
        // so 194 bytes in all.
        int length = activityEntities.size()*21 + 2;
        List<ByteBuffer> activities = new ArrayList<>();
        List<ByteBuffer> datas = new ArrayList<>();

        ActivityEntity activityEntity;
        byte[] activityData;
        ByteBuffer activity;
        ByteBuffer data;
        String uuidName;


        for (int i = 0; i<activityEntities.size(); ++i) {
            activityEntity = activityEntities.get(i);
            activityData = activityDatas.get(i);
            activity = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
            data = ByteBuffer.wrap(activityData);
            length += activityData.length;
            uuidName = activityEntity.getUuid();
            if (!TextUtils.isEmpty(uuidName)) {
                activity.put(ByteUtil.hexToBytes(uuidName));
            }
            else{
                // Zero bytes keep the header at its fixed size when the UUID is empty.
                activity.put(new byte[16]);
                Logger.debug("SportDataAssembler", "UploadSportData Activity UUID is NULL. Activity="+activityEntity);
            }
            activity.put((byte) activityEntity.getMode());
            activity.putInt(activityData.length);
            // Rewinds the header so the put below copies all 21 bytes; without it the buffer would
            // have nothing remaining to copy.
            activity.position(0);

            activities.add(activity);
            datas.add(data);

        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        // Both loops must run in this order, because readers find each data array by summing the
        // lengths in the headers.
        byteBuffer.putShort((short) activities.size());
        for (ByteBuffer actTemp : activities) {
            byteBuffer.put(actTemp);
        }

        for (ByteBuffer dataTemp : datas) {
            byteBuffer.put(dataTemp);
        }

        Logger.info("SportDataAssembler", "byteBuffer.limit="+byteBuffer.limit());

        // The buffer was allocated at exactly the computed length, so the backing array is the
        // whole message.
        return byteBuffer.array();
    }
}
