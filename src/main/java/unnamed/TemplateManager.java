/*
 * Builds every template for one photo count when constructed, then serves them by index. For two
 * to nine photos the cells come from layout strings cut into equal bands of equal cells. One photo
 * gets a full cell and an inset cell, and first a cell of the photo's aspect ratio when its size
 * is known.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates offered for a number of photos (1 to 9). Each layout below (for 2 to 9 photos)
 * is a list of rows ("r") or columns ("c") with the number of cells in each, e.g. "r2,3" is two
 * cells above three.
 */
public class TemplateManager {
    /**
     * Row k holds the layouts for k + 2 photos, and each string's counts add up to that number;
     * e.g. "r1,3" gives 1 + 3 = 4 cells.
     */
    private static final String[][] LAYOUTS = {
            {"r2", "r1,1"},
            {"r3", "r1,2", "c1,2", "r1,1,1"},
            {"r2,2", "c1,3", "r1,3", "r4"},
            {"r2,3", "r3,2", "c2,3"},
            {"r3,3", "r2,2,2", "c1,2,3"},
            {"r3,4", "r4,3", "r2,3,2"},
            {"r4,4", "r2,2,2,2", "r3,2,3"},
            {"r3,3,3", "r4,1,4", "r2,3,4"}
    };

    private final List<TemplateData> templates = new ArrayList<TemplateData>();

    public TemplateManager(Context context, int imageCount) {
        this(context, imageCount, 0, 0);
    }

    /**
     * For one photo of the given size the first template is a cell of the photo's own aspect
     * ratio, so the whole photo shows; a width of 0 leaves only the plain templates.
     */
    public TemplateManager(Context context, int imageCount, int width, int height) {
        // The longer side spans the whole unit; e.g. 1200x600 gives w 1 and h 0.5, a centred cell
        // from (0, 0.25) to (1, 0.75).
        if (imageCount == 1 && width > 0 && height > 0) {
            float w = width >= height ? 1f : (float) width / height;
            float h = width >= height ? (float) height / width : 1f;
            add(new RectF((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2));
        }
        if (imageCount == 1) {
            add(new RectF(0, 0, 1, 1));
            add(new RectF(0.1f, 0.1f, 0.9f, 0.9f));
        } else if (imageCount > 1 && imageCount <= LAYOUTS.length + 1) {
            for (String layout : LAYOUTS[imageCount - 2]) {
                add(cells(layout).toArray(new RectF[0]));
            }
        }
    }

    private void add(RectF... cells) {
        List<RectF> list = new ArrayList<RectF>();
        for (RectF cell : cells) {
            list.add(cell);
        }
        // Names read "t<cells>_<index>"; e.g. the third template, with four cells, is "t4_2".
        templates.add(new TemplateData("t" + list.size() + "_" + templates.size(), list));
    }

    /**
     * Each count is one band of equal thickness, split into that many equal cells. For "r2,3" the
     * top half holds two cells of width 0.5 and the bottom half three of width 1/3. A "c" swaps
     * the axes, so bands are columns filled top to bottom.
     */
    private static List<RectF> cells(String layout) {
        boolean rows = layout.charAt(0) == 'r';
        String[] counts = layout.substring(1).split(",");
        List<RectF> cells = new ArrayList<RectF>();
        for (int i = 0; i < counts.length; i++) {
            int n = Integer.parseInt(counts[i]);
            float a0 = (float) i / counts.length;
            float a1 = (float) (i + 1) / counts.length;
            for (int j = 0; j < n; j++) {
                float b0 = (float) j / n;
                float b1 = (float) (j + 1) / n;
                cells.add(rows ? new RectF(b0, a0, b1, a1) : new RectF(a0, b0, a1, b1));
            }
        }
        return cells;
    }

    /** The template at index, or null when there is none. */
    public TemplateData getTemplate(int index) {
        return index >= 0 && index < templates.size() ? templates.get(index) : null;
    }
}
