/*
 * Names the one swatch layout the colour picker supports; FLOWER is its only value.
 */
package unnamed;

/**
 * How ColorPicker lays out its swatches. FLOWER: rows of round swatches.
 */
public class ColorPickerStyle
{
    public enum Style { FLOWER }
}
