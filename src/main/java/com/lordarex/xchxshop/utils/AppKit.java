/*
 * Bitmap helpers. One shrinks a bitmap by re-encoding it as JPEG at falling quality and decoding
 * the result; the other turns a bitmap into single-line Base64 JPEG text.
 */
package com.lordarex.xchxshop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class AppKit {

    public static class BitmapKit {
        /**
         * The limit is 100 × 1024 = 102,400 bytes of encoded JPEG, not of pixels.
         */
        private static final int MAX_BYTES = 100 * 1024;

        // 按质量压缩到 100KB 以内，recycle 为 true 时回收原图
        public static Bitmap compressBitmap(boolean recycle, Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Quality goes 100, 90, … down to 10, so there are at most ten encodings; if quality
            // 10 is still over the limit, that output is kept.
            while (out.size() > MAX_BYTES && quality > 10) {
                out.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            byte[] bytes = out.toByteArray();
            if (recycle) {
                bitmap.recycle();
            }
            // The result is a new bitmap carrying the JPEG loss; once recycle is true, the input
            // must not be used again.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        public static String imgToBase64(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
