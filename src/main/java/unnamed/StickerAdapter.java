/*
 * Adapts a StickerLibrary to a grid. The count comes from the library, each cell is a square
 * ImageView, and each cell's bitmap is decoded from its StickerItem when the cell is bound.
 * setContext must be called before the grid asks for views, because getView creates cells and
 * reads the density through that context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The grid cells of a StickerLibrary: one thumbnail per StickerItem.
 */
public class StickerAdapter extends BaseAdapter
{
    private Context context;
    private StickerLibrary library;

    public StickerAdapter()
    {
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setStickerLibrary(StickerLibrary library)
    {
        this.library = library;
        notifyDataSetChanged();
    }

    /** Drops the library; the adapter is discarded afterwards. */
    public void clear()
    {
        library = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // With no library the grid is empty, which is how clear() empties it. The grid only calls
        // getItem for positions below this count.
        return library == null ? 0 : library.getCount();
    }

    @Override
    public StickerItem getItem(int position)
    {
        return library.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled cell is reused only when it is an ImageView, the only kind of view this
        // adapter makes.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Converts 56 dp to pixels, rounded by adding 0.5 before truncating. With density 1.33
        // that is 74.48, which becomes 74.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density + 0.5f);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decode returns null when the image can't be read. Setting null clears the cell, so a
        // reused cell never keeps the previous item's picture.
        Bitmap thumb = getItem(position).decode(context);
        cell.setImageBitmap(thumb);
        return cell;
    }
}
