/*
 * Classifies a tag by substring tests on its lower-cased text, checking each category's Chinese or
 * English keywords in a fixed order.
 */
package com.yf.smart.weloopx.core.model.call;

import android.text.TextUtils;

/**
 * Maps a number-lookup tag to the call type the firewall's switches use: 1 harassment, 2 fraud,
 * 3 advertising, 4 agency, 0 anything else.
 */
public final class CallTypeMapper {

    public static final int OTHER = 0;
    public static final int HARASSMENT = 1;
    public static final int FRAUD = 2;
    public static final int ADVERTISING = 3;
    public static final int AGENCY = 4;

    private CallTypeMapper() {
    }

    public static int toCallType(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return OTHER;
        }
        // Lower-casing lets "Fraud" match "fraud"; the Chinese keywords are unaffected.
        String t = tag.toLowerCase();
        // The first matching test wins, so a tag with both harassment and fraud keywords maps to
        // 1.
        if (t.contains("骚扰") || t.contains("harass")) {
            return HARASSMENT;
        }
        if (t.contains("诈骗") || t.contains("fraud")) {
            return FRAUD;
        }
        if (t.contains("广告") || t.contains("推销") || t.contains("advert")) {
            return ADVERTISING;
        }
        if (t.contains("中介") || t.contains("agency")) {
            return AGENCY;
        }
        return OTHER;
    }
}
