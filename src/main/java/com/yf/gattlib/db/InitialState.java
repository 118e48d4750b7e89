package com.yf.gattlib.db;

/**
 * Whether the white-app list has been seeded, stored in GattDb.
 */
public class InitialState {

    private static final String KEY = "initialled";

    public boolean isInitialled;

    public static InitialState obtianInitailState() {
        InitialState state = new InitialState();
        state.isInitialled = GattDb.prefs().getBoolean(KEY, false);
        return state;
    }

    public void save() {
        GattDb.prefs().edit().putBoolean(KEY, isInitialled).apply();
    }
}
