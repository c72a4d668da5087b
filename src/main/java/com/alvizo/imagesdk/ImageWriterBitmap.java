/*
 * Writes each MetaImage as a separate JPEG, PNG or WebP file by compressing its Bitmap. open()
 * records the base file name and resets the page counter, and configure() sets the quality. Each
 * write() picks the next file name and hands the encoding to MetaImage.write. close() only forgets
 * the name and counter, since no file stays open between writes.
 */
package com.alvizo.imagesdk;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

class ImageWriterBitmap extends ImageWriterHelper {
    private final Context mContext;
    private final Bitmap.CompressFormat mFormat;
    private int mCompression = 100;

    private int mPageNumber;
    private String mFileName;

    ImageWriterBitmap(@NonNull Application application, @ImageSdkLibrary.ImageWriterType int type) {
        super(application);
        mContext = application;
        // Relies on the writer type matching the CompressFormat ordinal, e.g. 0 gives JPEG and 2
        // gives WEBP.
        mFormat = Bitmap.CompressFormat.values()[type];
    }

    @Override
    public void open(@NonNull String filename) {
        mPageNumber = 0;
        mFileName = filename;
    }

    @Override
    public void configure(@NonNull Bundle params) throws ImageWriterException {
        // A missing key keeps the current value; the accepted range is 1 to 100 inclusive, so 0 or
        // 101 throws.
        final int compression = params.getInt(ImageWriter.CONFIG_COMPRESSION, mCompression);
        if (compression <= 0 || compression > 100) {
            throw new ImageWriterException("Invalid JPEG compression value " + compression);
        }
        mCompression = compression;
    }

    @Override
    public String write(@NonNull MetaImage image) throws ImageWriterException {
        // Write to file
        final String fileName;
        // The first page uses the name as given, and later pages get numbered names, e.g.
        // scan.jpg, then scan0001.jpg, then scan0002.jpg.
        if (mPageNumber == 0) {
            fileName = mFileName;
        } else {
            fileName = buildFileName(mFileName, mPageNumber);
        }
        try {
            image.write(new File(fileName), mFormat, mCompression, mContext);
        } catch (IOException x) {
            throw new ImageWriterException("Cannot write image " + fileName, x);
        }
        // Next page goes to a numbered file
        mPageNumber++;
        return fileName;
    }

    @Override
    public void close() {
        mFileName = null;
        mPageNumber = 0;
    }

    @Deprecated
    @Override
    public void destroy() throws ImageWriterException {
        close();
    }
}
