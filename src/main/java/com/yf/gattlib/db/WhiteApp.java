/*
 * Keeps the set of package names whose notifications may be forwarded, as a string set in the
 * library's preferences file. Both methods are synchronized on the class, so an add can't
 * interleave with another add or with a read.
 */
package com.yf.gattlib.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A package whose notifications may be forwarded to the watch, stored in GattDb.
 */
public class WhiteApp {

    private static final String KEY = "white_apps";

    public String pkg;

    public WhiteApp(String pkg) {
        this.pkg = pkg;
    }

    public static synchronized void addWhiteApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // The stored set is copied before it is changed, because Android forbids modifying the set
        // that getStringSet returns. An empty name or a duplicate leaves the file untouched.
        Set<String> all = new HashSet<>(GattDb.prefs().getStringSet(KEY, new HashSet<String>()));
        if (all.add(pkg)) {
            GattDb.prefs().edit().putStringSet(KEY, all).apply();
        }
    }

    public static synchronized List<WhiteApp> obtainAllWhiteApp() {
        List<WhiteApp> list = new ArrayList<>();
        // The list follows the hash set's iteration order, not the order in which the packages
        // were added.
        for (String pkg : GattDb.prefs().getStringSet(KEY, new HashSet<String>())) {
            list.add(new WhiteApp(pkg));
        }
        return list;
    }
}
