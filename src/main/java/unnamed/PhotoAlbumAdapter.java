/*
 * Backs the picker's album list from an ImageSet. Each row is built in code or reused, then bound
 * to a thumbnail of the album's first photo and a label with its photo count. getItem hands out an
 * album's photo list, which the grid fragment shows.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list of the picker: one row per album with its cover, name and photo count.
 */
public class PhotoAlbumAdapter extends BaseAdapter {
    private final Context context;
    private List<ImageSet.Album> albums = new ArrayList<ImageSet.Album>();

    public PhotoAlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows are built as the list asks for them, so nothing is kept of the list itself.
     */
    public void attachListView(ListView listView) {
    }

    public void setImageSet(ImageSet imageSet) {
        // Keeps the set's own list rather than a copy; later changes to it show after the next
        // notifyDataSetChanged.
        albums = imageSet.getAlbums();
        notifyDataSetChanged();
    }

    public String getFolderName(int position) {
        return albums.get(position).name;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public List<PhotoItem> getItem(int position) {
        return albums.get(position).photos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 64dp truncated to pixels, for example 128 at density 2.0; it is also the thumbnail size,
        // and a quarter of it is the text padding.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        // Reused rows keep the layout built in the branch below: child 0 is the cover and child 1
        // the label.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(size / 4, 0, 0, 0);
            name.setTextSize(16);
            row.addView(name);
        }
        ImageSet.Album album = albums.get(position);
        ((ImageView) row.getChildAt(0)).setImageBitmap(album.photos.get(0).loadThumbnail(context, size));
        ((TextView) row.getChildAt(1)).setText(album.name + " (" + album.photos.size() + ")");
        return row;
    }
}
