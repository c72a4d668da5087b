package com.alvizo.imagesdk;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.io.Closeable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Usual call order is open, then configure, then write for each page, then close.
 */
public interface ImageWriter extends Closeable {
    /**
     * Units used for page measures, one of {@link Units}
     */
    String CONFIG_PAGE_UNITS = "page-units";
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Millimeters, Inches})
    public @interface Units {}
    public static final int Millimeters = 0;
    public static final int Inches = 1;

    /**
     * Page width in units set by "page-units"
     */
    String CONFIG_PAGE_WIDTH = "page-width";
    /**
     * Special value for CONFIG_PAGE_WIDTH or CONFIG_PAGE_HEIGHT. It is negative, so it cannot be
     * confused with a real page measure.
     */
    public static final float Extensible = -1f;

    /**
     * Page height in units set by "page-units"
     */
    String CONFIG_PAGE_HEIGHT = "page-height";

    /**
     * Page paper type, one of {@link Paper}
     */
    String CONFIG_PAGE_PAPER = "page-paper";
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PAPER_A4,PAPER_A5,PAPER_A6,PAPER_HALF_LETTER,PAPER_LETTER,PAPER_LEGAL,PAPER_JUNIOR_LEGAL,PAPER_LEGER,PAPER_BUSINESS_CARD,PAPER_BUSINESS_CARD2,
            PAPER_RECEIPT_MOBILE,PAPER_RECEIPT_STATION,PAPER_RECEIPT_KITCHEN})
    public @interface Paper {}
    public static final int PAPER_A4                 =  1;
    public static final int PAPER_A5                 =  2;
    public static final int PAPER_A6                 =  3;
    public static final int PAPER_HALF_LETTER        =  4;
    public static final int PAPER_LETTER             =  5;
    public static final int PAPER_LEGAL              =  6;
    public static final int PAPER_JUNIOR_LEGAL       =  7;
    public static final int PAPER_LEGER              =  8;
    public static final int PAPER_BUSINESS_CARD      =  9;
    public static final int PAPER_BUSINESS_CARD2     = 10;
    public static final int PAPER_RECEIPT_MOBILE     = 11;
    public static final int PAPER_RECEIPT_STATION    = 12;
    public static final int PAPER_RECEIPT_KITCHEN    = 13;

    /**
     * Write compression (Integer). For bitmap writers it is the quality value from 1 to 100
     */
    String CONFIG_COMPRESSION = "config-compression";

    /**
     * Open image file
     * @param filename name of file
     */
    void open(@NonNull String filename) throws ImageWriterException;

    /**
     * Configure image writer by defined parameters
     * @param params Bundle with configure params
     */
    void configure(@NonNull Bundle params) throws ImageWriterException;

    /**
     * Write image to file. Returns full file name
     * @param image image to write
     */
    String write(@NonNull MetaImage image) throws ImageWriterException;

    /**
     * Close image file
     */
    void close() throws ImageWriterException;

    /**
     * Destroy ImageWriter and close file. Deprecated method. Should be replaced by close()
     */
    @Deprecated
    void destroy() throws ImageWriterException;
}
