/*
 * Adds the register date to whatever ServerResult reads from the same answer.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/**
 * Answer of loginAction!getRegDateByToken.do.
 */
public class RegisterDateEntity extends ServerResult {

    /** yyyy-MM-dd */
    private String registerDate;

    public String getRegisterDate() {
        return registerDate;
    }
}
