/*
 * Holds a list of IncomingCrankCallEntity records read by Gson from the dataList key. It extends
 * IsGson rather than ServerResult, so it carries no result code.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.lib.util.gson.IsGson;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;

import java.util.List;

public class HarassRecordsResult extends IsGson{

    private List<IncomingCrankCallEntity> dataList;

    public List<IncomingCrankCallEntity> getDataList() {
        return dataList;
    }

    public void setDataList(List<IncomingCrankCallEntity> dataList) {
        this.dataList = dataList;
    }
}
