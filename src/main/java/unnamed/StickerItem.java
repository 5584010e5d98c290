/*
 * Extends Sticker with a display type and a loading path. decode reads imageFileName as a file
 * path when source is CACHE and from the app's assets otherwise. loadBitmap turns the result into
 * one of the two LoadCallback calls. toBackground then wraps a loaded bitmap in a BitmapDrawable
 * and tiles only TITLE items. Subclasses such as the ground textures replace loadBitmap with their
 * own source.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * A sticker or texture image. TITLE textures are tiled, SCALE ones stretched over the area they
 * cover; other types keep the default.
 */
public class StickerItem extends Sticker
{
    public enum StickerType { TITLE, SCALE, NORMAL }

    private StickerType stickerType = StickerType.NORMAL;

    public StickerItem()
    {
    }

    /**
     * Builds an asset-backed item in one step; source keeps its ASSERT default.
     */
    StickerItem(Context context, String name, String assetPath, StickerType type)
    {
        this.context = context;
        this.name = name;
        this.imageFileName = assetPath;
        this.stickerType = type;
    }

    public StickerType getStickerType()
    {
        return stickerType;
    }

    public void setStickerType(StickerType stickerType)
    {
        this.stickerType = stickerType;
    }

    /**
     * Decodes the image at once on the calling (main) thread and reports it there: a new bitmap
     * the caller owns, or onStickerLoadFailed when it can't be read.
     */
    public void loadBitmap(Context ctx, LoadCallback callback)
    {
        // A null ctx falls back to the context stored by attach or the constructor. If both are
        // null, an asset read throws inside decode and ends in onStickerLoadFailed; a CACHE read
        // needs no context.
        Bitmap bitmap = decode(ctx != null ? ctx : context);
        if (bitmap != null)
            callback.onStickerLoaded(bitmap);
        else
            callback.onStickerLoadFailed();
    }

    /** The loaded image as a background: tiled for TITLE textures, else stretched. */
    public BitmapDrawable toBackground(Resources res, Bitmap bitmap)
    {
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        // Other types keep the BitmapDrawable default, which stretches the bitmap over the
        // drawable's bounds.
        if (stickerType == StickerType.TITLE)
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    Bitmap decode(Context ctx)
    {
        // A null file name means there is no image, which is reported as a failure without
        // touching storage.
        if (imageFileName == null)
            return null;
        try
        {
            if (source == Source.CACHE)
                return BitmapFactory.decodeFile(imageFileName);
            InputStream in = ctx.getAssets().open(imageFileName);
            try
            {
                return BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a missing asset, becomes null, which loadBitmap reports as a
            // failed load.
            return null;
        }
    }

    public interface LoadCallback
    {
        void onStickerLoaded(Bitmap bitmap);

        void onStickerLoadFailed();
    }
}
