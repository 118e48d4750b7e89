package com.yf.smart.weloopx.core.model.storage.db.dao.firewall;

import android.content.Context;

/**
 * Numbers whose calls are never blocked.
 */
public class WhiteListDao extends NumberListDao {

    public WhiteListDao(Context context) {
        super(context, "table_call_white_list");
    }
}
