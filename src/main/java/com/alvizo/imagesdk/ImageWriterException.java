/*
 * IOException subtype that image writers use to report failures, optionally wrapping a cause.
 */
package com.alvizo.imagesdk;

import java.io.IOException;

public class ImageWriterException extends IOException {
    public ImageWriterException(String message) {
        super(message);
    }

    public ImageWriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
