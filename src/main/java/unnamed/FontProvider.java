/*
 * Lists the bundled font asset files and hands out a FontItem for one of them by index.
 */
package unnamed;

public class FontProvider
{
    /**
     * The array order defines the font index; getFont needs an index from 0 to getCount() - 1, and
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] FILES = {"1.otf", "2.ttf", "3.ttf", "4.ttf", "5.ttf", "6.ttf", "7.ttf", "8.ttf", "9.ttf", "10.ttf",
            "11.ttf", "12.ttf", "13.ttf", "14.ttf", "15.ttf", "16.ttf", "17.ttf", "18.otf", "19.ttf", "20.ttf",
            "21.ttf", "22.ttf", "23.ttf", "24.otf", "25.ttf", "26.ttf", "27.ttf", "28.ttf", "29.ttf"};

    public FontProvider()
    {
    }

    public int getCount()
    {
        return FILES.length;
    }

    public FontItem getFont(int index)
    {
        return new FontItem(FILES[index]);
    }
}
