// Stand-in for the native curve smoother com.yf.jni.Curve (libcurve): the smoothing done in Java.
package com.yf.jni;

/**
 * Stand-in for the native curve smoother. a(mode, data) returns a new array of the same length:
 * each value averaged with up to two neighbours on each side, the window shrunk symmetrically at
 * the ends so that the end points and straight runs (such as time axes) stay as they are.
 */
public class Curve {

    private static final int RADIUS = 2;

    public static float[] a(int mode, float[] data) {
        if (data == null) {
            return null;
        }
        float[] out = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            int r = Math.min(RADIUS, Math.min(i, data.length - 1 - i));
            float sum = 0;
            for (int j = i - r; j <= i + r; j++) {
                sum += data[j];
            }
            out[i] = sum / (2 * r + 1);
        }
        return out;
    }
}
