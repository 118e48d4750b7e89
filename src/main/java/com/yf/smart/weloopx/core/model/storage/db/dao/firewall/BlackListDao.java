/*
 * Binds NumberListDao to table_call_black_list in the root database; getAll only exposes the
 * inherited readAll, in descending order of the time text.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.firewall;

import android.content.Context;

import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;

import java.util.List;

/**
 * Numbers whose calls are always blocked.
 */
public class BlackListDao extends NumberListDao {

    public BlackListDao(Context context) {
        super(context, "table_call_black_list");
    }

    public List<IncomingCallRecordEntity> getAll() {
        return readAll();
    }
}
