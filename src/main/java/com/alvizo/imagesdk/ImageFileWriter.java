package com.alvizo.imagesdk;

import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An interface, that immediately save image to file
 */
public interface ImageFileWriter extends ImageWriter {
    /**
     * A type of storing image
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
    }

    /**
     * The ImageType annotation has source retention only, so any int still compiles; writeFile
     * must reject unknown values at run time.
     */
    int IMAGE_TYPE_UNKNOWN = -1;
    /**
     * writeFile accepts only JPEG and PNG; any other type, including IMAGE_TYPE_UNKNOWN, makes it
     * throw.
     */
    int IMAGE_TYPE_JPEG = 0;
    int IMAGE_TYPE_PNG = 1;

    /**
     * Write image to file
     *
     * @param filePath path to image
     * @param type type of output image file. Can be {@link ImageFileWriter#IMAGE_TYPE_JPEG} or {@link ImageFileWriter#IMAGE_TYPE_PNG}
     * @param orientation image orientation
     * @return name of the written file
     * @throws ImageWriterException if the image type is not supported or writing fails
     */
    public String writeFile(@NonNull String filePath, @ImageType int type, int orientation) throws ImageWriterException;

}
