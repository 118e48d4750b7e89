package com.yf.lib.bluetooth.core.base;

/**
 * Retry settings and the name shared by the H2DR/A5 transactions.
 */
public abstract class AbstractTransaction {

    protected boolean flag;
    protected boolean retryEnabled;
    protected int retryTimes;
    protected String name;

    public String getName() {
        return name == null ? getClass().getSimpleName() : name;
    }

    public abstract boolean cancelAndExit();
}
