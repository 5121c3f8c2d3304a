/*
 * Queues image downloads on one shared worker thread, so they run one after another in the order
 * they were submitted. Each job opens an HTTP connection and decodes the body straight into a
 * Bitmap. It then calls onSuccess or onFail, passing the caller's data object through untouched.
 */
package com.lordarex.xchxshop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread. The callbacks run on the download thread, one at a time.
 */
public class DownImg {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface CallBack {
        void onSuccess(Bitmap bitmap, Object data);

        void onFail();
    }

    // 下载图片并解码，data 原样交给回调
    public static void downImg2Bitmap(final String url, final Object data, final CallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // This stays null when the connection fails or when decodeStream cannot read the
                // body as an image; both cases end in onFail.
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Runs whether decoding succeeded or not, after try-with-resources has
                        // already closed the stream.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Logger.i("下载图片失败---->" + url);
                }
                if (bitmap != null) {
                    callBack.onSuccess(bitmap, data);
                } else {
                    callBack.onFail();
                }
            }
        });
    }
}
