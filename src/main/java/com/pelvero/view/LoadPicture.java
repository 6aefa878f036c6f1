/*
 * Has Glide load a local image file into an ImageView, with the load tied to the lifecycle of the
 * given context.
 */
package com.pelvero.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class LoadPicture {
    /** 加载本地图片文件 */
    public static void GlideCache(Context context, String path, ImageView imageView) {
        Glide.with(context).load(new File(path)).into(imageView);
    }
}
