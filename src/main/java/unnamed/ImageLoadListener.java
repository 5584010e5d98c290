/*
 * Callback through which the image loaders deliver the grouped album list.
 */
package unnamed;

public interface ImageLoadListener {
    /**
     * Called on the main thread once SharedData.imageSet holds the albums; null if the media
     * store could not be read.
     */
    void onImagesLoaded(ImageSet imageSet);
}
