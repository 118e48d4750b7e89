package com.yf.smart.weloopx.core.common;

/**
 * The unit converter under the name the locus page imports.
 */
public class UnitConverter extends com.yf.smart.weloopx.core.unit.UnitConverter {
}
