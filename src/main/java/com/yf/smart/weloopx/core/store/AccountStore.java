package com.yf.smart.weloopx.core.store;

/** Account store held by the profile screens (no state of its own). */
public class AccountStore {
}
