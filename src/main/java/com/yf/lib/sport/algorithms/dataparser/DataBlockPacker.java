/*
 * Turns grouped records into one byte array per group, with output in the same order as the input
 * groups. packBlocks joins the raw blocks of each group into one buffer, and packFrequencies hands
 * each group to HeartRateDataParser.encode.
 */
package com.yf.lib.sport.algorithms.dataparser;

import com.yf.lib.sport.algorithms.datapackage.HeartRateDataParser;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataBlockPacker {
    public static List<byte[]> packBlocks(List<List<BlockEntity>> cpdItemEntities) {
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < cpdItemEntities.size(); i++) {
            List<BlockEntity> entities = cpdItemEntities.get(i);
            entities.size();
            // Capacity assumes 24 bytes per block. If the blocks of a group add up to more, put
            // throws BufferOverflowException. If they add up to less, the unused tail of the
            // returned array stays zero.
            ByteBuffer buffer = ByteBuffer.allocate(entities.size() * 24);
            for (BlockEntity entity : entities) {
                buffer.put(entity.getBlock());
            }
            result.add(buffer.array());
        }
        return result;
    }

    public static List<byte[]> packFrequencies(List<List<FrequencyEntity>> data) {
        List<byte[]> dataList = new ArrayList<>();
        for (List<FrequencyEntity> frequencyEntities : data) {
            dataList.add(HeartRateDataParser.encode(frequencyEntities));
        }
        return dataList;
    }
}
