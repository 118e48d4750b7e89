package com.yf.smart.weloopx.core.model.net.result;

/**
 * Answer of the harass-list query: the newest list's address, file name and version.
 */
public class HarassRecordResult extends ServerResult {

    private HarassFile dataList;

    public HarassFile getDataList() {
        return dataList;
    }

    /** The harass list file on the server. */
    public static class HarassFile {
        private String url;
        private String fileName;
        private int version;

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }

        public int getVersion() {
            return version;
        }
    }
}
