package io.dcloud.uniplugin.listener;

/**
 * Camera screen callbacks; both image methods receive an address string.
 */
public interface OnBackListener {
    //获取 相机拍照后得到的图片地址  imageUrl
    void getPhoto(String imageUrl);
    //关闭相机界面
    void close();
    //从相册获取图片
    void album(String imageUrl);
}
