/*
 * Declares two button callbacks: a demo with a positioning flag, and the album.
 */
package com.pelmeria.camera.listener;

public interface OnButtonClickListener {
   void showDemo(boolean isNeedPosition);
   void showAlbum();
}
