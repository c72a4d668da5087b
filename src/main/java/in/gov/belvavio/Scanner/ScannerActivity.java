/*
 * Runs a scan in one pass. onCreate asks for a picture, and onActivityResult decodes the captured
 * or picked image into a MetaImage. scan() then finds the corners with the document-image library,
 * corrects the image to them and writes it as a JPEG, after which the activity finishes. The photo
 * path and the picked Uri are kept by CameraActionActivity through its getters and setters. Any
 * IOException or RuntimeException along the way is logged, shown in a toast and turned into
 * RESULT_CANCELED.
 */
package in.gov.belvavio.Scanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alvizo.imagesdk.Corners;
import com.alvizo.imagesdk.ImageProcessing;
import com.alvizo.imagesdk.ImageSdkLibrary;
import com.alvizo.imagesdk.ImageWriter;
import com.alvizo.imagesdk.MetaImage;

import in.gov.belvavio.CameraActionActivity;
import in.gov.belvavio.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scans a document: the user takes a photo or picks an image, the document-image library finds the
 * page's corners and crops to them, and the page is written as a new JPEG whose Uri is returned
 * (RESULT_OK, getData()). Cancelling, or an image that cannot be scanned, returns RESULT_CANCELED.
 */
public class ScannerActivity extends CameraActionActivity {

    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int SELECT_FILE_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is re-created from saved state, so a second picture is not
        // requested while the first request is still pending.
        if (savedInstanceState == null) {
            Utils.requestForPicture(this, CAMERA_REQUEST_CODE, SELECT_FILE_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from either request, cancels the whole scan.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            MetaImage image;
            if (requestCode == CAMERA_REQUEST_CODE) {
                // A camera photo is read from the file path that CameraActionActivity keeps for
                // it.
                image = new MetaImage(BitmapFactory.decodeFile(getmCurrentPhotoPath()), getmCurrentPhotoPath());
            } else {
                setmImageUri(data.getData());
                image = new MetaImage(decodeBitmap(getmImageUri()), getContentResolver(), getmImageUri());
            }
            // The result Intent's data is the Uri of the JPEG that was written.
            setResult(RESULT_OK, new Intent().setData(scan(image)));
        } catch (IOException | RuntimeException e) {
            Log.e(AppLog.TAG, "Cannot scan the image", e);
            Toast.makeText(this, "The image could not be scanned", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decodeBitmap(Uri uri) throws IOException {
        // try-with-resources closes the stream even if decoding throws. decodeStream returns null
        // for data it cannot decode.
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    /**
     * Crops the image to the document found in it and writes it to a new JPEG file.
     */
    private Uri scan(MetaImage image) throws IOException {
        // If the library fails to load, this throws, and onActivityResult turns that into
        // RESULT_CANCELED.
        if (!ImageSdkLibrary.load(getApplication())) {
            throw new IllegalStateException("The document-image library is not available");
        }
        ImageSdkLibrary library = new ImageSdkLibrary(getApplication());
        ImageProcessing processing = library.newProcessingInstance();
        Corners corners = processing.detectDocumentCorners(image, new Bundle());
        // When no corners are found, the whole image is written uncropped.
        MetaImage document = corners == null ? image : processing.correctDocument(image, corners);
        processing.destroy();

        // The file goes in app-private storage and is named by the current time in milliseconds.
        File file = new File(getFilesDir(), "scan_" + System.currentTimeMillis() + ".jpg");
        ImageWriter writer = library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_JPEG);
        writer.open(file.getPath());
        String written = writer.write(document);
        writer.close();
        Log.v(AppLog.TAG, "Scanned image written to " + written);
        // The Uri is built from the path that write() returns, not from the file passed to open().
        return Uri.fromFile(new File(written));
    }
}
