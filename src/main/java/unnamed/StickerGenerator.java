/*
 * Turns a fixed list of drawable ids into StickerItems on demand. count() is the list length, and
 * create(index) makes a GroundItem for that id, attaches the generator's context and marks it
 * TITLE, so toBackground tiles it. Every call builds a new item; nothing is cached.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import research.visulizations.photocollagemaker.R;

/**
 * Background textures for the free collage's background slot: the ground drawables, tiled. Type 2
 * is this background set, the only one the editor asks for; the asset folder is not used by it.
 */
public class StickerGenerator {
    /**
     * Valid indices for create are 0 to 19. Any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] GROUNDS = {
            R.drawable.ground_1, R.drawable.ground_2, R.drawable.ground_3, R.drawable.ground_4,
            R.drawable.ground_5, R.drawable.ground_6, R.drawable.ground_7, R.drawable.ground_8,
            R.drawable.ground_9, R.drawable.ground_10, R.drawable.ground_11, R.drawable.ground_12,
            R.drawable.ground_13, R.drawable.ground_14, R.drawable.ground_15, R.drawable.ground_16,
            R.drawable.ground_17, R.drawable.ground_18, R.drawable.ground_19, R.drawable.ground_20};
    private Context context;

    /**
     * Only the context is kept; neither type nor assetFolder changes any result below.
     */
    public StickerGenerator(Context context, int type, String assetFolder) {
        this.context = context;
    }

    public int count() {
        return GROUNDS.length;
    }

    public StickerItem create(int index) {
        StickerItem item = new GroundItem(GROUNDS[index]);
        item.attach(this.context);
        item.setStickerType(StickerItem.StickerType.TITLE);
        return item;
    }

    // A texture decoded from its drawable resource.
    private static class GroundItem extends StickerItem {
        private int resId;

        GroundItem(int resId) {
            this.resId = resId;
        }

        /**
         * Replaces the file and asset decode of StickerItem with a resource decode, run
         * synchronously on the calling thread. It reads resources through ctx, not through the
         * attached context.
         */
        @Override
        public void loadBitmap(Context ctx, LoadCallback callback) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), this.resId);
            if (bitmap != null) {
                callback.onStickerLoaded(bitmap);
            } else {
                callback.onStickerLoadFailed();
            }
        }
    }
}
