/*
 * A single callback that receives the previewed colour as an ARGB int.
 */
package unnamed;

/**
 * Told of every colour the user touches in the ColorPicker before confirming.
 */
public interface ColorChangeListener
{
    void onColorChanged(int color);
}
