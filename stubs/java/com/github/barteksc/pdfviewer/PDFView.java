// Stand-in for barteksc's PDFView (pdfium runs only on devices): a plain view that reads and keeps
// the document and counts its pages; it draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private byte[] document;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream, null);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, bytes);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {

        private final InputStream stream;
        private final byte[] bytes;

        private Configurator(InputStream stream, byte[] bytes) {
            this.stream = stream;
            this.bytes = bytes;
        }

        /** Reads the document; one that cannot be read is logged and leaves the view empty. */
        public void load() {
            document = bytes;
            pageCount = 0;
            try {
                if (stream != null) {
                    document = IOUtils.toByteArray(stream);
                }
            } catch (IOException e) {
                Log.e("PDFView", "Cannot read the document", e);
                return;
            }
            if (document == null) {
                Log.e("PDFView", "No document to load");
                return;
            }
            // Counts /Type /Page in the raw bytes, missing pages in compressed object streams; the
            // library asks pdfium.
            Matcher pages = PAGE.matcher(new String(document, StandardCharsets.ISO_8859_1));
            while (pages.find()) {
                pageCount++;
            }
        }
    }
}
