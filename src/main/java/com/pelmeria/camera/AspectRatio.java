/*
 * Reduces a width and height pair by their greatest common divisor, so equal shapes compare equal
 * and hash alike and can serve as map keys in SizeMap; toFloat gives x divided by y for measuring
 * how far apart two ratios are.
 */
package com.pelmeria.camera;

/**
 * A ratio x:y kept in lowest terms, so 1080:1920 and 9:16 are the same ratio.
 */
public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        // Euclid's loop in gcd gives 120 for 1080 and 1920, so the result is 9:16; at least one
        // side must be nonzero, since with both 0 gcd returns 0 and the division throws
        // ArithmeticException.
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    public static AspectRatio of(Size size) {
        return of(size.getWidth(), size.getHeight());
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public float toFloat() {
        return (float) mX / mY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).mX == mX && ((AspectRatio) o).mY == mY;
    }

    @Override
    public int hashCode() {
        return mX * 31 + mY;
    }
}
