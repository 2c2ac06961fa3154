/*
 * Writes decoded Base64 image bytes into a new file in the app's files directory and returns that
 * file's absolute path.
 */
package com.talvorix.uniplugin_bdface.sdk.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

public class Base64FileUtil {

    /**
     * 把 base64 数据写入应用 files 目录下的新 jpg 文件
     * @return 文件绝对路径，无法解码或写入时为 null
     */
    public static String saveBase64ToFile(Context context, String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // createTempFile always makes a new, uniquely named face_*.jpg, so calls never
            // overwrite earlier files, and nothing here deletes them.
            File file = File.createTempFile("face_", ".jpg", context.getFilesDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
