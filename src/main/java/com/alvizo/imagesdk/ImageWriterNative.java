/*
 * Image writer backed by native code. The constructor asks nativeInit for a handle for the given
 * format. open, configure, write and close each pass that handle to the matching native function
 * and turn a false or empty result into ImageWriterException. close() leaves the handle in place;
 * only destroy() or finalization releases it.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

class ImageWriterNative extends ImageWriterHelper {
    @Keep
    static final int TYPE_TIFF = ImageSdkLibrary.IMAGE_WRITER_TIFF;

    @Keep
    static final int TYPE_PDF = ImageSdkLibrary.IMAGE_WRITER_PDF;

    @Keep
    static final int TYPE_PNG = ImageSdkLibrary.IMAGE_WRITER_PNG_EXT;

    @Keep
    protected final AtomicLong native_instance;
    @Keep
    String mFileName;

    ImageWriterNative(Application application, @ImageSdkLibrary.ImageWriterType int type) {
        super(application);
        native_instance = new AtomicLong(nativeInit(type, application));
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            nativeDestroy(native_instance.getAndSet(0));
        } finally {
            super.finalize();
        }
    }

    @Override
    public void open(@NonNull String filename) throws ImageWriterException {
        mFileName = filename;
        if (!nativeOpen(native_instance.get(), mFileName)) {
            throw new ImageWriterException("Cannot open file " + mFileName);
        }
    }

    @Override
    public String write(@NonNull MetaImage image) throws ImageWriterException {
        final String writtenFileName = nativeWrite(native_instance.get(), image);
        // The native side reports failure with null or an empty string; otherwise the returned
        // name is passed to the caller unchanged.
        if (TextUtils.isEmpty(writtenFileName)) {
            throw new ImageWriterException("Cannot write page to file " + mFileName);
        }
        return writtenFileName;
    }

    @Override
    public void configure(@NonNull Bundle params) throws ImageWriterException {
        if (!nativeConfigure(native_instance.get(), params)) {
            throw new ImageWriterException("Some parameters are invalid");
        }
    }

    @Override
    public void close() throws ImageWriterException {
        try {
            if (!nativeClose(native_instance.get())) {
                throw new ImageWriterException("Cannot close image file " + mFileName);
            }
        } finally {
            // Cleared even when the native close fails.
            mFileName = null;
        }
    }

    @Deprecated
    @Override
    public void destroy() throws ImageWriterException {
        try {
            close();
        } finally {
            // Runs even if close() throws, so the handle is released in both cases.
            nativeDestroy(native_instance.getAndSet(0));
        }
    }

    private static native void nativeDestroy(long instance);
    private static native long nativeInit(@ImageSdkLibrary.ImageWriterType int type, Application application);
    private static native boolean nativeOpen(long instance, String filename);
    private static native String nativeWrite(long instance, MetaImage image);
    private static native boolean nativeConfigure(long instance, Bundle params);
    private static native boolean nativeClose(long instance);
}
