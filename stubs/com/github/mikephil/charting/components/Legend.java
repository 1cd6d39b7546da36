// Stand-in for MPAndroidChart 3.1: the chart legend (never drawn here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
