package com.yf.smart.weloopx.module.login.entity;

import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/**
 * Answer of userLogin / userRegister / thirdLogin: the envelope plus the user as
 * UserReaderEntity names its fields.
 */
public class LoginResult extends ServerResult {
    private String userId;
    private String mobile;
    private String accessToken;
    private String registerDate;
    private UserAccountEntity userEntity;

    public UserReaderEntity toUser() {
        UserReaderEntity user = new UserReaderEntity();
        user.setUserId(userId);
        user.setMobile(mobile);
        user.setAccessToken(accessToken);
        user.setRegisterDate(registerDate);
        user.setUserEntity(userEntity);
        return user;
    }
}
