package com.yf.smart.weloopx.module.login.entity;

import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/**
 * Answer of userLogin / userRegister / thirdLogin: the envelope with the user in "data".
 */
public class LoginResult extends ServerResult {
    private UserReaderEntity data;

    /** The signed-in user, never null (empty when the answer carried none). */
    public UserReaderEntity toUser() {
        return data == null ? new UserReaderEntity() : data;
    }
}
