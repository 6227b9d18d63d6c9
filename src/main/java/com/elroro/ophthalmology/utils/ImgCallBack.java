package com.elroro.ophthalmology.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The imageView is passed back, so the implementation knows which view to fill or reset to its
 * default.
 */
public interface ImgCallBack {

    /**
     * 假如获取到的图片bitmap是null 就用传过来的imageView显示默认图片 传过来的bitmap为网络获取到的图片
     *
     * @param imageView
     * @param bitmap
     */
    public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
