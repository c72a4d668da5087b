/*
 * Tests the document-image library's public calls against its native part, using the 400x300 photo
 * from ScannerActivityTest.photoOfPage(), whose page the fields below locate. The first test runs
 * detection, corner checks, correction, size and rotation helpers and the three binarisations on
 * one ImageProcessing instance, then the older DocImageProc facade. It then forces the static
 * libraryLoaded flag false through reflection to check that loading and the factories refuse,
 * restoring it afterwards. The second test writes the photo with a writer of each type and checks
 * the files by their contents.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import com.alvizo.docimageproc.DocImageProc;
import com.alvizo.docimageproc.Metaimage;
import com.alvizo.docimageproc.PxDocCorners;
import com.alvizo.imagesdk.Corners;
import com.alvizo.imagesdk.ImageFileWriter;
import com.alvizo.imagesdk.ImageProcessing;
import com.alvizo.imagesdk.ImageSdkLibrary;
import com.alvizo.imagesdk.ImageWriter;
import com.alvizo.imagesdk.ImageWriterException;
import com.alvizo.imagesdk.MetaImage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The document-image library's public calls, run on its native part (stubs/native). */
@RunWith(RobolectricTestRunner.class)
public class DocumentImageLibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Expected page corners in the 400x300 photo: a square from x 100 to 299 and y 50 to 249, so
     * each side spans 199 between corners and 200 pixels inclusive.
     */
    private final Point ul = new Point(100, 50);
    private final Point ur = new Point(299, 50);
    private final Point bl = new Point(100, 249);
    private final Point br = new Point(299, 249);

    /**
     * Decodes only the header, so the format is judged from the file's bytes rather than its .img
     * name; BitmapFactory leaves outMimeType null if the file cannot be decoded.
     */
    private static String mimeType(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return options.outMimeType;
    }

    /**
     * ISO-8859-1 maps each byte to one char, so byte signatures and PDF keywords can be matched as
     * plain strings.
     */
    private static String contents(String file) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void processingFindsCorrectsAndBinarisesThePage() throws Exception {
        assertTrue(ImageSdkLibrary.load(app));
        ImageProcessing processing = new ImageSdkLibrary(app).newProcessingInstance();
        assertTrue(processing.validate());
        MetaImage photo = new MetaImage(ScannerActivityTest.photoOfPage());

        // corners in the order UL, UR, BL, BR; the Bundle carries the checks in and the results out
        Bundle params = new Bundle();
        params.putBoolean(ImageSdkLibrary.SDK_CHECK_DOCUMENT_AREA, true);
        Corners corners = processing.detectDocumentCorners(photo, params);
        assertEquals(new Corners(ul, ur, bl, br), corners);
        // a clone is a copy of its own: moving its corner leaves the found corners as they are
        corners.clone().points[0].set(0, 0);
        assertEquals(ul, corners.points[0]);
        assertTrue(params.getBoolean(ImageSdkLibrary.SDK_IS_SMART_CROP));
        assertTrue(params.getBoolean(ImageSdkLibrary.SDK_DOCUMENT_AREA_CHECKED));
        // The rate is a percentage of the photo area, using the corner span 199: 100 * 199 * 199 /
        // (400 * 300) = 3960100 / 120000, about 33.0.
        assertEquals(100.0 * 199 * 199 / (400 * 300), params.getFloat(ImageSdkLibrary.SDK_DOCUMENT_AREA_RATE), 0.01);
        Bundle blank = new Bundle();
        // On a blank bitmap no page is found, so the corners fall back to the whole image, (0,0)
        // to (399,299), and smart crop is reported off.
        assertEquals(new Corners(new Point(0, 0), new Point(399, 0), new Point(0, 299), new Point(399, 299)),
                processing.detectDocumentCorners(new MetaImage(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)), blank));
        assertFalse(blank.getBoolean(ImageSdkLibrary.SDK_IS_SMART_CROP));
        assertTrue(processing.validateDocumentCorners(corners, new Point(400, 300)));
        // Swapping BL and BR makes the same four points fail, so the order UL, UR, BL, BR matters;
        // the found corners also fail for a 200x200 image, since x 299 and y 249 lie outside it.
        assertFalse(processing.validateDocumentCorners(new Corners(ul, ur, br, bl), new Point(400, 300)));
        assertFalse(processing.validateDocumentCorners(corners, new Point(200, 200)));

        Bitmap page = processing.correctDocument(photo, corners).getBitmap();
        // The corrected page is 200x200, the inclusive pixel size of the square's sides.
        assertEquals(new Point(200, 200), new Point(page.getWidth(), page.getHeight()));
        assertEquals(Color.WHITE, page.getPixel(5, 5));
        assertEquals(Color.BLACK, page.getPixel(50, 35));
        assertEquals(new Point(400, 300), processing.supportImageSize(new Point(400, 300)));
        // 8192x6144 is scaled down by half to 4096x3072, keeping its 4:3 shape, while 400x300 is
        // returned unchanged.
        assertEquals(new Point(4096, 3072), processing.supportImageSize(new Point(8192, 6144)));
        assertEquals(400, processing.imageOriginal(photo).getBitmap().getWidth());
        // With the EXIF rotation set to 90 degrees, imageWithoutRotation returns the pixels turned
        // upright, 300x400, and resets the tag to normal.
        photo.setExifOrientation(MetaImage.ExifRotate90);
        MetaImage upright = processing.imageWithoutRotation(photo);
        assertEquals(new Point(300, 400), upright.getBitmapBounds());
        assertEquals(MetaImage.ExifNormal, upright.getExifOrientation());

        MetaImage bw = processing.imageBWBinarization(photo);
        MetaImage gray = processing.imageGrayBinarization(photo);
        // Each binarisation reports its colour depth through the colour hint: 1-bit, mono, or RGBA
        // for the colour variant.
        assertEquals(MetaImage.COLOR_1BIT, bw.getColorHint());
        assertEquals(MetaImage.COLOR_MONO, gray.getColorHint());
        assertEquals(MetaImage.COLOR_RGBA, processing.imageColorBinarization(photo).getColorHint());
        // (0,0) lies outside the page square and turns black; (150,150) lies inside it and turns
        // white.
        assertEquals(Color.BLACK, bw.getBitmap().getPixel(0, 0));
        assertEquals(Color.WHITE, bw.getBitmap().getPixel(150, 150));
        int grey = gray.getBitmap().getPixel(0, 0);
        // The mono result still comes back as ARGB pixels, with equal red, green and blue.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // After destroy the instance no longer validates, so it cannot be reused.
        processing.destroy();
        assertFalse(processing.validate());

        // the deprecated facade hands the same corners back through PxDocCorners
        DocImageProc proc = new DocImageProc(app);
        PxDocCorners found = new PxDocCorners();
        // The false argument is the preview flag; passing true is refused with
        // IllegalArgumentException below.
        assertTrue(proc.detectDocumentCorners(new Metaimage(ScannerActivityTest.photoOfPage()), false, found));
        assertTrue(found.isSmartCropMode);
        assertEquals(ul, found.ptUL);
        assertEquals(ur, found.ptUR);
        assertEquals(bl, found.ptBL);
        assertEquals(br, found.ptBR);
        try {
            proc.detectDocumentCorners(new Metaimage(ScannerActivityTest.photoOfPage()), true, found);
            fail("preview is not supported");
        } catch (IllegalArgumentException expected) {
        }
        proc.close();

        // a native part that did not load: load() says so and every factory refuses
        Field loaded = ImageSdkLibrary.class.getDeclaredField("libraryLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        try {
            assertFalse(DocImageProc.load(app));
            ImageSdkLibrary library = new ImageSdkLibrary(app);
            try {
                // Without the library both factories throw IllegalStateException, unlike an
                // unknown writer type, which throws ImageWriterException.
                library.newProcessingInstance();
                fail("processing without the native library");
            } catch (IllegalStateException expected) {
            }
            try {
                library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_JPEG);
                fail("writer without the native library");
            } catch (IllegalStateException expected) {
            }
        } finally {
            loaded.set(null, true);
        }
    }

    @Test
    public void writersOfEachTypeWriteTheirFormat() throws Exception {
        ImageSdkLibrary library = new ImageSdkLibrary(app);
        MetaImage page = new MetaImage(ScannerActivityTest.photoOfPage());
        String dir = app.getFilesDir().getPath();

        // JPEG, PNG and WEBP through Bitmap.compress; later pages get numbered names
        int[] types = {ImageSdkLibrary.IMAGE_WRITER_JPEG, ImageSdkLibrary.IMAGE_WRITER_PNG, ImageSdkLibrary.IMAGE_WRITER_WEBP};
        String[] mimeTypes = {"image/jpeg", "image/png", "image/webp"};
        for (int i = 0; i < types.length; i++) {
            ImageWriter writer = library.newImageWriterInstance(types[i]);
            writer.open(dir + "/page" + i + ".img");
            writer.configure(new Bundle());
            assertEquals(dir + "/page" + i + ".img", writer.write(page));
            // A second write through the same writer goes to a numbered name: "page0.img" becomes
            // "page00001.img", with 0001 inserted before the extension.
            assertEquals(dir + "/page" + i + "0001.img", writer.write(page));
            writer.close();
            assertEquals(mimeTypes[i], mimeType(dir + "/page" + i + ".img"));
            assertEquals(mimeTypes[i], mimeType(dir + "/page" + i + "0001.img"));
        }
        // an existing file is not overwritten; the quality must be 1..100
        ImageWriter jpeg = library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_JPEG);
        // page0.img was written by the JPEG pass of the loop above, so the write below must fail.
        jpeg.open(dir + "/page0.img");
        try {
            jpeg.write(page);
            fail("wrote over an existing file");
        } catch (ImageWriterException expected) {
        }
        Bundle quality = new Bundle();
        // 0 lies below the accepted quality range and is refused by configure, before any write.
        quality.putInt(ImageWriter.CONFIG_COMPRESSION, 0);
        try {
            jpeg.configure(quality);
            fail("quality 0 accepted");
        } catch (ImageWriterException expected) {
        }
        try {
            library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_UNKNOWN);
            fail("unknown writer type");
        } catch (ImageWriterException expected) {
        }

        // TIFF and PNG_EXT through the native writer
        ImageWriter tiff = library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_TIFF);
        tiff.open(dir + "/scan.tiff");
        assertEquals(dir + "/scan.tiff", tiff.write(page));
        tiff.close();
        // II*\0 is the little-endian TIFF signature.
        assertTrue(contents(dir + "/scan.tiff").startsWith("II*\0"));
        ImageWriter png = library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_PNG_EXT);
        png.open(dir + "/scan.png");
        assertEquals(dir + "/scan.png", png.write(page));
        png.close();
        // Width 400 shows the native PNG writer keeps the full photo size.
        assertEquals(400, BitmapFactory.decodeFile(dir + "/scan.png").getWidth());

        // PDF: a page from pixels and one straight from a JPEG file
        ImageFileWriter pdf = (ImageFileWriter) library.newImageWriterInstance(ImageSdkLibrary.IMAGE_WRITER_PDF);
        pdf.open(dir + "/scan.pdf");
        Bundle paper = new Bundle();
        paper.putInt(ImageWriter.CONFIG_PAGE_PAPER, ImageWriter.PAPER_A4);
        pdf.configure(paper);
        assertEquals(dir + "/scan.pdf", pdf.write(page));
        // Unlike the single-image writers, every PDF write returns the same path, since the pages
        // go into one file.
        assertEquals(dir + "/scan.pdf", pdf.writeFile(dir + "/page0.img", ImageFileWriter.IMAGE_TYPE_JPEG, MetaImage.ExifNormal));
        try {
            pdf.writeFile(dir + "/page0.img", ImageFileWriter.IMAGE_TYPE_UNKNOWN, MetaImage.ExifNormal);
            fail("unknown image type");
        } catch (ImageWriterException expected) {
        }
        pdf.close();
        String document = contents(dir + "/scan.pdf");
        assertTrue(document.startsWith("%PDF"));
        // /Count 2 means one page from write and one from writeFile; the refused unknown-type call
        // added none.
        assertTrue(document.contains("/Count 2"));
    }
}
