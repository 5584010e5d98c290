/*
 * A frame layout that starts GONE and keeps a reference to the StickerCanvasView set on it;
 * nothing here shows it again or draws to that canvas.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The text layer of an InstaTextView, bound to the sticker canvas that rendered text goes to. It
 * stays hidden, and takes no touches, until something shows it; back then hides it first.
 */
public class TextLayer extends FrameLayout
{
    private StickerCanvasView canvasView;

    public TextLayer(Context context)
    {
        super(context);
        setVisibility(GONE);
    }

    public void setStickerCanvasView(StickerCanvasView canvasView)
    {
        this.canvasView = canvasView;
    }
}
