package com.yf.smart.weloopx.module.personal.entity;

/** The profile fields edited through pickers. */
public enum AccountInfoField {
    SEX, BIRTH, HEIGHT, WEIGHT, GOAL
}
