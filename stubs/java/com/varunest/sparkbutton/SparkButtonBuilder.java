// Stand-in for varunest SparkButton's SparkButtonBuilder (not served): collects the images, size
// and colours of a SparkButton.
package com.varunest.sparkbutton;

import android.content.Context;

public class SparkButtonBuilder {

    private final SparkButton button;

    public SparkButtonBuilder(Context context) {
        button = new SparkButton(context);
    }

    public SparkButtonBuilder setActiveImage(int resourceId) {
        button.activeImage = resourceId;
        return this;
    }

    public SparkButtonBuilder setInactiveImage(int resourceId) {
        button.inactiveImage = resourceId;
        return this;
    }

    public SparkButtonBuilder setImageSizePx(int px) {
        button.imageSizePx = px;
        return this;
    }

    /**
     * The colour is only stored; this stub's button draws no spark, while the library colours its
     * animation with it.
     */
    public SparkButtonBuilder setPrimaryColor(int color) {
        button.primaryColor = color;
        return this;
    }

    public SparkButtonBuilder setSecondaryColor(int color) {
        button.secondaryColor = color;
        return this;
    }

    public SparkButton build() {
        button.init();
        return button;
    }
}
