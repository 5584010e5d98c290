/*
 * Shows a three-column grid of square photo thumbnails for one album, fed by setItems and emptied
 * by reset. The adapter reads the items field on every call, so a change only needs the list
 * swapped plus notifyDataSetChanged. A tap looks up the photo at the tapped position in the
 * current list and passes it, with its cell view, to the callback set at that time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album in a grid over the album list; a tap hands the photo to the callback.
 */
public class PhotoAlbumFragment extends Fragment {
    private static final int COLUMNS = 3;

    private Context context;
    private Callback callback;
    private List<PhotoItem> items = new ArrayList<PhotoItem>();
    private GridView gridView;
    /**
     * Created with the fragment, so setItems and reset can notify it before the grid view exists.
     */
    private final PhotoGridAdapter gridAdapter = new PhotoGridAdapter();

    public PhotoAlbumFragment() {
    }

    /**
     * Keeps the context for the grid, as the fragment may get its items before it is attached.
     */
    public void attachContext(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes the album's photos; refresh shows them at once in a grid that already exists.
     */
    public void setItems(List<PhotoItem> items, boolean refresh) {
        this.items = items;
        // Without refresh, the grid picks up the new list the next time it asks the adapter, for
        // example when the view is recreated.
        if (refresh) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties the grid and scrolls back to its top.
     */
    public void reset() {
        items = new ArrayList<PhotoItem>();
        gridAdapter.notifyDataSetChanged();
        // gridView is null until onCreateView has run.
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            // Recreated by the fragment manager (e.g. after a rotation) without attachContext.
            context = inflater.getContext();
        }
        gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // Position indexes the current items list, which matches what the adapter
                    // showed.
                    callback.onPhotoChosen(items.get(position), view);
                }
            }
        });
        return gridView;
    }

    public interface Callback {
        void onPhotoChosen(PhotoItem photoItem, View view);
    }

    class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PhotoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One third of the screen width: on a screen 1080 pixels wide, each cell and its
            // thumbnail are 360 pixels square.
            int size = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(context);
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Layout params are set only on new cells; reused cells keep theirs.
                cell.setLayoutParams(new GridView.LayoutParams(size, size));
            }
            cell.setImageBitmap(items.get(position).loadThumbnail(context, size));
            return cell;
        }
    }
}
