/*
 * Server reply carrying EPO file download addresses and their MD5 sums, paired by list index.
 */
package com.yf.smart.weloopx.core.model.net.result;

import java.util.List;

public class EPOUpdateInfoResult extends ServerResult {

    private List<String> epoFileUrls;
    private List<String> epoFileMd5s;

    public void setEpoFileUrls(List<String> epoFileUrls) {
        this.epoFileUrls = epoFileUrls;
    }

    /**
     * 此处是epo星历文件的下载地址, 是一个数组.
     */
    public List<String> getEpoFileUrls() {
        return epoFileUrls;
    }


    public void setEpoFileMd5s(List<String> epoFileMd5s) {
        this.epoFileMd5s = epoFileMd5s;
    }

    /**
     * 此处是星历文件对应的md5值.
     */
    public List<String> getEpoFileMd5s() {
        return epoFileMd5s;
    }

    public boolean isValid() {
        // Needs both lists, of equal length and with at least one entry: three URLs with three
        // MD5s pass, three with two fail, and two empty lists fail.
        return epoFileUrls != null && epoFileMd5s != null && epoFileUrls.size() == epoFileMd5s.size() && !epoFileMd5s.isEmpty();
    }
}
