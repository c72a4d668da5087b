// Stand-in for MPAndroidChart 3.0.x Highlight (not served); the app only passes null (no highlighted values).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
