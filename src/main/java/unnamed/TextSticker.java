/*
 * A StickerItem subclass adding only a public no-argument constructor.
 */
package unnamed;

/**
 * A texture item: an image tiled or scaled behind the collage (background layer 1).
 */
public class TextSticker extends StickerItem
{
    public TextSticker()
    {
    }
}
