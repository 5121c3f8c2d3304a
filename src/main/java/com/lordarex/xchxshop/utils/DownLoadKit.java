/*
 * Keeps one process-wide instance bound to the application context. It hands downloads to the
 * system DownloadManager, which carries them on after downloadFile returns; a static check reports
 * whether the active network is Wi-Fi.
 */
package com.lordarex.xchxshop.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads in the background through the system's DownloadManager.
 */
public class DownLoadKit {
    private static DownLoadKit instance;
    private final Context context;

    private DownLoadKit(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownLoadKit getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadKit(context);
        }
        return instance;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network, when it is not connected, or when it is
        // mobile data or any other type that is not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // 加入下载队列，保存到应用的下载目录，文件名取自 url
    public void downloadFile(String url, String title) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        // For a path ending in /pkg/app.apk?v=2, the file is named app.apk, because the query is
        // not part of the last segment.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
