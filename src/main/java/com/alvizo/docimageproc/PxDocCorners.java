package com.alvizo.docimageproc;

import android.graphics.Point;

/**
 * Detection thresholds passed to {@link DocImageProc#detectDocumentCorners} and the corners it
 * found: upper-left, upper-right, bottom-left, bottom-right.
 */
@Deprecated
public class PxDocCorners {
    public int lowT;
    public int hiT;
    public boolean isSmartCropMode;
    /**
     * The four corner fields carry the detection result; this class itself never sets them.
     */
    public Point ptUL;
    public Point ptUR;
    public Point ptBL;
    public Point ptBR;

    public PxDocCorners() {
    }
}
