/*
 * Turns text into a QR code bitmap: zxing encodes the text as UTF-8 into a bit matrix of the
 * requested size, which is copied pixel by pixel into an ARGB bitmap.
 */
package com.obbetia.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps, drawn with zxing.
 */
public class QRCodeUtils {

    /** The text as a black-on-white QR code of the given size; null when it can't be encoded. */
    public static Bitmap getLoginQRCodeBitmap(String text, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pixels are stored row by row, so point (x, y) lands at y * width + x;
                    // with width 200, (3, 2) is index 403. Set bits become opaque black and clear
                    // bits become opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            Logger.e("getLoginQRCodeBitmap fail: " + e.getMessage());
            return null;
        }
    }
}
