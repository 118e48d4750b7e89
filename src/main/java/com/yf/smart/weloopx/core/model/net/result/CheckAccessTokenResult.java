package com.yf.smart.weloopx.core.model.net.result;

/**
 * Answer of userAction!tokenIsValid.do: tokenIsValid is "Y" or "N".
 */
public class CheckAccessTokenResult extends ServerResult {

    private String tokenIsValid;

    public String getTokenIsValid() {
        return tokenIsValid;
    }
}
