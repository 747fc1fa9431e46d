package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Stand-in for the colour-picker library's dialog builder: an AlertDialog holding a
 * ColorPickerView; the positive button hands the chosen colour to its listener.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView picker;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        picker = new ColorPickerView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        picker.setPadding(pad, pad, pad, 0);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** Initial colour. */
    public ColorPickerDialogBuilder initialColor(int color) {
        picker.setSelectedColor(color);
        return this;
    }

    /** One swatch layout serves every wheel type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        // The type is ignored here, while the library's builder uses it to choose how the wheel is
        // drawn.
        return this;
    }

    /** Number of hues across. */
    public ColorPickerDialogBuilder density(int density) {
        picker.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textRes, final ColorPickerClickListener listener) {
        builder.setPositiveButton(textRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = picker.getSelectedColor();
                listener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.setView(picker).create();
    }
}
