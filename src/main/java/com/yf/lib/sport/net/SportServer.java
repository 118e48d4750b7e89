package com.yf.lib.sport.net;

/**
 * The sport data server's base URL, kept equal to ServerUrls' base URL.
 */
public final class SportServer {

    private static volatile String baseUrl = "";

    private SportServer() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }
}
