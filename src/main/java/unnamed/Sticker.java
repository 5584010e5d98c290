/*
 * Abstract holder of the fields every panel item shares: a context stored by attach for later
 * loads, a name, an image file name, and where to read that file from. source defaults to ASSERT,
 * so an item reads from the app's assets unless setSource(CACHE) is called. The fields are
 * protected, so subclasses set them directly.
 */
package unnamed;

import android.content.Context;

/**
 * Base of every item a panel offers: templates, frames, colours, gradients and stickers. The name
 * only feeds tags; the image, where there is one, is the file imageFileName read from source.
 */
public abstract class Sticker
{
    /** ASSERT: a path inside the app's assets. CACHE: a file-system path. */
    public enum Source { ASSERT, CACHE }

    protected Context context;
    protected String name;
    protected Source source = Source.ASSERT;
    protected String imageFileName;

    public String getName()
    {
        return name;
    }

    /** Stores the context a later load needs. */
    public void attach(Context context)
    {
        this.context = context;
    }

    public Source getSource()
    {
        return source;
    }

    public void setSource(Source source)
    {
        this.source = source;
    }

    public String getImageFileName()
    {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName)
    {
        this.imageFileName = imageFileName;
    }
}
