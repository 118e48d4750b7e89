/*
 * JSON reply for the update check; AppVersionChecker needs a dotted version and a non-empty url
 * before reporting it.
 */
package com.yf.smart.weloopx.app.version;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

public class VersionResult extends ServerResult {
    public String version;//最新的版本名称
    public String url;//下载的地址
    public String desc;
}
