/*
 * Builds the list of background items once in the constructor, draws a thumbnail for each through
 * thumbnail, and places them as cells via CommonPanelView. The position passed to the listener is
 * the index into items. It matches the cell order because both loops walk the same list. Texture
 * thumbnails are decoded during construction on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Background choices in one row: solid colours (ColorBackground), gradients (GradientItem) and
 * textures (TextSticker). A tap reports the item and its position in the row.
 */
public class BackgroundView extends FrameLayout
{
    /**
     * Opaque ARGB colours. Each becomes a ColorBackground named color_1, color_2 and so on by its
     * 1-based index.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    private static final int TEXTURES = 3;

    private BackgroundItemClickListener listener;
    private final List<Sticker> items = new ArrayList<Sticker>();

    public BackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        for (int i = 0; i < COLORS.length; i++)
            items.add(new ColorBackground("color_" + (i + 1), COLORS[i]));
        for (GradientItem gradient : GradientItem.all())
            items.add(gradient);
        // Textures are numbered from 1, so the names run texture_1 to texture_3 and the files
        // textures/1.png to textures/3.png.
        for (int i = 1; i <= TEXTURES; i++)
        {
            TextSticker texture = new TextSticker();
            texture.attach(context);
            texture.name = "texture_" + i;
            texture.setImageFileName("textures/" + i + ".png");
            texture.setStickerType(StickerItem.StickerType.TITLE);
            items.add(texture);
        }
        LinearLayout row = CommonPanelView.row(this);
        for (int i = 0; i < items.size(); i++)
        {
            // Copied to a final local so each click handler keeps its own index.
            final int position = i;
            CommonPanelView.cell(row, thumbnail(items.get(i)), null).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onItemClick(items.get(position), position);
                }
            });
        }
    }

    private Drawable thumbnail(Sticker item)
    {
        if (item instanceof ColorBackground)
            return new ColorDrawable(((ColorBackground) item).getColor());
        if (item instanceof GradientItem)
            return ((GradientItem) item).getGradientDrawable();
        // Every remaining item is a texture and is cast to StickerItem. A null decode leaves that
        // cell without a drawable.
        Bitmap tile = ((StickerItem) item).decode(getContext());
        return tile == null ? null : new BitmapDrawable(getResources(), tile);
    }

    public void setOnNewBgItemClickListener(BackgroundItemClickListener listener)
    {
        this.listener = listener;
    }

    /** Stops reporting taps; the panel is dropped afterwards. */
    public void release()
    {
        listener = null;
    }

    public interface BackgroundItemClickListener
    {
        void onItemClick(Sticker item, int position);
    }
}
