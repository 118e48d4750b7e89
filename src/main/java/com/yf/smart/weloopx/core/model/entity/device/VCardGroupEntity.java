/*
 * Plain bean extending IsGson that holds a vcard string, a second string named other and an
 * external flag, with nothing beyond getters and setters.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import com.yf.lib.util.gson.IsGson;

public class VCardGroupEntity extends IsGson {
    private boolean external;
    private String vcard;
    private String other;


    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public String getVcard() {
        return vcard;
    }

    public void setVcard(String vcard) {
        this.vcard = vcard;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
