// Stand-in for MPAndroidChart 3.0.x Easing (not served); the plain charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutCirc
    }
}
