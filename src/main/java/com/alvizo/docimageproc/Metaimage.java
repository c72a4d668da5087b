/*
 * Keeps the old package's image type usable by extending the SDK's MetaImage, with every
 * constructor forwarding to it. It also translates between the stored EXIF orientation code and
 * the old eight-value enum in both directions. Each rotation maps to the matching ExifInterface
 * rotate constant, and each mirrored value maps to its flip, transpose or transverse constant. The
 * package-private create factory rewraps a MetaImage returned by the SDK as this type.
 */
package com.alvizo.docimageproc;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alvizo.imagesdk.MetaImage;

/**
 * A Metaimage class represents the image with meta-information.
 * That class instance is containing {@link android.graphics.Bitmap} and some metadata
 */
@Deprecated
public class Metaimage extends MetaImage {
    @Deprecated
    public enum ImageOrientation {
        IO_Up,
        IO_Down,
        IO_Left,
        IO_Right,
        IO_UpMirrored,
        IO_DownMirrored,
        IO_LeftMirrored,
        IO_RightMirrored
    }

    @Deprecated
    public ImageOrientation getOrientation() {
        // Reads the stored EXIF code and maps it to the enum; IO_Right corresponds to
        // ORIENTATION_ROTATE_90 and IO_Left to ORIENTATION_ROTATE_270.
        final int exif = getExifOrientation();
        switch (exif) {
            case ExifInterface.ORIENTATION_NORMAL:
                return ImageOrientation.IO_Up;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return ImageOrientation.IO_Right;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return ImageOrientation.IO_Down;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return ImageOrientation.IO_Left;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return ImageOrientation.IO_UpMirrored;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return ImageOrientation.IO_DownMirrored;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return ImageOrientation.IO_LeftMirrored;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return ImageOrientation.IO_RightMirrored;

            // An unset orientation reads as IO_Up. Writing IO_Up back stores ORIENTATION_NORMAL,
            // so the undefined code does not survive a get-then-set round trip.
            case ExifInterface.ORIENTATION_UNDEFINED:
                return ImageOrientation.IO_Up;
            // Any code outside the nine handled constants throws rather than guessing an
            // orientation.
            default:
                // Must never happened
                throw new IllegalStateException("Unknown EXIF orientation " + exif);
        }
    }

    @Deprecated
    public void setOrientation(final ImageOrientation orientation) {
        if (orientation == null) {
            throw new IllegalArgumentException("image orientation is null");
        }
        // Starts as ORIENTATION_UNDEFINED. Every enum value is handled in the switch, so one of
        // the eight defined codes is always written.
        int exif = ExifInterface.ORIENTATION_UNDEFINED;
        switch (orientation) {
            case IO_Up:
                exif = ExifInterface.ORIENTATION_NORMAL;
                break;
            case IO_Right:
                exif = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case IO_Down:
                exif = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case IO_Left:
                exif = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case IO_UpMirrored:
                exif = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
                break;
            case IO_DownMirrored:
                exif = ExifInterface.ORIENTATION_FLIP_VERTICAL;
                break;
            case IO_LeftMirrored:
                exif = ExifInterface.ORIENTATION_TRANSPOSE;
                break;
            case IO_RightMirrored:
                exif = ExifInterface.ORIENTATION_TRANSVERSE;
                break;
            default:
                break;
        }

        setExifOrientation(exif);
    }

    public Metaimage(Bitmap bitmap) {
        super(bitmap);
    }

    public Metaimage(Bitmap bitmap, String sourceExif) {
        super(bitmap, sourceExif);
    }

    public Metaimage(Bitmap bitmap, ContentResolver resolver, Uri source) {
        super(bitmap, resolver, source);
    }

    private Metaimage(@NonNull MetaImage src) {
        super(src);
    }

    /**
     * Lets wrapper methods pass a native result straight through: a null result stays null instead
     * of reaching the private constructor, and otherwise the wrapper is built from the source
     * instance.
     */
    static Metaimage create(final @Nullable MetaImage src) {
        return src != null ? new Metaimage(src) : null;
    }

}
