/*
 * Loads, resizes, downloads and shrinks bitmaps. downloadBitmap reads a whole URL into memory
 * through copyStream before decoding it. compressBitmap measures a JPEG encoding and, if it is too
 * large, calls scaleBitmap to reduce the pixel count.
 */
package com.bravelor.ypai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static int TYPE_ZERO;

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap decodeResource(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so
        // transparent resources decode as opaque.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Bitmap缩放
     */
    public static Bitmap scaleBitmap(Bitmap origin, double width, double height) {
        int w = origin.getWidth();
        int h = origin.getHeight();
        // Each factor is the target size over the source size, computed in floating point. For
        // example, 50 / 200 = 0.25 shrinks a 200-pixel width to 50.
        float sw = (float) width / w;
        float sh = (float) height / h;
        Matrix m = new Matrix();
        m.postScale(sw, sh); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, w, h, m, true);
    }

    public static Bitmap downloadBitmap(String urlString) {
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            in = new BufferedInputStream(url.openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            final OutputStream out = new BufferedOutputStream(dataStream, 1024);
            copyStream(in, out);
            // Without this flush, bytes still held in the 1024-byte buffer would be missing from
            // dataStream.
            out.flush();
            byte[] data = dataStream.toByteArray();
            // Returns null if the bytes are not a decodable image, and the catch below returns
            // null on I/O failure.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Bitmap压缩：JPEG 大小超过 10KB 时按比例缩小尺寸
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        int maxSize = 10;
        Bitmap bitmap = bmp;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Size in whole kilobytes, rounded down. For example, 25600 bytes gives 25.
        int size = output.toByteArray().length / 1024; // 压缩前的图片大小
        if (size > maxSize) {
            // Dividing each side by the square root of the ratio divides the area by the ratio.
            // For size 40, scale is 4, so each side halves and the pixel count drops to a quarter.
            // A bitmap of 10 KB or less is returned unchanged.
            double scale = (double) size / maxSize;
            double width = bitmap.getWidth() / Math.sqrt(scale);
            double height = bitmap.getHeight() / Math.sqrt(scale);
            bitmap = BitmapUtils.scaleBitmap(bitmap, width, height);
        }
        return bitmap;
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        final byte[] buffer = new byte[1024];
        int count;
        // The last read may fill less than 1024 bytes, so only count bytes are written.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }


}
