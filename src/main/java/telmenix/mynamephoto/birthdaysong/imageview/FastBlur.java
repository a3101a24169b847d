/*
 * doBlur reads the pixels into an array, runs blurRows twice with width and height swapped, and
 * writes the array back. blurRows keeps a running sum per channel over a window of 2 * radius + 1
 * pixels. It adds one pixel and drops one as the window moves. The two passes together average a
 * square box around each pixel.
 */
package telmenix.mynamephoto.birthdaysong.imageview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: one horizontal and one vertical pass with running sums, so the time
 * does not grow with the radius. Edge pixels are repeated past the border.
 */
public class FastBlur {

    /**
     * Returns a mutable ARGB_8888 bitmap of the same size. sentBitmap itself is blurred and
     * returned only when canReuseInBitmap is true and it is mutable and ARGB_8888; otherwise a
     * copy is. A radius below 1 returns that bitmap unblurred. context is not used.
     */
    public static Bitmap doBlur(Context context, Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable() && sentBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = sentBitmap;
        } else {
            // The copy is made mutable and ARGB_8888 because setPixels below writes into it.
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // Each pass blurs rows and writes them as columns, so the second pass blurs the columns
        // and turns the image back the right way round.
        blurRows(pix, tmp, w, h, radius);
        // After the first pass tmp is h pixels wide and w high, so the sizes are swapped here.
        blurRows(tmp, pix, h, w, radius);

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of src (w wide, h high) and writes the result transposed into dst (h wide,
     * w high). Each output pixel is the average of the 2 * radius + 1 pixels around it.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The first window, centred on x = 0, reaches past the left edge; clamping there
            // counts the first pixel radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha in 0..255, where a signed shift would go negative
                // for alpha above 127.
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Integer division rounds down; each sum is at most 255 * div, so every channel
                // stays within 0..255.
                dst[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // slide the window one pixel right: drop its left pixel, add the next one
                int out = src[row + Math.max(x - radius, 0)];
                // With radius 2, after x = 0 the clamped src[row] is dropped and src[row + 3] is
                // added, giving the window for x = 1, pixels -1..3 clamped.
                int in = src[row + Math.min(x + radius + 1, w - 1)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
