/*
 * Reports whether shared external storage is mounted for reading and writing, and gives the path
 * of the public Pictures directory. An empty string means the storage cannot be written or the
 * directories could not be created.
 */
package com.tencent.unityexternalstorage;

import android.os.Environment;

import java.io.File;

public class ExternalStorage {
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only also returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 获取公共图片根目录
     * @return  图片目录路径，外部存储不可写时返回空字符串
     */
    public static String getExternalStoragePublicPicturePath() {
        if (!isExternalStorageWritable()) {
            return "";
        }
        // Get the directory for the user's public pictures directory.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try{
            //如果已存在：已存在的文件夹不能创建  是不会有文件的变化的
            if (!file.mkdirs() && !file.isDirectory()) {
                return "";
            }
        }catch (Exception e){
            return "";
        }
        return file.getPath();
    }
}
