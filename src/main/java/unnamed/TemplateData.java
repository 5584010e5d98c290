/*
 * Holds a template's name, set on the inherited Sticker field, and its cell list; the list passed
 * in is kept itself, not copied.
 */
package unnamed;

import android.graphics.RectF;

import java.util.List;

/**
 * A collage template: one rectangle per photo cell, in fractions (0 to 1) of the collage's width
 * and height, in photo order.
 */
public class TemplateData extends Sticker {
    private final List<RectF> cells;

    TemplateData(String name, List<RectF> cells) {
        this.name = name;
        this.cells = cells;
    }

    public List<RectF> getCells() {
        return cells;
    }
}
