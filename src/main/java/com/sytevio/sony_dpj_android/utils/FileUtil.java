/*
 * Reads and writes whole files as byte arrays. read drains a stream into memory and closes it;
 * write creates the parent directories and overwrites the target. The public methods route text
 * and assets through these two helpers, writing into the StringConfig.extraFiles directory.
 */
package com.sytevio.sony_dpj_android.utils;

import android.os.Environment;

import com.sytevio.sony_dpj_android.MyApplication;
import com.sytevio.sony_dpj_android.config.StringConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public class FileUtil {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 写入 StringConfig.extraFiles + fileName (UTF-8, 覆盖)
     */
    public static void writeFileSdcardFile(String fileName, String content) {
        try {
            // No separator is inserted between StringConfig.extraFiles and fileName. Any error is
            // only logged, so the caller is not told of a failure.
            write(new File(StringConfig.extraFiles + fileName), content.getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtil.d("===FileUtil===", "写入失败:" + fileName);
        }
    }

    /**
     * 读取文本文件, 失败时为""
     */
    public static String ReadTxtFile(String path) {
        try {
            // trim drops leading and trailing whitespace, so an empty or whitespace-only file also
            // yields "".
            return new String(read(new FileInputStream(path)), "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 读取assets中的文本并复制到 StringConfig.extraFiles
     */
    public static String getStringFromFile(String assetName) throws Exception {
        // Reads the whole asset into memory first; if the copy fails, the method throws before
        // returning the text.
        byte[] data = read(MyApplication.getContext().getAssets().open(assetName));
        write(new File(StringConfig.extraFiles + assetName), data);
        return new String(data, "UTF-8");
    }

    /**
     * 复制assets中的文件(字体等)到 StringConfig.extraFiles
     */
    public static void copyBigDataToSD(String assetName) throws Exception {
        // The whole asset is held in memory before writing, so large files need a matching amount
        // of heap.
        write(new File(StringConfig.extraFiles + assetName), read(MyApplication.getContext().getAssets().open(assetName)));
    }

    /**
     * Takes ownership of in and closes it whether reading succeeds or fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8192-byte chunks until read reports the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        // A failed mkdirs surfaces as the exception from the FileOutputStream below.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
