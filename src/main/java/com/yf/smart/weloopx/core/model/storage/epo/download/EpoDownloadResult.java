package com.yf.smart.weloopx.core.model.storage.epo.download;

import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;

/**
 * A download of EPO files: an empty error with the joined data and the range it covers, or the
 * error.
 */
public class EpoDownloadResult {
    public String error = "";
    public byte[] data;
    public EpoFragmentDataEntity info;

    @Override
    public String toString() {
        return "EpoDownloadResult{error='" + error + "', bytes=" + (data == null ? 0 : data.length) + ", info=" + info + "}";
    }
}
