package com.yf.smart.weloopx.core.storage;

/** The profile editor's account store: the same (stateless) store as core.store's. */
public class AccountStore extends com.yf.smart.weloopx.core.store.AccountStore {
}
