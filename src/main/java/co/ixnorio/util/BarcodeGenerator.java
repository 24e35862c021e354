/*
 * Turns a string into a barcode image. zxing encodes it into a bit matrix of the requested size,
 * each set module becomes a black pixel and each clear one a white pixel, and the pixel array is
 * copied into a new ARGB bitmap.
 */
package co.ixnorio.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeGenerator
{
    /**
     * Encodes the contents with zxing into a black-on-white bitmap of the given size.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException
    {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        // Row-major layout: pixel (x, y) sits at y * width + x. For width 200, the point (5, 2)
        // lands at index 405. setPixels reads the array back with the same stride, width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
