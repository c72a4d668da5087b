/*
 * Pairs a Bitmap with capture metadata: EXIF orientation, ISO, flash mode, device platform, a
 * strong-shadow flag and a cropping color hint, all read and written through accessors. Each
 * constructor fills the metadata from a different source. These are fixed Android defaults, a
 * content URI resolved through MediaStore and then the file's EXIF, or EXIF read from a file path.
 * Helpers handle the bitmap's lifecycle by recycling it or making it mutable. write() encodes the
 * bitmap to a new file, stores the orientation in EXIF for JPEG output and asks the media scanner
 * to index the file.
 */
package com.alvizo.imagesdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Класс, содержащий изображение, представленное в виде bitmap,
 * включающий в себя общие метаданные для изображений вне зависимости от платформы-источника
 */
@Keep
public class MetaImage
{
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            ExifUndefined,
            ExifNormal,
            ExifFlipHorizontal,
            ExifRotate180,
            ExifTranspose,
            ExifRotate90,
            ExifTransverse,
            ExifRotate270,
            ExifFlipVertical,
    })
    public @interface ExifOrientation {
    }
    /**
     * Values follow the EXIF orientation tag numbering used by ExifInterface.ORIENTATION_*, so
     * write() can store them directly as the tag value. ExifUndefined (0) tells write() to leave
     * the tag alone.
     */
    public static final int ExifUndefined = 0;
    public static final int ExifNormal = 1;
    public static final int ExifFlipHorizontal = 2;
    public static final int ExifRotate180 = 3;
    public static final int ExifTranspose = 5;
    public static final int ExifRotate90 = 6;
    public static final int ExifTransverse = 7;
    public static final int ExifRotate270 = 8;
    public static final int ExifFlipVertical = 4;

    @Keep
    public MetaImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        loadMedataFromDevice();
    }
    public MetaImage(Bitmap bitmap, ContentResolver cr, Uri metadataUri) {
        this.bitmap = bitmap;
        loadMetadataFromUri(cr, metadataUri);
    }
    public MetaImage(Bitmap bitmap, String metadataPath) {
        this.bitmap = bitmap;
        loadMetadataFromPath(metadataPath);
    }

    /**
     * Shares the source's Bitmap object instead of copying pixels, so recycling either image
     * invalidates both. safeRecycleBitmap skips recycling when two images hold the same Bitmap.
     */
    public MetaImage(@NonNull MetaImage another) {
        this.bitmap = another.bitmap;
        this.devicePlatform = another.devicePlatform;
        this.flashMode = another.flashMode;
        this.iso = another.iso;
        this.orientation = another.orientation;
        this.strongShadows = another.strongShadows;
    }

    /*
        accessors
     */

    public int getIso() { return iso; }
    public void setIso(final int iso) { this.iso = iso; }

    public FlashMode getFlashMode() { return flashMode; }
    public void setFlashMode(final FlashMode flashMode) { this.flashMode = flashMode; }

    public DevicePlatform getDevicePlatform() { return devicePlatform; }
    public void setDevicePlatform(final DevicePlatform devicePlatform) { this.devicePlatform = devicePlatform; }

    public int getExifOrientation() { return orientation; }
    public void setExifOrientation(final @ExifOrientation int orientation) { this.orientation = orientation; }

    public boolean getStrongShadows() { return strongShadows; }
    public void setStrongShadows(final boolean val) { strongShadows = val; }

    @ColorHint
    public int getColorHint() { return colorHint; }
    public void setColorHint(final @ColorHint int mode) { colorHint = mode; }

    public Bitmap getBitmap() { return this.bitmap; }
    public void setBitmap(final Bitmap bitmap) { this.bitmap = bitmap; }

    public Point getBitmapBounds() {
        // Null when no bitmap is set; x is the width and y the height.
        return bitmap != null ? new Point(bitmap.getWidth(), bitmap.getHeight()) : null;
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            // Cleared after recycling, so later calls do nothing and getBitmap returns null
            // instead of a recycled bitmap.
            bitmap = null;
        }
    }

    /**
     * Recycle bitmap of source only if source and target have different bitmaps
     */
    public static void safeRecycleBitmap(@Nullable MetaImage source, @Nullable MetaImage target) {
        if (source != null) {
            final Bitmap bitmap = target != null ? target.bitmap : null;
            // Compares references. If target was built by the copy constructor, both hold the same
            // Bitmap and nothing is recycled; a null target or a different bitmap lets the
            // source's bitmap be recycled.
            if (source.bitmap != bitmap) {
                source.recycleBitmap();
            }
        }
    }

    public void ensureBitmapMutable() {
        if (bitmap != null && !bitmap.isMutable()) {
            // Copies into a mutable bitmap with the same config, then recycles the immutable
            // original. Any other holder of the old reference, such as a MetaImage made by the
            // copy constructor, is left with a recycled bitmap.
            Bitmap copiedBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
            bitmap = copiedBitmap;
        }
    }

    /*
        private methods
     */

    private void loadMetadataFromPath(String imagePath) {
        // Android-platform
        devicePlatform = DevicePlatform.DevicePlatformAndroid;
        // If the file has no readable EXIF, the exception is logged. Orientation, ISO and flash
        // then keep their field defaults (normal, 0, undefined) or any values set earlier.
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                            ExifInterface.ORIENTATION_NORMAL);
            iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
            // The default -1 lets flashModeFromExif tell a missing tag apart from a real value of
            // 0.
            int exifFlash = exif.getAttributeInt(ExifInterface.TAG_FLASH, -1);
            flashMode = flashModeFromExif(exifFlash);
        } catch (IOException e) {
            Log.e("ImageSDK", "Unable to get image exif", e);
        }
    }

    private void loadMetadataFromUri(ContentResolver cr, Uri uri) {
        // Android-platform
        devicePlatform = DevicePlatform.DevicePlatformAndroid;
        // The MediaStore angle takes priority: 0, 90, 180 and 270 map to EXIF orientation values.
        // A result of -1 (no cursor or no row) leaves orientation for the EXIF fallback below. Any
        // other angle, e.g. 45, keeps the default normal orientation and skips that fallback.
        int angle = getOrientationAngleFromMediaStore(cr, uri);
        switch (angle) {
            case 0: orientation = ExifInterface.ORIENTATION_NORMAL; break;
            case 90: orientation = ExifInterface.ORIENTATION_ROTATE_90; break;
            case 180: orientation = ExifInterface.ORIENTATION_ROTATE_180; break;
            case 270: orientation = ExifInterface.ORIENTATION_ROTATE_270; break;
        }
        try {
            String imagePath = getRealPathFromURI(cr, uri);
            // Without a file path, ISO and flash keep their defaults; orientation may still come
            // from MediaStore.
            if (imagePath == null) {
                Log.e("ImageSDK", String.format("Failed to load metadata for image %s", uri.toString()));
            } else {
                ExifInterface exif = new ExifInterface(imagePath);
                // The file's EXIF orientation is read only when MediaStore gave no angle, so it
                // never overrides a MediaStore value.
                if (angle < 0)
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
                int exifFlash = exif.getAttributeInt(ExifInterface.TAG_FLASH, -1);
                flashMode = flashModeFromExif(exifFlash);
            }
        } catch (IOException e) {
            Log.e("ImageSDK", "Unable to get image exif", e);
        }
    }

    /**
     * Sets fixed defaults without any I/O; the Bitmap-only constructor uses it.
     */
    private void loadMedataFromDevice() {
        // Android-platform
        devicePlatform = DevicePlatform.DevicePlatformAndroid;
        orientation = ExifInterface.ORIENTATION_NORMAL;
        iso = 0;
        flashMode = FlashMode.FM_Undefined;
    }

    public static String getRealPathFromURI(ContentResolver cr, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Reads the MediaStore DATA column, which holds a filesystem path, for the URI.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = cr.query(contentUri, proj, null, null, null);
            if (cursor == null)
                return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result makes getString throw, and the catch below logs this and returns
            // null.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.e("ImageSDK", String.format("Cannot retrieve real path for URI %s.", contentUri.toString()));
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including the early null return and exceptions.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * @brief get orientation for media file
     * @param cr - content resolver
     * @param imageUri - uri to media file
     * @return -1 means fail, else orientation in degrees
     */
    private static int getOrientationAngleFromMediaStore(ContentResolver cr, Uri imageUri) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        Cursor cursor = cr.query(imageUri, projection, null, null, null);
        // Stays -1 when the query returns no cursor or no rows.
        int orientation = -1;
        if (cursor != null && cursor.moveToFirst()) {
            orientation = cursor.getInt(0);
            cursor.close();
        }
        return orientation;
    }

    private FlashMode flashModeFromExif(int exifFlash) {
        FlashMode flashMode = FlashMode.FM_Undefined;
        // The EXIF flash tag is a bit field, and only the listed combinations are recognized; any
        // other value is logged and treated as undefined.
        switch (exifFlash) {
            case -1: // No flash tag
                flashMode = FlashMode.FM_Undefined;
                break;
            case 0x0: // Not fired
            case 0x8: // ON mode, not fired
            case 0x10: // Flash mode off
            case 0x14: // Flash mode off + RTN not detected
            case 0x18: // Flash mode auto
            case 0x20: // No Flash function present
            case 0x30: // Flash mode off + no flash function
            case 0x50: // Flash mode off + Red-eye reduction mode
            case 0x58: // Auto mode, not fired + Red-eye reduction mode
                flashMode = FlashMode.FM_NotFired;
                break;
            case 0x1: // Fired
            case 0x5: // Fired + return not detected
            case 0x7: // Fired + return detected
            case 0x9: // ON mode
            case 0xD: // ON mode + RTN not detected
            case 0xF: // ON mode + RTN detected
            case 0x19: // Fired + auto mode
            case 0x1D: // Fired + auto mode + RTN not detected
            case 0x1F: // Fired + auto mode + RTN detected
            case 0x41: // Fired + Red-eye reduction mode
            case 0x45: // Fired + Red-eye reduction mode + RTN not detected
            case 0x47: // Fired + Red-eye reduction mode + RTN detected
            case 0x49: // Fired + ON mode
            case 0x4D: // Fired + ON mode + RTN not detected
            case 0x4F: // Fired + ON mode + RTN detected
            case 0x59: // Fired + Auto mode + Red-eye reduction mode
            case 0x5D: // Fired + Auto mode + Red-eye reduction mode + RTN not detected
            case 0x5F: // Fired + Auto mode + Red-eye reduction mode + RTN detected
                flashMode = FlashMode.FM_Fired;
                break;
            default:
                Log.w("ImageSDK", String.format("Undefinded Exif flash mode 0x%08x", exifFlash));
                flashMode = FlashMode.FM_Undefined;
                break;
        }
        return flashMode;
    }

    void write(@NonNull File file, @NonNull Bitmap.CompressFormat format, int compression, @Nullable Context context) throws IOException, ImageWriterException {
        // createNewFile returns false when the file already exists, so write never overwrites;
        // writing scan.jpg a second time fails.
        if (!file.createNewFile()) {
            throw new ImageWriterException("Cannot create file " + file.getAbsolutePath());
        }
        final FileOutputStream outputStream = new FileOutputStream(file);
        bitmap.compress(format, compression, outputStream);
        outputStream.close();

        // Only JPEG output gets the EXIF orientation, added after encoding. The pixels are stored
        // unrotated, so the tag carries the rotation.
        if (Bitmap.CompressFormat.JPEG.equals(format)) {
            if (orientation != MetaImage.ExifUndefined) {
                //Store orientation
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                    exifInterface.saveAttributes();
                } catch (IOException e) {
                    // A failed EXIF update is only logged; the image file is kept and write still
                    // succeeds.
                    Log.w("ImageSDK", String.format("Cannot write orientation %d to file %s", orientation, file.getAbsolutePath()), e);
                }
            }
        }
        // With a context, the media scanner is asked to index the new file, with no callback; a
        // null context skips this step.
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{
                    file.getAbsolutePath()},
                    null, null);
        }
    }

    /*
        fields
     */

    @Keep
    private Bitmap bitmap;

    @Keep
    private FlashMode flashMode = FlashMode.FM_Undefined;
    @Keep
    private int iso;

    @Keep
    private DevicePlatform devicePlatform = DevicePlatform.DevicePlatformUnknown;

    /**
     * Defaults to ExifInterface.ORIENTATION_NORMAL, which equals ExifNormal (1).
     */
    @Keep
    private @ExifOrientation int orientation = ExifInterface.ORIENTATION_NORMAL;

    @Keep
    private boolean strongShadows;

    /**
     * Cropping color hint
     */
    @Keep
    private @ColorHint int colorHint;

    /**
     * Each loader in this class sets DevicePlatformAndroid.
     */
    @Keep
    public enum DevicePlatform
    {
        DevicePlatformUnknown,
        DevicePlatformPhone4,
        DevicePlatformPhone4S,
        DevicePlatformPhone5,
        DevicePlatformPad,
        DevicePlatformAndroid
    }

    /**
     * The reduced result of flashModeFromExif: fired, not fired, or unknown.
     */
    @Keep
    public enum FlashMode
    {
        FM_Undefined,
        FM_NotFired,
        FM_Fired
    }

    // Color hint modes
    public static final int COLOR_UNDEFINED = 0;
    /**
     * Values for colorHint; its default field value 0 is COLOR_UNDEFINED.
     */
    public static final int COLOR_1BIT = 1;
    public static final int COLOR_MONO = 2;
    public static final int COLOR_RGBA = 3;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COLOR_UNDEFINED, COLOR_1BIT, COLOR_MONO, COLOR_RGBA})
    public @interface ColorHint {}

}
