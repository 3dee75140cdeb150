/*
 * Immutable pair of pixel sides whose equality and hash use both sides, while ordering uses area
 * alone, so 320x240 and 240x320 compare as equal.
 */
package com.pelmeria.camera;

/**
 * A preview size in pixels; CameraPreviewUtils stores it with the short side first.
 */
public class Size implements Comparable<Size> {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).mWidth == mWidth && ((Size) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    /**
     * Smaller area first.
     */
    @Override
    public int compareTo(Size another) {
        // Inside one SizeMap ratio, equal area means equal size, so a TreeSet there never drops a
        // different size as a duplicate.
        return Integer.compare(mWidth * mHeight, another.mWidth * another.mHeight);
    }
}
