/*
 * Writes the image held by the native writer to a file. writeFile accepts only the JPEG and PNG
 * type codes and passes the inherited native handle, path, type and orientation to native code. An
 * empty or null result from native code is turned into an ImageWriterException.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

class ImageFileWriterNative extends ImageWriterNative implements ImageFileWriter {

    ImageFileWriterNative(Application app, int type) {
        super(app, type);
    }

    @Override
    public String writeFile(@NonNull String filePath, @ImageType int type, int orientation) throws ImageWriterException {
        // Any other code, including IMAGE_TYPE_UNKNOWN (-1), throws before native code is reached.
        switch (type) {
            case IMAGE_TYPE_JPEG:
            case IMAGE_TYPE_PNG:
                final String result = nativeWriteFile(native_instance.get(), filePath, type, orientation);
                if (!TextUtils.isEmpty(result)) {
                    // Пустая строка обозначает ошибку
                    return result;
                }
                throw new ImageWriterException("Cannot write image " + filePath + " to file " + mFileName);
            default:
                throw new ImageWriterException("Image type " + type + " is not supported");
        }
    }

    private static native String nativeWriteFile(long nativeInstance, String filePath, int type, int orientation);
}
