/*
 * Holds the four corner points of a document quadrilateral and moves them between three forms:
 * Point objects, an 8-int flat array for native code, and a Parcel. flatten and the int[]
 * constructor are inverses, and writeToParcel and the Parcel constructor use the same x-then-y
 * order per point. Every constructor allocates four fresh Points before filling them, so a Corners
 * never shares Point objects with its source. equals compares the points one by one in order.
 */
package com.alvizo.imagesdk;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Describes corners of detected document
 */
public class Corners implements Cloneable, Parcelable {
    /**
     * Always four points in the order upper-left, upper-right, bottom-left, bottom-right. Every
     * setter copies values into the existing Point objects; only clone gives a copy its own array.
     */
    public Point[] points;

    /**
     * Number of corners. The flat form holds twice this many ints.
     */
    public static final int LENGTH = 4;

    public Corners() {
        points = new Point[]{new Point(), new Point(), new Point(), new Point()};
    }

    /**
     * Copies coordinates rather than keeping the caller's Points, so later changes to ul, ur, bl
     * or br do not affect this object.
     */
    public Corners(@NonNull Point ul, @NonNull Point ur, @NonNull Point bl, @NonNull Point br) {
        points = new Point[]{new Point(), new Point(), new Point(), new Point()};
        points[0].set(ul.x,ul.y);
        points[1].set(ur.x,ur.y);
        points[2].set(bl.x,bl.y);
        points[3].set(br.x,br.y);
    }

    /**
     * Reads eight ints as x then y for each corner in order, matching writeToParcel.
     */
    protected Corners(Parcel in) {
        points = new Point[]{new Point(), new Point(), new Point(), new Point()};
        for (int i = 0; i < LENGTH; i++) {
            points[i].x = in.readInt();
            points[i].y = in.readInt();
        }
    }

    public Corners(@NonNull Corners src) {
        points = new Point[]{new Point(), new Point(), new Point(), new Point()};
        setCorners(src.points);
    }

    /**
     * Takes the flat layout that flatten produces. Any length other than 8 throws before any Point
     * is allocated.
     */
    Corners(@NonNull int[] arr) {
        if (arr.length != 8) {
            throw new IllegalArgumentException(String.format("Flat array my be length 8, but it have %d", arr.length));
        }

        points = new Point[]{new Point(), new Point(), new Point(), new Point()};
        for (int pi = 0; pi < LENGTH; pi++){
            // Point pi takes the even slot as x and the next slot as y; for example pi = 2 reads
            // arr[4] and arr[5] into the bottom-left corner.
            points[pi].set(arr[pi * 2], arr[pi * 2 + 1]);
        }
    }

    public Corners(@NonNull Point[] src) {
        points = new Point[]{new Point(), new Point(), new Point(), new Point()};
        setCorners(src);
    }

    /**
     * Requires exactly four entries; each must be non-null or reading its x throws. Entries are
     * copied in order, so src must follow upper-left, upper-right, bottom-left, bottom-right.
     */
    public void setCorners(@NonNull Point[] src) {
        if (src.length != LENGTH) {
            throw new IllegalArgumentException("Corners array must be 4 length");
        }
        for (int i = 0; i < LENGTH; i++) {
            points[i].x = src[i].x;
            points[i].y = src[i].y;
        }
    }

    public void setCorners(@NonNull Corners src) {
        setCorners(src.points);
    }

    public void reset() {
        for (int i = 0; i < LENGTH; i++) {
            points[i].set(0,0);
        }
    }

    /**
     * Copies through the copy constructor and returns null for null input instead of throwing.
     */
    public static Corners safeClone(@Nullable Corners src) {
        return src != null ? new Corners(src) : null;
    }

    @Override
    public boolean equals(Object src) {
        if (src != null) {
            if (src == this) {
                return true;
            } else if (src instanceof Corners) {
                final Corners obj = (Corners) src;
                // Corners match only when every index holds an equal point, so the same four
                // points in a different order compare unequal.
                for (int i = 0; i < LENGTH; i++) {
                    if (!points[i].equals(obj.points[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public Corners clone() {
        Corners clone = null;
        try {
            // super.clone copies the reference to the same points array, so the clone gets Point
            // objects of its own before setCorners copies the values into them.
            clone = (Corners) super.clone();
            if (clone != null) {
                clone.points = new Point[]{new Point(), new Point(), new Point(), new Point()};
                clone.setCorners(points);
            }
        } catch (CloneNotSupportedException ex) {
            clone = null;
        }
        return clone;
    }

    /**
     * Lays the points out as x0, y0, x1, y1, and so on: even index i holds points[i / 2].x and odd
     * i holds its y. For example, i = 5 gives points[2].y, the bottom-left y.
     */
    int[] flatten() {
        final int[] flat = new int[LENGTH * 2];
        for (int i = 0; i < LENGTH * 2; i++) {
            flat[i] = (i % 2 == 0) ? points[i / 2].x : points[i / 2].y;
        }
        return flat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must stay in step with the Parcel constructor, which reads the values back
     * positionally.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (int i = 0; i < LENGTH; i++) {
            dest.writeInt(points[i].x);
            dest.writeInt(points[i].y);
        }
    }

    public static final Parcelable.Creator<com.alvizo.imagesdk.Corners> CREATOR = new Parcelable.Creator<com.alvizo.imagesdk.Corners>() {
        @Override
        public com.alvizo.imagesdk.Corners createFromParcel(Parcel in) {
            return new com.alvizo.imagesdk.Corners(in);
        }

        @Override
        public com.alvizo.imagesdk.Corners[] newArray(int size) {
            return new com.alvizo.imagesdk.Corners[size];
        }
    };
}
