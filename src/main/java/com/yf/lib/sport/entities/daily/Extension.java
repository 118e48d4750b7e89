package com.yf.lib.sport.entities.daily;

import java.io.Serializable;

/**
 * Extra data of a label item; no fields are read.
 */
public class Extension implements Serializable {
}
