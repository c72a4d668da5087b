package com.alvizo.imagesdk;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * An interface that describes image processing functions.
 */
public interface ImageProcessing {
    @android.support.annotation.IntDef({1, 2}) @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.SOURCE) @interface Sdk {}
    /**
     * Validate the implementation
     * @return true if implementation is available
     */
    public boolean validate();

    /**
     * Destruct all resources and allocated memory
     */
    public void destroy();

    /**
     * Returns max image size supported for processing
     *
     * @param imageSize source image size
     *
     * @return image size supported.
     * <code>null</code> if implementation is not available
     */
    public Point supportImageSize(@NonNull Point imageSize);

    /**
     * Perspective correction of the document
     *
     * @param sourceBitmap a {@link MetaImage}
     * @param intCorners a {@link Corners}
     *
     * @return corrected image. {@link MetaImage} class instance
     * <code>null</code>If an error occurred
     */
    public MetaImage correctDocument(@NonNull MetaImage sourceBitmap, @NonNull Corners intCorners);

    /**
     * Detect document corners on specified image
     *
     * @param sourceBitmap a {@link MetaImage}
     * @param params detection parameters; also receives detection results
     * @return a set of corners
     * <code>null</code> if corners are not detected
     */
    public Corners detectDocumentCorners(@NonNull MetaImage sourceBitmap, @NonNull Bundle params);

    /**
     * Check document corners and return false if they specified distorted document
     *
     * @param documentCorners a {@link Corners}
     * @param imageSize source image size
     *
     * @return true if use can take image by the checked corners
     */
    @Deprecated
    public boolean validateDocumentCorners(@NonNull Corners documentCorners, @NonNull Point imageSize);

    /**
     * Returns source image with corrected orientation
     *
     * @param sourceBitmap a {@link MetaImage}
     * @return a rotated {@link MetaImage}
     */
    public MetaImage imageWithoutRotation(@NonNull MetaImage sourceBitmap);

    /**
     * Returns original image
     *
     * @param sourceBitmap a {@link MetaImage}
     * @return a {@link MetaImage}
     */
    public MetaImage imageOriginal(@NonNull MetaImage sourceBitmap);

    /**
     * Return binarized monochrome image
     *
     * @param sourceBitmap a {@link MetaImage}
     * @return a {@link MetaImage}
     */
    public MetaImage imageBWBinarization(@NonNull MetaImage sourceBitmap);

    /**
     * Return binarized grayscale image
     *
     * @param sourceBitmap a {@link MetaImage}
     * @return a {@link MetaImage}
     */
    public MetaImage imageGrayBinarization(@NonNull MetaImage sourceBitmap);

    /**
     * Return color binarized image
     *
     * @param sourceBitmap a {@link MetaImage}
     * @return a {@link MetaImage}
     */
    public MetaImage imageColorBinarization(@NonNull MetaImage sourceBitmap);
}
