/*
 * Writes a Bitmap to a JPEG file named head_image.jpg in the given folder, creating the folder
 * first, and returns that File.
 */
package com.sytevio.sony_dpj_android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前把图片写成文件
 */
public class UpLoadImageUtil {

    public static File toFile(Bitmap bitmap, File dir) {
        dir.mkdirs();
        File file = new File(dir, "head_image.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 90 out of 100. Each call overwrites the same file name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // An IOException is only logged, and the same File is returned either way.
            LogUtil.d("===UpLoadImageUtil===", e.toString());
        }
        return file;
    }
}
