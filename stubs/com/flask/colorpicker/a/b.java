package com.flask.colorpicker.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Stand-in for the colour-picker library's dialog builder: an AlertDialog holding a
 * ColorPickerView; the positive button hands the chosen colour to its listener.
 */
public class b {
    private final AlertDialog.Builder builder;
    private final ColorPickerView picker;

    private b(Context context) {
        builder = new AlertDialog.Builder(context);
        picker = new ColorPickerView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        picker.setPadding(pad, pad, pad, 0);
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** Initial colour. */
    public b a(int color) {
        picker.setSelectedColor(color);
        return this;
    }

    /** One swatch layout serves every wheel type. */
    public b a(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** Number of hues across. */
    public b b(int density) {
        picker.setDensity(density);
        return this;
    }

    public b a(int textRes, final a listener) {
        builder.setPositiveButton(textRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = picker.getSelectedColor();
                listener.a(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public b a(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialog a() {
        return builder.setView(picker).create();
    }
}
