/*
 * Builds a fixed list of four NORMAL sticker items for one category in the constructor, then
 * serves them by index.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of one category, read from assets/stickers/&lt;category&gt;/1.png ... 4.png.
 */
public class StickerLibrary
{
    public enum Category { Emoji, Love, Birthday, Animal, Nature, Text }

    private static final int PER_CATEGORY = 4;

    private final List<StickerItem> items = new ArrayList<StickerItem>();

    public StickerLibrary(Context context, Category category)
    {
        // For Love this gives items "love_1" to "love_4", read from "stickers/love/1.png" and
        // onward.
        String folder = category.name().toLowerCase();
        for (int i = 1; i <= PER_CATEGORY; i++)
            items.add(new StickerItem(context, folder + "_" + i, "stickers/" + folder + "/" + i + ".png", StickerItem.StickerType.NORMAL));
    }

    int getCount()
    {
        return items.size();
    }

    StickerItem getItem(int index)
    {
        return items.get(index);
    }
}
