/*
 * Copies an asset file, or a whole asset folder tree, to a filesystem path and mirrors the names
 * under basePath.
 */
package com.quadania.egret.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * 把Assets下的文件拷贝到指定目录下
     *
     * @param context
     * @param rawFileName assets下的文件。可以是文件也可以是文件夹。例如："/win" // 想要拷贝到指定目录下的文件夹
     * @param basePath    目标路径，拷贝assets下的文件到目标路径
     */
    public static void copyAssetsFiles(Context context, String rawFileName, String basePath) {
        try {
            // list returns an empty array both for a plain file and for an empty folder, so both
            // take the file branch; opening an empty folder then fails and is only printed.
            String[] fileList = context.getResources().getAssets().list(rawFileName);
            if (fileList != null && fileList.length > 0) {
                // asset目录下是文件夹
                for (String item : fileList) {
                    String itemPath;
                    // "" or "/" means the asset root, so children get no prefix; "win" with
                    // "a.png" and "win/" with "a.png" both give "win/a.png".
                    if (!"".equals(rawFileName) && !"/".equals(rawFileName)) {
                        if (rawFileName.endsWith("/")) {
                            itemPath = rawFileName + item;
                        } else {
                            itemPath = rawFileName + "/" + item;
                        }
                    } else {
                        itemPath = item;
                    }

                    // Each recursive call catches its own errors, so one failing file does not
                    // stop its siblings from being copied.
                    copyAssetsFiles(context, itemPath, basePath + "/" + item);
                }
            } else {
                // asset目录下是文件
                File outFile = new File(basePath);
                File parentFile = outFile.getParentFile();

                // 创建文件夹
                if (!parentFile.mkdirs()) {
                    Log.d("AssetsUtil", "copyAssetsFiles: file make director error");
                }

                try (InputStream is = context.getResources().getAssets().open(rawFileName);
                     FileOutputStream fos = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                    fos.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
