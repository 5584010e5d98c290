/*
 * An empty options object passed when constructing the loaders.
 */
package unnamed;

/**
 * Options of the image loaders; the loaders read every image the media store lists.
 */
public class LoaderConfig {
    public LoaderConfig() {
    }
}
