/*
 * Callback for a confirmed colour choice, receiving the dialog, the chosen colour and every colour
 * offered.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * The ColorPicker's positive button: the confirmed colour and the colours the picker offered.
 */
public interface ColorSelectListener
{
    void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
