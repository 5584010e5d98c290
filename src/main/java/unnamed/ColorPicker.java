/*
 * Collects options through chained setters and turns them into an AlertDialog in build, which can
 * be called more than once. All dialog state lives in build's locals: chosen holds the current
 * colour and is shared by swatch clicks, typed text and the positive button. Swatch clicks and
 * valid typed text both go through choose, which updates chosen, the preview and the change
 * listener. The fromSwatch flag stops the text watcher from reporting a swatch's colour a second
 * time when the swatch writes its hex into the field.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Builds a colour dialog: a preview, rows of swatches (density hues, then white and black) and,
 * with setShowEdit, the colour as hex text that can be typed. Every choice goes to the
 * setOnColorChanged listener at once; only the positive button commits it.
 */
public class ColorPicker
{
    private static final int PER_ROW = 7;

    private final Context context;
    private String title;
    /**
     * The starting colour of each built dialog; the dialog never writes back to this field.
     */
    private int color = Color.WHITE;
    private int density = 12;
    private boolean showEdit;
    private int editTextColor = Color.BLACK;
    private ColorChangeListener changeListener;
    private CharSequence positiveText, negativeText;
    private ColorSelectListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPicker(Context context)
    {
        this.context = context;
    }

    public static ColorPicker create(Context context)
    {
        return new ColorPicker(context);
    }

    public ColorPicker setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ColorPicker setInitialColor(int color)
    {
        this.color = color;
        return this;
    }

    public ColorPicker setStyle(ColorPickerStyle.Style style)
    {
        return this;
    }

    /** The number of hues offered, at least one. */
    public ColorPicker setDensity(int density)
    {
        // Values below 1 become 1, which also keeps the hue division in build from dividing by
        // zero.
        this.density = Math.max(1, density);
        return this;
    }

    public ColorPicker setOnColorChanged(ColorChangeListener listener)
    {
        this.changeListener = listener;
        return this;
    }

    public ColorPicker setPositiveButton(CharSequence text, ColorSelectListener listener)
    {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPicker setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ColorPicker setShowEdit(boolean show)
    {
        this.showEdit = show;
        return this;
    }

    public ColorPicker setEditTextColor(int color)
    {
        this.editTextColor = color;
        return this;
    }

    public AlertDialog build()
    {
        // A one-element array, so the anonymous listeners can change the colour held by this
        // build.
        final int[] chosen = {color};
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 40 dp rounded to pixels, for example 120 px at density 3. It sets the preview height and
        // each swatch's width and height.
        int unit = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, unit));
        final EditText edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setTextColor(editTextColor);
        edit.setText(hex(color));
        // True only while a swatch writes its hex into edit, so afterTextChanged ignores that
        // write and choose runs once per click.
        final boolean[] fromSwatch = {false};

        // density hues plus two slots for white and black.
        int[] colors = new int[density + 2];
        for (int i = 0; i < density; i++)
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        colors[density] = Color.WHITE;
        colors[density + 1] = Color.BLACK;
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++)
        {
            // A new row starts every seven swatches, so the default 14 colours fill exactly two
            // rows.
            if (i % PER_ROW == 0)
            {
                row = new LinearLayout(context);
                content.addView(row);
            }
            final int swatchColor = colors[i];
            View swatch = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(swatchColor);
            dot.setStroke(2, Color.GRAY);
            swatch.setBackground(dot);
            swatch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    fromSwatch[0] = true;
                    edit.setText(hex(swatchColor));
                    fromSwatch[0] = false;
                    choose(swatchColor, chosen, preview);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(unit, unit));
        }
        edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (fromSwatch[0])
                    return;
                try
                {
                    // parseColor accepts #RRGGBB, #AARRGGBB and some colour names. Anything else
                    // throws IllegalArgumentException and leaves the current choice unchanged.
                    choose(Color.parseColor(s.toString().trim()), chosen, preview);
                }
                catch (IllegalArgumentException e)
                {
                    // not a whole colour yet
                }
            }
        });
        // The watcher is attached even when the field is hidden; without setShowEdit, only
        // swatches change the colour.
        if (showEdit)
            content.addView(edit);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
        if (positiveText != null)
        {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (positiveListener != null)
                        positiveListener.onColorPicked(dialog, chosen[0], new Integer[]{chosen[0]});
                }
            });
        }
        if (negativeText != null)
            builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    private void choose(int newColor, int[] chosen, View preview)
    {
        chosen[0] = newColor;
        preview.setBackgroundColor(newColor);
        if (changeListener != null)
            changeListener.onColorChanged(newColor);
    }

    private static String hex(int color)
    {
        // Eight hex digits with alpha first; white gives #FFFFFFFF, which parseColor reads back as
        // the same colour.
        return String.format("#%08X", color);
    }
}
