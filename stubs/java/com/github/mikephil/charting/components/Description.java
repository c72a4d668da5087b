// Stand-in for MPAndroidChart 3.0.x Description (not served); the app only passes null (no description).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
