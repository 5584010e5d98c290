/*
 * A mutable list of albums, each holding a name and its photos, filled by the image loaders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos grouped by album (media store bucket), in the order the media store lists
 * them.
 */
public class ImageSet {
    private final List<Album> albums = new ArrayList<Album>();

    public List<Album> getAlbums() {
        // Returns the live list; ImageLoader adds albums to it directly.
        return albums;
    }

    public static class Album {
        public String name;
        public List<PhotoItem> photos = new ArrayList<PhotoItem>();
    }
}
