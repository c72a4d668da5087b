package com.alvizo.imagesdk;

import android.graphics.Point;
import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementation of native detect cutout on document image.
 */
class DocumentCutoutNative implements DocumentCutout {
    private AtomicLong native_instance;

    DocumentCutoutNative() {
        // The native handle is held in an AtomicLong so that finalize can swap it to 0 and hand
        // the native side the old value exactly once.
        native_instance = new AtomicLong(native_create(0));
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // After this the stored handle is 0, so the native object is released only once.
            finalizer(native_instance.getAndSet(0));
        } finally {
            super.finalize();
        }
    }

    /**
     * Check document corners rate '(document area)/(full frame area)'
     *
     * @param documentCorners a {@link Corners} class instance for check
     * @param imageSize size of image with document
     *
     * @return true if rate is enough
     */
    @Override
    public boolean checkDocumentAreaRate(@NonNull Corners documentCorners, @NonNull Point imageSize) {
        return checkDocumentAreaRate(native_instance.get(), documentCorners.flatten(), imageSize.x, imageSize.y);
    }

    @Override
    public boolean validateDocumentCorners(@NonNull Corners documentCorners, @NonNull Point imageSize) {
        // Unlike the area and distortion checks, this static call takes no native instance, so the
        // thresholds set on this object play no part.
        return validateDocumentCorners(documentCorners.flatten(), imageSize.x, imageSize.y);
    }

    @Override
    public boolean regulateDocumentCorners(@NonNull Corners documentCorners, @NonNull Point imageSize) {
        // imageSize is ignored; the natively changed flat copy is copied back into documentCorners.
        final int[] flatCorners = documentCorners.flatten();
        final boolean regulated = regulateDocumentCorners(flatCorners);
        documentCorners.setCorners(new Corners(flatCorners));
        return regulated;
    }

    /**
     * Check distortion of document corners
     *
     * @param documentCorners a {@link Corners} class instance for check
     *
     * @return true if distortion is enough
     */
    @Override
    public boolean checkDocumentDistortionRate(@NonNull Corners documentCorners) {
        return checkDocumentDistortionRate(native_instance.get(), documentCorners.flatten());
    }

    /**
     * Set a value of document area percentage for quality checking routines
     *
     * @param threshold area threshold
     */
    void setAreaThreshold(float threshold) {
        // Applies only to this native instance and feeds checkDocumentAreaRate.
        setAreaThreshold(native_instance.get(), threshold);
    }

    /**
     * Set a value of document distortion rate for quality checking routines
     *
     * @param threshold distortion threshold
     */
    void setDistortionThreshold(float threshold) {
        // Applies only to this native instance and feeds checkDocumentDistortionRate.
        setDistortionThreshold(native_instance.get(), threshold);
    }

    /********************************************************************************
     *  Native code
     ********************************************************************************/

    static native long native_create(long reserved);

    static native void finalizer(long native_instance);

    static native boolean checkDocumentAreaRate(long native_instance, int[] flatCorners, int width, int height);

    static native boolean validateDocumentCorners(int[] flatCorners, int width, int height);

    static native boolean regulateDocumentCorners(int[] flatCorners);

    static native boolean checkDocumentDistortionRate(long native_instance, int[] flatCorners);

    static native void setAreaThreshold(long native_instance, float threshold);

    static native void setDistortionThreshold(long native_instance, float threshold);
}
