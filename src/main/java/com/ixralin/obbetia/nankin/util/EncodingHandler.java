/*
 * Renders a string as a square QR code bitmap with ZXing, optionally with a small picture in the
 * middle. The three public methods differ only in the picture source (none, a drawable resource or
 * a given Bitmap) and all call the private createQRCode. It encodes with high error correction and
 * UTF-8, maps the bit matrix to black and white pixels and, when a picture is given, draws it into
 * a white square one sixth of the requested size pasted over the centre. Encoding failures are
 * printed and yield null.
 */
package com.ixralin.obbetia.nankin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class EncodingHandler {
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * 生成没有头像的二维码
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) {
        Bitmap bitmap = createQRCode(str, widthAndHeight, null);
        return bitmap;
    }

    /**
     * 生成带资源头像的二维码
     */
    public static Bitmap createPorQRCode(Context context, String str, int widthAndHeight, int resId) {
        // If the resource cannot be decoded this is null and the code is drawn without a picture.
        Bitmap bPortrait = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap bitmap = createQRCode(str, widthAndHeight, bPortrait);
        return bitmap;
    }

    /**
     * 生成带图片的二维码
     */
    public static Bitmap createPorQRCode(String str, int widthAndHeight, Bitmap bPortrait) {
        Bitmap bitmap = createQRCode(str, widthAndHeight, bPortrait);
        return bitmap;
    }


    private static Bitmap createQRCode(String str, int widthAndHeight, Bitmap bPortrait) {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        // Level H lets the code survive about 30% damaged modules, which keeps it readable with
        // the centre covered; at size 600 the 100x100 overlay covers under 3% of the area.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Width and height are read back from the matrix below rather than taken from
            // widthAndHeight.
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE,
                    widthAndHeight, widthAndHeight, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index: with width 300, x=5 and y=2 map to index 605.
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (bPortrait != null) {
                // For size 600 this square is 100x100; the picture is scaled into the 75x75 rect
                // center(100,100,75,75) = (12,12,87,87), leaving a white margin of 12 pixels on
                // the left and top and 13 on the right and bottom.
                Bitmap bmpWithBorder = Bitmap.createBitmap(widthAndHeight / 6,
                        widthAndHeight / 6, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmpWithBorder);
                canvas.drawColor(WHITE);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                // The source rect is the whole picture, so it is stretched to the square target
                // whatever its aspect ratio.
                canvas.drawBitmap(bPortrait,
                        new Rect(0, 0, bPortrait.getWidth(), bPortrait.getHeight()),
                        center(bmpWithBorder.getWidth(), bmpWithBorder.getHeight(),
                                widthAndHeight / 8, widthAndHeight / 8), paint);

                // Draws onto bitmap in place; a bitmap from createBitmap(width, height, config) is
                // mutable, so a Canvas can wrap it.
                createQRCodeBitmapWithPortrait(bitmap, bmpWithBorder);
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a width1 by height1 rect centred in width by height; integer division puts any odd
     * spare pixel on the right and bottom.
     */
    private static Rect center(int width, int height, int width1, int height1) {
        int left = (width - width1) / 2;
        int top = (height - height1) / 2;
        int right = width1 + left;
        int bottom = height1 + top;
        return new Rect(left, top, right, bottom);
    }

    private static void createQRCodeBitmapWithPortrait(Bitmap bitmap, Bitmap portrait) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int portraitWidth = portrait.getWidth();
        int portraitHeight = portrait.getHeight();

        // For a 600 bitmap and a 100 overlay this gives (250,250,350,350).
        Rect rect = center(bitmapWidth, bitmapHeight, portraitWidth, portraitHeight);
        Canvas canvas = new Canvas(bitmap);
        Rect rect1 = new Rect(0, 0, portraitWidth, portraitHeight);
        canvas.drawBitmap(portrait, rect1, rect, null);
    }

}
