package com.alvizo.docimageproc;

import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alvizo.imagesdk.ImageProcessing;
import com.alvizo.imagesdk.ImageSdkLibrary;

/**
 * DocImageProc - library for image processing and document image analysis.
 */
@Deprecated
public class DocImageProc {

    private final ImageProcessing mImpl;

    /**
     * Load the image SDK library
     *
     * @param app application instance, must not be null
     * @return true if library is loaded successful. DocImageProc can be used for use.
     */
    public static boolean load(final Application app) {
        // A null app is rejected with IllegalArgumentException rather than being passed on to the
        // library loader.
        if (app != null) {
            return ImageSdkLibrary.load(app);
        }
        throw new IllegalArgumentException("app can't be null");
    }


    public DocImageProc() {
        // This form builds the library without an Application, so it relies on one having been
        // registered earlier, for example by load().
        mImpl = new ImageSdkLibrary().newProcessingInstance();
    }

    public DocImageProc(final Application app) {
        if (app == null) {
            // Failing here, before the library is built, keeps a processing instance from ever
            // existing without an Application.
            throw new IllegalStateException("We must specified Application object.May be DocImageSDK.load() was not called.");
        }

        mImpl = new ImageSdkLibrary(app)
                .usingSdk(1)
                .newProcessingInstance();
    }

    /**
     * Validate library.
     *
     * @return true if implementation is available
     */
    public boolean validate() {
        return mImpl.validate();
    }

    /**
     * Close all resources and deallocate memory
     */
    public void close() {
        // After destroy the wrapped instance has released its surfaces and textures, so this
        // object must not be used again.
        mImpl.destroy();
    }

    /**
     * Returns max image size supported for processing
     *
     * @param imageSize source image size
     *
     * @return nearest supported image size.
     * <code>null</code> if implementation is not available
     */
    public Point supportImageSize(@NonNull Point imageSize) {
        return mImpl.supportImageSize(imageSize);
    }

    /**
     * Correct document located in the source bitmap
     *
     * @param sourceBitmap a {@link Metaimage} class instance with document
     * @param corners a {@link Corners} class instance will describe current document area for correction
     *
     * @return a {@link Metaimage} class instance with corrected corners.
     * <code>null</code> if error occurred
     */
    public Metaimage correctDocument(@NonNull Metaimage sourceBitmap, @NonNull Corners corners) {
        // Null from the implementation stays null; a result is wrapped as a Metaimage so callers
        // keep the deprecated type.
        return Metaimage.create(mImpl.correctDocument(sourceBitmap, corners));
    }

    /**
     * Detect document corners on specified image
     *
     * @param sourceBitmap a {@link Metaimage}
     * @param needPreview must be false, preview is not supported
     * @param outParams a {@link PxDocCorners}
     * @return true if any corners are detect for input document image
     */
    public boolean detectDocumentCorners(@NonNull Metaimage sourceBitmap, boolean needPreview, @NonNull PxDocCorners outParams) {
        // Preview output is not produced, so asking for it fails at once instead of being silently
        // ignored.
        if (needPreview) {
            throw new IllegalArgumentException("preview is not supported yet");
        }

        // The Bundle carries the lowT and hiT thresholds in and also receives the isSmartCropMode
        // flag back from detection.
        Bundle params = new Bundle();
        params.putInt("lowT", outParams.lowT);
        params.putInt("hiT", outParams.hiT);
        com.alvizo.imagesdk.Corners detectedCorners = mImpl.detectDocumentCorners(sourceBitmap, params);
        // The flag is copied even when no corners are found, so it is always refreshed by a call.
        outParams.isSmartCropMode = params.getBoolean("isSmartCropMode");
        boolean result = false;
        if (detectedCorners != null) {
            // Points are copied into new objects in upper-left, upper-right, bottom-left,
            // bottom-right order, so outParams never shares the detector's Point instances.
            outParams.ptUL = new Point(detectedCorners.points[0].x, detectedCorners.points[0].y);
            outParams.ptUR = new Point(detectedCorners.points[1].x, detectedCorners.points[1].y);
            outParams.ptBL = new Point(detectedCorners.points[2].x, detectedCorners.points[2].y);
            outParams.ptBR = new Point(detectedCorners.points[3].x, detectedCorners.points[3].y);
            result = true;
        }
        return result;
    }

    /**
     * Check document corners and return false if they specified distorted document
     *
     * @param corners a {@link Corners} class instance for check
     * @param imageSize source image size
     *
     * @return true if specified corners describes document correctly
     */
    public boolean validateDocumentCorners(@NonNull Corners corners, @NonNull Point imageSize ) {
        return mImpl.validateDocumentCorners(corners, imageSize);
    }

    /**
     * Returns source image with corrected orientation
     *
     * @param sourceBitmap a {@link Metaimage}
     * @return a rotated {@link Metaimage}
     */
    public Metaimage imageWithoutRotation(@NonNull Metaimage sourceBitmap) {
        // Each image method returns null when the implementation gives null, for example when it
        // is not valid.
        return Metaimage.create(mImpl.imageWithoutRotation(sourceBitmap));
    }

    /**
     * Returns original image
     *
     * @param sourceBitmap a {@link Metaimage}
     * @return a {@link Metaimage}
     */
    public Metaimage imageOriginal(@NonNull Metaimage sourceBitmap) {
        return Metaimage.create(mImpl.imageOriginal(sourceBitmap));
    }

    /**
     * Returns binarized monochrome image
     *
     * @param sourceBitmap a {@link Metaimage}
     * @return a {@link Metaimage}
     */
    public Metaimage imageBWBinarization(@NonNull Metaimage sourceBitmap) {
        return Metaimage.create(mImpl.imageBWBinarization(sourceBitmap));
    }

    /**
     * Returns binarized grayscale image
     *
     * @param sourceBitmap a {@link Metaimage}
     * @return a {@link Metaimage}
     */
    public Metaimage imageGrayBinarization(@NonNull Metaimage sourceBitmap) {
        return Metaimage.create(mImpl.imageGrayBinarization(sourceBitmap));
    }

    /**
     * Returns color binarized image
     *
     * @param sourceBitmap a {@link Metaimage}
     * @return a {@link Metaimage}
     */
    public Metaimage imageColorBinarization(@NonNull Metaimage sourceBitmap){
        return Metaimage.create(mImpl.imageColorBinarization(sourceBitmap));
    }
}
