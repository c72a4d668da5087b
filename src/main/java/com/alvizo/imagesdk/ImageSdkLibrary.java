/*
 * Entry point of the SDK. A static initializer tries once, at class load, to load the native
 * "imagesdk" library and records whether it worked, and load() stores the Application in a shared
 * singleton and reports that result. Instances get the Application either from that singleton or
 * directly, and then act as factories for processing, image writer and document cutout objects.
 * Each factory method first refuses to run when the native library is missing. Callers must call
 * load() before using the no-argument constructor.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageSdkLibrary {
    /**
     * Stays false when loading failed; each factory method checks it and throws
     * IllegalStateException instead of creating objects that depend on the native library.
     */
    private static boolean libraryLoaded = false;
    static {
        try {
            System.loadLibrary("imagesdk");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError x) {
            Log.d("ImageSDK", "Cannot load native library", x);
        }
    }

    /**
     * Load native library
     * @param application instance of Application
     * @return false if native library cannot be loaded
     */
    public static boolean load(@NonNull Application application) {
        // Initialize singleton instance
        ApplicationInstanceSingleton.getInstance().initialize(application);
        return libraryLoaded;
    }

    @IntDef({IMAGE_WRITER_JPEG,IMAGE_WRITER_PNG,IMAGE_WRITER_WEBP,IMAGE_WRITER_TIFF,IMAGE_WRITER_PDF,IMAGE_WRITER_PNG_EXT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageWriterType {}
    /**
     * Values 0x0 to 0x2 match the Bitmap.CompressFormat ordinals, which ImageWriterBitmap uses to
     * index that enum; the 0x1xx values go to native writers. IMAGE_WRITER_UNKNOWN matches no case
     * in newImageWriterInstance.
     */
    public static final int IMAGE_WRITER_UNKNOWN= -1;
    public static final int IMAGE_WRITER_JPEG   = 0x0;
    public static final int IMAGE_WRITER_PNG    = 0x1;
    public static final int IMAGE_WRITER_WEBP   = 0x2;
    public static final int IMAGE_WRITER_TIFF   = 0x101;

    public static final int IMAGE_WRITER_PDF    = 0x102;
    public static final int IMAGE_WRITER_PNG_EXT= 0x103;

    private final Application mApplication;
    /**
     * Default 2 selects ImageProcessingFx in newProcessingInstance.
     */
    private int mSdkType = 2;
    public ImageSdkLibrary() {
        mApplication = ApplicationInstanceSingleton.getInstance().getApplication();
        // Null here means load() has not yet stored an Application in the singleton.
        if (mApplication == null) {
            throw new IllegalStateException("Method ImageSdkLibrary.load() must be called before");
        }
    }

    public ImageSdkLibrary(@NonNull Application application) {
        mApplication = application;
    }

    public ImageSdkLibrary usingSdk(@ImageProcessing.Sdk int type) {
        mSdkType = type;
        return this;
    }

    public ImageProcessing newProcessingInstance() {
        if (!libraryLoaded) {
            throw new IllegalStateException("Native library \"ImageProcessing\" was not loaded");
        }
        // Only 1 picks the GL implementation. Because default sits directly above case 2 and falls
        // through, any other value, e.g. 7, yields ImageProcessingFx.
        switch (mSdkType) {
            case 1:
                return new ImageProcessingGl(mApplication);
            default:
            case 2:
                return new ImageProcessingFx(mApplication);
        }
    }

    public ImageWriter newImageWriterInstance(@ImageWriterType int type) throws ImageWriterException {
        if (!libraryLoaded) {
            throw new IllegalStateException("Native library \"ImageProcessing\" was not loaded");
        }
        // Example: IMAGE_WRITER_PNG (1) goes to the Java bitmap writer, while IMAGE_WRITER_PNG_EXT
        // (0x103) goes to the native writer with TYPE_PNG. A value with no case, such as
        // IMAGE_WRITER_UNKNOWN, falls out of the switch to the exception below.
        switch (type) {
            case IMAGE_WRITER_JPEG:
            case IMAGE_WRITER_PNG:
            case IMAGE_WRITER_WEBP:
                return new ImageWriterBitmap(mApplication, type);
            case IMAGE_WRITER_TIFF:
                return new ImageWriterNative(mApplication, ImageWriterNative.TYPE_TIFF);
            case IMAGE_WRITER_PNG_EXT:
                return new ImageWriterNative(mApplication, ImageWriterNative.TYPE_PNG);
            case IMAGE_WRITER_PDF:
                return new ImageFileWriterNative(mApplication, ImageWriterNative.TYPE_PDF);
        }
        throw new ImageWriterException("Unknown ImageWriter type " + type);
    }

    DocumentCutout newDocumentCutoutInstance() {
        if (!libraryLoaded) {
            throw new IllegalStateException("Native library \"ImageProcessing\" was not loaded");
        }
        return new DocumentCutoutNative();
    }

    /**
     * Public string keys; nothing in this class reads them.
     */
    public static final String SDK_DOCUMENT_AREA_CHECKED = "documentAreaChecked";
    public static final String SDK_DOCUMENT_AREA_RATE = "documentAreaRate";
    public static final String SDK_DOCUMENT_AREA_ASPECT = "documentAreaAspect";
    public static final String SDK_DOCUMENT_DISTORTION_CHECKED = "documentDistortionChecked";
    public static final String SDK_DOCUMENT_DISTORTION_RATE = "documentDistortionRate";

    public static final String SDK_CHECK_DOCUMENT_AREA = "checkDocumentArea";
    public static final String SDK_CHECK_DOCUMENT_DISTORTION = "checkDocumentDistortion";
    public static final String SDK_IS_SMART_CROP = "isSmartCropMode";
}
