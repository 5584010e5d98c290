/*
 * Holds a name and a fixed ARGB colour; the package-private constructor limits creation to this
 * package.
 */
package unnamed;

/**
 * A solid background colour offered by BackgroundView.
 */
public class ColorBackground extends Sticker
{
    private final int color;

    ColorBackground(String name, int color)
    {
        this.name = name;
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }
}
