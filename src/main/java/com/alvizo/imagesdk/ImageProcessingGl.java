/*
 * Drives document image processing through native code backed by an OpenGL EGL context. The
 * constructor calls init, which creates a texture, a SurfaceTexture and a Surface and then lets
 * nativeInit fill the EGL handles and eglOK. Most processing methods return null unless validate
 * reports that eglOK was set, and each passes images and flattened corners to a native method.
 * Binarization results are tagged with a color hint matching their output. destroy releases native
 * state first, then the Java-side GL objects.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import java.nio.IntBuffer;

class ImageProcessingGl implements ImageProcessing {
    @Keep
    private long aWindow;
    @Keep
    private long eglDisplay;
    @Keep
    private long eglContext;
    @Keep
    private long eglSurface;
    @Keep
    private boolean eglOK;
    @Keep
    private boolean acceptMonochrome;

    @Keep
    private IntBuffer textures;
    @Keep
    protected Application application;
    @Keep
    private SurfaceTexture surfaceTexture;
    @Keep
    private Surface surface;

    /**
     * Rejects a null app before init runs, because init reads the package name from it for
     * logging.
     */
    ImageProcessingGl(Application app) {
        if (app == null) {
            throw new IllegalStateException("We must specified Application object.May be DocImageSDK.load() was not called.");
        }

        application = app;
        init();
    }

    void setAcceptMonochrome(boolean on){
        acceptMonochrome = on;
    }

    boolean isAcceptMonochrome(){
        return acceptMonochrome;
    }

    protected void init() {
        // The single texture name generated here backs the SurfaceTexture and Surface that native
        // setup relies on. destroy deletes it again.
        textures = IntBuffer.allocate(1);
        GLES20.glGenTextures(textures.capacity(), textures);
        surfaceTexture = new SurfaceTexture(textures.get(0));
        surface = new Surface(surfaceTexture);

        // Reset before nativeInit so that eglOK stays false, and every gated method returns null,
        // if native setup does not set it.
        eglOK = false;
        aWindow = 0;
        eglDisplay = 0;
        eglContext = 0;
        eglSurface = 0;
        acceptMonochrome = false;

        // Native part fills the EGL fields and eglOK
        nativeInit();

        Log.d("ImageSDK", "Package ID for ImageProcessing is " + application.getApplicationContext().getPackageName());
    }

    @Override
    public boolean validate() {
        return eglOK;
    }

    @Override
    public void destroy() {
        // Native state is released first, then the Surface, the SurfaceTexture and the texture.
        // Each Java field is nulled after release, so a second destroy skips those steps.
        nativeDestroy();

        //Освобождаем OpenGL EGL
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textures != null) {
            GLES20.glDeleteTextures(textures.capacity(), textures); // Чистим список управления текстурами в памяти видеокарты
            textures = null; // Дисконнект переменной и памяти которую она занимала
        }
    }

    @Override
    public Point supportImageSize(Point imageSize) {
        return validate() ? nativeSupportImageSize(imageSize.x, imageSize.y) : null;
    }

    @Override
    public MetaImage correctDocument(@NonNull MetaImage sourceBitmap, @NonNull Corners intCorners) {
        return validate() ? nativeCorrectDocument(sourceBitmap, intCorners.flatten()) : null;
    }

    @Override
    public Corners detectDocumentCorners(@NonNull MetaImage sourceBitmap, @NonNull Bundle params) {
        final int flat[] = nativeDetectDocumentCorners(sourceBitmap, params);
        return flat != null ? new Corners(flat) : null;
    }

    @Override
    @Deprecated
    public boolean validateDocumentCorners(@NonNull Corners documentCorners, @NonNull Point imageSize) {
        // Uses the static native check from DocumentCutoutNative, which needs neither an instance
        // nor EGL state, so this method does not consult validate.
        return DocumentCutoutNative.validateDocumentCorners(documentCorners.flatten(), imageSize.x, imageSize.y);
    }

    @Override
    public MetaImage imageWithoutRotation(MetaImage sourceBitmap) {
        return validate() ? nativeImageWithoutRotation(sourceBitmap) : null;
    }

    @Override
    public MetaImage imageOriginal(MetaImage sourceBitmap) {
        return nativeImageOriginal(sourceBitmap);
    }

    @Override
    public MetaImage imageBWBinarization(MetaImage sourceBitmap) {
        // Null when EGL is not ready or native code fails. Otherwise the result is marked as 1-bit
        // so later consumers treat it as monochrome.
        final MetaImage meta = validate() ? nativeImageBWBinarization(sourceBitmap) : null;
        if (meta != null) {
            // Monochrome
            meta.setColorHint(MetaImage.COLOR_1BIT);
        }
        return meta;
    }

    @Override
    public MetaImage imageGrayBinarization(MetaImage sourceBitmap) {
        // Same pattern as BW binarization, but the result is marked COLOR_MONO for grayscale
        // output.
        final MetaImage meta = validate() ? nativeImageGrayBinarization(sourceBitmap) : null;
        if (meta != null) {
            // Grayscale
            meta.setColorHint(MetaImage.COLOR_MONO);
        }
        return meta;
    }

    @Override
    public MetaImage imageColorBinarization(MetaImage sourceBitmap) {
        // Same pattern again, with the result marked COLOR_RGBA for color output.
        final MetaImage meta = validate() ? nativeImageColorBinarization(sourceBitmap) : null;
        if (meta != null) {
            // Color
            meta.setColorHint(MetaImage.COLOR_RGBA);
        }
        return meta;
    }

    /*************************************************
     *  Native Code
     * **********************************************/

    native void nativeInit();

    native void nativeDestroy();

    /**
     * Returns the processing size native code supports for the requested width and height. It is
     * only called after validate succeeds.
     */
    native Point nativeSupportImageSize(int reqWidth, int reqHeight);

    native MetaImage nativeCorrectDocument(MetaImage sourceBitmap, int[] corners);

    native int[] nativeDetectDocumentCorners(MetaImage sourceBitmap, Bundle params);

    native boolean nativeValidateDocumentCorners(int[] flatCorners, int imageWidth, int imageHeight);

    private native MetaImage nativeImageWithoutRotation(MetaImage sourceBitmap);

    private native MetaImage nativeImageOriginal(MetaImage sourceBitmap);

    private native MetaImage nativeImageBWBinarization(MetaImage sourceBitmap);

    private native MetaImage nativeImageGrayBinarization(MetaImage sourceBitmap);

    private native MetaImage nativeImageColorBinarization(MetaImage sourceBitmap);
}
