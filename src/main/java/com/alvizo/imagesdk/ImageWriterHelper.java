/*
 * Shared base for image writers that keeps the Application and builds per-page file names.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.io.File;

abstract class ImageWriterHelper implements ImageWriter {
    @Keep
    protected final Application application;

    ImageWriterHelper(@NonNull Application application) {
        this.application = application;
    }

    String buildFileName(final String filename, final int pageNumber) {
        // Find file extension
        final int pointPos = filename.lastIndexOf('.');
        // Find path separator
        final int separatorPos = filename.lastIndexOf(File.separator);
        final String baseName;
        final String extName;
        // Only a dot after the last separator counts as an extension. So page 3 of /data/v1.2/page
        // becomes /data/v1.2/page0003, while a.jpg becomes a0003.jpg. %04d pads to four digits,
        // and 12345 keeps all five.
        if (pointPos > separatorPos) {
            baseName = filename.substring(0, pointPos);
            extName = filename.substring(pointPos);
        } else {
            baseName = filename;
            extName = "";
        }
        return baseName + String.format("%04d", pageNumber) + extName;
    }
}
