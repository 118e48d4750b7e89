package com.yf.smart.weloopx.core.model.entity;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

/**
 * One banner of the sport tab: its title, picture and the page it opens.
 */
public class BannerEntity extends IsGson {

    private String id;
    private String title;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
