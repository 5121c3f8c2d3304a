/*
 * Resolves named folders inside the app's private cache; mkdirs also creates missing parents, so a
 * name like "a/b" works.
 */
package com.lordarex.xchxshop.utils;

import android.content.Context;

import java.io.File;

public class PathManager {

    // 应用缓存目录下的子目录，不存在时创建
    public static File getCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
