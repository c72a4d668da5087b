/*
 * A variant of the OpenGL-based processor that reuses its EGL setup, validation, binarization and
 * teardown. It swaps in native entry points of its own for original image, rotation removal,
 * corner detection and perspective correction. Size queries still go through the parent's
 * nativeSupportImageSize.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;

class ImageProcessingFx extends ImageProcessingGl {

    ImageProcessingFx(Application app) {
        super(app);
    }

    @Override
    public Point supportImageSize(Point imageSize) {
        return validate() ? nativeSupportImageSize(imageSize.x, imageSize.y) : null;
    }

    @Override
    public MetaImage imageOriginal(MetaImage sourceBitmap) {
        return validate() ? nativeImageOriginal(sourceBitmap) : null;
    }

    @Override
    public MetaImage imageWithoutRotation(MetaImage sourceBitmap) {
        return validate() ? nativeImageWithoutRotation(sourceBitmap) : null;
    }

    @Override
    public Corners detectDocumentCorners(@NonNull MetaImage sourceBitmap, @NonNull Bundle params) {
        // Native code returns null when no corners are found, and this method passes that null on.
        // Otherwise the array must hold 8 ints or the Corners constructor throws.
        final int flat[] = nativeDetectDocumentCorners(sourceBitmap, params);
        return flat != null ? new Corners(flat) : null;
    }

    @Override
    public MetaImage correctDocument(MetaImage sourceBitmap, @NonNull Corners intCorners) {
        return validate() ? nativeCorrectDocument(sourceBitmap, intCorners.flatten()) : null;
    }

    /*************************************************
     *  Native Code
     * **********************************************/

    @Override
    native int[] nativeDetectDocumentCorners(MetaImage sourceBitmap, @NonNull Bundle params);

    /**
     * Declaring these natives again binds them to this class's own native symbols, so parent code
     * that calls them on an instance of this class also reaches these.
     */
    @Override
    native MetaImage nativeCorrectDocument(MetaImage sourceBitmap, int[] corners);

    private native MetaImage nativeImageOriginal(MetaImage sourceBitmap);

    private native MetaImage nativeImageWithoutRotation(MetaImage sourceBitmap);
}
