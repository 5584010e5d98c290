/*
 * Keeps the photos chosen in a picker as a row of thumbnails in a horizontal scroll view, next to
 * the list of items behind them. addPhoto appends a thumbnail and an item at the same end, and a
 * thumbnail tap removes both at the same index, so the strip's children and the list always line
 * up. After a removal, updateCountText tells the listener. submit reads the list in order and
 * passes the URIs on.
 */
package research.visulizations.photocollagemaker.data.extra;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import research.visulizations.photocollagemaker.R;
import unnamed.PhotoItem;

/**
 * The picker's strip of chosen photos. It holds at most setMax photos; tapping one removes it.
 * submit() hands the chosen photos' URIs, in order, to the listener.
 */
public class PhotoChooseBarView extends FrameLayout {
    private final List<PhotoItem> items = new ArrayList<PhotoItem>();
    private final LinearLayout strip;
    private OnChooseClickListener listener;
    /**
     * Default limit when setMax is never called.
     */
    private int max = 9;

    public PhotoChooseBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        strip = new LinearLayout(context);
        scrollView.addView(strip);
        addView(scrollView);
    }

    public void setOnChooseClickListener(OnChooseClickListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void addPhoto(PhotoItem item) {
        // A full strip refuses the photo with a message naming the limit, and nothing is added.
        if (items.size() >= max) {
            Toast.makeText(getContext(), getContext().getString(R.string.photo_limit, max), Toast.LENGTH_SHORT).show();
            return;
        }
        // Thumbnails are 64 dp square, for example 192 px at density 3, and are loaded at that
        // size.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setPadding(2, 2, 2, 2);
        thumb.setImageBitmap(item.loadThumbnail(getContext(), size));
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail's position in the strip is the item's position in the list, so
                // removing both by that index keeps them matched.
                items.remove(strip.indexOfChild(v));
                strip.removeView(v);
                if (listener != null) {
                    listener.updateCountText();
                }
            }
        });
        items.add(item);
        strip.addView(thumb, new LinearLayout.LayoutParams(size, size));
    }

    public int getItemCount() {
        return items.size();
    }

    public void submit() {
        List<Uri> uris = new ArrayList<Uri>();
        for (PhotoItem item : items) {
            uris.add(item.getUri());
        }
        // An empty selection is still passed on, as an empty list.
        if (listener != null) {
            listener.onPhotosSelected(uris);
        }
    }

    public interface OnChooseClickListener {
        void onPhotosSelected(List<Uri> uris);

        void onPhotosPicked(List<Uri> uris, List<PhotoItem> items);

        void updateCountText();
    }
}
