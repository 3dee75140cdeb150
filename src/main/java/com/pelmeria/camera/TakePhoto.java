/*
 * Carries a photo result: a result code and the path of the taken image.
 */
package com.pelmeria.camera;

public class TakePhoto {

    /**
     * code : 结果编码
     * path : 拍照图片路径
     */
    public String code;
    public String path;

    public TakePhoto(String code, String path) {
        this.code = code;
        this.path = path;
    }

}
