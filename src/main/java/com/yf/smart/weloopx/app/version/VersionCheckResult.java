/*
 * Holder posted by AppVersionChecker: the server reply and whether it is newer than the installed
 * version.
 */
package com.yf.smart.weloopx.app.version;

public class VersionCheckResult {
    public boolean hasUpdate;//是否有版本信息更新
    public VersionResult result;//返回的结果
}
