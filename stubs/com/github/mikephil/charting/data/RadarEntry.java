// Stand-in for MPAndroidChart 3.1: a radar value, one per axis in entry order.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {
    public RadarEntry(float value) { super(0f, value); }

    public float getValue() { return getY(); }
}
