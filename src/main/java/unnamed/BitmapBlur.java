/*
 * Computes the blur lazily in getResult and caches it until setRadius clears the cache. Each pass
 * blurs rows from pixels into temp, then columns from temp back into pixels, so after the loop the
 * finished image always sits in pixels. Memory use is two int buffers of width times height, plus
 * the result bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Blurs a copy of one bitmap. Three box passes each way come close to a Gaussian blur of the
 * radius; radius 0 gives a plain copy. The source is never changed or recycled.
 */
public class BitmapBlur {
    private Bitmap source;
    private int radius;
    private Bitmap result;

    public BitmapBlur(Bitmap source) {
        this.source = source;
    }

    public void setRadius(int radius) {
        // Negative radii become 0, which skips every pass.
        this.radius = Math.max(0, radius);
        this.result = null;
    }

    /**
     * Runs on the calling thread the first time, then returns the same bitmap until the radius
     * changes. Null when the source is missing or recycled.
     */
    public Bitmap getResult() {
        if (this.result == null && this.source != null && !this.source.isRecycled()) {
            int width = this.source.getWidth();
            int height = this.source.getHeight();
            int[] pixels = new int[width * height];
            int[] temp = new int[width * height];
            this.source.getPixels(pixels, 0, width, 0, 0, width, height);
            // The radius check makes radius 0 skip all blurring and copy the pixels unchanged.
            for (int pass = 0; pass < 3 && this.radius > 0; pass++) {
                boxBlur(pixels, temp, width, height, this.radius, true);
                boxBlur(temp, pixels, width, height, this.radius, false);
            }
            this.result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return this.result;
    }

    // Averages each pixel with r neighbours on both sides along rows or columns; the edge pixels
    // repeat beyond the border.
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean rows) {
        int lines = rows ? height : width;
        int length = rows ? width : height;
        int step = rows ? 1 : width;
        // Window width: radius 2 averages 5 pixels.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = rows ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            // Seeds the window sum for position 0 over indexes -r..r, with negative indexes
            // clamped to the first pixel; for r = 1 the sum is p0 + p0 + p1.
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255, even for opaque pixels whose int value
                // is negative.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                // Slides the window one step by adding the pixel entering at i + r + 1 and
                // removing the one leaving at i - r, so each output costs the same whatever the
                // radius.
                int add = in[start + clamp(i + r + 1, length) * step];
                int drop = in[start + clamp(i - r, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                blue += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
