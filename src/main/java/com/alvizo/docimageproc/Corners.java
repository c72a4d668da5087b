/*
 * Keeps the old package's corner type usable by forwarding each constructor to the image SDK's
 * Corners, adding no state or behavior.
 */
package com.alvizo.docimageproc;

import android.graphics.Point;

/**
 * Describes corners of detected document
 */
@Deprecated
public class Corners extends com.alvizo.imagesdk.Corners {
    public Corners() {
    }

    public Corners(Point ul, Point ur, Point bl, Point br) {
        super(ul, ur, bl, br);
    }

    public Corners(Point[] src) {
        super(src);
    }

    public Corners(Corners src) {
        super(src);
    }

}
