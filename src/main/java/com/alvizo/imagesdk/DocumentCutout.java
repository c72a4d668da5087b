package com.alvizo.imagesdk;

import android.graphics.Point;
import android.support.annotation.NonNull;

/**
 * An interface that described functions for validation of document corners.
 */
interface DocumentCutout {
    /**
     * Check document corners rate '(document area)/(full frame area)'
     *
     * @param documentCorners a {@link Corners} class instance for check
     * @param imageSize size of image with document
     *
     * @return true if rate is enough
     */
    public boolean checkDocumentAreaRate(@NonNull Corners documentCorners, @NonNull Point imageSize);

    /**
     * Check document corners for distortion
     *
     * @param documentCorners a {@link Corners} class instance for check
     * @param imageSize size of image with document
     *
     * @return true if document corners are validated
     */
    public boolean validateDocumentCorners(@NonNull Corners documentCorners, @NonNull Point imageSize);

    /**
     * Regulate document corners
     *
     * @param documentCorners a {@link Corners} class instance for check
     * @param imageSize size of image with document
     *
     * @return true if document corners are validated
     */
    public boolean regulateDocumentCorners(@NonNull Corners documentCorners, @NonNull Point imageSize);

    /**
     * Check distortion of document corners
     *
     * @param documentCorners a {@link Corners} class instance for check
     *
     * @return true if distortion is enough
     */
    public boolean checkDocumentDistortionRate(@NonNull Corners documentCorners);
}
