/*
 * Wraps a private ImageLoader and forwards listener and load calls to it.
 */
package unnamed;

import android.content.Context;

/**
 * The loader for very old API levels; it reads the media store the same way as ImageLoader,
 * without the shared instance.
 */
public class LegacyImageLoader {
    /**
     * A load through this wrapper still stores its result in SharedData.imageSet.
     */
    private final ImageLoader loader;

    public LegacyImageLoader(Context context, LoaderConfig config) {
        loader = new ImageLoader(context, config);
    }

    public void setListener(ImageLoadListener listener) {
        loader.setListener(listener);
    }

    public void load() {
        loader.load();
    }
}
