/*
 * Holds one static reference to a CameraActivity, which starts as null.
 */
package com.pelmeria.camera;

public class AFactory {

    public static CameraActivity activity = null;
}
